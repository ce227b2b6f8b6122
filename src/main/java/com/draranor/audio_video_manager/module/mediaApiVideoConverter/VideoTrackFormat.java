package com.draranor.audio_video_manager.module.mediaApiVideoConverter;

/**
 * A video track; -1 marks a value missing from the source format.
 */
public class VideoTrackFormat extends MediaTrackFormat {
    public int width;
    public int height;
    public int bitrate;
    public long duration;

    public VideoTrackFormat(int index, String mimeType) {
        super(index, mimeType);
    }
}
