/*
 * Joins several audio inputs into one output by building an ffmpeg argument array and passing it
 * to the base builder's executeCommand. merge decodes the inputs picked by URI and re-encodes them
 * to two channels. execute writes the given paths into a list file in the temp folder and copies
 * the streams without re-encoding, so the pieces must share codec and parameters. Both paths build
 * a template of placeholder tokens, split it on spaces and only then swap in real paths, so a path
 * that holds spaces stays one argument.
 */
package com.draranor.audio_video_manager.processorFactory;

import android.content.Context;
import android.net.Uri;

import com.arthenica.ffmpegkit.usecase.ExecuteBinaryResponseHandler;
import com.draranor.audio_video_manager.model.ProcessingInfo;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import app.config.ProcessingConfig;
import app.ffmpeg.BaseCommandBuilder;
import app.ffmpeg.MediaTask;

import app.util.AppPaths;
import app.util.SafPathHelper;

/**
 * Builds ffmpeg argument arrays that join several audio files into one, either through the concat
 * filter (merge) or through a concat list file with stream copy (execute). Both run on a worker
 * thread.
 */
public class AudioMergeProcessor extends BaseCommandBuilder implements MediaTask {

    public AudioMergeProcessor(Context context, ExecuteBinaryResponseHandler executeBinaryResponseHandler) {
        super(context, executeBinaryResponseHandler);
    }

    /**
     * The output extension is the text after the last '.', or the whole of outPath if it has no
     * dot. outUri wins over outPath when it is not null. pathList and filenameList are read at the
     * same index, so filenameList must be at least as long as pathList.
     */
    private String[] createMergeCommand(
            ArrayList<Uri> pathList,
            ArrayList<String> filenameList,
            String outPath,
            Uri outUri,
            String customOpts
    ) {
        // Extract output extension
        String outputExtension = outPath.substring(outPath.lastIndexOf('.') + 1);

        // Initialize FFmpeg base command
        String ffmpegCommand = buildMergeOptions(pathList.size(), outputExtension, customOpts);

        // Split command into arguments
        String[] ffmpegArgs = ffmpegCommand.split(" ");

        // Collect input file paths
        ArrayList<String> inputPaths = new ArrayList<>();
        // Entry i becomes placeholder INPUT_FILE_PATH_(i+1) and filter label [i:a], so the list
        // order is the order of the joined audio.
        for (int index = 0; index < pathList.size(); index++) {
            inputPaths.add(SafPathHelper.readSafPath(pathList.get(index), filenameList.get(index)));
        }

        // Resolve output file path
        String outputPath = outUri != null
                ? SafPathHelper.writeSafPath(outUri, outputExtension)
                : SafPathHelper.writeSafPathFromString(outPath, outputExtension);

        // Replace placeholders in command
        bindInputPaths(ffmpegArgs, inputPaths);
        // For three inputs the token becomes [0:a][1:a][2:a]concat=n=3:v=0:a=1[out], and the
        // earlier -map [out] selects that joined stream.
        replaceArg(ffmpegArgs, "INPUT_FILTER", concatFilter(inputPaths));
        replaceArg(ffmpegArgs, "OUTPUT_FILE_PATH", outputPath);

        // Debug the final command
        logCommand("AUDIO_MERGE_COMMAND: ", ffmpegArgs);

        return ffmpegArgs;
    }

    /**
     * For two inputs the template reads -y -hide_banner -threads <cores> -i INPUT_FILE_PATH_1 -i
     * INPUT_FILE_PATH_2 -filter_complex INPUT_FILTER -map [out] -vn, then the format's audio
     * arguments, -ac 2, -strict experimental, the custom options and OUTPUT_FILE_PATH. Custom
     * options are broken apart at spaces by the later split, and -vn drops any video stream.
     */
    private String buildMergeOptions(int fileCount, String extension, String options) {
        StringBuilder command = new StringBuilder();
        command.append("-y -hide_banner"); // Overwrite and minimal output
        command.append(String.format(Locale.US, " -threads %d", Runtime.getRuntime().availableProcessors()));

        // Add input files
        for (int index = 1; index <= fileCount; index++) {
            command.append(String.format(Locale.US, " -i INPUT_FILE_PATH_%d", index));
        }

        // Add filter and output options
        command.append(String.format(Locale.US, " -filter_complex INPUT_FILTER -map [out] -vn %s-ac 2 -strict experimental %sOUTPUT_FILE_PATH", audioArgsForFormat(extension), withTrailingSpace(options)));

        return command.toString();
    }

    private String joinAudioFilters(ArrayList<String> pathList) {
        StringBuilder filter = new StringBuilder();
        for (int index = 0; index < pathList.size(); ++index) {
            filter.append(audioInputLabel(index, 0));
        }
        return filter.toString();
    }

    private String audioInputLabel(int index, int audioNo) {
        return String.format(Locale.US, "[%d:a]", index); // audioNo is ignored
    }

    private String concatFilter(ArrayList<String> audioDataList) {
        return String.format(Locale.US, "%sconcat=n=%d:v=0:a=1[out]", joinAudioFilters(audioDataList), audioDataList.size());
    }

    /**
     * Placeholders are numbered from 1 while the list is 0-based, hence index - 1.
     */
    private void bindInputPaths(String[] ffmpegArgs, ArrayList<String> pathList) {
        for (int index = 1; index <= pathList.size(); index++) {
            replaceArg(ffmpegArgs, String.format(Locale.US, "INPUT_FILE_PATH_%d", index), pathList.get(index - 1));
        }
    }

    /**
     * Creates the temp folder when it is missing and overwrites any earlier file of that name. An
     * IOException is only printed, so the caller still runs ffmpeg against whatever list file
     * exists.
     */
    public void writeConcatList(Context context, String filename, String text) {
        File filesDir = new File(AppPaths.TEMP_DIR);
        if (!filesDir.exists()) {
            filesDir.mkdirs();
        }
        FileWriter writer;
        try {
            writer = new FileWriter(new File(filesDir, filename));
            writer.append(text);
            writer.flush();
            writer.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    public String[] createTrimCommand(ProcessingInfo info) {

        ArrayList<String> pathList = info.getPathList();
        String outPath = info.getOutputUri() != null
                ? SafPathHelper.writeSafPath(info.getOutputUri(), info.getOutputFormat())
                : SafPathHelper.writeSafPathFromString(info.getOutputPath(), info.getOutputFormat());

        String queryString;
        queryString = "";

        // Each path becomes a line file '<path>' for the concat demuxer. A single quote is closed,
        // escaped and reopened, so a'b.m4a is written as file 'a'\''b.m4a'.
        for (int i = 0; i < pathList.size(); ++i) {
            queryString += "file '";
            queryString += pathList.get(i).replace("'", "'\\''");
            queryString += "'\n";
        }

        // The list is written under concatListFileName, but ffmpeg reads concatListPath, so these
        // two config values must name the same file.
        writeConcatList(context, ProcessingConfig.concatListFileName, queryString);

        // -safe 0 lets the list hold absolute paths, and -c copy joins the pieces without
        // re-encoding.
        String command = "-y -hide_banner -f concat -safe 0 " +
                "-i INPUT_FILE_PATH -c copy " +
                "OUTPUT_FILE_PATH";
        String[] cmdArray = command.split(" ");
        replaceArg(cmdArray, "INPUT_FILE_PATH", ProcessingConfig.concatListPath);
        replaceArg(cmdArray, "OUTPUT_FILE_PATH", outPath);

        logCommand("AUDIO_TRIM_COMMAND__ ", cmdArray);
        return cmdArray;

    }


    /**
     * Only AUDIO_MERGER builds and runs a command. Any other type returns without running ffmpeg
     * or calling the handler. The space-joined command, which ends in a trailing space, is stored
     * in info before it runs.
     */
    public void merge(ArrayList<Uri> pathList, ArrayList<String> filenameList, String outputPath, ProcessorsFactory.ProcessorType processorType, ProcessingInfo info) {

        startWorkerThread(new Runnable() {
            @Override
            public void run() {
                switch (processorType) {
                    case AUDIO_MERGER: {
                        String[] cmdArray = createMergeCommand(
                                pathList, filenameList, outputPath, info.getOutputUri(), info.getCustomOptions()
                        );
                        String command = "";
                        for (String s : cmdArray) {
                            command += s + " ";
                        }
                        info.setCommand(command);
                        executeCommand(cmdArray);
                        break;
                    }

                    default:
                        break;
                }
            }
        });


    }

    @Override
    public void stop() {
        super.stop();
    }

    /**
     * MediaProcessor.startMerge calls this to join the converted segment outputs in their listed
     * order.
     */
    @Override
    public void execute(ProcessingInfo info) {
        startWorkerThread(new Runnable() {
            @Override
            public void run() {
                String[] cmdArray = createTrimCommand(info);
                executeCommand(cmdArray);
            }
        });

    }
}
