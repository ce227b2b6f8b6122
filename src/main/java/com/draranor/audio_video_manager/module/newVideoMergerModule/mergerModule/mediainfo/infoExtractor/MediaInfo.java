/*
 * Holds one clip for the merger in two groups of fields. The probed values are package-private, so
 * MediaInfoBuilder in this package writes them directly. The screen choices are private and change
 * only through setters. parse() runs MediaInfoParser over ffmpeg's text and returns its result;
 * after that the public getters only read, except for uri, width and height, which have setters.
 * Trimming is stored as percents, so getTrimmedDuration follows both duration and the two
 * percents.
 */
package com.draranor.audio_video_manager.module.newVideoMergerModule.mergerModule.mediainfo.infoExtractor;

import com.draranor.audio_video_manager._enum.FileFormat;
import com.draranor.audio_video_manager.module.newVideoMergerModule.mergerModule.model.TrackInfo;

import java.io.Serializable;
import java.util.ArrayList;

import app.merger.util.TimeFormatUtils;

/**
 * One clip of the video merger: what ffmpeg reported about the file (built by MediaInfoBuilder)
 * plus the choices made on the merger screen (trim percents and labels, muted audio, selection).
 * Serializable and Gson-copyable, so every field is a plain value.
 */
public class MediaInfo implements Serializable {
    /**
     * Set once by the constructor; there is no setter for it.
     */
    String path;
    /**
     * Has a public setter, so code outside this package can attach it after parsing.
     */
    String uri;
    String name;
    long duration;
    int bitrate;
    int audioBitrate;
    long sampleRate;
    int channelCount;
    /**
     * The lists start empty and the builder only swaps in non-null lists, so getStreams and
     * getAudioCount use them without null checks.
     */
    ArrayList<TrackInfo> audioStreams = new ArrayList<>();
    ArrayList<TrackInfo> subtitleStreams = new ArrayList<>();
    ArrayList<TrackInfo> videoStreams = new ArrayList<>();
    /**
     * Stays UNKNOWN until the builder sets it; setFileFormat does not guard against null.
     */
    FileFormat fileFormat = FileFormat.UNKNOWN;
    int width;
    int height;
    int rotation;
    String fps;
    String mediaInfoText;
    String codec;
    String audioCodec;
    String frameRate;
    String pixelFormat;
    String colorRange;

    /**
     * 0 and 100 mean the whole clip is kept; the setters check neither the range nor that start
     * stays below end.
     */
    private float startPercent = 0f;
    private float endPercent = 100f;
    /**
     * Labels are stored as given and are not derived from the percents here.
     */
    private String startLabel;
    private String endLabel;
    private boolean deleteAudio;
    private boolean selected;
    private boolean invalid;

    MediaInfo(String path) {
        this.path = path;
    }

    /**
     * Parses the text ffmpeg prints for "-i path" into a MediaInfo; name is the display name.
     */
    public static MediaInfo parse(String mediaInfoText, String path, String name) {
        // The parser is used once: built, run, then read, all within this call.
        MediaInfoParser parser = new MediaInfoParser(mediaInfoText, path, name);
        parser.parse();
        return parser.toMediaInfo();
    }

    public String getPath() {
        return path;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getDisplayName() {
        return name;
    }

    public long getDuration() {
        return duration;
    }

    /**
     * Formats the full duration, not the trimmed part.
     */
    public String getDurationText() {
        return TimeFormatUtils.formatDuration(duration);
    }

    /**
     * Length of the part kept between the trim percents, e.g. 10 % to 60 % of 20000 ms is 10000.
     */
    public long getTrimmedDuration() {
        // Each percent is turned into a time first, and then the two times are subtracted.
        return TimeFormatUtils.timeAtPercent(duration, endPercent) - TimeFormatUtils.timeAtPercent(duration, startPercent);
    }

    public float getStartPercent() {
        return startPercent;
    }

    public void setStartPercent(float startPercent) {
        this.startPercent = startPercent;
    }

    public float getEndPercent() {
        return endPercent;
    }

    public void setEndPercent(float endPercent) {
        this.endPercent = endPercent;
    }

    public String getStartLabel() {
        return startLabel;
    }

    public void setStartLabel(String startLabel) {
        this.startLabel = startLabel;
    }

    public String getEndLabel() {
        return endLabel;
    }

    public void setEndLabel(String endLabel) {
        this.endLabel = endLabel;
    }

    public ArrayList<TrackInfo> getAudioStreams() {
        return audioStreams;
    }

    public ArrayList<TrackInfo> getVideoStreams() {
        return videoStreams;
    }

    /**
     * Every stream of the file: video, audio, then subtitles.
     */
    public ArrayList<TrackInfo> getStreams() {
        // A new list is built on each call, so adding to or removing from it leaves the stored
        // lists unchanged.
        ArrayList<TrackInfo> streams = new ArrayList<>(videoStreams);
        streams.addAll(audioStreams);
        streams.addAll(subtitleStreams);
        return streams;
    }

    public int getAudioCount() {
        // Counts audio streams, not channelCount.
        return audioStreams.size();
    }

    public String getCodecName() {
        return codec;
    }

    /**
     * Reads the same field as getCodecName.
     */
    public String getVideoCodec() {
        return codec;
    }

    public String getAudioCodec() {
        return audioCodec;
    }

    public String getFrameRate() {
        return frameRate;
    }

    public int getRotation() {
        return rotation;
    }

    public int getChannelCount() {
        return channelCount;
    }

    public String getPixelFormat() {
        return pixelFormat;
    }

    public String getColorRange() {
        return colorRange;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getVideoBitrate() {
        return bitrate;
    }

    public int getAudioBitrate() {
        return audioBitrate;
    }

    public long getSampleRate() {
        return sampleRate;
    }

    public FileFormat getFileFormat() {
        return fileFormat;
    }

    public boolean isDeleteAudio() {
        return deleteAudio;
    }

    public void setDeleteAudio(boolean deleteAudio) {
        this.deleteAudio = deleteAudio;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Marks a file ffmpeg found no streams in.
     */
    public void markInvalid() {
        invalid = true;
    }
}
