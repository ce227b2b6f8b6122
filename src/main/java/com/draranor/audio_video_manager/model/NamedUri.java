/*
 * Pairs a display name with an android Uri. The empty constructor leaves both null for Gson to
 * fill, and there are no setters.
 */
package com.draranor.audio_video_manager.model;

import android.net.Uri;

import com.google.gson.annotations.SerializedName;

public class NamedUri {
    @SerializedName("name")
    String name;
    @SerializedName("uri")
    Uri uri;

    public NamedUri() {
    }

    public NamedUri(String name, Uri uri) {
        this.name = name;
        this.uri = uri;
    }

    public String getName() {
        return name;
    }

    public Uri getUri() {
        return uri;
    }
}
