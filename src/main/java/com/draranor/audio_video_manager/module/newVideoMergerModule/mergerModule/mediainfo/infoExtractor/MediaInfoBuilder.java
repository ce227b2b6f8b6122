/*
 * Fills one MediaInfo, made in the constructor with the file path, by writing its package-private
 * fields; every setter returns the builder, so calls chain. build() hands back that same object
 * rather than a copy. Setters called after build() still change it, and a second build() returns
 * the same instance.
 */
package com.draranor.audio_video_manager.module.newVideoMergerModule.mergerModule.mediainfo.infoExtractor;

import com.draranor.audio_video_manager._enum.FileFormat;

import java.util.ArrayList;

/**
 * Fills a MediaInfo step by step; used by MediaInfoParser. Null stream lists are kept empty.
 */
public class MediaInfoBuilder {
    /**
     * The only MediaInfo this builder ever touches; there is no reset.
     */
    private final MediaInfo info;

    public MediaInfoBuilder(String filePath) {
        // The path is fixed here, and no setter changes it later.
        info = new MediaInfo(filePath);
    }

    public MediaInfoBuilder setName(String name) {
        info.name = name;
        return this;
    }

    public MediaInfoBuilder setBitrate(int bitrate) {
        info.bitrate = bitrate;
        return this;
    }

    public MediaInfoBuilder setAudioBitrate(int audioBitrate) {
        info.audioBitrate = audioBitrate;
        return this;
    }

    public MediaInfoBuilder setSampleRate(long sampleRate) {
        info.sampleRate = sampleRate;
        return this;
    }

    public MediaInfoBuilder setChannelCount(int channelCount) {
        info.channelCount = channelCount;
        return this;
    }

    /**
     * Raw ArrayList, so the element type is not checked here; the list is stored as passed, so
     * later changes by the caller show through MediaInfo.
     */
    public MediaInfoBuilder setAudioStreams(ArrayList audioStreams) {
        // A null list leaves MediaInfo's empty default, e.g. a clip with no audio still reports
        // getAudioCount() of 0.
        if (audioStreams != null) info.audioStreams = audioStreams;
        return this;
    }

    public MediaInfoBuilder setSubtitleStreams(ArrayList subtitleStreams) {
        // Same null rule as setAudioStreams.
        if (subtitleStreams != null) info.subtitleStreams = subtitleStreams;
        return this;
    }

    public MediaInfoBuilder setVideoStreams(ArrayList videoStreams) {
        if (videoStreams != null) info.videoStreams = videoStreams;
        return this;
    }

    public MediaInfoBuilder setFileFormat(FileFormat fileFormat) {
        // Unlike the stream setters, a null here replaces the UNKNOWN default.
        info.fileFormat = fileFormat;
        return this;
    }

    public MediaInfoBuilder setWidth(int width) {
        info.width = width;
        return this;
    }

    public MediaInfoBuilder setHeight(int height) {
        info.height = height;
        return this;
    }

    public MediaInfoBuilder setRotation(int rotation) {
        info.rotation = rotation;
        return this;
    }

    public MediaInfoBuilder setDuration(long duration) {
        info.duration = duration;
        return this;
    }

    public MediaInfoBuilder setFps(String fps) {
        info.fps = fps;
        return this;
    }

    public MediaInfoBuilder setMediaInfoText(String mediaInfoText) {
        info.mediaInfoText = mediaInfoText;
        return this;
    }

    public MediaInfoBuilder setCodec(String codec) {
        info.codec = codec;
        return this;
    }

    public MediaInfoBuilder setAudioCodec(String audioCodec) {
        info.audioCodec = audioCodec;
        return this;
    }

    public MediaInfoBuilder setFrameRate(String frameRate) {
        info.frameRate = frameRate;
        return this;
    }

    public MediaInfoBuilder setPixelFormat(String pixelFormat) {
        info.pixelFormat = pixelFormat;
        return this;
    }

    public MediaInfoBuilder setColorRange(String colorRange) {
        info.colorRange = colorRange;
        return this;
    }

    public MediaInfo build() {
        return info;
    }
}
