/*
 * Gson model of a stream's codec details: a Codec value plus level, profile and codecName strings.
 * codecName has no accessor here, so only Gson or code in the same package sets it.
 */
package com.draranor.audio_video_manager.model;

import com.google.gson.annotations.SerializedName;
import com.draranor.audio_video_manager._enum.Codec;

public class CodecInfo {
    @SerializedName("codec")
    Codec codec;
    @SerializedName("level")
    String level;
    @SerializedName("profile")
    String profile;
    @SerializedName("codecName")
    String codecName;

    public Codec getCodec() {
        return codec;
    }

    public String getLevel() {
        return level;
    }

    public String getProfile() {
        return profile;
    }

    public void setCodec(Codec codec) {
        this.codec = codec;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public void setProfile(String profile) {
        this.profile = profile;
    }
}
