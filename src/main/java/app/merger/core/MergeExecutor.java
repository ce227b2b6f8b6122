package app.merger.core;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.draranor.audio_video_manager.module.newVideoMergerModule.mergerModule.model.MergeJob;
import com.draranor.audio_video_manager.module.newVideoMergerModule.processorFactory.ProcessStatus;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.Reader;
import java.io.Writer;

import app.util.AppPaths;

/**
 * Keeps the current merge job in AppPaths.MERGE_PROCESS_FILE as JSON. The merger screen saves the
 * job here, the processing screen and MergerService read it back, and the service writes every
 * status change. Callbacks come on the main thread.
 */
public class MergeExecutor {

    public interface MergeExecutorListener {
        default void onInfoSaveSucceeded() {
        }

        default void onInfoSaveFailed() {
        }
    }

    public interface ProcessQueueListener {
        default void onInfoRetrieved(MergeJob mergeJob) {
        }

        default void onInfoFailed() {
        }

        default void onNextJob(MergeJob mergeJob) {
        }

        default void onQueueEmpty() {
        }
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Gson gson = new Gson();

    /**
     * Saves the job that is about to be merged.
     */
    public void startMerge(MergeJob mergeJob, MergeExecutorListener listener) {
        updateJob(mergeJob, listener);
    }

    public synchronized void updateJob(MergeJob mergeJob, MergeExecutorListener listener) {
        boolean saved;
        File file = new File(AppPaths.MERGE_PROCESS_FILE);
        file.getParentFile().mkdirs();
        try (Writer writer = new FileWriter(file)) {
            gson.toJson(mergeJob, writer);
            saved = true;
        } catch (Exception e) {
            saved = false;
        }
        if (listener == null) return;
        if (saved) mainHandler.post(listener::onInfoSaveSucceeded);
        else mainHandler.post(listener::onInfoSaveFailed);
    }

    /**
     * Reads the saved job on a worker thread and hands it to the listener, or reports the failure.
     */
    public void register(ProcessQueueListener listener) {
        new Thread(() -> {
            MergeJob mergeJob = loadJob();
            if (mergeJob != null) mainHandler.post(() -> listener.onInfoRetrieved(mergeJob));
            else mainHandler.post(listener::onInfoFailed);
        }).start();
    }

    /**
     * Hands over the saved job when it has not finished yet; otherwise reports an empty queue.
     */
    public void loadPending(ProcessQueueListener listener) {
        MergeJob mergeJob = loadJob();
        if (mergeJob != null && mergeJob.getProcessStatus() != ProcessStatus.SUCCESS
                && mergeJob.getProcessStatus() != ProcessStatus.FAILED) {
            listener.onNextJob(mergeJob);
        } else {
            listener.onQueueEmpty();
        }
    }

    private synchronized MergeJob loadJob() {
        File file = new File(AppPaths.MERGE_PROCESS_FILE);
        if (!file.exists()) return null;
        try (Reader reader = new FileReader(file)) {
            return gson.fromJson(reader, MergeJob.class);
        } catch (Exception e) {
            return null;
        }
    }
}
