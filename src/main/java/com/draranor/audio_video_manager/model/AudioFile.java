/*
 * Builds a MediaFile either from explicit values or from the current row of a MediaStore audio
 * query; the cursor version replaces the title, which MediaFile sets to the file name, with the
 * row's TITLE.
 */
package com.draranor.audio_video_manager.model;

import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * A picked audio file, either built from its parts or read from a MediaStore.Audio.Media row.
 */
public class AudioFile extends MediaFile {

    public AudioFile(String filePath, String fileName, String size, Uri fileUri, long durationInMillis) {
        super(filePath, fileName, size, fileUri, durationInMillis);
    }

    public AudioFile(Cursor cursor) {
        // The cursor must include DATA, DISPLAY_NAME, SIZE, _ID, DURATION and TITLE, because
        // getColumnIndexOrThrow throws when a column is missing. The uri is the audio content uri
        // with the row id appended, and the size is stored as the decimal text of the byte count.
        super(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA)),
                cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME)),
                String.valueOf(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE))),
                ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID))),
                cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION)));
        this.title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
    }
}
