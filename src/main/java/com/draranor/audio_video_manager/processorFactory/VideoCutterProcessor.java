/*
 * Builds FFmpeg argument arrays that cut or trim a video, then runs them on a worker thread.
 * execute reads the item's state: CUTTING_FILE makes one segment, TRIMMING_FILE makes two segments
 * on the same ProcessingInfo (from zero to the start point, and from the split point to the end),
 * and any other state stream-copies the whole file. Segment commands go through
 * buildSegmentCommand into buildTrimCommand. That method rewrites many item settings, asks
 * VideoCommandBuilder for codec arguments, wraps them in a template with placeholder tokens, and
 * then fills in paths and times. Because the item is read while each command is built, execute
 * must set the preset and seek flags before it calls buildSegmentCommand.
 */
package com.draranor.audio_video_manager.processorFactory;

import android.content.Context;

import app.ffmpeg.BaseCommandBuilder;
import app.ffmpeg.MediaTask;
import app.ffmpeg2.VideoCommandBuilder;
import app.util.AppUtils;
import app.util.SafPathHelper;

import com.arthenica.ffmpegkit.usecase.ExecuteBinaryResponseHandler;
import com.draranor.audio_video_manager._enum.Codec;
import com.draranor.audio_video_manager._enum.FileFormat;
import com.draranor.audio_video_manager._enum.ProcessingState;
import com.draranor.audio_video_manager.model.ProcessingInfo;

import java.util.Locale;

public class VideoCutterProcessor extends BaseCommandBuilder implements MediaTask {

    /**
     * A segment of at most 10,000 ms (10 s) is switched by execute to the "turbo" preset with
     * accurate seek turned off.
     */
    private long getTurboThreshold() {
        return 10_000L;
    }

    /**
     * A start offset at or beyond this 60,000 ms chunk makes buildTrimCommand use a two-stage
     * seek.
     */
    private long getChunkDuration() {
        return 60_000L;
    }

    public VideoCutterProcessor(Context context, ExecuteBinaryResponseHandler listener) {
        super(context, listener);
    }

    /**
     * Returns the arguments for one segment and overwrites codec, thread, stream and progress
     * fields on item, so the item afterwards reflects the last command built. Split-mode example:
     * startTimeMillis 150000 gives a seek to 90000 ms before the input and a second seek of 60000
     * ms after it.
     */
    private String[] buildTrimCommand(ProcessingInfo item, boolean isCopyMode, long startTimeMillis) {
        String inputName = item.getFileName();
        String inputPath = item.getFilePath();
        String ext = AppUtils.getFileExtension(inputName);
        // The output container comes from the extension of the file path, while inputExt comes
        // from the extension of the file name.
        String outExt = inputPath.substring(inputPath.lastIndexOf('.') + 1, inputPath.length());
        FileFormat inputExt = parseContainerFormat(ext);
        FileFormat outExt2 = parseContainerFormat(outExt);
        String startTime = "";
        String trimOffset = "";
        boolean isSplitMode = false;
        boolean isUltraFastMode = false;

        long chunkSize = getChunkDuration();
        // Example: a start of 59,999 ms stays in single-seek mode, and a start of 60,000 ms enters
        // split mode with a first seek of 0 ms.
        if (startTimeMillis >= chunkSize) {
            long seekTime = startTimeMillis - getChunkDuration();
            startTime = AppUtils.formatDurationPrecise(seekTime, true);
            long endTime = getChunkDuration();
            trimOffset = AppUtils.formatDurationPrecise(endTime, true);

            isSplitMode = true;
        }


        // "turbo" or "ultrafast" forces input-side seeking and cancels split mode. The preset is
        // then normalized: "medium" stays, "default" becomes "medium", and any other value,
        // "turbo" included, becomes "ultrafast".
        if (item.getPreset() != null) {
            if (item.getPreset().equalsIgnoreCase("turbo") || item.getPreset().equalsIgnoreCase("ultrafast")) {
                isSplitMode = false;
                isUltraFastMode = true;
            }
            if (!item.getPreset().equalsIgnoreCase("medium")) {
                item.setPreset(item.getPreset().equalsIgnoreCase("default") ? "medium" : "ultrafast");
            }
        }

        // These settings are forced on every segment. Copy mode picks Codec.FAST for both streams,
        // otherwise Codec.RECOMMENDED is used, and the reencode flag is set to the opposite of
        // copy mode.
        item.setProgressTotal(100);
        item.setCopyAudio(false);
        item.setBackgroundAllowed(false);
        item.setThreadCount(4);
        item.setVideoCodec(isCopyMode ? Codec.FAST : Codec.RECOMMENDED);
        item.setAudioCodec(isCopyMode ? Codec.FAST : Codec.RECOMMENDED);
        item.setHardwareAccel(false);
        item.setReencode(!isCopyMode);
        item.setProcessorType(ProcessorsFactory.ProcessorType.VIDEO_CUTTER);
        item.setStreamOperation(ProcessingInfo.StreamOperationType.TYPE_NO_STREAM);
        item.setSubtitleFile(null);

        String[] commandAttributes = VideoCommandBuilder.getInstance().buildFfmpegArgs(context, item, inputExt,
                outExt2, item.getRotation(), false);

        StringBuilder commandAttribute = new StringBuilder();
        for (String cmdAttribute : commandAttributes) {
            commandAttribute.append(cmdAttribute + " ");
        }


        // Placement of -ss: ultra-fast mode puts START_TIME before -i only; split mode puts
        // START_TIME_ONE before -i and START_TIME_TWO after it; otherwise START_TIME goes only
        // after -i. The %s slot receives the builder's arguments, each followed by a space.
        String command = String.format(Locale.US,
                "-y -hide_banner" + (!isUltraFastMode && !isSplitMode ? " " : isUltraFastMode ? " -ss START_TIME " : " -ss START_TIME_ONE ") +
                        "-i INPUT_FILE_PATH" + (isUltraFastMode && !isSplitMode ? " " : isSplitMode ? " -ss START_TIME_TWO " : " -ss START_TIME ") +
                        "-t END_TIME %s OUTPUT_FILE_PATH",
                commandAttribute
        );

        // Runs of spaces from the template and the builder are collapsed, so splitting on single
        // spaces yields no empty arguments.
        command = command.trim().replaceAll("\\s{2,}", " ");
        String[] commands = command.split(" ");

        String outputPath;
        // The output goes to the output URI only when one is set and the state is not
        // TRIMMING_FILE; otherwise it is written beside the source file path.
        if (item.getOutputUri() != null && ((item.getState() != ProcessingState.State.TRIMMING_FILE))) {
            outputPath = SafPathHelper.writeSafPath(item.getOutputUri(), item.getOutputName());
        } else {
            outputPath = SafPathHelper.writeSafPathFromString(item.getFilePath(), item.getOutputName());
        }
        String inputPath1 = SafPathHelper.readSafPath(item.getInputUri(), item.getInputName());
        replaceArg(commands, "INPUT_FILE_PATH", inputPath1);
        replaceArg(commands, "OUTPUT_FILE_PATH", outputPath);
        replaceArg(commands, "END_TIME", item.getEndTime());

        // Only the placeholders present in the chosen template are filled. Split mode fills the
        // two seek values computed above, and the other modes fill START_TIME with the item's
        // start text.
        if (isSplitMode) {
            replaceArg(commands, "START_TIME_ONE", startTime);
            replaceArg(commands, "START_TIME_TWO", trimOffset);
        } else {
            replaceArg(commands, "START_TIME", item.getStartTime());
        }


        // After the split, each "#_@#_" token is turned back into a space, so one argument can
        // hold a space without being broken apart.
        for (int i = 0; i < commands.length; i++) {
            commands[i] = commands[i].replaceAll("#_@#_", " ");
        }

        logCommand("VIDEO_CUTTER_COMMAND__", commands);

        return commands;
    }

    /**
     * Copies video and audio without re-encoding. Unlike buildTrimCommand, it changes no item
     * fields and uses the output URI whenever one is set, whatever the state.
     */
    public String[] buildStreamCopyCommand(ProcessingInfo item) {
        String command = "-y -hide_banner -i INPUT_FILE_PATH -c:v copy -c:a copy OUTPUT_FILE_PATH";
        String[] commands = command.split(" ");
        String outputPath;
        if (item.getOutputUri() != null) {
            outputPath = SafPathHelper.writeSafPath(item.getOutputUri(), item.getOutputName());
        } else {
            outputPath = SafPathHelper.writeSafPathFromString(item.getFilePath(), item.getOutputName());
        }
        String inputPath = SafPathHelper.readSafPath(item.getInputUri(), item.getInputName());
        replaceArg(commands, "INPUT_FILE_PATH", inputPath);
        replaceArg(commands, "OUTPUT_FILE_PATH", outputPath);
        logCommand("VIDEO_CUTTER_COMMAND__", commands);
        return commands;
    }

    public String[] buildSegmentCommand(ProcessingInfo item, long startTimeMillis) {
        // Copy mode is the opposite of the item's reencode flag; buildTrimCommand writes that flag
        // back with the same value.
        boolean isCopyMode = !item.isReencode();
        return buildTrimCommand(item, isCopyMode, startTimeMillis);
    }

    @Override
    public void stop() {
        super.stop();
    }

    @Override
    public void execute(ProcessingInfo item) {
        // All work runs on the worker thread started by the base class, and each executeCommand
        // within it is issued in the order written.
        startWorkerThread(new Runnable() {
            @Override
            public void run() {
                long start = item.getStartMs();
                long end = item.getSplitMs();
                long seg1Duration = item.getDurationMs();

                String startTxt = AppUtils.formatDurationPrecise(start, true);
                String endTxt = AppUtils.formatDurationPrecise(end, true);
                String durationTxt = AppUtils.formatDurationPrecise(seg1Duration, true);
                // Example: an 8,000 ms cut is within the 10,000 ms threshold and runs as "turbo";
                // a 12,000 ms cut keeps its preset.
                if (item.getState() == ProcessingState.State.CUTTING_FILE) {
                    if (seg1Duration <= getTurboThreshold()) {
                        item.setAccurateSeek(false);
                        item.setPreset("turbo");
                    }
                    item.setStartText(startTxt);
                    item.setDurationText(durationTxt);
                    String[] cmd = buildSegmentCommand(item, start);
                    executeCommand(cmd);
                } else if (item.getState() == ProcessingState.State.TRIMMING_FILE) {
                    // Turbo applies only when both kept parts are short. Example: start 4000,
                    // split 55000, total 60000 gives parts of 4000 and 5000 ms, so both are at
                    // most 10000 and turbo is used.
                    if (start <= getTurboThreshold() && (item.getTotalMs() - end) <= getTurboThreshold()) {
                        item.setAccurateSeek(false);
                        item.setPreset("turbo");
                    }
                    String input = item.getFilePath();
                    // The file path must have a '.' after its last '/'; with no '.' at all,
                    // substring throws.
                    String ext = input.substring(input.lastIndexOf('.'));
                    String bareName = input.substring(input.lastIndexOf('/') + 1, input.lastIndexOf('.'));
                    String output0 = item.getFilePath();
                    // Example: file path "/tmp/video_trimmer_.mp4" gives the outputs
                    // "/tmp/video_trimmer_1.mp4" and "/tmp/video_trimmer_2.mp4".
                    String outFlName = output0.substring(0, output0.lastIndexOf('/') + 1) + bareName;
                    // info refers to the same object as item, so every set call below changes item
                    // itself, and the second segment's values replace the first's.
                    ProcessingInfo info = item;
                    info.setStartText(AppUtils.formatDurationPrecise(0, true));
                    info.setDurationText(startTxt);
                    info.setOutputPath(outFlName + 1 + ext);
                    // The first segment runs from 0 to the start point; a startTimeMillis of 0
                    // keeps it out of split mode.
                    String[] cmd1 = buildSegmentCommand(info, 0);
                    executeCommand(cmd1);
                    info.setStartText(endTxt);
                    info.setDurationText(AppUtils.formatDurationPrecise(item.getTotalMs() - end, true));
                    info.setOutputPath(outFlName + 2 + ext);

                    // The second segment runs from the split point to the end; passing end as
                    // startTimeMillis triggers split mode whenever end is at least 60,000 ms.
                    String[] cmd2 = buildSegmentCommand(info, end);
                    executeCommand(cmd2);
                } else {
                    // Any state other than cutting or trimming copies the whole file unchanged.
                    String[] commandArray = buildStreamCopyCommand(item);
                    executeCommand(commandArray);
                }
            }
        });
    }
}
