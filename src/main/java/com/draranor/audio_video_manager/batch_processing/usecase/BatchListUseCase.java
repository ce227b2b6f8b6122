/*
 * Keeps one saved batch as a file in the app's internal files folder: hasPendingBatch checks that
 * it exists, loadPendingBatch reads it on a background thread and answers on the main thread, and
 * reset deletes it.
 */
package com.draranor.audio_video_manager.batch_processing.usecase;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.draranor.audio_video_manager.batch_processing.common.BatchManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The batch saved by BatchManager.saveBatch: whether there is one, reading it, and dropping it.
 */
public class BatchListUseCase {

    private File getBatchFile(Context context) {
        return new File(context.getFilesDir(), BatchManager.BATCH_FILE);
    }

    public boolean hasPendingBatch(Context context) {
        return getBatchFile(context).exists();
    }

    /**
     * Reads the file off the main thread and answers on it.
     */
    public void loadPendingBatch(Context context, BatchCallback callback) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        File file = getBatchFile(context);
        // Each call starts a new thread, and both outcomes go through the main-thread handler, so
        // the callback runs on the main thread even when the caller is not on it; any read error,
        // including a missing file, becomes onFailure.
        new Thread(() -> {
            try {
                String json = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
                mainHandler.post(() -> callback.onLoaded(json));
            } catch (Exception e) {
                mainHandler.post(() -> callback.onFailure(e));
            }
        }).start();
    }

    public void reset(Context context) {
        // The result of delete is ignored, so a reset with no saved batch does nothing.
        getBatchFile(context).delete();
    }
}
