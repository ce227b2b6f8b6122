package com.draranor.audio_video_manager.module.mediaApiVideoConverter;

import android.net.Uri;

import java.util.List;

/**
 * The input file with its size, duration and tracks.
 */
public class SourceMedia {
    public Uri uri;
    public long size;
    public long duration;
    public List<MediaTrackFormat> tracks;
}
