package com.draranor.audio_video_manager.module.mediaApiVideoConverter;

/**
 * An audio track; -1 marks a value missing from the source format.
 */
public class AudioTrackFormat extends MediaTrackFormat {
    public int channelCount;
    public int samplingRate;
    public int bitrate;
    public long duration;

    public AudioTrackFormat(int index, String mimeType) {
        super(index, mimeType);
    }
}
