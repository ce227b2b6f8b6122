/*
 * Builds and runs an ffmpeg command that pulls the audio out of a media file, dropping video with
 * -vn. The template is assembled with INPUT_FILE_PATH and OUTPUT_FILE_PATH placeholders, split on
 * spaces and filled with SAF-resolved paths. It runs on a worker thread after the masked metadata
 * spaces are restored.
 */
package app.ffmpeg;

import android.content.Context;

import app.util.SafPathHelper;

import com.arthenica.ffmpegkit.usecase.ExecuteBinaryResponseHandler;
import com.draranor.audio_video_manager.model.ProcessingInfo;

import java.util.List;
import java.util.Locale;

public class AudioExtractCommandBuilder extends BaseCommandBuilder implements MediaTask {
    public AudioExtractCommandBuilder(Context context, ExecuteBinaryResponseHandler responseHandler) {
        super(context, responseHandler);
    }

    private String buildExtractionTemplate(ProcessingInfo processingInfo) {
        String trailingCommand = "";

        trailingCommand += "-y -hide_banner -i INPUT_FILE_PATH -vn ";

        // When encoding is off, the audio stream is copied unchanged. Otherwise no codec is named,
        // and ffmpeg chooses the encoder from the output's extension.
        if (!processingInfo.isEncodeEnabled()) {
            trailingCommand += "-acodec copy ";
        }
        // -map keeps only the chosen track's stream, so other audio streams are left out. With no
        // track set, ffmpeg's default stream selection applies.
        if (processingInfo.getAudioTrack() != null) {
            trailingCommand += "-map " + processingInfo.getAudioTrack().getStreamSpecifier() + " ";
        }
        if (processingInfo.getMetadata() != null) {
            List<String> metadataKeyList = processingInfo.getMetadata().getKeys();
            for (String key : metadataKeyList) {
                // spaces are masked so the template can be split on " "
                trailingCommand += "-metadata " + key.toLowerCase(Locale.US).replaceAll(" ", "#_@#_") + "=" + processingInfo.getMetadata().getValue(key).replaceAll(" ", "#_@#_") + " ";
            }
        }

        trailingCommand += withTrailingSpace(processingInfo.getTailCommand());
        trailingCommand += "OUTPUT_FILE_PATH";
        return trailingCommand;
    }

    public String[] buildExtractCommand(ProcessingInfo processingInfo) {
        String[] command;
        String commandTemplate = buildExtractionTemplate(processingInfo);
        command = commandTemplate.split(" ");
        String outputFilePath;
        if (processingInfo.getOutputUri() != null) {
            outputFilePath = SafPathHelper.writeSafPath(processingInfo.getOutputUri(), processingInfo.getOutputFormat());
        } else {
            outputFilePath = SafPathHelper.writeSafPathFromString(processingInfo.getOutputFilePath(), processingInfo.getOutputFormat());
        }

        String inputPath = SafPathHelper.readSafPath(processingInfo.getInputUri(), processingInfo.getInputFormat());

        replaceArg(command, "INPUT_FILE_PATH", inputPath);
        replaceArg(command, "OUTPUT_FILE_PATH", outputFilePath);

        logCommand("", command);

        return command;
    }

    @Override
    public void stop() {
        super.stop();
    }

    @Override
    public void execute(ProcessingInfo processingInfo) {
        startWorkerThread(new Runnable() {
            @Override
            public void run() {
                String[] command = buildExtractCommand(processingInfo);

                // Restores the #_@#_ masks to spaces so each metadata key=value stays one argument
                // that contains real spaces.
                for (int i = 0; i < command.length; i++)
                    command[i] = command[i].replaceAll("#_@#_", " ");

                executeCommand(command);
            }
        });
    }
}
