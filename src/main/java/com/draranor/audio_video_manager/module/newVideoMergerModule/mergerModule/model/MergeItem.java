package com.draranor.audio_video_manager.module.newVideoMergerModule.mergerModule.model;

/**
 * A file picked for the video merger, before its media info is read: display name, path, content
 * uri, duration and extension.
 */
public class MergeItem {
    private final String name;
    private final String path;
    private final String uri;
    private final long duration;
    private final String extension;

    public MergeItem(String name, String path, String uri, long duration, String extension) {
        this.name = name;
        this.path = path;
        this.uri = uri;
        this.duration = duration;
        this.extension = extension;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public String getUri() {
        return uri;
    }

    public long getDuration() {
        return duration;
    }

    public String getExtension() {
        return extension;
    }
}
