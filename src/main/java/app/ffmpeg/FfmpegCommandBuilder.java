/*
 * Turns a ProcessingInfo into an ffmpeg argument array and runs it. buildCommand picks one of
 * three builders by encoding type. Each builder makes a text template with placeholder tokens via
 * buildCommandTemplate, splits it on spaces, then fills in the input path, output path and
 * encoding-specific tokens. Metadata values go in before the split with their spaces masked, and
 * execute unmasks them just before handing the array to executeCommand. Path placeholders are
 * filled after the split, so a path containing spaces stays one argument.
 */
package app.ffmpeg;

import android.content.Context;

import com.arthenica.ffmpegkit.usecase.ExecuteBinaryResponseHandler;
import com.draranor.audio_video_manager._enum.AudioChannel;
import com.draranor.audio_video_manager._enum.FileFormat;
import com.draranor.audio_video_manager.model.Metadata2;
import com.draranor.audio_video_manager.model.ProcessingInfo;
import com.draranor.audio_video_manager.model.StreamInfo;

import java.util.List;
import java.util.Locale;

import app.util.SafPathHelper;

public class FfmpegCommandBuilder extends BaseCommandBuilder implements MediaTask {

    public FfmpegCommandBuilder(Context context, ExecuteBinaryResponseHandler execHandler) {
        super(context, execHandler);
    }

    /**
     * True only when a sample rate is set and is not "Original" in any letter case; it decides
     * both whether the template gets an -ar SAMPLE_RATE pair and whether that token is later
     * filled, so the two always agree.
     */
    private boolean hasCustomSampleRate(ProcessingInfo processingInfo) {
        return processingInfo.getSampleRate() != null && !processingInfo.getSampleRate().equalsIgnoreCase("Original");
    }

    private String[] buildCbrCommand(final ProcessingInfo processingInfo) {
        String outputFilePath;

        String inputFilePath = processingInfo.getFilePath();
        // The extension is whatever follows the last dot of getFilePath, e.g. "/music/song.mp3"
        // gives "mp3"; with no dot, lastIndexOf returns -1, so the whole path is returned.
        String extension = inputFilePath.substring(inputFilePath.lastIndexOf('.') + 1, inputFilePath.length());

        String audioSampleString = resolveSampleRate(extension, processingInfo.getSampleRate());
        String bitRate = resolveBitrate(extension, processingInfo);

        String[] rawCommands;

        String commandString = buildCommandTemplate(
                extension,
                processingInfo.getAudioTrack(),
                false,
                true,
                hasCustomSampleRate(processingInfo),
                processingInfo.getVolume(),
                processingInfo.getMetadata(),
                processingInfo.getTailCommand(),
                processingInfo.getChannelSelection()
        );

        // The split happens before any placeholder is filled, so each placeholder is its own array
        // element and the real paths put in later may contain spaces; this is also why metadata
        // values were masked.
        rawCommands = commandString.split(" ");

        // Output goes to the output URI when one is set; otherwise it is derived from the input
        // file path and the output name.
        if (processingInfo.getOutputUri() != null) {
            outputFilePath = SafPathHelper.writeSafPath(processingInfo.getOutputUri(), processingInfo.getOutputName());
        } else {
            outputFilePath = SafPathHelper.writeSafPathFromString(processingInfo.getFilePath(), processingInfo.getOutputName());
        }

        // The input argument comes from the input URI and input path, not from getFilePath, which
        // served only to find the extension.
        inputFilePath = SafPathHelper.readSafPath(processingInfo.getInputUri(), processingInfo.getInputPath());

        replaceArg(rawCommands, "INPUT_FILE_PATH", inputFilePath);
        replaceArg(rawCommands, "OUTPUT_FILE_PATH", outputFilePath);
        // The template carries a bare BIT_RATE token and the kilobit suffix is added here, so a
        // resolved bitrate of 192 becomes "192k".
        replaceArg(rawCommands, "BIT_RATE", bitRate + "k");

        if (hasCustomSampleRate(processingInfo)) {
            replaceArg(rawCommands, "SAMPLE_RATE", audioSampleString);
        }

        logCommand("CBR_ENCODING_COMMAND__", rawCommands);

        return rawCommands;
    }

    private String[] buildVbrCommand(final ProcessingInfo processingInfo) {
        String outputFilePath;

        String inputFilePath = processingInfo.getFilePath();
        String extension = inputFilePath.substring(inputFilePath.lastIndexOf('.') + 1, inputFilePath.length());

        String audioSampleString = resolveSampleRate(extension, processingInfo.getSampleRate());
        String quality = resolveQuality(extension, processingInfo.getQuality());

        // VBR passes isForVbr true and isBitrateTemplate false, so the template holds a -q:a
        // QUALITY pair instead of -b:a.
        String commandString = buildCommandTemplate(
                extension,
                processingInfo.getAudioTrack(),
                true,
                false,
                hasCustomSampleRate(processingInfo),
                processingInfo.getVolume(),
                processingInfo.getMetadata(),
                processingInfo.getTailCommand(),
                processingInfo.getChannelSelection()
        );

        String[] rawCommands = commandString.split(" ");

        if (processingInfo.getOutputUri() != null) {
            outputFilePath = SafPathHelper.writeSafPath(processingInfo.getOutputUri(), processingInfo.getOutputName());
        } else {
            outputFilePath = SafPathHelper.writeSafPathFromString(processingInfo.getFilePath(), processingInfo.getOutputName());
        }

        inputFilePath = SafPathHelper.readSafPath(processingInfo.getInputUri(), processingInfo.getInputPath());

        replaceArg(rawCommands, "INPUT_FILE_PATH", inputFilePath);
        replaceArg(rawCommands, "OUTPUT_FILE_PATH", outputFilePath);
        replaceArg(rawCommands, "QUALITY", quality);

        if (hasCustomSampleRate(processingInfo)) {
            replaceArg(rawCommands, "SAMPLE_RATE", audioSampleString);
        }

        logCommand("VBR_ENCODING_COMMAND__", rawCommands);

        return rawCommands;
    }

    private String[] buildVideoCommand(final ProcessingInfo processingInfo) {
        String outputFilePath;

        String inputFilePath = processingInfo.getFilePath();
        String extension = inputFilePath.substring(inputFilePath.lastIndexOf('.') + 1, inputFilePath.length());

        String audioSampleString = resolveSampleRate(extension, processingInfo.getSampleRate());

        // Both flags are false, so this template has neither a -b:a nor a -q:a pair.
        String commandString = buildCommandTemplate(
                extension,
                processingInfo.getAudioTrack(),
                false,
                false,
                hasCustomSampleRate(processingInfo),
                processingInfo.getVolume(),
                processingInfo.getMetadata(),
                processingInfo.getTailCommand(),
                processingInfo.getChannelSelection()
        );

        String[] rawCommands = commandString.split(" ");

        if (processingInfo.getOutputUri() != null) {
            outputFilePath = SafPathHelper.writeSafPath(processingInfo.getOutputUri(), processingInfo.getOutputName());
        } else {
            outputFilePath = SafPathHelper.writeSafPathFromString(processingInfo.getFilePath(), processingInfo.getOutputName());
        }

        inputFilePath = SafPathHelper.readSafPath(processingInfo.getInputUri(), processingInfo.getInputPath());

        replaceArg(rawCommands, "INPUT_FILE_PATH", inputFilePath);
        replaceArg(rawCommands, "OUTPUT_FILE_PATH", outputFilePath);
        if (hasCustomSampleRate(processingInfo)) {
            replaceArg(rawCommands, "SAMPLE_RATE", audioSampleString);
        }

        logCommand("VIDEO_CONVERSION_COMMAND__", rawCommands);

        return rawCommands;
    }

    private String buildCommandTemplate(
            final String extension,
            StreamInfo streamInfo,
            final boolean isForVbr,
            final boolean isBitrateTemplate,
            final boolean containsAudioSample,
            final String audioVolume,
            final Metadata2 metadata,
            final String commandPostFix,
            AudioChannel audioChannel
    ) {
        // The template is built in this order: overwrite and banner flags, input, -vn, optional
        // -map, arguments from buildAudioArgs, rate or quality, optional sample rate, volume
        // filter, metadata, tail command, output.
        StringBuilder commandTemplate = new StringBuilder();

        commandTemplate.append("-y -hide_banner").append(" ")
                .append("-i").append(" ")
                .append("INPUT_FILE_PATH").append(" ");

        commandTemplate.append("-vn").append(" ");

        // A null StreamInfo omits -map, leaving stream selection to ffmpeg's defaults.
        if (streamInfo != null) {
            commandTemplate.append("-map").append(" ");
            commandTemplate.append(streamInfo.getName()).append(" ");
        }

        FileFormat formatFfFormat = parseFileFormat(extension);
        String audioEncoding = buildAudioArgs(formatFfFormat, audioChannel);

        commandTemplate.append(audioEncoding);

        // Bitrate is checked first, so if both flags were true only -b:a would be emitted.
        if (isBitrateTemplate) {
            commandTemplate.append("-b:a").append(" ").append("BIT_RATE").append(" ");
        } else if (isForVbr) {
            commandTemplate.append("-q:a").append(" ").append("QUALITY").append(" ");
        }

        if (containsAudioSample) {
            commandTemplate.append("-ar").append(" ").append("SAMPLE_RATE").append(" ");
        }

        // Volume is a percent string: "150" gives "volume=1.50", "100" adds no filter, and null or
        // non-numeric input makes parseInt throw, which the empty catch turns into no filter.
        try {
            int unboxedVolume = Integer.parseInt(audioVolume);
            if (unboxedVolume != 100) {
                String volumeCommand = String.format(Locale.US, "volume=%.2f ", unboxedVolume / 100f);
                commandTemplate.append("-filter:a").append(" ").append(volumeCommand);
            }
        } catch (Exception ex) {

        }

        if (metadata != null) {
            List<String> metaKeys = metadata.getKeys();

            // Each key becomes "-metadata key=value", with the key lowercased in the US locale so
            // the result does not depend on the device language.
            for (String key : metaKeys) {
                commandTemplate.append("-metadata").append(" ");
                commandTemplate.append(key.toLowerCase(Locale.US)).append("=");
                String metaValue = metadata.getValue(key);
                // Spaces are masked so the template survives the split on " "
                commandTemplate.append(metaValue.replaceAll(" ", "#_@#_")).append(" ");
            }
        }

        // The tail command sits just before the output path, so its options apply to the output
        // file.
        commandTemplate.append(withTrailingSpace(commandPostFix));

        commandTemplate.append("OUTPUT_FILE_PATH");

        return commandTemplate.toString();
    }

    public String[] buildCommand(final ProcessingInfo processingInfo) {
        // Any other encoding type falls through to an empty array, and a null encoding type makes
        // the switch throw NullPointerException.
        switch (processingInfo.getEncodingType()) {
            case SIMPLE:
                return buildVideoCommand(processingInfo);
            case VBR:
                return buildVbrCommand(processingInfo);
            case CBR:
                return buildCbrCommand(processingInfo);
        }

        return new String[0];
    }

    @Override
    public void stop() {
        super.stop();
    }

    @Override
    public void execute(final ProcessingInfo processingInfo) {
        // Both building and running the command happen inside the Runnable passed to
        // startWorkerThread.
        startWorkerThread(new Runnable() {
            @Override
            public void run() {
                String[] ffmpegCommandStatus = buildCommand(processingInfo);

                // This restores the spaces masked in metadata values; it must run after the split
                // in buildCommand, or each value would break into several arguments.
                for (int i = 0; i < ffmpegCommandStatus.length; i++) {
                    ffmpegCommandStatus[i] = ffmpegCommandStatus[i].replaceAll("#_@#_", " ");
                }

                executeCommand(ffmpegCommandStatus);
            }
        });
    }
}
