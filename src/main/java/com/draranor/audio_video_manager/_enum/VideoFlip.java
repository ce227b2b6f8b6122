package com.draranor.audio_video_manager._enum;

/**
 * Mirroring of the output video. getFlipType() is the constant's name: profiles save it and read
 * it back with valueOf.
 */
public enum VideoFlip {
    NO_FLIP,
    FLIP_HORIZONTAL,
    FLIP_VERTICAL;

    public String getFlipType() {
        return name();
    }
}
