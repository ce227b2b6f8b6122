package com.draranor.audio_video_manager.module.newVideoMergerModule.model;

/**
 * Output resolution of a merge: the length of the shorter side in pixels. RES_ORIGINAL keeps the
 * size of the clips.
 */
public enum Resolution {
    RES_360(360),
    RES_480(480),
    RES_720(720),
    RES_1080(1080),
    RES_ORIGINAL(0);

    private final int value;

    Resolution(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
