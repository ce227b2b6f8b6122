package com.draranor.audio_video_manager.model;

import android.net.Uri;

import app.storage.MediaUtils;

import java.io.Serializable;

/**
 * A picked audio or video file. Serializable so a list of them can travel in an Intent extra;
 * the content uri is kept as a string for that reason.
 */
public class MediaFile implements Serializable {
    String filePath;
    String fileName;
    String title;
    /**
     * Size in bytes, as text.
     */
    String size;
    String fileUri;
    long durationInMillis;

    public MediaFile(String filePath, String fileName, String size, Uri fileUri, long durationInMillis) {
        this.filePath = filePath;
        this.fileName = fileName;
        this.title = fileName;
        this.size = size;
        this.fileUri = fileUri != null ? fileUri.toString() : null;
        this.durationInMillis = durationInMillis;
    }

    public String getFilePath() {
        return filePath;
    }

    /**
     * The name without its extension.
     */
    public String getFileName() {
        if (fileName == null || fileName.lastIndexOf('.') < 1) {
            return fileName;
        }
        return fileName.substring(0, fileName.lastIndexOf('.'));
    }

    public String getFileNameWithExtension() {
        return fileName;
    }

    public String getTitle() {
        return title;
    }

    public long getDurationInMillis() {
        return durationInMillis;
    }

    /**
     * The duration formatted for display.
     */
    public String getDuration() {
        return MediaUtils.formatDuration(durationInMillis);
    }

    /**
     * The size formatted for display.
     */
    public String getSize() {
        return MediaUtils.formatFileSize(Long.parseLong(size));
    }

    public Uri getFileUri() {
        return fileUri != null ? Uri.parse(fileUri) : null;
    }
}
