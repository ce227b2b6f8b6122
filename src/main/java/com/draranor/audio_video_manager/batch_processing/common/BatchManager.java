package com.draranor.audio_video_manager.batch_processing.common;

import android.content.Context;
import android.net.Uri;

import com.draranor.audio_video_manager.model.ProcessingInfo;
import com.draranor.audio_video_manager.module.mediaApiVideoConverter.VideoConverter;
import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import app.json.MediaItemJsonAdapter;
import json.UriJsonAdapter;
import media.MediaItem;

/**
 * The batch queue: every job the tools hand over, in the order they came. BatchProcessingService
 * runs the pending ones one after another; finished jobs stay listed until removed.
 */
public class BatchManager {
    public static final String BATCH_FILE = "batch_list.json";

    private static BatchManager instance;

    private final List<BatchProcess> processes = new ArrayList<>();
    private BatchProcess currentBatch;

    public interface LoadListener {
        /**
         * shouldStart is true when the saved batch still holds jobs to run.
         */
        void onLoaded(boolean shouldStart);
    }

    public static synchronized BatchManager getInstance() {
        if (instance == null) {
            instance = new BatchManager();
        }
        return instance;
    }

    /**
     * An output that a listed job already writes (several files under one typed name) becomes
     * name_1, name_2..., the numbering FileUtils.buildUniqueFileName gives a taken name.
     */
    public synchronized void addProcess(BatchProcess process) {
        ProcessingInfo info = process.getProcessingInfo();
        String path = info.getOutputPath();
        for (int n = 1; processes.stream().anyMatch(listed -> info.getOutputPath().equals(listed.getProcessingInfo().getOutputPath())); n++) {
            info.setOutputPath(path.substring(0, path.lastIndexOf('.')) + "_" + n + path.substring(path.lastIndexOf('.')));
        }
        processes.add(process);
    }

    public synchronized void removeProcess(BatchProcess process) {
        processes.remove(process);
    }

    public synchronized void clearBatch() {
        processes.clear();
        currentBatch = null;
    }

    /**
     * The list itself; callers that iterate it while the service runs should copy it.
     */
    public synchronized List<BatchProcess> getProcesses() {
        return processes;
    }

    public synchronized int getPendingCount() {
        int count = 0;
        for (BatchProcess process : processes) {
            if (process.isPending()) {
                count++;
            }
        }
        return count;
    }

    /**
     * The job the service runs now, or null.
     */
    public synchronized BatchProcess getCurrentBatch() {
        return currentBatch;
    }

    /**
     * Marks the first queued job as running and returns it, or null when none is left.
     */
    public synchronized BatchProcess startNext() {
        currentBatch = null;
        for (BatchProcess process : processes) {
            if (process.getStatusCode() == BatchProcess.StatusCode.QUEUED) {
                process.setStatusCode(BatchProcess.StatusCode.RUNNING);
                currentBatch = process;
                break;
            }
        }
        return currentBatch;
    }

    // The codec and bitrate the video command builder chose for the running job.
    public synchronized void setVideoCodec(String videoCodec) {
        if (currentBatch != null) currentBatch.getProcessingInfo().setOutputVideoCodec(videoCodec);
    }

    public synchronized void setAudioCodec(String audioCodec) {
        if (currentBatch != null) currentBatch.getProcessingInfo().setOutputAudioCodec(audioCodec);
    }

    public synchronized void setVideoBitrate(String videoBitrate) {
        if (currentBatch != null) currentBatch.getProcessingInfo().setOutputBitrate(Integer.parseInt(videoBitrate));
    }

    private static Gson gson() {
        return new GsonBuilder()
                .registerTypeAdapter(MediaItem.class, new MediaItemJsonAdapter())
                .registerTypeHierarchyAdapter(Uri.class, new UriJsonAdapter())
                .setExclusionStrategies(new ExclusionStrategy() {
                    @Override
                    public boolean shouldSkipField(FieldAttributes f) {
                        return false;
                    }

                    // A hardware conversion in flight can't be saved.
                    @Override
                    public boolean shouldSkipClass(Class<?> clazz) {
                        return clazz == VideoConverter.class;
                    }
                })
                .create();
    }

    /**
     * Writes the queue to filesDir/BATCH_FILE, so it can be read back after the app was closed.
     */
    public synchronized void saveBatch(Context context) {
        try (Writer writer = new FileWriter(new File(context.getFilesDir(), BATCH_FILE))) {
            gson().toJson(processes, writer);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds the jobs of a saved batch. A job that was running when the batch was saved was cut off,
     * so it is queued again.
     */
    public void loadBatch(Context context, String batchJson, LoadListener listener) {
        List<BatchProcess> saved = gson().fromJson(batchJson,
                new TypeToken<List<BatchProcess>>() {
                }.getType());
        boolean shouldStart = false;
        synchronized (this) {
            for (BatchProcess process : saved) {
                if (process.getStatusCode() == BatchProcess.StatusCode.RUNNING) {
                    process.setStatusCode(BatchProcess.StatusCode.QUEUED);
                }
                shouldStart |= process.isPending();
                processes.add(process);
            }
        }
        listener.onLoaded(shouldStart);
    }
}
