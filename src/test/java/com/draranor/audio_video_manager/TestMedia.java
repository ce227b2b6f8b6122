package com.draranor.audio_video_manager;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import app.util.AppPaths;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Test media: files made at run time with Debian's ffmpeg, and the device's MediaStore (outside the app) as a
 * small provider that lists them, answers look-ups by id and opens them.
 */
public class TestMedia extends ContentProvider {
    private static final String[] COLUMNS = {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA,
            MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.TITLE, MediaStore.MediaColumns.SIZE,
            MediaStore.MediaColumns.DATE_MODIFIED, MediaStore.MediaColumns.DATE_ADDED, MediaStore.MediaColumns.MIME_TYPE,
            MediaStore.MediaColumns.DURATION, MediaStore.MediaColumns.WIDTH, MediaStore.MediaColumns.HEIGHT,
            MediaStore.MediaColumns.BUCKET_DISPLAY_NAME, MediaStore.MediaColumns.RELATIVE_PATH,
            MediaStore.Audio.AudioColumns.ALBUM, MediaStore.Audio.AudioColumns.ARTIST};
    private static final List<Object[]> rows = new ArrayList<>();
    private static final List<Uri> deleteRequest = new ArrayList<>();

    /** Makes a sine-tone audio file of the given length under the device's Download folder. */
    public static File audio(String name, int seconds) {
        return ffmpeg(name, "-f", "lavfi", "-i", "sine=frequency=440:duration=" + seconds);
    }

    /** Makes a small test-pattern video with a sine-tone audio track under the device's Download folder. */
    public static File video(String name, int seconds) {
        return ffmpeg(name, "-f", "lavfi", "-i", "testsrc=size=320x240:rate=25:duration=" + seconds,
                "-f", "lavfi", "-i", "sine=frequency=440:duration=" + seconds, "-pix_fmt", "yuv420p", "-shortest");
    }

    /**
     * A device keeps one storage root; Robolectric gives each test a new one, while the app keeps the folders it read
     * once (AppPaths): the storage stays at the root the app saw first.
     */
    private static void keepStorageRoot() {
        java.nio.file.Path root = new File(AppPaths.MOVIES_DIR).getParentFile().toPath();
        ShadowEnvironment.setExternalStorageDirectory(root);
        ShadowEnvironment.setExternalStoragePublicDirectory(root);
    }

    private static File ffmpeg(String name, String... input) {
        keepStorageRoot();
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), name);
        file.getParentFile().mkdirs();
        List<String> command = new ArrayList<>(Arrays.asList("ffmpeg", "-v", "error", "-y"));
        command.addAll(Arrays.asList(input));
        command.add(file.getAbsolutePath());
        try {
            Process process = new ProcessBuilder(command).inheritIO().start();
            if (process.waitFor() != 0) throw new IllegalStateException("ffmpeg failed for " + name);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return file;
    }

    /** Registers this provider as the MediaStore, lists the files in it and grants the app media access. */
    public static List<Uri> register(File... files) {
        keepStorageRoot();
        Robolectric.setupContentProvider(TestMedia.class, MediaStore.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO,
                Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.POST_NOTIFICATIONS);
        rows.clear();
        List<Uri> uris = new ArrayList<>();
        for (File file : files) uris.add(add(file));
        return uris;
    }

    /** Lists one more file (an output the app wrote, say) and returns its content Uri. */
    public static Uri add(File file) {
        String name = file.getName();
        String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        boolean video = Arrays.asList("mp4", "mkv", "3gp", "mov", "avi", "webm", "ts", "flv", "m4v", "mpg").contains(extension);
        long id = rows.size() + 1;
        String relative = file.getParentFile().getAbsolutePath()
                .substring(Environment.getExternalStorageDirectory().getAbsolutePath().length() + 1) + "/";
        rows.add(new Object[]{id, file.getAbsolutePath(), name, name.substring(0, name.lastIndexOf('.')), file.length(),
                file.lastModified() / 1000, file.lastModified() / 1000, (video ? "video/" : "audio/") + extension,
                durationMs(file), video ? 320 : null, video ? 240 : null, file.getParentFile().getName(), relative,
                "Album", "Artist"});
        return ContentUris.withAppendedId(video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                : MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
    }

    static long durationMs(File file) {
        try {
            Process process = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration",
                    "-of", "csv=p=0", file.getAbsolutePath()).start();
            String out = new String(process.getInputStream().readAllBytes()).trim();
            process.waitFor();
            return (long) (Double.parseDouble(out) * 1000);
        } catch (Exception e) {
            return 0;
        }
    }

    private static Object[] row(Uri uri) {
        try {
            long id = ContentUris.parseId(uri);
            for (Object[] row : rows) if ((long) row[0] == id) return row;
        } catch (NumberFormatException | UnsupportedOperationException ignored) {
        }
        return null;
    }

    /** The asked columns only, in the asked order, as the device's MediaStore answers a projection. */
    private static Cursor project(MatrixCursor all, String[] projection) {
        MatrixCursor cursor = new MatrixCursor(projection);
        while (all.moveToNext()) {
            Object[] values = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                int index = all.getColumnIndex(projection[i]);
                values[i] = index < 0 ? null : all.getString(index);
            }
            cursor.addRow(values);
        }
        all.close();
        return cursor;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    /**
     * A query for one id answers that row; a collection answers its kind of rows that match the selection (the
     * app's forms: "col = ?" and "col REGEXP '...'" clauses joined by and / OR, each OR part in brackets; other
     * clauses are not checked).
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(COLUMNS);
        Object[] one = row(uri);
        String path = uri.getPath();
        for (Object[] row : rows) {
            boolean video = ((String) row[7]).startsWith("video/");
            boolean wanted = one != null ? row == one
                    : path.contains("/audio/") ? !video : path.contains("/video/") ? video : !path.contains("/images/");
            if (wanted && (one != null || matches(row, selection, selectionArgs))) cursor.addRow(row);
        }
        return projection == null ? cursor : project(cursor, projection);
    }

    private static boolean matches(Object[] row, String selection, String[] args) {
        if (selection == null) return true;
        int arg = 0;
        for (String part : selection.split(" OR ")) {
            boolean all = true;
            for (String clause : part.replaceAll("^\\(|\\)$", "").split(" and ")) {
                Matcher m = Pattern.compile("(\\w+) ?(REGEXP '(.*)'|= ?\\?)").matcher(clause.trim());
                if (!m.matches() || !Arrays.asList(COLUMNS).contains(m.group(1))) continue;
                String value = String.valueOf(row[Arrays.asList(COLUMNS).indexOf(m.group(1))]);
                all &= m.group(3) != null ? Pattern.compile(m.group(3).replace("''", "'")).matcher(value).find()
                        : value.equals(args[arg++]);
            }
            if (all) return true;
        }
        return false;
    }

    @Override
    public String getType(Uri uri) {
        Object[] row = row(uri);
        return row == null ? null : (String) row[7];
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        Object[] row = row(uri);
        if (row == null) throw new FileNotFoundException(uri.toString());
        return ParcelFileDescriptor.open(new File((String) row[1]), ParcelFileDescriptor.parseMode(mode));
    }

    /** The system's delete request (MediaStore.createDeleteRequest): its files wait for allowDeleteRequest. */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if (!"create_delete_request".equals(method)) return null;
        ClipData clip = extras.getParcelable("clip_data");
        deleteRequest.clear();
        for (int i = 0; i < clip.getItemCount(); i++) deleteRequest.add(clip.getItemAt(i).getUri());
        Bundle result = new Bundle();
        result.putParcelable("result", PendingIntent.getActivity(getContext(), 0, new Intent("delete_request"),
                PendingIntent.FLAG_IMMUTABLE));
        return result;
    }

    /** The user allows the last delete request: its files go. */
    public static void allowDeleteRequest() {
        for (Uri uri : deleteRequest) RuntimeEnvironment.getApplication().getContentResolver().delete(uri, null, null);
        deleteRequest.clear();
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Object[] row = row(uri);
        if (row == null) return 0;
        rows.remove(row);
        new File((String) row[1]).delete();
        return 1;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
