package com.draranor.audio_video_manager.module.newVideoMergerModule.model;

/**
 * Output quality of a merge; the controller turns it into a CRF value. getValue() is the constant's
 * name, which is how the quality options store and find it again.
 */
public enum Quality {
    NORMAL,
    MEDIUM,
    HIGH,
    BEST;

    public String getValue() {
        return name();
    }
}
