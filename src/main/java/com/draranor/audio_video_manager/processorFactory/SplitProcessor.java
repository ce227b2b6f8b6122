/*
 * Builds and runs, on a worker thread, an ffmpeg segment-muxer command. It cuts one input into
 * fixed-length, stream-copied pieces named splitted000, splitted001 and so on inside the given
 * folder.
 */
package com.draranor.audio_video_manager.processorFactory;

import android.content.Context;

import com.arthenica.ffmpegkit.usecase.ExecuteBinaryResponseHandler;
import com.draranor.audio_video_manager.model.ProcessingInfo;

import app.ffmpeg.BaseCommandBuilder;
import app.ffmpeg.MediaTask;

import app.util.SafPathHelper;

public class SplitProcessor extends BaseCommandBuilder implements MediaTask {
    public SplitProcessor(Context context, ExecuteBinaryResponseHandler executeBinaryResponseHandler) {
        super(context, executeBinaryResponseHandler);
    }

    /**
     * outputPath is used as a folder prefix and must end with a separator. Video jobs keep every
     * stream and restart each piece's timestamps at zero. Other jobs keep only audio streams and
     * drop metadata. Because of -c copy, the cuts fall on packet boundaries, so piece lengths only
     * approximate the split time.
     */
    public String[] createSplitCommand(ProcessingInfo info) {
        String inputExt = info.getInputExtension();
        String outputDir = info.getOutputPath();
        int splitDurSecs = info.getSplitDuration();

        String outputPathTemplate = outputDir + "splitted%03d" + inputExt;

        String command;

        if (info.getProcessorType() == ProcessorsFactory.ProcessorType.VIDEO_CONVERTER) {
            command = "-y -hide_banner -i INPUT_FILE_PATH -c copy -map 0" +
                    " -segment_time SPLIT_TIME_IN_SECONDS -f segment -reset_timestamps 1 " +
                    "OUTPUT_FILE_PATH";
        } else {
            command = "-y -hide_banner -i INPUT_FILE_PATH " +
                    "-f segment -segment_time SPLIT_TIME_IN_SECONDS -map 0:a -c copy " +
                    "-map_metadata -1 OUTPUT_FILE_PATH";
        }
        String[] cmdArray = command.split(" ");
        replaceArg(cmdArray, "INPUT_FILE_PATH",
                SafPathHelper.readSafPath(info.getInputUri(), info.getInputExtension())
        );
        // The split length is in whole seconds, as returned by MediaProcessor's splitIntoSegments.
        replaceArg(cmdArray, "SPLIT_TIME_IN_SECONDS", splitDurSecs + "");
        replaceArg(cmdArray, "OUTPUT_FILE_PATH", outputPathTemplate);
        logCommand("SPLIT COMMAND: ", cmdArray);
        return cmdArray;

    }

    @Override
    public void stop() {
        super.stop();
    }

    @Override
    public void execute(ProcessingInfo info) {
        startWorkerThread(new Runnable() {
            @Override
            public void run() {
                String[] cmdArray = createSplitCommand(info);
                executeCommand(cmdArray);
            }
        });

    }
}
