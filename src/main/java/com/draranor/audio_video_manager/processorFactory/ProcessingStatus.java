package com.draranor.audio_video_manager.processorFactory;

/**
 * Status of the running job as shown by the screens and the progress dialog.
 */
public enum ProcessingStatus {
    IDEAL,
    PROCESSING,
    RETRYING,
    SUCCESSFUL,
    FAILED,
    ERROR
}
