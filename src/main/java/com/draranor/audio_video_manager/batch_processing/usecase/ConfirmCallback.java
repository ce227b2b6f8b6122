package com.draranor.audio_video_manager.batch_processing.usecase;

/**
 * Answer of a yes/no dialog.
 */
public interface ConfirmCallback {
    void onConfirm();

    void onCancel();
}
