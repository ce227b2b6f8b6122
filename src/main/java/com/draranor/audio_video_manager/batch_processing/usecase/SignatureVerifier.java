/*
 * Reports success with no data, or failure with a Throwable.
 */
package com.draranor.audio_video_manager.batch_processing.usecase;

public interface SignatureVerifier {
    void onSuccess();
    void onFailure(Throwable tr);
}
