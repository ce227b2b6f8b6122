package com.draranor.audio_video_manager.batch_processing.usecase;

/**
 * Result of reading the saved batch: its JSON text, or the error.
 */
public interface BatchCallback {
    void onLoaded(String batchJson);

    void onFailure(Throwable t);
}
