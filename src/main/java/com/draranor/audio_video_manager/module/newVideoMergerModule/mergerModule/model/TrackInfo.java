/*
 * Describes one media stream by location, stream type and codec, with Gson key names for JSON. The
 * constructor sets only those three fields, leaving external and selected false and language and
 * outputCodec null. Here language is the only field that can be set afterwards, and codec the only
 * one that can be read.
 */
package com.draranor.audio_video_manager.module.newVideoMergerModule.mergerModule.model;

import com.google.gson.annotations.SerializedName;
import com.draranor.audio_video_manager._enum.Codec;

import java.io.Serializable;

public class TrackInfo implements Serializable {
    @SerializedName("location")
    String location;
    @SerializedName("external")
    boolean external;
    @SerializedName("selected")
    boolean selected;
    @SerializedName("streamType")
    String streamType;
    @SerializedName("codec")
    String codec;
    @SerializedName("language")
    String language;
    @SerializedName("outputCodec")
    Codec outputCodec;

    public TrackInfo(String location, String streamType, String codec) {
        this.location = location;
        this.streamType = streamType;
        this.codec = codec;
    }

    public String getCodec() {
        return codec;
    }

    public void setLanguage(String language) {
        this.language = language;
    }
}
