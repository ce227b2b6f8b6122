/*
 * Drains the batch queue as a foreground service. onStartCommand starts the loop only when no job
 * runs. runNext takes the next job from BatchManager.startNext, saves the queue, announces the
 * job, and starts a processor picked by the tool type. Results arrive either through this class's
 * MediaProcessor.Callback methods or through JobHandler for single ffmpeg runs. Both paths end in
 * finishJob, which records the outcome, saves, broadcasts and calls runNext again. When no queued
 * job is left, the service leaves the foreground, posts a summary and stops itself. current,
 * currentTask and cancelRequested describe the running job, and the two counters last for the
 * service's whole life.
 */
package com.draranor.audio_video_manager.batch_processing.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.arthenica.ffmpegkit.usecase.ExecuteBinaryResponseHandler;
import com.draranor.audio_video_manager.R;
import com.draranor.audio_video_manager.batch_processing.common.BatchManager;
import com.draranor.audio_video_manager.batch_processing.common.BatchProcess;
import com.draranor.audio_video_manager.batch_processing.usecase.NotificationHelper;
import com.draranor.audio_video_manager.model.ProcessingInfo;
import com.draranor.audio_video_manager.processorFactory.AudioMergeProcessor;
import com.draranor.audio_video_manager.processorFactory.MediaProcessor;
import com.draranor.audio_video_manager.processorFactory.ProcessingStatus;
import com.draranor.audio_video_manager.processorFactory.ProcessorsFactory;

import app.ffmpeg.MediaTask;
import app.util.AppUtils;

/**
 * Foreground service that runs the queued jobs of BatchManager one after another, with the same
 * processors a tool uses for a single file. It broadcasts NEW_CONVERSION when a job starts,
 * UPDATE_PROGRESS while it runs and PROCESS_COMPLETE when it ends; CANCEL_CONVERSION stops the
 * running job.
 */
public class BatchProcessingService extends Service implements MediaProcessor.Callback {
    private NotificationHelper notificationHelper;
    /**
     * The job now running, or null between jobs and after the queue is empty.
     */
    private BatchProcess current;
    /**
     * Non-null only while a job runs; the cancel receiver and onDestroy act only when it is set.
     */
    private MediaTask currentTask;
    private boolean cancelRequested;
    /**
     * Counts over the service's lifetime for the summary; a cancelled job is counted in neither
     * counter.
     */
    private int doneCount;
    private int failedCount;

    private final BroadcastReceiver cancelReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A cancel with no running task is ignored.
            if (currentTask != null) {
                // Set before stop so the failure report that follows is recorded as a cancel and
                // not as a failure.
                cancelRequested = true;
                currentTask.stop();
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        notificationHelper = new NotificationHelper(this);
        // Not exported, so only this app's CANCEL_CONVERSION broadcast, sent with its package set,
        // reaches it.
        registerReceiver(cancelReceiver, new IntentFilter("CANCEL_CONVERSION"), Context.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Calls startForeground on every start with notification id 111, before any work begins.
        startForeground(111, notificationHelper.buildNotification(
                getString(R.string.batch_notification_title), ""));
        // A start while a job runs only makes sure the service keeps going; the new jobs are
        // already in the queue.
        if (current == null) {
            runNext();
        }
        // START_NOT_STICKY: the system does not recreate the service after killing it.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(cancelReceiver);
        // A job still running when the service is destroyed is marked FAILED with the interrupted
        // message before its task is stopped.
        if (currentTask != null) {
            current.setErrorMessage(getString(R.string.process_interrupted_message));
            current.setStatusCode(BatchProcess.StatusCode.FAILED);
            currentTask.stop();
        }
        super.onDestroy();
    }

    private void send(Intent intent) {
        // Restricting the intent to this package lets the app's not-exported receivers get it.
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    private void runNext() {
        // startNext marks the chosen job RUNNING, or returns null when nothing is queued.
        current = BatchManager.getInstance().startNext();
        if (current == null) {
            currentTask = null;
            stopForeground(true);
            // The summary is posted only when some job succeeded or failed; for example 3 done and
            // 1 failed fills the result text with 3 and 1, while a run of only cancels posts
            // nothing.
            if (doneCount + failedCount > 0) {
                notificationHelper.updateResult(getString(R.string.batch_result_title),
                        getString(R.string.batch_result_text, doneCount, failedCount));
            }
            stopSelf();
            return;
        }
        // Reset for each job, so a cancel of the previous job does not carry over.
        cancelRequested = false;
        current.setStatusText(getString(R.string.batch_status_running));
        // Saved while RUNNING, so loadBatch re-queues this job if the app ends before the job
        // finishes.
        BatchManager.getInstance().saveBatch(this);
        send(new Intent("NEW_CONVERSION"));
        ProcessingInfo info = current.getProcessingInfo();
        // The position counts every listed job, finished ones too; for example the third of five
        // listed jobs gives 3 and 5.
        notificationHelper.updateTitle(getString(R.string.batch_notification_job,
                BatchManager.getInstance().getProcesses().indexOf(current) + 1,
                BatchManager.getInstance().getProcesses().size()));

        // Receives the reports of single ffmpeg runs; the multi-step engine reports to this
        // service through Callback.
        JobHandler handler = new JobHandler();
        switch (current.getProcessorType()) {
            case AUDIO_CONVERTER:
            case VIDEO_TO_AUDIO:
                // The multi-step engine probes the input first and reports through Callback.
                currentTask = new ProcessorsFactory(this, handler)
                        .getProcessor(ProcessorsFactory.ProcessorType.MULTI_THREADED_PROCESSOR);
                currentTask.execute(info);
                break;
            case AUDIO_MERGER:
                AudioMergeProcessor merger = new AudioMergeProcessor(this, handler);
                // Assigned before merge starts, so a cancel that arrives during the merge can
                // reach it.
                currentTask = merger;
                merger.merge(info.getUriList(), info.getNameList(), info.getOutputPath(),
                        current.getProcessorType(), info);
                break;
            default:
                currentTask = new ProcessorsFactory(this, handler).getProcessor(current.getProcessorType());
                currentTask.execute(info);
        }
    }

    private void reportProgress(float progress, String time, String size) {
        // The cast truncates, so 42.9 percent shows as 42.
        current.setStatusText(getString(R.string.batch_status_progress, (int) progress));
        notificationHelper.updateProgress(progress);
        Intent intent = new Intent("UPDATE_PROGRESS");
        intent.putExtra("progress", progress);
        intent.putExtra("current_processing_time", time);
        intent.putExtra("output_file_size", size);
        send(intent);
    }

    private void finishJob(boolean success) {
        // MediaProcessor's polling thread reads a shared state machine, so the finished task is
        // stopped before the next job starts.
        currentTask.stop();
        // Cleared so a cancel that arrives between jobs is ignored.
        currentTask = null;
        if (success) {
            doneCount++;
            current.setStatusCode(BatchProcess.StatusCode.SUCCESSFUL);
            current.setStatusText(getString(R.string.batch_status_done));
        } else if (cancelRequested) {
            current.setStatusCode(BatchProcess.StatusCode.CANCELLED);
            current.setStatusText(getString(R.string.batch_status_cancelled));
            current.setErrorMessage(getString(R.string.process_interrupted_message));
            // An interrupted job leaves a partial output.
            AppUtils.deleteFile(current.getProcessingInfo().getFilePath());
        } else {
            failedCount++;
            current.setStatusCode(BatchProcess.StatusCode.FAILED);
            current.setStatusText(getString(R.string.batch_status_failed));
            current.setErrorMessage(getString(R.string.process_failed_message));
        }
        // Saved before the broadcast, so the batch file holds the outcome before the list and the
        // next job react.
        BatchManager.getInstance().saveBatch(this);
        send(new Intent("PROCESS_COMPLETE"));
        // The next job starts from inside this callback; an empty queue ends the service there.
        runNext();
    }

    // MediaProcessor.Callback: success ends in onSuccess, failure in onFinishing + onComplete.
    @Override
    public void onSuccess() {
        finishJob(true);
    }

    @Override
    public void onFinishing() {
    }

    @Override
    public void onProgress(float progress, String time, String size) {
        reportProgress(progress, time, size);
    }

    @Override
    public void onStatusChanged(ProcessingStatus status) {
    }

    @Override
    public void onComplete(boolean isCancelled, String message) {
        // The OR keeps a cancel asked for through the receiver even when the processor reports
        // isCancelled as false.
        cancelRequested |= isCancelled;
        finishJob(false);
    }

    @Override
    public void onPrepared() {
    }

    @Override
    public void onReady() {
    }

    /**
     * Reports of a single ffmpeg run: progress lines are "<time ms> <size bytes> ...".
     */
    private class JobHandler extends ExecuteBinaryResponseHandler {
        @Override
        public void onProgress(String message) {
            String[] parts = message.split(" ");
            // For "1500.7 2048" with a 6000 ms duration, timeMs is 1500, progress is 25 and the
            // size shows 2048 bytes formatted.
            long timeMs = (long) Double.parseDouble(parts[0]);
            long duration = current.getProcessingInfo().getDuration();
            // Progress is capped at 100, and a zero or negative duration gives 0 instead of
            // dividing by it.
            float progress = duration > 0 ? Math.min(100f, timeMs * 100f / duration) : 0f;
            reportProgress(progress, AppUtils.formatDurationWithMillis(timeMs),
                    AppUtils.formatFileSize(Long.parseLong(parts[1])));
        }

        @Override
        public void onSuccess(String message) {
            // A finished ffmpeg run counts as a successful job.
            finishJob(true);
        }

        @Override
        public void onFailure(String message) {
            // A failed run also ends as a cancel when cancelRequested was set by the receiver.
            finishJob(false);
        }
    }
}
