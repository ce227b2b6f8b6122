/*
 * Runs a whole conversion job as a state machine whose states live in the static
 * ProcessingState.currentState and nextState. execute resets the job and starts a polling thread.
 * Whenever nextState differs from currentState, that thread calls enterState, which launches one
 * ffmpeg task: a probe, an audio extraction or copy, a direct conversion, a split, per-segment
 * conversions or a merge. Every task shares the one handler from createExecuteHandler: its
 * onSuccess calls advanceState to pick the next state, onProgress feeds parseProgress, and
 * onFailure retries or ends the job. Results go to the Callback that the Context implements, and
 * the finished flag makes the job end only once.
 */
package com.draranor.audio_video_manager.processorFactory;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import com.arthenica.ffmpegkit.usecase.ExecuteBinaryResponseHandler;
import com.draranor.audio_video_manager._enum.ProcessingState;
import com.draranor.audio_video_manager.model.ProcessingInfo;

import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import app.analytics.Analytics;
import app.config.ProcessingConfig;
import app.ffmpeg.AudioEncodeCommandBuilder;
import app.ffmpeg.AudioExtractCommandBuilder;
import app.ffmpeg.MediaProbeTask;
import app.ffmpeg.MediaTask;
import app.ffmpeg.VideoCommandBuilder;

import app.util.AppPaths;
import app.util.AppUtils;
import app.util.FileUtils;

public class MediaProcessor implements MediaTask {

    private Context context;
    private MediaTask processor;  // Current processor for the task
    private ProcessorsFactory.ProcessorType processorType;  // Processor type
    private Callback callback; // Listener, taken from the context
    private ExecuteBinaryResponseHandler handler;
    private volatile boolean running; // Flag to track if the processor is running
    /**
     * Set when the job ends after stop. It is passed to onComplete and cleared there.
     */
    private boolean cancelled;
    /**
     * Counts finished segment conversions. It is compared against ProcessingConfig.segmentCount to
     * leave CONVERTING_FILES.
     */
    private int segmentsDone = 0;

    /**
     * Switched to AUDIO_CONVERTER once audio has been pulled out of a video, so the next probe
     * pass takes the conversion branch.
     */
    private ProcessorsFactory.ProcessorType initialType;   //initial conversion type

    /**
     * Highest value reached from the time= progress form. It only grows during a job and is reset
     * by execute.
     */
    private float progress;  // Processing progress (percentage)
    private Handler mainHandler;
    private boolean finished;  // Flag to track if the processing is finished
    private long durationSeconds;  // Total media duration in seconds
    private long durationMs;  // Total media duration in milliseconds
    /**
     * Denominator for progress: the whole duration in most states, but one segment's length while
     * segments are converted.
     */
    private long durationForProgress; // Duration of media for current progress
    private long segmentDurationMs;  //duration of each segment in segmented processing
    private ProcessingInfo info;
    private String extractedAudioPath;
    /**
     * With baseProgress, maps a task's 0..1 fraction onto the job percentage as base + fraction ×
     * weight.
     */
    private double progressWeight;

    private int baseProgress;

    private MediaProbeTask prober;

    /**
     * The handler every task uses is built in execute by createExecuteHandler.
     */
    public MediaProcessor(Context context, ExecuteBinaryResponseHandler handler) {
        this.context = context;

    }

    /**
     * Only DIRECT_CONVERSION and MERGING_FILES fire onReady; every other state is ignored here.
     */
    private void notifyStateListeners(ProcessingState.State state) {
        switch (state) {
            case DIRECT_CONVERSION:
            case MERGING_FILES:
                if (callback != null) {
                    callback.onReady();
                }
                break;
        }

    }

    /**
     * True only when quality parses to an integer other than 100. A null or non-numeric value
     * counts as the default.
     */
    private boolean isQualityNotDefault() {
        boolean ret;
        try {
            int quality = Integer.parseInt(info.getQuality());
            ret = quality != 100;
        } catch (Exception ex) {
            ret = false;
        }
        return ret;
    }

    /**
     * Returns true, so from EXTRACTING_INFO a job whose initialType is not VIDEO_TO_AUDIO moves to
     * DIRECT_CONVERSION.
     */
    private boolean canConvertDirectly() {
        return true;
    }

    /**
     * The audio is copied as is only for a plain job. That means SIMPLE encoding, no audio filter,
     * default quality, and a probed audio codec equal to the output format ignoring case, or aac
     * going into m4a. For example, a probed mp3 track with output format MP3 qualifies. The probe
     * must have run, since this reads prober.
     */
    private boolean canCopyAudioDirectly() {
        String inAudioExt = prober.getAudioCodec();
        String outExt = info.getOutputFormat();

        return info.getEncodingType() == EncodingType.SIMPLE
                && info.getAudioFilter() == null
                && !isQualityNotDefault()
                && ((inAudioExt != null && inAudioExt.equalsIgnoreCase(outExt)) ||
                (inAudioExt != null && inAudioExt.equalsIgnoreCase("aac") && outExt.equalsIgnoreCase("m4a")));
    }

    /**
     * Stores the segment count in the static ProcessingConfig.segmentCount, which buildPaths and
     * the CONVERTING_FILES count read, and returns the split length in seconds. A short file gets
     * one segment length equal to the whole duration. For a long file with a count of 4 and 601 s,
     * 601 / 4 gives 150 and the added second makes 151 s (151000 ms). The pieces then cover the
     * whole length in four parts instead of leaving a 1 s tail, and 150 + 1 = 151 is returned.
     */
    private int splitIntoSegments(int durationSeconds) {
        int result = 0;
        if (durationSeconds <= ProcessingConfig.splitThresholdSeconds) {
            ProcessingConfig.segmentCount = ProcessingConfig.shortFileSegmentCount;
            this.segmentDurationMs = this.durationMs;
        } else {
            ProcessingConfig.segmentCount = ProcessingConfig.longFileSegmentCount;
            segmentDurationMs = TimeUnit.SECONDS.toMillis(
                    durationSeconds / ProcessingConfig.segmentCount + 1
            );
            durationSeconds /= ProcessingConfig.segmentCount;
        }
        result = durationSeconds + 1;
        return result;
    }

    /**
     * currentState is set first, so the polling loop sees the two states equal and does not enter
     * this state again while its task runs. Each state sets its progress mapping before starting
     * its task: DIRECT_CONVERSION covers 5..100, CONVERTING_FILES covers 5..95 against one
     * segment's length, and MERGING_FILES covers 95..100. EXTRACTING_AUDIO_FROM_VIDEO keeps the
     * previous mapping.
     */
    private void enterState() {
        ProcessingState.currentState = ProcessingState.nextState;

        switch (ProcessingState.nextState) {
            case EXTRACTING_INFO:
                setProgressParams(0, 1.0, durationMs);
                runInfoExtraction();
                break;
            case EXTRACTING_AUDIO_FROM_VIDEO:
                runExtraction();
                break;

            case DIRECT_CONVERSION:
                Log.d("JDOE_FFMPEG", "--------------< DIRECT_CONVERSION >--------------");
                setProgressParams(5, 95, durationMs);
                startDirectConversion();
                break;

            case SPLITTING_FILE:
                setProgressParams(0, 5, durationMs);
                runSplit(info.getInputPath(), AppPaths.TEMP_DIR,
                        splitIntoSegments((int) durationSeconds));
                break;

            case CONVERTING_FILES:
                // Once the split pieces exist, the extracted audio is no longer needed.
                AppUtils.deleteFile(extractedAudioPath);
                setProgressParams(5, 90, segmentDurationMs);
                runSegmentedConversion();
                break;

            case MERGING_FILES:
                setProgressParams(95, 5, durationMs);
                // The split pieces are deleted because their converted outputs now exist.
                AppUtils.deleteFileList(segmentPaths());
                startMerge();
                break;

            // No ffmpeg task runs in this state, so advanceState is called directly. It sets
            // IDEAL, which makes the polling loop exit.
            case FINISHING_PROCESS:
                AppUtils.deleteFileList(outputPaths());
                AppUtils.deleteFile(ProcessingConfig.concatListPath);
                AppUtils.deleteFile(extractedAudioPath);
                notifySuccess();
                advanceState();
                break;

            case COPYING_AUDIO_FROM_VIDEO:
                setProgressParams(0, 100, durationMs);
                runCopyConversion();
                break;
            default:
                break;
        }

    }

    /**
     * Sends the video's audio straight to the job's final output path and URI. No audio filter,
     * bitrate or encoding settings are passed, because this state is chosen only when
     * canCopyAudioDirectly found none set.
     */
    private void runCopyConversion() {
        processor = new AudioExtractCommandBuilder(context, handler);
        ProcessingInfo subInfo = new ProcessingInfo(info.getInputUri(), info.getOutputPath(), info.getInputExtension());
        subInfo.setQuality(info.getQuality());
        subInfo.setStartTime(info.getStartTime());
        subInfo.setEndTime(info.getEndTime());

        subInfo.setOutputUri(info.getOutputUri());
        subInfo.setRetried(info.isRetried());

        subInfo.setAudioReencodeRequired(info.isAudioReencodeRequired());
        subInfo.setVideoReencodeRequired(info.isVideoReencodeRequired());

        subInfo.setCustomOptions(info.getCustomOptions());
        subInfo.setMetadata(info.getMetadata());

        subInfo.setAdvancedSettings(info.getAdvancedSettings());


        processor.execute(subInfo);
        // getTaskName reads the processor assigned above, so this call must come after that
        // assignment.
        info.setCommand(getTaskName());
    }

    private void runInfoExtraction() {
        runProbe(info.getInputUri());
    }

    private void startDirectConversion() {
        Log.d("JDOE_FFMPEG", "--------------<< make direct conversion called >>--------------");
        // The factory picks by info's processor type, which stays the original type even after
        // extraction has switched initialType.
        processor = new ProcessorsFactory(context, handler).getProcessor(info.getProcessorType());
        ProcessingInfo subInfo = new ProcessingInfo(
                info.getInputUri(), info.getOutputPath(), info.getBitrate(),
                info.getSampleRate(), info.getChannels(), info.getEncodingType(),
                info.getAudioFilter(), info.getSpeed(), info.getInputExtension()
        );
        subInfo.setQuality(info.getQuality());
        subInfo.setStartTime(info.getStartTime());
        subInfo.setEndTime(info.getEndTime());

        subInfo.setOutputUri(info.getOutputUri());
        subInfo.setRetried(info.isRetried());

        subInfo.setAudioReencodeRequired(info.isAudioReencodeRequired());
        subInfo.setVideoReencodeRequired(info.isVideoReencodeRequired());

        subInfo.setCustomOptions(info.getCustomOptions());
        subInfo.setMetadata(info.getMetadata());

        subInfo.setAdvancedSettings(info.getAdvancedSettings());
        subInfo.setSubtitlePath(info.getSubtitlePath());
        subInfo.setVolume(info.getVolume());
        subInfo.setSourceChannel(info.getSourceChannel());

        // The audio copy above lacks a video job's streams and video settings: a video conversion
        // gets the job's own info.
        processor.execute(info.getProcessorType() == ProcessorsFactory.ProcessorType.VIDEO_CONVERTER ? info : subInfo);
        info.setCommand(getTaskName());
    }

    /**
     * The output pieces go to AudioMergeProcessor.execute, which joins them with the concat list
     * and stream copy into the final output path.
     */
    private void startMerge() {
        // These names come from segmentCount and the output extension, the same ones
        // runSegmentedConversion wrote to.
        ArrayList<String> pathList = outputPaths();

        processor = new AudioMergeProcessor(context, handler);

        ProcessingInfo subInfo = new ProcessingInfo(pathList, info.getOutputPath());

        processor.execute(subInfo);
        info.setCommand(getTaskName());
    }

    /**
     * Calls execute once per split piece on one processor, pairing piece i with output i. Both
     * lists are sized by segmentCount. Each task's success raises segmentsDone in advanceState,
     * and only the last one moves the job to MERGING_FILES.
     */
    private void runSegmentedConversion() {
        processor = createProcessor();

        ArrayList<String> cutPaths = segmentPaths();
        ArrayList<String> cutOutput = outputPaths();

        for (int i = 0; i < cutPaths.size(); ++i) {
            String path = cutPaths.get(i);
            String outPath = cutOutput.get(i);

            ProcessingInfo subInfo = new ProcessingInfo(
                    path, outPath, info.getBitrate(),
                    info.getSampleRate(), info.getChannels(), info.getEncodingType(),
                    info.getAudioFilter(), info.getSpeed(), info.getInputExtension()
            );

            subInfo.setQuality(info.getQuality());
            subInfo.setStartTime(info.getStartTime());
            subInfo.setEndTime(info.getEndTime());

            subInfo.setOutputUri(info.getOutputUri());
            subInfo.setRetried(info.isRetried());

            subInfo.setAudioReencodeRequired(info.isAudioReencodeRequired());
            subInfo.setVideoReencodeRequired(info.isVideoReencodeRequired());

            subInfo.setCustomOptions(info.getCustomOptions());
            subInfo.setMetadata(info.getMetadata());

            subInfo.setAdvancedSettings(info.getAdvancedSettings());

            processor.execute(subInfo);
            info.setCommand(getTaskName());
        }
    }

    /**
     * The temp name TEMP_DIR + extracted + extension must match the input path advanceState sets
     * afterwards. Both call resolveExtension against the same probe result.
     */
    private void runExtraction() {
        processor = new AudioExtractCommandBuilder(context, handler);
        ProcessingInfo subInfo = new ProcessingInfo(
                info.getInputUri(), AppPaths.TEMP_DIR + "extracted" + resolveExtension(),
                info.getInputExtension()
        );
        subInfo.setAudioFilter(info.getAudioFilter());
        subInfo.setQuality(info.getQuality());
        subInfo.setStartTime(info.getStartTime());
        subInfo.setEndTime(info.getEndTime());

        subInfo.setRetried(info.isRetried());

        subInfo.setAudioReencodeRequired(info.isAudioReencodeRequired());
        subInfo.setVideoReencodeRequired(info.isVideoReencodeRequired());

        subInfo.setCustomOptions(info.getCustomOptions());
        subInfo.setMetadata(info.getMetadata());

        subInfo.setAdvancedSettings(info.getAdvancedSettings());

        processor.execute(subInfo);
        info.setCommand(getTaskName());
    }

    /**
     * A new prober replaces the previous one. canCopyAudioDirectly, resolveExtension and
     * loadDuration all read its results.
     */
    public void runProbe(Uri path) {
        prober = new MediaProbeTask(context, handler);
        prober.execute(new ProcessingInfo(path, info.getDuration(), info.getInputExtension()));
    }

    private void setProgressParams(int base, double weight, long durMs) {
        this.baseProgress = base;
        this.progressWeight = weight;
        this.durationForProgress = durMs;
    }

    // Polls the processing state and enters each new state until the processing goes idle
    private void startProcessingThread() {
        // callback is set in execute, so this must run after it. onPrepared arrives on the thread
        // that called execute, not through the main handler.
        callback.onPrepared();
        reportStatus(ProcessingStatus.PROCESSING);

        Thread workerThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Polls every 100 ms and enters a state only when nextState differs from
                    // currentState. It ends on IDEAL or once stop clears running. An exception
                    // ends the job as failed.
                    while (running) {
                        if (ProcessingState.currentState != ProcessingState.nextState
                                && ProcessingState.nextState != ProcessingState.State.IDEAL
                        ) {

                            enterState();
                        } else if (ProcessingState.nextState == ProcessingState.State.IDEAL) {
                            break;
                        }
                        pauseThread(100);
                    }
                    // Stopped between two steps, no task is left to report the end.
                    if (!running) handleFailure(null);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    ProcessingState.nextState = ProcessingState.State.IDEAL;
                    handleFailure(ex.getMessage());
                } catch (OutOfMemoryError ex) {
                    ex.printStackTrace();
                }
            }
        });

        workerThread.setName("MProcessor");
        workerThread.start();
    }

    /**
     * Called from a task's onSuccess, from the probe's onFailure, and directly from
     * FINISHING_PROCESS. It only writes nextState and leaves the polling thread to start the next
     * task. Both EXTRACTING_INFO branches return, so they neither fall into the next case nor
     * repeat the notify at the end.
     */
    private void advanceState() {
        switch (ProcessingState.currentState) {
            case EXTRACTING_INFO:
                switch (initialType) {
                    case VIDEO_TO_AUDIO:
                        if (canCopyAudioDirectly()) {
                            ProcessingState.nextState = ProcessingState.State.COPYING_AUDIO_FROM_VIDEO;
                            notifyStateListeners(ProcessingState.nextState);
                        } else {
                            ProcessingState.nextState = ProcessingState.State.EXTRACTING_AUDIO_FROM_VIDEO;
                            notifyStateListeners(ProcessingState.nextState);
                        }
                        return;
                    default:
                        if (canConvertDirectly()) {
                            ProcessingState.nextState = ProcessingState.State.DIRECT_CONVERSION;
                            notifyStateListeners(ProcessingState.nextState);
                        } else {
                            ProcessingState.nextState = ProcessingState.State.SPLITTING_FILE;
                            notifyStateListeners(ProcessingState.nextState);
                        }
                        return;

                }

            case EXTRACTING_AUDIO_FROM_VIDEO:
                // The job returns to EXTRACTING_INFO with the temp file as its input path. Because
                // initialType is now AUDIO_CONVERTER, that pass takes the default branch.
                initialType = ProcessorsFactory.ProcessorType.AUDIO_CONVERTER;
                extractedAudioPath = AppPaths.TEMP_DIR + "extracted";
                extractedAudioPath += resolveExtension();
                info.setInputPath(extractedAudioPath);
                ProcessingState.nextState = ProcessingState.State.EXTRACTING_INFO;
                break;

            case DIRECT_CONVERSION:
                ProcessingState.nextState = ProcessingState.State.FINISHING_PROCESS;
                break;

            case MERGING_FILES:
                ProcessingState.nextState = ProcessingState.State.FINISHING_PROCESS;
                break;

            case COPYING_AUDIO_FROM_VIDEO:
                ProcessingState.nextState = ProcessingState.State.FINISHING_PROCESS;
                break;

            case FINISHING_PROCESS:
                ProcessingState.nextState = ProcessingState.State.IDEAL;
                reportStatus(ProcessingStatus.IDEAL);
                break;

            case SPLITTING_FILE:
                ProcessingState.nextState = ProcessingState.State.CONVERTING_FILES;
                break;

            // nextState stays CONVERTING_FILES, equal to currentState, until the last segment is
            // done, so the polling loop idles between segments. With 4 segments, the fourth
            // success moves the job to MERGING_FILES.
            case CONVERTING_FILES:
                ++segmentsDone;
                if (segmentsDone == ProcessingConfig.segmentCount) {
                    ProcessingState.nextState = ProcessingState.State.MERGING_FILES;
                }
                break;

            case CUT_AND_CONVERT_VIDEO:
                ++segmentsDone;
                if (segmentsDone == ProcessingConfig.segmentCount) {
                    ProcessingState.nextState = ProcessingState.State.MERGING_FILES;
                }
                break;

            default:
                break;
        }
        notifyStateListeners(ProcessingState.nextState);
    }

    private void reportStatus(ProcessingStatus status) {
        if (callback != null) {
            callback.onStatusChanged(status);
        }
    }

    /**
     * Synchronized and guarded by finished, so the job's end is reported at most once even when
     * the polling thread and task callbacks both fail. After notifySuccess it returns at once. The
     * end message is posted to the main handler, and then temp files are cleared.
     */
    private synchronized void handleFailure(String error) {
        if (finished) {
            return;
        }

        try {
            // Checked before stop(), which clears running, so only a job that was already stopped
            // counts as cancelled.
            if (!running) {
                cancelled = true;
            }
            stop();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        reportStatus(ProcessingStatus.IDEAL);
        if (!finished) {
            finished = true;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    finishWithMessage(error);
                }
            });
        }
        FileUtils.clearTempFiles();
    }

    private void pauseThread(int millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException exception) {
            exception.printStackTrace();

        }
    }

    /**
     * Each state retries at most once, guarded by isRetried. Extraction retries with audio
     * re-encoding on a container codec error, and direct conversion retries with video re-encoding
     * on the h264 tag error. A failed probe still continues, using whatever duration the prober
     * holds. Any other failure sets IDEAL and ends the job. Once the job is stopped, a task's end
     * only reports the job as cancelled: the shared state may belong to the next job by then.
     */
    private void createExecuteHandler() {
        handler = new ExecuteBinaryResponseHandler() {
            @Override
            public void onFailure(String s) {
                super.onFailure(s);
                if (!running) {
                    handleFailure(s);
                } else if (info != null && !info.isRetried() && ProcessingState.currentState == ProcessingState.State.EXTRACTING_AUDIO_FROM_VIDEO && s.contains("codec not currently supported in container")) {
                    // The retry calls enterState on the handler's thread and reruns the same state
                    // with the flag set. currentState already equals that state, so the polling
                    // loop does not start it a second time.
                    info.setRetried(true);
                    info.setAudioReencodeRequired(true);
                    enterState();
                } else if (info != null && !info.isRetried() && ProcessingState.currentState == ProcessingState.State.DIRECT_CONVERSION && s.contains("Could not find tag for codec h264")) {
                    info.setRetried(true);
                    info.setVideoReencodeRequired(true);
                    enterState();
                } else if (ProcessingState.currentState == ProcessingState.State.EXTRACTING_INFO) {
                    // loadDuration is reached only here. After a successful probe, the durations
                    // keep the values execute took from info.
                    loadDuration();
                    advanceState();
                } else {
                    ProcessingState.nextState = ProcessingState.State.IDEAL;
                    handleFailure(s);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            public void onProgress(String s) {
                super.onProgress(s);
                parseProgress(s);
            }

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                if (running) advanceState();
                else handleFailure(s);
            }
        };
    }

    /**
     * mainHandler comes from new Handler() in execute, so runnables run on the looper of the
     * thread that called execute.
     */
    private void runOnUiThread(Runnable runnable) {
        mainHandler.post(runnable);
    }

    private void logMemory() {
        Runtime runtime = Runtime.getRuntime();
        long totalMemory = runtime.totalMemory();
        long freeMemory = runtime.freeMemory();
        long maxMemory = runtime.maxMemory();
    }

    /**
     * Reads two forms of progress text. In the time= form, the text after time= up to the next
     * space is parsed to milliseconds and divided by durationForProgress. If it parses to 90000 ms
     * against 180000 ms, the fraction is 0.5, and in DIRECT_CONVERSION the value is 5 + 0.5 × 95 =
     * 52.5. That value never lowers the stored progress and is capped at 100. Parse errors in this
     * form are printed and ignored.
     */
    private void parseProgress(String progressString) {
        String[] progressArray;

        if (progressString.toLowerCase(Locale.US).contains("time=")) {
            try {
                String startHoursString = progressString.substring(progressString.indexOf("time=") + 5,
                        progressString.indexOf(' ', progressString.lastIndexOf("time=") + 1));
                long startHours = AppUtils.parseTimeToMillis(startHoursString);
                float estimatedProgress = (float) startHours / this.durationForProgress;
                estimatedProgress = (float) Math.min(estimatedProgress, 100.0);

                float value = (float) (this.baseProgress + estimatedProgress * 100.0 / 100 * this.progressWeight);
                this.progress = Math.max(this.progress, value);
                this.progress = Math.min(100, this.progress);


                reportProgress(this.progress, "", "");
                logMemory();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return;
        }

        // Otherwise the text is read as '<time in ms> <size in bytes>'. That value is clamped to
        // 0..100 but not merged into the stored progress. Parse errors in this form are not caught
        // here.
        progressArray = progressString.split(" ");
        double duration = Double.parseDouble(progressArray[0]);

        {
            float estimatedProgress = (float) duration / this.durationForProgress;

            double cappedProgress = Math.min(estimatedProgress, 100.0);

            float estimateFP = ((float) (this.baseProgress +
                    cappedProgress * 100.0 / 100.0 * progressWeight));
            estimateFP = Math.min(100, estimateFP);
            estimateFP = Math.max(0, estimateFP);


            String timeString = AppUtils.formatDurationWithMillis((long) duration);
            String sizeString = AppUtils.formatFileSize(Long.parseLong(progressArray[1]));

            reportProgress(estimateFP, timeString, sizeString);
            logMemory();
        }
    }

    /**
     * Takes the duration from the probe and resets the progress denominator to the whole length.
     */
    private void loadDuration() {
        this.durationMs = prober.getDuration();
        this.durationSeconds = TimeUnit.MILLISECONDS.toSeconds(durationMs);
        this.durationForProgress = this.durationMs;
    }

    /**
     * Names TEMP_DIR + splitted000, splitted001 and so on, one per segmentCount, with the input's
     * extension. This is the same pattern SplitProcessor writes.
     */
    private ArrayList<String> segmentPaths() {
        return buildPaths("splitted", resolveExtension());
    }

    /**
     * Output pieces use the output extension, e.g. output000.mp3 when the output path ends in
     * .mp3.
     */
    private ArrayList<String> outputPaths() {
        return buildPaths("output", outputExtension());
    }

    /**
     * VIDEO_CONVERTER gets the video builder; every other type gets the audio encoder.
     */
    private MediaTask createProcessor() {

        switch (processorType) {
            case VIDEO_CONVERTER:
                return new VideoCommandBuilder(context, handler);
            default:
                return new AudioEncodeCommandBuilder(context, handler);
        }
    }

    private ArrayList<String> buildPaths(String name, String extension) {
        ArrayList<String> list = new ArrayList<>();
        for (int index = 0; index < ProcessingConfig.segmentCount; index++) {
            list.add(AppPaths.TEMP_DIR + name +
                    String.format("%03d", index) + extension);
        }
        return list;
    }

    /**
     * Returns the extension with its dot, e.g. .mp3 for song.mp3. The output path must contain a
     * '.', or substring throws.
     */
    public String outputExtension() {
        String ret;
        String out = info.getOutputPath();
        ret = out.substring(out.lastIndexOf('.'), out.length());
        return ret;
    }

    /**
     * For non-video jobs the probed audio codec names the extension, so a probed mp3 gives .mp3,
     * and the probe must already have run. With no codec, or for VIDEO_CONVERTER, the input path's
     * own extension with its dot is used, so that path must contain a '.'.
     */
    public String resolveExtension() {
        String path = info.getInputPath();
        String detectedCodec = null;
        if (processorType != ProcessorsFactory.ProcessorType.VIDEO_CONVERTER)
            detectedCodec = prober.getAudioCodec();

        if (detectedCodec != null && detectedCodec.equals("aac")) {
            detectedCodec = "aac";
        }

        String ext;
        if (detectedCodec == null) {
            ext = path.substring(path.lastIndexOf('.'), path.length());
        } else ext = "." + detectedCodec;
        return ext;

    }

    /**
     * outputPrefix is a folder prefix, and SplitProcessor names the pieces inside it.
     */
    public void runSplit(String path, String outputPrefix, int splitDuration) {
        processor = new SplitProcessor(context, handler);
        ProcessingInfo subInfo = new ProcessingInfo(
                path, outputPrefix, resolveExtension(), splitDuration, processorType
        );
        processor.execute(subInfo);
        info.setCommand(getTaskName());
    }

    /**
     * Clears cancelled after reporting so the next job starts uncancelled.
     */
    private void finishWithMessage(String message) {
        callback.onFinishing();
        callback.onComplete(cancelled, message);
        cancelled = false;
    }

    /**
     * finished is set before the post, so a failure or stop that arrives afterwards is ignored by
     * handleFailure.
     */
    private void notifySuccess() {
        finished = true;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d("M_PROCESSOR", "run: success");
                callback.onSuccess();
            }
        });
    }

    /**
     * While the job runs, progress goes to the callback directly, not through the main handler.
     * After stop, each progress update stops the current task again instead.
     */
    public void reportProgress(float progress, String time, String size) {
        if (running) {
            callback.onProgress(progress, time, size);
        } else if (processor != null) {
            processor.stop();
        }
    }

    /**
     * Clearing running makes the polling loop exit and report the end. Later task results then end
     * the job as cancelled.
     */
    @Override
    public void stop() {
        running = false;
        if (processor != null) {
            processor.stop();
        }
        reportStatus(ProcessingStatus.IDEAL);
    }

    /**
     * Must run on a thread with a Looper because of new Handler(), and the Context must implement
     * Callback or the cast throws. Resets the per-job flags and the shared static states, then
     * builds the handler before the polling thread starts any task that uses it.
     */
    @Override
    public void execute(ProcessingInfo info) {
        this.info = info;
        this.processorType = info.getProcessorType();
        initialType = processorType;
        this.durationSeconds = TimeUnit.MILLISECONDS.toSeconds(info.getDuration());
        this.durationMs = info.getDuration();
        this.callback = (Callback) context;
        mainHandler = new Handler();
        running = true;
        finished = false;
        extractedAudioPath = null;
        progress = 0f;
        ProcessingState.nextState = ProcessingState.State.EXTRACTING_INFO;
        ProcessingState.currentState = ProcessingState.State.IDEAL;
        createExecuteHandler();
        Analytics.getInstance().logEvent(context, processorType.name());

        startProcessingThread();
    }

    /**
     * Delegates to the current task, so a processor must already be assigned.
     */
    @Override
    public String getTaskName() {
        return this.processor.getTaskName();
    }

    /**
     * Implemented by the Context passed to the constructor. onSuccess, onFinishing and onComplete
     * arrive on the main handler.
     */
    public interface Callback {
        void onSuccess();

        void onFinishing();

        /**
         * Called from reportProgress on the progress callback's thread, not through the main
         * handler.
         */
        void onProgress(float progress, String time, String size);

        void onStatusChanged(ProcessingStatus status);

        void onComplete(boolean isCancelled, String message);

        void onPrepared();

        void onReady();
    }
}
