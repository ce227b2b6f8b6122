/*
 * Holds one input clip for a merge: its path, uri, title, duration and format, its trim offsets,
 * start delay and rotation, and which streams it has or should drop. The Gson annotations set the
 * JSON key for each field, and some keys differ from the field names (path is stored as mediaPath,
 * rotation as videoRotation).
 */
package com.draranor.audio_video_manager.module.newVideoMergerModule.mergerModule.model;

import com.google.gson.annotations.SerializedName;

public class MediaItem {

    @SerializedName("mediaPath")
    String path;
    @SerializedName("mediaUri")
    String uri;

    @SerializedName("title")
    String title;

    /**
     * Boxed, so it can be null; MergeJob.getCurrentDuration unboxes it and throws
     * NullPointerException when it is null.
     */
    @SerializedName("duration")
    Long duration;

    @SerializedName("startDelay")
    long startDelay = 0;

    @SerializedName("startOffset")
    float startOffset = 0;

    /**
     * Defaults to 100 while startOffset defaults to 0, so an item made by either constructor
     * starts with offsets 0 and 100.
     */
    @SerializedName("endOffset")
    float endOffset = 100;

    @SerializedName("hasAudio")
    boolean hasAudio;

    @SerializedName("hasVideo")
    boolean hasVideo;

    @SerializedName("videoRotation")
    int rotation = 0;

    @SerializedName("deleteAudio")
    boolean deleteAudio = false;

    @SerializedName("fileFormat")
    String fileFormat;

    public MediaItem(String path, String uri, Long duration, boolean hasAudio, boolean hasVideo, String fileFormat) {
        this.path = path;
        this.uri = uri;
        this.duration = duration;
        this.hasAudio = hasAudio;
        this.hasVideo = hasVideo;
        this.fileFormat = fileFormat;
    }

    /**
     * Sets title but leaves hasAudio and hasVideo false; the other constructor sets both stream
     * flags but leaves title null.
     */
    public MediaItem(String title, String path, String uri, Long duration, String fileFormat) {
        this.path = path;
        this.uri = uri;
        this.duration = duration;
        this.title = title;
        this.fileFormat = fileFormat;
    }

    public Long getDuration() {
        return duration;
    }

    public float getEndOffset() {
        return endOffset;
    }

    public String getFileFormat() {
        return fileFormat;
    }

    public String getPath() {
        return path;
    }

    public String getUri() {
        return uri;
    }

    public long getStartDelay() {
        return startDelay;
    }

    public float getStartOffset() {
        return startOffset;
    }

    public String getTitle() {
        return title;
    }

    public boolean isDeleteAudio() {
        return deleteAudio;
    }

    public boolean hasAudio() {
        return hasAudio;
    }

    public boolean hasVideo() {
        return hasVideo;
    }

    public void setDeleteAudio(boolean deleteAudio) {
        this.deleteAudio = deleteAudio;
    }

    public void setEndOffset(float endOffset) {
        this.endOffset = endOffset;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setStartDelay(long startDelay) {
        this.startDelay = startDelay;
    }

    public void setStartOffset(float startOffset) {
        this.startOffset = startOffset;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }
}
