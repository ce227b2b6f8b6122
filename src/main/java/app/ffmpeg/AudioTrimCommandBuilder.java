/*
 * Builds and runs an ffmpeg command that cuts an audio file to an optional start/end range and
 * drops any video. buildTrimCommandTemplate chooses between stream copy and re-encoding through
 * canCopyStream. The template is then split on spaces and its path and time placeholders are
 * filled. Input comes from the input URI when present, otherwise from the plain input path.
 */
package app.ffmpeg;

import android.content.Context;

import app.util.SafPathHelper;

import com.arthenica.ffmpegkit.usecase.ExecuteBinaryResponseHandler;
import com.draranor.audio_video_manager._enum.FileFormat;
import com.draranor.audio_video_manager.model.ProcessingInfo;

public class AudioTrimCommandBuilder extends BaseCommandBuilder implements MediaTask {
    public AudioTrimCommandBuilder(Context context, ExecuteBinaryResponseHandler responseHandler) {
        super(context, responseHandler);
    }

    /**
     * Builds the re-encode options for the output format. The leading space separates them from
     * -vn, which the template leaves without a trailing space. Example: MP3 output with original
     * 128 and requested 192 gives the buildAudioArgs output, then -ar 48000 -b:a 192k.
     */
    private String buildEncodingOptions(ProcessingInfo processingInfo) {
        StringBuilder options = new StringBuilder();
        options.append(" ");
        String outputFormat = processingInfo.getOutputFormat();
        options.append(buildAudioArgs(parseFileFormat(outputFormat), processingInfo.getCodecSettings()));
        String bitrate = "";
        if (hasBitrateChange(processingInfo) && !"Original".equalsIgnoreCase(processingInfo.getBitrate())) {
            bitrate = "-b:a " + processingInfo.getBitrate() + "k" + " ";
        }
        FileFormat format = parseFileFormat(processingInfo.getOutputFormat());
        // WAV and FLAC never get a bitrate. M4A and AAC get one whenever it is set and not
        // Original, even if it matches the original. MP3 and the remaining formats get one only
        // when it differs from the original and is not Original.
        switch (format) {
            case WAV:
            case FLAC:
                break;
            case MP3:
                options.append("-ar 48000 ");
                options.append(bitrate);
                break;
            case M4A:
            case AAC:
                if (processingInfo.getBitrate() != null && !processingInfo.getBitrate().equalsIgnoreCase("Original")) {
                    options.append("-b:a ").append(processingInfo.getBitrate()).append("k").append(" ");
                }
                break;
            default:
                options.append(bitrate);
        }
        return options.toString();
    }

    private String buildTrimCommandTemplate(ProcessingInfo processingInfo) {
        StringBuilder template = new StringBuilder();

        template.append("-y -hide_banner -i INPUT_FILE_PATH");
        // The range is added only when both times are set. -ss and -to follow -i, so ffmpeg
        // applies them as output options.
        template.append(hasTrimRange(processingInfo) ? " -ss START_TIME -to END_TIME" : "");
        template.append(" -vn");
        template.append(canCopyStream(processingInfo) ? " -acodec copy " : buildEncodingOptions(processingInfo));
        template.append(withTrailingSpace(processingInfo.getTailCommand()));
        template.append("OUTPUT_FILE_PATH");

        return template.toString();
    }

    public String[] buildTrimCommand(ProcessingInfo processingInfo) {
        String commandTemplate = buildTrimCommandTemplate(processingInfo);
        String[] command = commandTemplate.split(" ");

        String inputFilePath;
        // Unlike the encode and extract builders, a missing input URI falls back to the raw input
        // path.
        if (processingInfo.getInputUri() != null) {
            inputFilePath = SafPathHelper.readSafPath(processingInfo.getInputUri(), processingInfo.getInputFormat());
        } else {
            inputFilePath = processingInfo.getInputFilePath();
        }

        String outputFilePath;
        if (processingInfo.getOutputUri() != null) {
            outputFilePath = SafPathHelper.writeSafPath(processingInfo.getOutputUri(), processingInfo.getOutputFormat());
        } else {
            outputFilePath = SafPathHelper.writeSafPathFromString(processingInfo.getOutputFilePath(), processingInfo.getOutputFormat());
        }

        replaceArg(command, "INPUT_FILE_PATH", inputFilePath);
        replaceArg(command, "OUTPUT_FILE_PATH", outputFilePath);

        // Uses the same condition as the template, so START_TIME and END_TIME are replaced exactly
        // when they were emitted.
        if (hasTrimRange(processingInfo)) {
            replaceArg(command, "START_TIME", processingInfo.getStartTime());
            replaceArg(command, "END_TIME", processingInfo.getEndTime());
        }

        logCommand("AUDIO_TRIM_COMMAND__", command);

        return command;
    }

    private boolean hasTrimRange(ProcessingInfo processingInfo) {
        return processingInfo.getStartTime() != null && processingInfo.getEndTime() != null;
    }

    /**
     * Order matters: a null input format copies even when forceEncode is set, and after that
     * forceEncode always re-encodes. FLAC input is always re-encoded, and a copy needs matching
     * formats and an unchanged bitrate. Example: input aac, output m4a, same bitrate gives a copy.
     */
    private boolean canCopyStream(ProcessingInfo processingInfo) {
        String inputFormat = processingInfo.getInputFormat();
        String outputFormat = processingInfo.getOutputFormat();

        if (inputFormat == null)
            return true;

        if (processingInfo.isForceEncode()) {
            return false;
        }
        return isSameFormat(inputFormat, outputFormat) && !isSameFormat(inputFormat, "flac")
                && !hasBitrateChange(processingInfo);
    }

    private boolean isSameFormat(String inputFormat, String outputFormat) {
        // aac is treated as m4a, so aac to m4a counts as the same format. Only the first argument
        // is normalised, so m4a to aac does not.
        if (inputFormat.equalsIgnoreCase("aac"))
            inputFormat = "m4a";
        return inputFormat.equalsIgnoreCase(outputFormat);
    }

    private boolean hasBitrateChange(ProcessingInfo processingInfo) {
        // An unknown original bitrate counts as no change. The comparison ignores case, e.g.
        // original "128" against requested "192" is a change.
        if (processingInfo.getOriginalBitrate() == null)
            return false;
        return !processingInfo.getOriginalBitrate().equalsIgnoreCase(processingInfo.getBitrate());
    }

    @Override
    public void stop() {
        super.stop();
    }

    @Override
    public void execute(final ProcessingInfo processingInfo) {
        startWorkerThread(new Runnable() {
            @Override
            public void run() {
                // No unmasking step follows, because this template adds no masked metadata.
                String[] command = buildTrimCommand(processingInfo);
                executeCommand(command);
            }
        });
    }
}
