/*
 * Runs a video merge job in an Android service as a series of ffmpeg command steps and reports
 * progress and the outcome to bound listeners and a notification. startMerge runs one mux command.
 * resumeMerge first prepares directories and segment paths, then steps through per-segment convert
 * or copy commands and a final concat. executeCommand has a per-step builder produce arguments on
 * a worker thread, the builder hands them back through onCommand or onBatch, and runCommand passes
 * them to the shared CommandRunner. The runner's onSuccess, onFailure, onProgress and onFinish
 * callbacks drive the job's status, which handleStatus and advanceStep turn into the next command.
 * The finalStep flag marks the command whose success ends the job, and every status change is
 * written back through the merge queue.
 */
package com.draranor.audio_video_manager.module.newVideoMergerModule.mergerModule.service;

import di.AppComponent;

import merger.command.CommandFactory;
import merger.command.FfmpegCommandBuilder;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import execution.CommandLogger;
import execution.CommandRunner;

import app.merger.util.MergeDurationCalculator;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.draranor.audio_video_manager.R;
import com.draranor.audio_video_manager._enum.FfmpegErrors;
import com.draranor.audio_video_manager.batch_processing.usecase.NotificationHelper;
import com.draranor.audio_video_manager.common.CustomApplication;
import com.draranor.audio_video_manager.module.newVideoMergerModule.mergerModule._enum.CommandType;
import com.draranor.audio_video_manager.module.newVideoMergerModule.mergerModule._enum.MergeType;
import com.draranor.audio_video_manager.module.newVideoMergerModule.mergerModule.model.MediaItem;
import com.draranor.audio_video_manager.module.newVideoMergerModule.mergerModule.model.MergeJob;
import com.draranor.audio_video_manager.module.newVideoMergerModule.processorFactory.ProcessStatus;
import com.draranor.audio_video_manager.processorFactory.ProcessorsFactory;

import app.analytics.Analytics;
import app.report.BugReporter;
import app.storage.FileUtils;
import app.storage.PathResolver;
import app.util.AppPaths;
import app.util.AppPreferences;
import app.util.AppUtils;
import app.util.SafPathHelper;

import error.ErrorKeywords;

import app.merger.core.MergeExecutor;
import app.navigation.BackNavigationHandler;

import java.io.File;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class MergerService extends Service implements CommandRunner.CommandListener, MergeExecutor.MergeExecutorListener, MergeExecutor.ProcessQueueListener, FfmpegCommandBuilder.CommandCallback {
    /**
     * Records the step type most recently passed to executeCommand.
     */
    CommandType commandType;
    /**
     * Set by runCommand and cleared by handleFailure or a final onFinish; startMerge and
     * resumeMerge return at once while it is true, so a second job cannot start over a running
     * one.
     */
    private boolean running;
    /**
     * Appends a space after every argument, trailing one included: {"-i", "a.mp4"} gives "-i a.mp4
     * ", and an empty array gives "".
     */
    private String joinArgs(String[] args) {
        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < args.length; i++) {
            sb.append(args[i]).append(" ");
        }
        return sb.toString();
    }
    /**
     * Fills the bug report with the command, processor type and input count; if any of that
     * throws, for example with no job set, the file info is logged as "-404" instead.
     */
    void logCommand(String command) {
        try {
            BugReporter.INSTANCE.populateReport();
            BugReporter.INSTANCE.logCommand(command);
            BugReporter.INSTANCE.logProcessType(ProcessorsFactory.ProcessorType.VIDEO_MERGER.name());
            BugReporter.INSTANCE.logFileInfo(String.valueOf(mergeJob.getInputFiles().size()));
        } catch (Exception ignored) {
            BugReporter.INSTANCE.logFileInfo("-404");
        }


    }
    public boolean isRunning() {
        return running;
    }
    /**
     * Latest partial progress from onProgress; handleStatus adds it to the job duration after a
     * convert or copy step, and advanceStep resets it before each non-final step.
     */
    private long processedTime = 0;
    private FfmpegCommandBuilder mergeProcessor;
    private CommandFactory processorFactory;
    protected NotificationHelper notificationHelper;
    private MergeJob mergeJob;
    private CommandRunner commandRunner;
    /**
     * Merge queue that stores job status through updateJob and hands this service the next job or
     * an empty-queue signal.
     */
    private MergeExecutor processQueue;
    private MergeDurationCalculator durationCalculator;
    /**
     * When true, the next successful command completes the job in advanceStep, and onFinish does
     * its work only while it is set.
     */
    boolean finalStep;
    Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Raw set holding only what addListener accepts, so each loop casts elements to
     * BackNavigationHandler; the HashSet ignores a listener added twice.
     */
    private final Set listeners = new HashSet();
    private final LocalBinder binder = new LocalBinder();

    public void addListener(BackNavigationHandler listener) {
        if (listener != null)
            this.listeners.add(listener);
    }

    public void removeListener(BackNavigationHandler listener) {
        if (listener != null)
            this.listeners.remove(listener);
    }

    /**
     * Hands in-process clients that bind through onBind the running service instance itself.
     */
    public class LocalBinder extends Binder {
        public MergerService getService() {
            return MergerService.this;
        }
    }


    /**
     * Single-command path: sets index 0 and COMPLEX_MERGING, then runs one mux command with
     * finalStep set, so its success ends the job. A null job only triggers the final onFinish, and
     * a job already marked SUCCESS or FAILED is reported without running anything.
     */
    public void startMerge(MergeJob mergeJob, CommandFactory processorFactory) {
        if (running) return;
        if (mergeJob == null) {
            finalStep = true;
            this.onFinish();
            return;
        }
        if (mergeJob.getProcessStatus() != null && mergeJob.getProcessStatus() == ProcessStatus.SUCCESS) {
            this.handleSuccess();
            return;
        }
        if (mergeJob.getProcessStatus() != null && mergeJob.getProcessStatus() == ProcessStatus.FAILED) {
            this.handleFailure(false,mergeJob.getOutputMessage());
            return;
        }
        this.mergeJob = mergeJob;
        this.processorFactory = processorFactory;
        mergeJob.setCurrentIndex(0);
        updateStatus(ProcessStatus.COMPLEX_MERGING, ProcessStatus.COMPLEX_MERGING.getStatusValue());
        calculateTotalDuration();
        finalStep = true;
        executeCommand(CommandType.ComplexMerging);
    }

    /**
     * Duration of the segments before the current index, used as the base of progress in
     * onProgress.
     */
    private long completedDuration = 0L;
    public double progressPercent = 0.0;

    /**
     * Resolves each input's working path from its URI and format; prepareDirsAndStart runs this on
     * a worker thread before the first step.
     */
    private void updateSegments() {
        for (MediaItem item : getMergeJob().getInputFiles()) {
            item.setPath(SafPathHelper.readSafPathFromString(item.getUri(), item.getFileFormat()));
        }
    }

    /**
     * Chooses and starts the next command from the job status. The order of checks matters: a set
     * finalStep ends the job before any status is looked at, and the index and counters are
     * updated only for non-final steps.
     */
    private void advanceStep(boolean updateIndex) {
        if (mergeJob == null) {
            return;
        }

        // The command that just succeeded was the last one, so the job is marked SUCCESS and
        // onSuccess routes it to handleSuccess.
        if (finalStep) {
            mergeJob.setProcessStatus(ProcessStatus.SUCCESS);
            onSuccess();
            return;
        }

        // A complex merge is a single command, so stepping again reruns the same mux command as
        // the final step.
        if (mergeJob.getProcessStatus() == ProcessStatus.COMPLEX_MERGING) {
            finalStep = true;
            executeCommand(CommandType.ComplexMerging);
            return;
        }
        processedTime = 0L;
        // True moves to the next segment; false, used for retries and the audio-to-concat switch,
        // repeats the current index. completedDuration is asked for the previous index, so index 1
        // queries durationUpTo with 0.
        if (updateIndex) {
            mergeJob.setCurrentIndex(mergeJob.getCurrentIndex() + 1);
            if (mergeJob.getCurrentIndex() > 0) {
                completedDuration = durationCalculator.durationUpTo(
                        mergeJob.isPlayOneAfterAnother(),
                        mergeJob.getMergeType(),
                        mergeJob.getCurrentIndex() - 1
                );
            }
        }

        // Listeners get a 1-based position and the total, for example 2 of 5 at index 1.
        for (Object l : listeners) {
            ((BackNavigationHandler) l).onProgressCount(mergeJob.getCurrentIndex() + 1, mergeJob.getInputFiles().size());
        }

        // Math.min keeps the count in range, so an index that has run past the last input shows
        // "3/3" rather than "4/3" for three files.
        notificationHelper.showNotification(
                getString(R.string.title_video),
                getString(R.string.file) + " " + Math.min(mergeJob.getInputFiles().size(), mergeJob.getCurrentIndex() + 1) + "/" + mergeJob.getInputFiles().size()
        );

        // Dispatch order: audio extraction, then the concat and merge steps that end the job, then
        // stream copy, with per-segment conversion as the default.
        if (mergeJob.getProcessStatus() == ProcessStatus.EXTRACTING_AUDIO) {
            executeCommand(CommandType.ExtractAudio);
            return;
        }
        if (mergeJob.getProcessStatus() == ProcessStatus.CONCANATING_VIDEO) {
            finalStep = true;
            executeCommand(CommandType.VideoAudioConcat);
            return;
        }
        if (mergeJob.isFinished() || mergeJob.getProcessStatus() == ProcessStatus.MERGING_VIDEOS) {
            finalStep = true;
            executeCommand(CommandType.MergeVideo);
            return;
        }
        if (mergeJob.getProcessStatus() == ProcessStatus.VIDEO_COPY) {
            executeCommand(CommandType.VideoCopy);
            return;
        }

        executeCommand(CommandType.VideoConvert);
    }
    /**
     * Denominator for every progress ratio, set by calculateTotalDuration.
     */
    Long totalDuration = 0L;

    /**
     * Total depends on whether inputs play one after another and on the merge type; the calculator
     * is kept for the per-index sums in advanceStep.
     */
    private void calculateTotalDuration() {
        if (mergeJob == null) {
            return;
        }
        durationCalculator = new MergeDurationCalculator(mergeJob.getInputFiles());
        totalDuration = durationCalculator.totalDuration(mergeJob.isPlayOneAfterAnother(), mergeJob.getMergeType());
    }

    // Maps a known ffmpeg error to extra flags (or a job setting) for a retry
    private boolean applyErrorFix(String message, MergeJob mergeJob, boolean canceled) {

        // Returns true only when a retry remedy was recorded; with no job, an empty message or a
        // cancel nothing changes.
        if (mergeJob == null || message.isEmpty() || canceled) {
            return false;
        }

        String newFlags;
        // Lowercased with Locale.US so matching ignores case; only the channel-layout group also
        // lowercases the enum text, the others compare against it as stored.
        message = message.toLowerCase(Locale.US);
        if (message.contains(FfmpegErrors.TOO_MANY_PACKETS_BUFFERED.getErrorMessage())) {
            newFlags = "-max_muxing_queue_size 9999";
        } else if (message.contains(FfmpegErrors.TIMESTAMPS_NOT_SET.getErrorMessage()) || message.contains(FfmpegErrors.TIMESTAMPS_UNSET.getErrorMessage())) {
            newFlags = "-use_wallclock_as_timestamps 1";
        } else if (message.contains(FfmpegErrors.FRAME_RATE_VERY_HIGH.getErrorMessage())) {
            newFlags = "-vsync 2";
        } else if (message.contains(FfmpegErrors.ERROR_PARSING_AAC_EXTRADATA.getErrorMessage())) {
            newFlags = "-bsf:a aac_adtstoasc";
        } else if (message.contains(FfmpegErrors.CANNOT_DETERMINE_FORMAT.getErrorMessage()) || message.contains(FfmpegErrors.COULD_NOT_FIND_CODEC_PARAMETERS.getErrorMessage())) {
            newFlags = "-analyzeduration 2147483647 -probesize 2147483647";
        } else if (message.contains(FfmpegErrors.OUT_OF_RANGE_FOR_MOV_MP4.getErrorMessage())) {
            newFlags = "-fflags +genpts";
        } else if (message.contains(FfmpegErrors.CANNOT_WRITE_MOOV_ATOM_BEFORE_AC3_PACKETS.getErrorMessage())) {
            newFlags = "-movflags frag_keyframe+empty_moov+delay_moov";
        } else if (message.contains(FfmpegErrors.GUESSED_CHANNEL_LAYOUT.getErrorMessage().toLowerCase()) || message.contains(FfmpegErrors.CHANNEL_LAYOUT_CHANGE_NOT_SUPPORTED.getErrorMessage().toLowerCase()) || message.contains(FfmpegErrors.INVALID_CHANNEL_LAYOUT.getErrorMessage().toLowerCase())) {
            newFlags = "-ac 2 -af aresample";
        } else if (message.contains(FfmpegErrors.MUXER_DOES_NOT_SUPPORT_NON_SEEKABLE_OUTPUT.getErrorMessage())) {
            // These two errors are handled by setting a job flag for the retry instead of adding
            // flags, and the retry flags stay as they were.
            mergeJob.setShouldRegenerateSafPath(true);
            return true;
        } else if (message.contains(FfmpegErrors.ERROR_SUBMITTING_VIDEO_FRAME_TO_THE_ENCODER.getErrorMessage())) {
            mergeJob.setShouldRemoveLevelRestriction(true);
            return true;
        } else {
            newFlags = null;
        }

        // New flags replace any earlier ones; onSuccess clears them, so they apply only to the
        // retried command.
        if (newFlags != null) {
            mergeJob.setRetryFlags(newFlags);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Called from onCreate, so the runner, factory and queue exist before any start or resume
     * call.
     */
    private void initDependencies() {
        notificationHelper = new NotificationHelper(this);

        AppComponent appComponent = ((CustomApplication) getApplication()).getAppComponent();
        commandRunner = appComponent.getCommandRunner();
        processorFactory = appComponent.getCommandFactory();

        processQueue = appComponent.getProcessingComponent().getMergeExecutor();
    }

    /**
     * Ends the job as failed: persists FAILED with the message, marks the step final and not
     * running, and notifies listeners. Stopping the service is posted to the main thread, so it
     * runs after the current callback returns.
     */
    private void handleFailure(boolean cancelled, String message) {
        // Undoes the flag that runCommand sets to true while a command runs.
        AppPaths.premiumEnabled = false;
        updateStatus(ProcessStatus.FAILED, message);
        finalStep = true;
        running = false;
        notificationHelper.updateResult(
                message,
                mergeJob != null && mergeJob.getOutputFileName() != null ? mergeJob.getOutputFileName() : ""
        );
        mainHandler.post(this::finishService);
        for (Object l : listeners) {
            ((BackNavigationHandler) l).showMessage(cancelled,message, true);
        }
        FileUtils.clearCacheDir();
    }
    private void handleSuccess() {
        // Bumps the app-wide counter, logs the success and persists SUCCESS before stopping the
        // service and telling listeners.
        ++AppPaths.audioFileCount;
        Analytics.getInstance().logSuccess(getApplicationContext(), ProcessorsFactory.ProcessorType.VIDEO_MERGER.toString());
        AppPaths.premiumEnabled = false;
        updateStatus(ProcessStatus.SUCCESS, getString(R.string.operation_completed_msg));
        if (notificationHelper != null) {
            notificationHelper.updateResult(
                    getString(R.string.content_rotate),
                    mergeJob != null && mergeJob.getOutputFileName() != null ? mergeJob.getOutputFileName() : ""
            );
        }
        mainHandler.post(this::finishService);
        // Errors here, including a missing job, are swallowed so listeners and cache cleanup still
        // run.
        try {
            AppUtils.scanMediaFile(this,mergeJob.getOutputPath());
        } catch (Exception ignore){}

        for (Object l : listeners) {
            ((BackNavigationHandler) l).onSuccess();
        }

        FileUtils.clearCacheDir();
    }

    /**
     * With nothing left in the queue, startMerge(null) sends the final onFinish to listeners.
     */
    @Override
    public void onQueueEmpty() {

        startMerge(null, processorFactory);
    }

    @Override
    public void onNextJob(MergeJob mergeJob) {
        // startMerge ignores the job while a command is running.
        startMerge(mergeJob, processorFactory);
    }

    /**
     * No-op without a job; otherwise writes status and message onto the job and passes it to the
     * queue with this service as listener.
     */
    void updateStatus(ProcessStatus status, String message) {
        if (mergeJob == null) return;
        mergeJob.setProcessStatus(status);
        mergeJob.setOutputMessage(message);
        processQueue.updateJob(mergeJob, this);
    }



    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public MergeJob getMergeJob() {
        return mergeJob;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        running = false;
        initDependencies();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The foreground notification is posted to the main looper. A null intent means the system
        // restarted this sticky service, so pending jobs are reloaded from the queue; any
        // exception is recorded to Crashlytics.
        try {
            new Handler(Looper.getMainLooper()).post(this::startForegroundNotification);
            if (intent == null && processQueue != null) {
                processQueue.loadPending(this);
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return START_STICKY;
    }

    /**
     * Uses notification id 111; from Q the three-argument overload, which takes a foreground
     * service type, is used.
     */
    public void startForegroundNotification (){
        Notification notification = notificationHelper.buildNotification(
                getString(R.string.convert_notification_channel_name),
                getString(R.string.title_video));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            startForeground(111, notification, 1);
        else startForeground(111, notification);
    }

    /**
     * System callback when the foreground service runs past its time limit; the job is aborted as
     * cancelled with the limit message.
     */
    @Override
    public void onTimeout(int startId, int fgsType) {
        this.abortWithError(getString(R.string.process_limit_exceeded_message));
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true makes the system call onRebind when clients bind again.
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches from the shared runner so its callbacks no longer reach this destroyed
        // instance.
        commandRunner.removeListener(this);
    }

    public void prepareDirsAndStart() {
        // Directory creation and path resolution run off the main thread; the first step is then
        // posted back to it and moves the index forward by one.
        new Thread(new Runnable() {
            @Override
            public void run() {
                File file = new File(AppPaths.TEMP_DIR);
                if (!file.exists()) {
                    file.mkdirs();
                }
                file = new File(AppPaths.TEMP_CACHE_DIR);
                if (!file.exists()) {
                    file.mkdirs();
                }
                updateSegments();

                mainHandler.post(this::startNextStep);
            }

            private void startNextStep() {
                advanceStep(true);
            }
        }).start();
    }

    /**
     * Runner callback after a command and also called directly; it acts only when finalStep is
     * set, re-persisting the current status, notifying listeners and clearing the output directory
     * after a success.
     */
    @Override
    public void onFinish() {
        if(finalStep) {
            running = false;
            if (mergeJob != null) {
                updateStatus(mergeJob.getProcessStatus(), mergeJob.getOutputMessage());
            }
            for (Object l : listeners) {
                ((BackNavigationHandler) l).onFinish();
            }

            if (mergeJob != null && mergeJob.getProcessStatus() == ProcessStatus.SUCCESS) {
                FileUtils.clearOutputDir();
            }
        }
    }

    @Override
    public void onFailure(boolean canceled, String message) {
        // First fallback: a job that allowed stream copy is restarted from index 0 with full
        // conversion, and copy is turned off so this happens at most once per job.
        if (mergeJob.canCopyVideo() && !canceled) {
            mergeJob.setCurrentIndex(0);
            mergeJob.setCanCopyVideo(false);
            mergeJob.setProcessStatus(ProcessStatus.CONVERTING_VIDEOS);
            AppPreferences.setRetryWithDefaultOption(this, Boolean.TRUE);
            finalStep = false;
            advanceStep(false);
            return;
        }
        // A known error is retried once per index, since lastSegmentIndex starts at -1. A failure
        // at index 2 records 2 and retries; a second failure at index 2 fails because 2 < 2 is
        // false. applyErrorFix runs first, so its flags are set even when the index check then
        // rejects the retry.
        if (this.applyErrorFix(message, mergeJob, canceled) && this.lastSegmentIndex < mergeJob.getCurrentIndex()) {
            this.lastSegmentIndex = mergeJob.getCurrentIndex();
            finalStep = false;
            this.advanceStep(false);
        } else {
            if (canceled) {
                Analytics.getInstance().logCancel(getApplicationContext(), ProcessorsFactory.ProcessorType.VIDEO_MERGER.toString());
            } else {
                Analytics.getInstance().logFailure(getApplicationContext(), ProcessorsFactory.ProcessorType.VIDEO_MERGER.toString());
            }
            // Only real failures are sent to the bug report; cancels are logged to analytics only.
            if(!canceled){
                BugReporter.INSTANCE.logErrorMessage(message);
                BugReporter.INSTANCE.submitLog();
            }
            this.handleFailure(canceled, getErrorMessage(canceled, message));
            PathResolver.deleteMergeItemAsync(this, mergeJob);
        }
    }

    /**
     * A cancel wins; otherwise the first matching keyword in this fixed order picks the message,
     * matched case-sensitively, with a generic message as the default.
     */
    String getErrorMessage(boolean canceled, String message) {
        if (canceled) {
            return getString(R.string.process_cancelled);
        }
        if (message.contains(ErrorKeywords.INSUFFICIENT_MEMORY)) {
            return getString(R.string.merger_insufficient_memory_error);
        }
        if (message.contains(ErrorKeywords.FAILED_READ_TRACKS)) {
            return getString(R.string.failed_read_all_tracks);
        }
        if (message.contains(ErrorKeywords.MDAT_BEFORE_MOOV)) {
            return getString(R.string.mdat_before_moov);
        }
        if (message.contains(ErrorKeywords.IO_ERROR)) {
            return getString(R.string.merge_failed_io_msg);
        }
        if (message.contains(ErrorKeywords.UNKNOWN_ENCODER)) {
            return getString(R.string.unknown_encoder_error_msg);
        }

        return getString(R.string.task_failed_message);
    }


    /**
     * Builder callback carrying a finished argument list for the current step.
     */
    @Override
    public void onCommand(String[] command) {
        runCommand(command);
    }

    /**
     * Multi-step path: keeps the job's current index, clears finalStep and prepares directories
     * before advanceStep(true) starts the first command. A null, succeeded or failed job is
     * handled as in startMerge.
     */
    public void resumeMerge(MergeJob mergeJob, CommandFactory processorFactory) {
        if (running) return;
        if (mergeJob == null) {
            finalStep = true;
            this.onFinish();
            return;
        }
        if (mergeJob.getProcessStatus() != null && mergeJob.getProcessStatus() == ProcessStatus.SUCCESS) {
            this.handleSuccess();
            return;
        }
        if (mergeJob.getProcessStatus() != null && mergeJob.getProcessStatus() == ProcessStatus.FAILED) {
            this.handleFailure(false,mergeJob.getOutputMessage());
            return;
        }
        this.mergeJob = mergeJob;
        this.processorFactory = processorFactory;
        calculateTotalDuration();
        finalStep = false;
        this.prepareDirsAndStart();
    }

    /**
     * stopForeground(false) leaves the notification up while the service stops; it is then
     * cancelled explicitly.
     */
    public void finishService() {
        stopForeground(false);
        stopSelf();
        notificationHelper.cancelNotification();
    }

    /**
     * Retry flags are cleared on every success; a SUCCESS status finishes the job, and any other
     * status picks the next step in handleStatus.
     */
    @Override
    public void onSuccess() {
        mergeJob.setRetryFlags(null);
        if (mergeJob.getProcessStatus() == ProcessStatus.SUCCESS) {
            handleSuccess();
        }else {
            handleStatus();
        }
    }

    /**
     * Decides what follows a successful step. Merge-type statuses end the job. Convert and copy
     * append the segment to the concat list and keep going while more inputs remain, then switch
     * to MERGING_VIDEOS. Statuses not listed start no further step.
     */
    public void handleStatus(){
        switch (mergeJob.getProcessStatus()) {
            case COMPLEX_MERGING:
            case SUCCESS:
            case MERGING_VIDEOS:
            case CONCANATING_VIDEO:
                handleSuccess();
                break;

            case CONVERTING_VIDEOS:
                // Index 0 writes "file temp_0.mkv\n"; the second argument is true only for the
                // first segment.
                FileUtils.writeMergerTxtFile(
                        "file temp_" + mergeJob.getCurrentIndex() + ".mkv\n",
                        mergeJob.getCurrentIndex() == 0
                );
                mergeJob.setDuration(mergeJob.getDuration() + processedTime);

                updateStatus(
                        mergeJob.hasNext()
                                ? ProcessStatus.CONVERTING_VIDEOS
                                : ProcessStatus.MERGING_VIDEOS,
                        null
                );
                advanceStep(true);
                break;
            case VIDEO_COPY:
                FileUtils.writeMergerTxtFile(
                        "file temp_" + mergeJob.getCurrentIndex() + ".mkv\n",
                        mergeJob.getCurrentIndex() == 0
                );
                mergeJob.setDuration(mergeJob.getDuration() + processedTime);

                updateStatus(
                        mergeJob.hasNext()
                                ? ProcessStatus.VIDEO_COPY
                                : ProcessStatus.MERGING_VIDEOS,
                        null
                );
                advanceStep(true);
                break;

            case EXTRACTING_AUDIO:
                // Concatenation uses the same index, so the step is advanced without moving it.
                updateStatus(ProcessStatus.CONCANATING_VIDEO, null);
                advanceStep(false);
                break;
        }
    }


    /**
     * Nothing to do at build start; commands arrive through onCommand or onBatch.
     */
    @Override
    public void onBuildStarted() {

    }

    /**
     * Handled exactly like onCommand.
     */
    @Override
    public void onBatch(String[] strings) {
        runCommand(strings);
    }

    /**
     * Highest index already retried after a known error; -1 lets index 0 qualify.
     */
    private int lastSegmentIndex = -1;
    @Override
    public void onProgress(long partialProgress, long totalProgress) {
        // Sequential copy and conversion scale to 92 and 97 and store that factor; a later
        // sequential step maps its own progress from the stored factor to 99.99. Copy example: 30
        // s done plus 30 s partial of 120 s gives 60 / 120 * 92 = 46. Final example: base 92 at
        // half of the total gives 92 + 0.5 * 7.99 = 95.995.
        processedTime = partialProgress;
        if (mergeJob.getMergeType() == MergeType.SEQUENTIAL) {
            if (mergeJob.getProcessStatus() == ProcessStatus.VIDEO_COPY) {
                progressPercent = ((completedDuration + partialProgress) * 1.0 / totalDuration) * 92.0;
                AppPreferences.setProcessFactor(this, 92);
            } else if (mergeJob.getProcessStatus() == ProcessStatus.CONVERTING_VIDEOS) {
                progressPercent = ((completedDuration + partialProgress) * 1.0 / totalDuration) * 97.0;
                AppPreferences.setProcessFactor(this, 97);
            } else {
                double base = AppPreferences.getProcessFactor(this);
                progressPercent = base + (partialProgress * 1.0 / totalDuration) * (99.99 - base);
            }
        } else {
            progressPercent = ((completedDuration + partialProgress) * 1.0 / totalDuration) * 100.0;
        }

        // Caps at 100. With a zero total, a positive ratio is infinite and caps at 100, while 0/0
        // gives NaN, which the int cast turns into 0.
        progressPercent = Math.min(progressPercent, 100.0);
        notificationHelper.updateProgress((int) progressPercent);

        for (Object l : listeners) {
            ((BackNavigationHandler) l).onProgress(progressPercent, totalDuration);
        }
    }


    /**
     * Marks the step final so onFinish acts. Without a running command, failure and finish are
     * reported directly; otherwise the runner is cancelled first.
     */
    public void abortWithError(String message) {
        finalStep = true;
        if (!this.isRunning()) {
            this.handleFailure(true, message);
            this.onFinish();
        } else {
            commandRunner.cancel();
            this.handleFailure(true, message);
        }
    }

    void runCommand(String[] args) {

        // An empty argument list counts as a step that succeeded without running anything.
        if (args.length == 0) {
            onSuccess();
            this.onFinish();
            return;
        }
                // Marks the service running and sets the active-merge preference and the premium
                // flag before execution; handleFailure clears both running and the flag.
                CommandLogger.log("COMMAND_DEBUG", args);
                running = true;
                AppPreferences.setVideoMergerProcessActive(MergerService.this, true);
                AppPaths.premiumEnabled = true;
                logCommand(joinArgs(args));
                commandRunner.execute(args, MergerService.this);
        }


    /**
     * Each step gets a fresh builder for the current job state, with this service as its callback.
     * Building runs on a new thread, and the result comes back through onCommand or onBatch.
     */
    void executeCommand(final CommandType type) {
        this.commandType = type;
        mergeProcessor = this.processorFactory.createCommandBuilder(mergeJob);
        mergeProcessor.setCallback(this);
        new Thread(new Runnable() {
            @Override
            public void run() {
                switch (type) {
                    case VideoConvert:
                        mergeProcessor.buildVideoCommand();
                        break;
                    case ExtractAudio:
                        mergeProcessor.buildAudioCommand();
                        break;
                    case VideoAudioConcat:
                        mergeProcessor.buildNoAudioCommand();
                        break;

                    case MergeVideo:
                        mergeProcessor.buildConcatCommand();
                        break;
                    case ComplexMerging:
                        mergeProcessor.emitMuxCommand();
                        break;
                    case VideoCopy:
                        mergeProcessor.buildVideoOnlyCommand();
                        break;
                }
            }
        }).start();
    }


    /**
     * Nothing to do here; the built arguments have already come through onCommand or onBatch.
     */
    @Override
    public void onBuildCompleted() {

    }

}
