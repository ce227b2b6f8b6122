package com.draranor.audio_video_manager.module.mediaApiVideoConverter;

import java.util.ArrayList;
import java.util.List;

/**
 * The output: one target track per source track, all included and copied until changed.
 */
public class TargetMedia {
    public List<TargetTrack> tracks = new ArrayList<>();

    public void setTracks(List<MediaTrackFormat> sourceTracks) {
        tracks = new ArrayList<>(sourceTracks.size());
        for (MediaTrackFormat track : sourceTracks) {
            tracks.add(new TargetTrack(track.index, true, false, track));
        }
    }
}
