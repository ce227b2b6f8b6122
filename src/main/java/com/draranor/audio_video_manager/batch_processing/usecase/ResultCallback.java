/*
 * Delivers either the output path on success or the Throwable on failure.
 */
package com.draranor.audio_video_manager.batch_processing.usecase;

public interface ResultCallback {
    void onResult(String outputPath);
    void onError(Throwable tr);
}
