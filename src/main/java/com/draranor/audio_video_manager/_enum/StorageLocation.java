/*
 * Picks between the default storage location and a custom one.
 */
package com.draranor.audio_video_manager._enum;

public enum StorageLocation {
    DEFAULT_LOCATION,
    CUSTOM_LOCATION
}
