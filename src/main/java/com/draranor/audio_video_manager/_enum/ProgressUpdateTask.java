/*
 * Kinds of update a running job can publish, one constant per kind.
 */
package com.draranor.audio_video_manager._enum;

public enum ProgressUpdateTask {
    UPDATE_PROGRESS,
    UPDATE_MESSAGE,
    SHOW_VIDEO_SEEK_MESSAGE,
    SHOW_ERROR_MESSAGE,
    PUBLISH_COMPRESSION_RESULT,
    ON_PROCESS_FINISHED,
    HIDE_AD_HOLDER,
    UPDATE_TITLE,
    FORCE_COLSE_DIALOG
}
