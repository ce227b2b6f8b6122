/*
 * Collects media properties through chainable with* calls, each storing one value and returning
 * the same builder. build then creates a new MediaInfo from the path and copies each collected
 * value across with its setter. Values never supplied stay at 0 or null, and MediaInfo's audio
 * codec and durationSeconds have no builder method, so build leaves them unset. Lists are passed
 * by reference, so repeated build calls give separate MediaInfo objects that share the same list
 * instances.
 */
package app.mediainfo;

import com.draranor.audio_video_manager._enum.FileFormat;

import java.util.ArrayList;

public final class MediaInfoBuilder {
    private String path;
    private int width;
    private int height;
    private int bitrate;
    private int sampleRate;
    private FileFormat format;
    private int rotation;
    private int audioChannels;
    private int channels;
    private ArrayList videoStreams;
    private ArrayList audioStreams;
    private ArrayList subtitleStreams;
    private String videoCodec;
    private String title;
    private long duration;

    /**
     * The path is the only value fixed at construction; build hands it straight to the MediaInfo
     * constructor.
     */
    public MediaInfoBuilder(String path) {
        this.path = path;
    }

    public MediaInfoBuilder withRotation(int rotation) {
        this.rotation = rotation;
        return this;
    }

    public MediaInfoBuilder withVideoStreams(ArrayList videoStreams) {
        this.videoStreams = videoStreams;
        return this;
    }

    public MediaInfoBuilder withWidth(int width) {
        this.width = width;
        return this;
    }

    /**
     * Setter order does not matter because each setter assigns only its own field; the builder
     * stays usable afterwards, so later with* calls affect only later builds.
     */
    public MediaInfo build() {
        MediaInfo mediaInfo = new MediaInfo(path);
        mediaInfo.setWidth(width);
        mediaInfo.setHeight(height);
        mediaInfo.setBitrate(bitrate);
        mediaInfo.setSampleRate(sampleRate);
        mediaInfo.setFormat(format);
        mediaInfo.setRotation(rotation);
        mediaInfo.setAudioChannels(audioChannels);
        mediaInfo.setChannels(channels);
        mediaInfo.setVideoStreams(videoStreams);
        mediaInfo.setAudioStreams(audioStreams);
        mediaInfo.setSubtitleStreams(subtitleStreams);
        mediaInfo.setTitle(title);
        mediaInfo.setDuration(duration);
        mediaInfo.setVideoCodec(videoCodec);
        return mediaInfo;
    }

    public MediaInfoBuilder withDuration(long duration) {
        this.duration = duration;
        return this;
    }
    public MediaInfoBuilder withFormat(FileFormat format) {
        this.format = format;
        return this;
    }

    public MediaInfoBuilder withBitrate(int bitrate) {
        this.bitrate = bitrate;
        return this;
    }
    public MediaInfoBuilder withVideoCodec(String videoCodec) {
        this.videoCodec = videoCodec;
        return this;
    }

    public MediaInfoBuilder withTitle(String title) {
        this.title = title;
        return this;
    }

    public MediaInfoBuilder withAudioChannels(int audioChannels) {
        this.audioChannels = audioChannels;
        return this;
    }

    public MediaInfoBuilder withAudioStreams(ArrayList audioStreams) {
        this.audioStreams = audioStreams;
        return this;
    }

    public MediaInfoBuilder withHeight(int height) {
        this.height = height;
        return this;
    }

    public MediaInfoBuilder withChannels(int channels) {
        this.channels = channels;
        return this;
    }

    public MediaInfoBuilder withSubtitleStreams(ArrayList subtitleStreams) {
        this.subtitleStreams = subtitleStreams;
        return this;
    }

    public MediaInfoBuilder withSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
        return this;
    }

}
