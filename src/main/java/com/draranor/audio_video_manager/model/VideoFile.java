/*
 * Holds one video entry, built from values the caller already has or from the current row of a
 * MediaStore video query.
 */
package com.draranor.audio_video_manager.model;

import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * A picked video file, either built from its parts or read from a MediaStore.Video.Media row.
 */
public class VideoFile extends MediaFile {

    public VideoFile(String filePath, String fileName, String size, Uri fileUri, long durationInMillis) {
        super(filePath, fileName, size, fileUri, durationInMillis);
    }

    /**
     * Reads the row the cursor points at; getColumnIndexOrThrow throws IllegalArgumentException if
     * the projection lacks any of the six columns used.
     */
    public VideoFile(Cursor cursor) {
        // Size becomes the decimal byte count, e.g. 2048 gives "2048"; the uri appends _ID to the
        // external video content uri, so id 42 ends in /42.
        super(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA)),
                cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME)),
                String.valueOf(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE))),
                ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                        cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID))),
                cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION)));
        this.title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE));
    }
}
