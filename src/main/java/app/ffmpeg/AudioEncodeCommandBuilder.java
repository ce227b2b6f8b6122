/*
 * Turns a ProcessingInfo into an ffmpeg argument array for re-encoding audio and runs it on a
 * worker thread. buildCommand picks the simple, VBR or CBR builder by encoding type. Each builder
 * takes the output format from the output file's extension and asks buildCommandTemplate for a
 * space-separated template with placeholder tokens. It then splits the template on spaces and
 * fills the path and option placeholders. Spaces inside metadata are masked with #_@#_ so they
 * survive the split, and execute restores them before the command is recorded on the
 * ProcessingInfo and executed.
 */
package app.ffmpeg;

import android.content.Context;

import app.util.SafPathHelper;

import com.arthenica.ffmpegkit.usecase.ExecuteBinaryResponseHandler;
import com.draranor.audio_video_manager._enum.FileFormat;
import com.draranor.audio_video_manager.model.Metadata2;
import com.draranor.audio_video_manager.model.ProcessingInfo;

import java.util.List;
import java.util.Locale;

public class AudioEncodeCommandBuilder extends BaseCommandBuilder implements MediaTask {


    public AudioEncodeCommandBuilder(Context context, ExecuteBinaryResponseHandler responseHandler) {
        super(context, responseHandler);
    }

    /**
     * Builds the template with INPUT_FILE_PATH and OUTPUT_FILE_PATH and, depending on the flags,
     * BIT_RATE, QUALITY, SAMPLE_RATE and AUDIO_CHANNEL placeholders, which callers replace after
     * splitting on spaces. If both isCbr and isVbr are true, the CBR branch wins. The literal
     * option tokens must contain no spaces, or the split would break them into separate arguments.
     */
    private String buildCommandTemplate(String outputFormat, boolean isVbr, boolean isCbr,
                                        boolean mp3Thumbnail, String cbrOrVbrBitrate,
                                        String volumePercentage, boolean sampleRateFlag,
                                        boolean audioChannelFlag, Metadata2 metadata,
                                        String tailCommand) {
        FileFormat format = parseFileFormat(outputFormat);
        String template = "";
        // Picks the codec options for each format; any format not listed falls to the default
        // branch, which fixes the sample rate at 48000 Hz.
        switch (format) {
            case M4A:
            case AAC:
            case M4B:
                // In simple mode (neither CBR nor VBR) the AAC-family formats get an explicit
                // bitrate, e.g. 192 becomes -b:a 192k. In CBR or VBR mode the bitrate arrives
                // later as a placeholder instead.
                template = "-y -hide_banner -i INPUT_FILE_PATH " +
                        "-c:a aac " +
                        (!isCbr && !isVbr && cbrOrVbrBitrate != null ? "-b:a " + cbrOrVbrBitrate + "k" + " " : "") +
                        "-vcodec copy ";
                break;
            case OGG:
                template = "-y -hide_banner -i INPUT_FILE_PATH " +
                        "-acodec libvorbis -vcodec theora ";
                break;
            case MP4:
                // -vn drops the video stream, so an MP4 target carries audio only. The same
                // simple-mode bitrate rule as in the AAC branch applies.
                template = "-y -hide_banner -i INPUT_FILE_PATH " +
                        "-vn -c:a aac " +
                        (!isCbr && !isVbr && cbrOrVbrBitrate != null ? "-b:a " + cbrOrVbrBitrate + "k" + " " : "");
                break;
            case MP3:
                template = "-y -hide_banner -i INPUT_FILE_PATH " +
                        "-acodec libmp3lame -ab 16 -vcodec png ";
                break;
            case OPUS:
                template = "-y -hide_banner -i INPUT_FILE_PATH " +
                        "-acodec opus -vn ";
                break;
            case FLAC:
                template = "-y -hide_banner -i INPUT_FILE_PATH " +
                        "-acodec flac -vcodec png ";
                break;
            case WAV:
                template = "-y -hide_banner -i INPUT_FILE_PATH " +
                        "-vn ";
                break;
            case AC3:
                template = "-y -hide_banner -i INPUT_FILE_PATH " +
                        "-acodec ac3 -vn ";
                break;
            default:
                template = "-y -hide_banner -i INPUT_FILE_PATH " +
                        "-ar 48000 -ab 16 -vn ";
        }

        // CBR and VBR add placeholders rather than values; buildCbrCommand and buildVbrCommand
        // fill BIT_RATE and QUALITY after the split.
        if (isCbr) {
            template += "-b:a BIT_RATE ";
        } else if (isVbr) {
            template += "-q:a QUALITY ";
        }

        // These placeholders are added only when their flag is set, and callers replace them under
        // the same flag values. An unfilled SAMPLE_RATE or AUDIO_CHANNEL token is therefore not
        // left in the command.
        if (sampleRateFlag)
            template += "-ar SAMPLE_RATE ";

        if (audioChannelFlag)
            template += "-ac AUDIO_CHANNEL ";
        try {
            // Example: "150" gives volume=1.50 and "50" gives volume=0.50; Locale.US keeps a dot
            // as the decimal separator. Exactly 100 adds no filter, and a null or non-numeric
            // value throws inside parseInt and is caught below.
            int volume = Integer.parseInt(volumePercentage);
            if (volume != 100) {
                template += "-filter:a " + String.format(Locale.US, "volume=%.2f ", volume / 100f);
            }
        } catch (Exception e) {
            // a missing or non-numeric volume leaves the command without a volume filter
        }

        if (metadata != null) {
            List<String> metadataKeyList = metadata.getKeys();
            // Example: key "Album Artist" with value "Live Set" yields the single token
            // album#_@#_artist=Live#_@#_Set. execute turns it back into album artist=Live Set.
            for (String key : metadataKeyList) {
                // spaces are masked so the template can be split on " "
                template += "-metadata " + key.toLowerCase(Locale.US).replaceAll(" ", "#_@#_") + "=" + metadata.getValue(key).replaceAll(" ", "#_@#_") + " ";
            }
        }
        // Tail options sit just before the output path, so ffmpeg treats them as output options.
        // They are split on spaces together with the rest of the template.
        template += withTrailingSpace(tailCommand);
        // OUTPUT_FILE_PATH has to stay the last token, because ffmpeg reads the final bare
        // argument as the output file.
        template += "OUTPUT_FILE_PATH";
        return template;
    }

    private boolean hasAudioChannels(ProcessingInfo processingInfo) {
        // A count of 0 means no -ac option is emitted, so ffmpeg keeps the input's channel count.
        return processingInfo.getAudioChannel() != 0;
    }

    private boolean hasCustomSampleRate(ProcessingInfo processingInfo) {
        // Null or "Original" (any case) means no -ar option. Any other string goes through
        // resolveSampleRate.
        return !(processingInfo.getSampleRate() == null || processingInfo.getSampleRate().equalsIgnoreCase("Original"));
    }

    /**
     * VBR path: the template gets a -q:a QUALITY placeholder, filled from resolveQuality. The
     * format is the text after the last dot of the output file path, e.g. song.mp3 gives mp3. A
     * path without a dot yields the whole path, since lastIndexOf returns -1.
     */
    private String[] buildVbrCommand(ProcessingInfo processingInfo) {
        String inputFilePath = processingInfo.getOutputFilePath();
        String outputFormat = inputFilePath.substring(inputFilePath.lastIndexOf('.') + 1, inputFilePath.length());
        boolean sampleRateFlag = hasCustomSampleRate(processingInfo);
        boolean audioChannelFlag = hasAudioChannels(processingInfo);
        String sampleRate = resolveSampleRate(outputFormat, processingInfo.getSampleRate());
        String quality = resolveQuality(outputFormat, processingInfo.getVbrQuality());

        String templateString = buildCommandTemplate(outputFormat, true, false,
                processingInfo.hasThumbnail(), "",
                processingInfo.getVolume(), sampleRateFlag, audioChannelFlag, processingInfo.getMetadata(),
                processingInfo.getTailCommand());

        // Splitting happens before substitution, so input and output paths that contain spaces
        // each stay a single argument.
        String[] command = templateString.split(" ");
        String outputFilePath;
        // A SAF output URI takes precedence; otherwise the plain output path is converted with
        // writeSafPathFromString.
        if (processingInfo.getOutputUri() != null) {
            outputFilePath = SafPathHelper.writeSafPath(processingInfo.getOutputUri(), processingInfo.getOutputFormat());
        } else {
            outputFilePath = SafPathHelper.writeSafPathFromString(processingInfo.getOutputFilePath(), processingInfo.getOutputFormat());
        }

        // Here the input is always resolved from the input URI, with no fallback to a plain path
        // as in the trim builder.
        String inputPath = SafPathHelper.readSafPath(processingInfo.getInputUri(), processingInfo.getInputFormat());

        replaceArg(command, "INPUT_FILE_PATH", inputPath);
        replaceArg(command, "OUTPUT_FILE_PATH", outputFilePath);
        replaceArg(command, "QUALITY", quality);

        if (sampleRateFlag)
            replaceArg(command, "SAMPLE_RATE", sampleRate);

        if (audioChannelFlag)
            replaceArg(command, "AUDIO_CHANNEL", String.valueOf(processingInfo.getAudioChannel()));

        logCommand("VBR_ENCODING_COMMAND__", command);

        return command;
    }

    /**
     * CBR path: like the VBR path, except that the value from resolveBitrate fills -b:a BIT_RATE
     * with a k suffix, e.g. 128 becomes -b:a 128k.
     */
    private String[] buildCbrCommand(ProcessingInfo processingInfo) {
        String inputFilePath = processingInfo.getOutputFilePath();
        String outputFormat = inputFilePath.substring(inputFilePath.lastIndexOf('.') + 1, inputFilePath.length());
        boolean sampleRateFlag = hasCustomSampleRate(processingInfo);
        boolean audioChannelFlag = hasAudioChannels(processingInfo);
        String sampleRate = resolveSampleRate(outputFormat, processingInfo.getSampleRate());
        String cbrOrVbrBitrate = resolveBitrate(outputFormat, processingInfo);

        String templateString = buildCommandTemplate(outputFormat, false, true,
                processingInfo.hasThumbnail(), "",
                processingInfo.getVolume(), sampleRateFlag, audioChannelFlag, processingInfo.getMetadata(), processingInfo.getTailCommand());

        String[] command = templateString.split(" ");
        String outputFilePath;
        if (processingInfo.getOutputUri() != null) {
            outputFilePath = SafPathHelper.writeSafPath(processingInfo.getOutputUri(), processingInfo.getOutputFormat());
        } else {
            outputFilePath = SafPathHelper.writeSafPathFromString(processingInfo.getOutputFilePath(), processingInfo.getOutputFormat());
        }

        String inputPath = SafPathHelper.readSafPath(processingInfo.getInputUri(), processingInfo.getInputFormat());
        replaceArg(command, "INPUT_FILE_PATH", inputPath);
        replaceArg(command, "OUTPUT_FILE_PATH", outputFilePath);

        replaceArg(command, "BIT_RATE", cbrOrVbrBitrate + "k");

        if (sampleRateFlag)
            replaceArg(command, "SAMPLE_RATE", sampleRate);

        if (audioChannelFlag)
            replaceArg(command, "AUDIO_CHANNEL", String.valueOf(processingInfo.getAudioChannel()));

        logCommand("CBR_ENCODING_COMMAND__", command);

        return command;
    }

    /**
     * Simple path: no CBR or VBR placeholder is added. The resolved bitrate goes into the
     * template, where only the AAC-family and MP4 branches use it; other formats keep their fixed
     * options.
     */
    private String[] buildSimpleCommand(ProcessingInfo processingInfo) {
        String inputFilePath = processingInfo.getOutputFilePath();
        String outputFormat = inputFilePath.substring(inputFilePath.lastIndexOf('.') + 1, inputFilePath.length());
        boolean sampleRateFlag = hasCustomSampleRate(processingInfo);
        boolean audioChannelFlag = hasAudioChannels(processingInfo);
        String sampleRate = resolveSampleRate(outputFormat, processingInfo.getSampleRate());
        String cbrOrVbrBitrate = resolveBitrate(outputFormat, processingInfo);

        String templateString = buildCommandTemplate(outputFormat, false, false,
                processingInfo.hasThumbnail(), cbrOrVbrBitrate,
                processingInfo.getVolume(), sampleRateFlag, audioChannelFlag, processingInfo.getMetadata(), processingInfo.getTailCommand());

        String[] command = templateString.split(" ");

        String outputFilePath;
        if (processingInfo.getOutputUri() != null) {
            outputFilePath = SafPathHelper.writeSafPath(processingInfo.getOutputUri(), processingInfo.getOutputFormat());
        } else {
            outputFilePath = SafPathHelper.writeSafPathFromString(processingInfo.getOutputFilePath(), processingInfo.getOutputFormat());
        }

        String inputPath = SafPathHelper.readSafPath(processingInfo.getInputUri(), processingInfo.getInputFormat());
        replaceArg(command, "INPUT_FILE_PATH", inputPath);
        replaceArg(command, "OUTPUT_FILE_PATH", outputFilePath);

        if (sampleRateFlag)
            replaceArg(command, "SAMPLE_RATE", sampleRate);

        if (audioChannelFlag)
            replaceArg(command, "AUDIO_CHANNEL", String.valueOf(processingInfo.getAudioChannel()));

        logCommand("AUDIO_DF_CONVERSION_COMMAND", command);

        return command;
    }

    @Override
    public void stop() {
        super.stop();
    }

    /**
     * Dispatches on encoding type; any type other than SIMPLE, VBR or CBR returns the empty array.
     * The returned tokens still carry the #_@#_ space mask.
     */
    public String[] buildCommand(ProcessingInfo processingInfo) {
        String[] command = new String[]{};
        switch (processingInfo.getEncodingType()) {
            case SIMPLE:
                command = buildSimpleCommand(processingInfo);
                break;
            case VBR:
                command = buildVbrCommand(processingInfo);
                break;
            case CBR:
                command = buildCbrCommand(processingInfo);
                break;
        }
        return command;
    }

    @Override
    public void execute(final ProcessingInfo processingInfo) {
        startWorkerThread(new Runnable() {
            @Override
            public void run() {
                String[] command = buildCommand(processingInfo);
                // Unmasking must come after the split and before execution. It turns #_@#_ back
                // into spaces inside each metadata token, so a value like Live Set reaches ffmpeg
                // as one argument.
                for (int i = 0; i < command.length; i++)
                    command[i] = command[i].replaceAll("#_@#_", " ");
                // The joined string, with a space after every argument, is stored through
                // setCommand. executeCommand receives the array, not this string.
                String fullCommand = "";
                for (String binaryParam : command) {
                    fullCommand += binaryParam + " ";
                }
                processingInfo.setCommand(fullCommand);

                executeCommand(command);
            }
        });
    }

}
