package com.draranor.audio_video_manager.module.mediaApiVideoConverter;

/**
 * One track of the source media: its index in the extractor and its MIME type.
 */
public class MediaTrackFormat {
    public int index;
    public String mimeType;

    public MediaTrackFormat(int index, String mimeType) {
        this.index = index;
        this.mimeType = mimeType;
    }
}
