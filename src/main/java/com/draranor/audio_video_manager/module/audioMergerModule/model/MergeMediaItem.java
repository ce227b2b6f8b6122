package com.draranor.audio_video_manager.module.audioMergerModule.model;

import W2.c_2;

/**
 * The constructor sets only path, URI, duration, title and format; rotation, offsets and both
 * audio flags keep the defaults given on their fields.
 */
public class MergeMediaItem {


    @c_2("mediaPath")
    String mediaPath;

    @c_2("mediaUri")
    String mediaUri;

    @c_2("videoRotation")
    int videoRotation = 0;

    @c_2("startOffset")
    long startOffset = 0;

    /**
     * Defaults to 100 while startOffset defaults to 0, and no shown code changes either of them.
     */
    @c_2("endOffset")
    long endOffset = 100;

    @c_2("duration")
    Long duration;

    @c_2("hasAudio")
    boolean hasAudio = false;

    @c_2("deleteAudio")
    boolean deleteAudio = false;

    @c_2("title")
    String title;


    @c_2("fileFormat")
    String fileFormat;

    public MergeMediaItem(String mediaPath, String mediaUri, Long duration, String title, String fileFormat) {
        this.mediaPath = mediaPath;
        this.mediaUri = mediaUri;
        this.duration = duration;
        this.title = title;
        this.fileFormat = fileFormat;
    }

    public String getMediaPath() {
        return mediaPath;
    }

    public String getMediaUri() {
        return mediaUri;
    }

    public String getTitle() {
        return title;
    }
}
