/*
 * Holds the properties of one media file as a Serializable value object that MediaInfoBuilder
 * fills through setters and callers read through getters. clone makes a shallow field-by-field
 * copy, except that version and dirty are reset to 0 and false. The three stream lists stay shared
 * with the source, so a change made to a list through one object shows in the other.
 */
package app.mediainfo;

import com.draranor.audio_video_manager._enum.FileFormat;

import java.io.Serializable;
import java.util.ArrayList;

public class MediaInfo implements Serializable {
    /**
     * Both start at 0 and false, and clone resets them to those values instead of copying them.
     */
    private int version = 0;
    private int durationSeconds = 0;
    boolean dirty = false;
    private String path;
    private String audioCodec;
    private String videoCodec;
    private int width;
    private int height;
    private int bitrate;
    private int sampleRate;
    private FileFormat format;
    private int rotation;
    private int audioChannels;
    private int channels;
    /**
     * Raw lists that MediaInfoParser fills with MergeOutputSettings entries, one for each matching
     * stream line of the ffmpeg output.
     */
    private ArrayList videoStreams;
    private ArrayList audioStreams;
    private ArrayList subtitleStreams;
    private String title;
    /**
     * Set from the parser's duration through the builder; durationSeconds is a separate field that
     * only setDurationSeconds changes.
     */
    private long duration;
    boolean seekable;
    int index;

    /**
     * Used only by clone, which then assigns every field itself.
     */
    private MediaInfo() {

    }

    public MediaInfo(String path) {
        this.path = path;
    }

    @Override
    public MediaInfo clone() {
        MediaInfo copyObject = new MediaInfo();
        copyObject.version = 0;
        copyObject.durationSeconds = this.durationSeconds;
        copyObject.dirty = false;
        copyObject.path = this.path;
        copyObject.audioCodec = this.audioCodec;
        copyObject.videoCodec = this.videoCodec;
        copyObject.width = this.width;
        copyObject.height = this.height;
        copyObject.bitrate = this.bitrate;
        copyObject.sampleRate = this.sampleRate;
        copyObject.format = this.format;
        copyObject.rotation = this.rotation;
        copyObject.audioChannels = this.audioChannels;
        copyObject.channels = this.channels;
        copyObject.videoStreams = this.videoStreams;
        copyObject.audioStreams = this.audioStreams;
        copyObject.subtitleStreams = this.subtitleStreams;
        copyObject.title = this.title;
        copyObject.duration = this.duration;
        copyObject.seekable = this.seekable;
        copyObject.index = this.index;
        return copyObject;
    }

    /**
     * Lazily stores an empty list, so this getter never returns null even though the field is null
     * until it is first called or set.
     */
    public ArrayList getVideoStreams() {
        if (videoStreams == null)
            videoStreams = new ArrayList();
        return videoStreams;
    }

    public long getDuration() {
        return duration;
    }

    public int getBitrate() {
        return bitrate;
    }


    public String getVideoCodec() {
        return videoCodec;
    }


    /**
     * Returns the text after the last slash, so "/media/clips/intro.mp4" gives "intro.mp4". A path
     * without a slash has lastIndexOf -1, plus 1 gives 0, so the whole path is returned; a null
     * path gives "".
     */
    public String getFileName() {
        if (path == null)
            return "";
        return path.substring(path.lastIndexOf("/") + 1);
    }

    public int getChannels() {
        return channels;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public void setVideoStreams(ArrayList videoStreams) {
        this.videoStreams = videoStreams;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setDurationSeconds(int durationSeconds) {
        this.durationSeconds = durationSeconds;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setFormat(FileFormat format) {
        this.format = format;
    }

    public void setBitrate(int bitrate) {
        this.bitrate = bitrate;
    }

    public void setVideoCodec(String videoCodec) {
        this.videoCodec = videoCodec;
    }

    public void setAudioCodec(String audioCodec) {
        this.audioCodec = audioCodec;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setAudioChannels(int audioChannels) {
        this.audioChannels = audioChannels;
    }

    public void setAudioStreams(ArrayList audioStreams) {
        this.audioStreams = audioStreams;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setChannels(int channels) {
        this.channels = channels;
    }

    public void setSubtitleStreams(ArrayList subtitleStreams) {
        this.subtitleStreams = subtitleStreams;
    }

    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }
}
