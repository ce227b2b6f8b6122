/*
 * Plain holder for one output track's plan. TargetMedia.setTracks makes one per source track, and
 * its public fields may be changed by callers afterwards.
 */
package com.draranor.audio_video_manager.module.mediaApiVideoConverter;

/**
 * What happens to one source track in the output.
 */
public class TargetTrack {
    public int sourceTrackIndex;
    public boolean shouldInclude;
    public boolean shouldTranscode;
    public MediaTrackFormat format;

    public TargetTrack(int sourceTrackIndex, boolean shouldInclude, boolean shouldTranscode, MediaTrackFormat format) {
        this.sourceTrackIndex = sourceTrackIndex;
        this.shouldInclude = shouldInclude;
        this.shouldTranscode = shouldTranscode;
        this.format = format;
    }
}
