/*
 * Gson model of a named location with a path and a resetLocationEnabled flag. There are no
 * setters, so values come only from a constructor or from deserialization.
 */
package com.draranor.audio_video_manager.model;

import com.google.gson.annotations.SerializedName;

public class LocationSetting {
    @SerializedName("name")
    String name;
    @SerializedName("path")
    String path;
    @SerializedName("resetLocationEnabled")
    boolean resetLocationEnabled = false;

    public LocationSetting(String name, String path, boolean resetLocationEnabled) {
        this.name = name;
        this.path = path;
        this.resetLocationEnabled = resetLocationEnabled;
    }

    /**
     * Leaves path null, so getPath returns null for settings built this way.
     */
    public LocationSetting(String name, boolean resetLocationEnabled) {
        this.name = name;
        this.resetLocationEnabled = resetLocationEnabled;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public boolean isResetLocationEnabled() {
        return resetLocationEnabled;
    }
}
