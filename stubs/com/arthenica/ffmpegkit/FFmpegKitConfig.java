// Stand-in for ffmpeg-kit's FFmpegKitConfig: not served by any registry. Instead of "saf:" file
// descriptors it hands ffmpeg plain paths: file Uris and content Uris with a _data column give
// their path; other content is copied to a cache file for reading, or written to a cache file that
// is copied to the Uri once the session ends.
package com.arthenica.ffmpegkit;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class FFmpegKitConfig {
    private static final Map<String, Uri> pendingWrites = new ConcurrentHashMap<>();
    private static final Set<String> readCopies = ConcurrentHashMap.newKeySet();
    private static Context appContext;

    public static String getSafParameterForRead(Context context, Uri uri, String extension) throws IOException {
        String path = localPath(context, uri);
        if (path != null) return path;
        File copy = cacheFile(context, extension);
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            if (in == null) throw new FileNotFoundException(uri.toString());
            Files.copy(in, copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        readCopies.add(copy.getAbsolutePath());
        return copy.getAbsolutePath();
    }

    public static String getSafParameterForWrite(Context context, Uri uri, String extension) {
        String path = localPath(context, uri);
        if (path != null) return path;
        File file = cacheFile(context, extension);
        appContext = context.getApplicationContext();
        pendingWrites.put(file.getAbsolutePath(), uri);
        return file.getAbsolutePath();
    }

    /** Copies the files a finished session wrote for content Uris to those Uris; drops cache files. */
    static void closeSafParameters(String[] arguments) {
        for (String argument : arguments) {
            if (readCopies.remove(argument)) new File(argument).delete();
            Uri uri = pendingWrites.remove(argument);
            if (uri == null) continue;
            File file = new File(argument);
            if (file.exists()) {
                try (OutputStream out = appContext.getContentResolver().openOutputStream(uri)) {
                    Files.copy(file.toPath(), out);
                } catch (IOException | RuntimeException e) {
                    android.util.Log.e("FFmpegKitConfig", "cannot write " + uri, e);
                }
            }
            file.delete();
        }
    }

    private static String localPath(Context context, Uri uri) {
        if (uri.getScheme() == null || "file".equals(uri.getScheme())) return uri.getPath();
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{"_data"}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && cursor.getColumnIndex("_data") == 0) {
                return cursor.getString(0);
            }
        } catch (RuntimeException e) {
            // no _data column: the caller copies the content instead
        }
        return null;
    }

    // Not created here, so ffmpeg finds no existing output; the extension picks ffmpeg's format.
    private static File cacheFile(Context context, String extension) {
        String ext = extension == null ? "" : extension.replaceAll("^.*[./]", "");
        return new File(context.getCacheDir(), "saf_" + System.nanoTime() + (ext.isEmpty() ? "" : "." + ext));
    }
}
