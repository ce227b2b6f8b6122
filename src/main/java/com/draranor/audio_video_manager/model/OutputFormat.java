/*
 * Describes one conversion output setting: container format, resolution, frame rate, video and
 * audio codec, quality, rotation and flip, plus a name and default and selected flags. Setters
 * return this, so a format can be built in one chain, as in new
 * OutputFormat().setFormat("mp4").setVideoCodec("h264"). Each instance gets a random id when
 * constructed. toString turns the non-null settings into a readable summary. The class is
 * Serializable and Gson-annotated.
 */
package com.draranor.audio_video_manager.model;

import com.google.gson.annotations.SerializedName;
import com.draranor.audio_video_manager._enum.Resolution2;

import java.io.Serializable;
import java.util.Locale;
import java.util.UUID;

public class OutputFormat implements Serializable {

    /**
     * Both flags start false until set through their setters or read from JSON.
     */
    @SerializedName("isDefault")
    private boolean isDefault = false;


    @SerializedName("isSelected")
    protected boolean isSelected = false;
    /**
     * A fresh random UUID on each construction, with no setter. Gson runs the implicit no-arg
     * constructor, so a stored id in the JSON replaces this value, while JSON without an id keeps
     * a new random one.
     */
    @SerializedName("id")
    protected String id = UUID.randomUUID().toString();


    @SerializedName("name")
    protected String name;

    @SerializedName("format")
    private String format;

    @SerializedName("resolution")
    private Resolution2 resolution;
    /**
     * Has no accessor here and is not part of toString.
     */
    @SerializedName("maintainAspectRatio")
    private boolean maintainAspectRatio;

    @SerializedName("fps")
    private String fps;

    @SerializedName("videoCodec")
    private String videoCodec;
    @SerializedName("audioCodec")
    private String audioCodec;
    @SerializedName("videoQuality")
    private String videoQuality;
    @SerializedName("rotation")
    private String rotation;
    @SerializedName("flip")
    private String flip;

    public String getAudioCodec() {
        return audioCodec;
    }

    public String getFlip() {
        return flip;
    }

    public String getFps() {
        return fps;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }


    public Resolution2 getResolution() {
        return resolution;
    }

    public String getRotation() {
        return rotation;
    }

    public String getFormat() {
        return format;
    }

    public String getVideoCodec() {
        return videoCodec;
    }

    public String getVideoQuality() {
        return videoQuality;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public boolean isSelected() {
        return isSelected;
    }

    /**
     * Each setter stores its value and returns this so the next call can follow in the same chain.
     */
    public OutputFormat setAudioCodec(String audioCodec) {
        this.audioCodec = audioCodec;
        return this;
    }

    public OutputFormat setDefault(boolean aDefault) {
        isDefault = aDefault;
        return this;
    }

    public OutputFormat setFlip(String flip) {
        this.flip = flip;
        return this;
    }

    public OutputFormat setFormat(String format) {
        this.format = format;
        return this;
    }

    public OutputFormat setFps(String fps) {
        this.fps = fps;
        return this;
    }

    public OutputFormat setName(String name) {
        this.name = name;
        return this;
    }

    public OutputFormat setResolution(Resolution2 resolution) {
        this.resolution = resolution;
        return this;
    }

    public OutputFormat setRotation(String rotation) {
        this.rotation = rotation;
        return this;
    }

    public OutputFormat setSelected(boolean selected) {
        isSelected = selected;
        return this;
    }

    public OutputFormat setVideoCodec(String videoCodec) {
        this.videoCodec = videoCodec;
        return this;
    }

    public OutputFormat setVideoQuality(String videoQuality) {
        this.videoQuality = videoQuality;
        return this;
    }



    /**
     * For example, format "mp4", fps "30" and videoCodec "h264" give "Format: MP4, Frame Rate: 30,
     * Video Codec: H264, " with a trailing ", ". When every field is null the result is an empty
     * string. Name, id and the flags are never included.
     */
    @Override
    public String toString() {
        StringBuilder outputFormat = new StringBuilder();
        // Locale.US makes uppercasing independent of the device locale, so format and codec names
        // come out the same everywhere.
        if (format != null) {
            outputFormat.append("Format: ").append
                    (format.toUpperCase(Locale.US)).
                    append(", ");
        }

        // A resolution whose label is null is skipped as if unset.
        if (resolution != null && resolution.getLabel() != null) {
            outputFormat.append("Resolution: ").append
                    (resolution.getLabel()).append(", ");

        }


        // Frame rate, quality, rotation and flip are appended as stored, without uppercasing.
        if (fps != null) {
            outputFormat.append("Frame Rate: ").
                    append(fps).
                    append(", ");
        }
        if (videoCodec != null) {
            outputFormat.append("Video Codec: ").
                    append(videoCodec.toUpperCase(Locale.US)).
                    append(", ");
        }
        if (audioCodec != null) {
            outputFormat.append("Audio Codec: ").
                    append(audioCodec.toUpperCase(Locale.US)).
                    append(", ");
        }


        if (videoQuality != null) {
            outputFormat.append("Quality: ").
                    append(videoQuality).
                    append(", ");
        }
        if (rotation != null) {
            outputFormat.append("Rotation: ").
                    append(rotation).
                    append(", ");
        }
        if (flip != null) {
            outputFormat.append("Flip: ").
                    append(flip).
                    append(", ");
        }


        return outputFormat.toString();
    }
}
