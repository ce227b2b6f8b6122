package com.draranor.audio_video_manager.module.mediaApiVideoConverter;

/**
 * A track that is neither video nor audio.
 */
public class GenericTrackFormat extends MediaTrackFormat {
    public GenericTrackFormat(int index, String mimeType) {
        super(index, mimeType);
    }
}
