/*
 * A Gson-mapped description of one media item for a merge. Each field's serialized name equals its
 * field name. The constructor sets the path, URI, duration, title and file format. Rotation, start
 * and end offsets and both audio flags keep their field defaults. Only the path, URI and title can
 * be read back through getters.
 */
package com.draranor.audio_video_manager.module.audioMergerModule.model;

import com.google.gson.annotations.SerializedName;

public class MergeMediaItem {


    @SerializedName("mediaPath")
    String mediaPath;

    @SerializedName("mediaUri")
    String mediaUri;

    @SerializedName("videoRotation")
    int videoRotation = 0;

    @SerializedName("startOffset")
    long startOffset = 0;

    @SerializedName("endOffset")
    long endOffset = 100;

    /**
     * This is a boxed Long, unlike the other numeric fields, so it can hold null.
     */
    @SerializedName("duration")
    Long duration;

    @SerializedName("hasAudio")
    boolean hasAudio = false;

    @SerializedName("deleteAudio")
    boolean deleteAudio = false;

    @SerializedName("title")
    String title;


    @SerializedName("fileFormat")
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
