/*
 * Static helpers for copying content into files, building and checking output file names, and
 * reading fields out of video-stream log lines. The copy, name and existence operations each start
 * a new background thread and post their result to the main thread through a callback interface.
 * Name and existence checks take one of two routes. When hasPersistedUriAccess holds, they walk
 * the folders of a slash-separated name inside the granted document tree. Otherwise they use plain
 * File checks under the public music, downloads or movies folder. Output locations come from the
 * AppPaths folder fragments that getOutputPath joins to a file name.
 */
package app.util;

import android.content.Context;
import android.content.UriPermission;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.documentfile.provider.DocumentFile;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.draranor.audio_video_manager._enum.ColorRange;
import com.draranor.audio_video_manager._enum.FileFormat;
import com.draranor.audio_video_manager._enum.PixelFormat;
import com.draranor.audio_video_manager.processorFactory.ProcessorsFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public  abstract class FileUtils {
    public interface ResultCallback {
        void onResult(boolean success, Throwable error);
    }

    /**
     * Holds only the most recent copy worker; copyUriToFile interrupts any earlier one before
     * replacing this reference, so starting a new copy asks the previous one to stop.
     */
    private static Thread copyThread;

    public static Boolean validate(boolean a, String b) {
        return true;
    }

    public interface CopyCallback {
        void onCompleted(boolean success, Throwable error);
    }

    /**
     * Interrupting only sets the thread's flag. The copy loop checks it after each read, then
     * returns without calling its callback and leaves the bytes already written in the destination
     * file.
     */
    public static void interruptCopy() {
        if (copyThread != null && copyThread.isAlive()) {
            copyThread.interrupt();
        }
    }

    /**
     * Streams the content behind sourceUri into destinationPath on a new thread and reports once
     * on the context's main looper. It reports true with null on success, or false with the
     * exception if opening or writing fails. An interrupted copy reports nothing.
     */
    public static void copyUriToFile(Context context, Uri sourceUri, String destinationPath, CopyCallback callback) {
        Handler mainHandler = new Handler(context.getMainLooper());
        interruptCopy();
        copyThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The output is opened inside the input's try block, so try-with-resources closes
                // both streams, output first, on every exit, including the return after an
                // interrupt.
                try (InputStream in = context.getContentResolver().openInputStream(sourceUri)) {
                    try (OutputStream out = new FileOutputStream(destinationPath)) {
                        byte[] buffer = new byte[1024];
                        int read;
                        while ((read = in.read(buffer)) > 0) {
                            if (Thread.currentThread().isInterrupted()) {
                                return;
                            }
                            out.write(buffer, 0, read);
                        }
                        // Success is posted only after the loop has written the last chunk.
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onCompleted(true, null);
                            }
                        });
                    } catch (Exception e) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onCompleted(false, e);
                            }
                        });
                    }
                } catch (Exception e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onCompleted(false, e);
                        }
                    });
                }
            }
        });
        copyThread.setName("CopyUriToFile");
        copyThread.start();
    }

    /**
     * mkdirs also creates missing parents, so the order of these three calls does not matter;
     * failures are ignored and the caller gets no result.
     */
    public static void createAppDirs() {
        try {
            new File(AppPaths.TEMP_DIR).mkdirs();
            new File(AppPaths.CACHE_DIR).mkdirs();
            new File(AppPaths.TEMP_CACHE_DIR).mkdirs();
        } catch (Exception ignored) {
        }
    }

    /**
     * Removes the file from disk if present, then separately deletes the media-store entry that
     * AppUtils.findMediaUri returns. An entry can therefore be removed even when the file was
     * already gone from disk. Errors are only printed.
     */
    public static void deleteFile(Context context, String path, boolean hasPersistedAccess) {
        try {
            File file = new File(path);
            if (file.exists()) {
                file.delete();
            }
            Uri mediaUri = AppUtils.findMediaUri(context, path, hasPersistedAccess);
            if (mediaUri != null) {
                context.getContentResolver().delete(mediaUri, null, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes only the direct entries of TEMP_DIR whose absolute path contains a dot, such as
     * merge.txt from getMergeListPath, without descending into subfolders. A missing folder gives
     * a null listing, and nothing happens.
     */
    public static void clearTempFiles() {
        File tempDir = new File(AppPaths.TEMP_DIR);
        File[] files = tempDir.listFiles();
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                if (files[i].getAbsolutePath().contains(".")) {
                    files[i].delete();
                }
            }
        }
    }

    /**
     * Takes the trimmed text after the last dot: "clip.MP3" gives "MP3" and "a.b.mp4" gives "mp4",
     * while "clip." or a name with no dot gives null.
     */
    public static String getFileExtension(String name) {
        if (name != null && name.contains(".")) {
            String ext = name.substring(name.lastIndexOf(".") + 1).trim();
            return ext.isEmpty() ? null : ext;
        }
        return null;
    }

    /**
     * Returns the name of the folder behind the app's tree URI, or null when it cannot be opened,
     * does not exist or throws; hasPersistedUriAccess treats a non-null name as proof the tree is
     * still reachable.
     */
    public static String getDisplayName(Context context) {
        try {
            DocumentFile audioCutterDir = DocumentFile.fromTreeUri(context, AppUtils.getAppDirUri(context));
            return (audioCutterDir != null && audioCutterDir.exists()) ? audioCutterDir.getName() : null;
        } catch (Exception e) {
            return null;
        }
    }

    public interface NameCallback {
        void onNameResolved(boolean available, String name, Throwable error);
    }

    /**
     * Works out a free output name off the main thread and posts it through callback. It uses the
     * granted document tree when hasPersistedUriAccess holds, and plain file probing with
     * buildUniqueFileName otherwise. A null name is reported as not available, and an exception as
     * not available together with the error.
     */
    public static void getAvailableFileName(Context context, String desiredName, String extension, ProcessorsFactory.ProcessorType type, NameCallback callback) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String resolvedName;
                    if (!hasPersistedUriAccess(context)) {
                        resolvedName = buildUniqueFileName(desiredName, extension, type);
                    } else {
                        resolvedName = resolveAvailableName(context, desiredName, extension);
                    }
                    if (callback != null) {
                        String finalResolved = resolvedName;
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onNameResolved(finalResolved != null, finalResolved, null);
                            }
                        });
                    }
                } catch (Exception e) {
                    if (callback != null) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onNameResolved(false, null, e);
                            }
                        });
                    }
                }
            }
        });
        thread.setName("AvlblFileName");
        // The run body catches every Exception, so this handler only receives other throwables,
        // such as errors, and logs them to Crashlytics with the thread name.
        thread.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                FirebaseCrashlytics.getInstance().log("Thread: " + t.getName());
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        });
        thread.start();
    }

    /**
     * Walks each non-empty folder segment of desiredName down from the tree root, skipping empty
     * ones from a leading or doubled slash. It then tries target+extension, then target_1,
     * target_2 and so on until no file matches, and returns the name without its extension.
     * Example: "Music/clip" with ".mp3", where clip.mp3 and clip_1.mp3 exist, gives "clip_2". A
     * missing folder returns the last segment unchanged, and any exception gives null.
     */
    public static String resolveAvailableName(Context context, String desiredName, String extension) {
        try {
            DocumentFile dir = DocumentFile.fromTreeUri(context, AppUtils.getAppDirUri(context));
            int index = desiredName.indexOf('/');
            String target = desiredName;
            while (index != -1) {
                if (!"".equals(target.substring(0, index))) {
                    dir = dir.findFile(target.substring(0, index));
                    if (dir == null) {
                        return desiredName.substring(desiredName.lastIndexOf('/') + 1);
                    }
                }
                target = target.substring(index + 1);
                index = target.indexOf('/');
            }
            String currentName = target;
            int counter = 1;
            while (dir.findFile(currentName + extension) != null) {
                currentName = target + "_" + counter;
                counter++;
            }
            return currentName;
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * First picks the public base folder: music for audio processor types unless the extension is
     * .mp4, downloads for .vob on Android 11 and newer, and movies otherwise. It then counts up
     * from 1 until the full path is free, so the result always carries a suffix. Example:
     * "x/song", ".mp3", AUDIO_CUTTER checks MUSIC_DIR + "/AudioCutter/AudioCutter/song_1.mp3",
     * then song_2, and returns "song_2" if song_1 was taken.
     */
    public static String buildUniqueFileName(String desiredName, String extension, ProcessorsFactory.ProcessorType type) {
        String directory;
        int slash = desiredName.lastIndexOf("/");
        String key = desiredName.substring(slash + 1);
        if (AppUtils.isAudioProcessor(type) && !extension.equalsIgnoreCase("." + FileFormat.MP4.name())) {
            directory = AppPaths.MUSIC_DIR;
        } else if (extension.equalsIgnoreCase("." + FileFormat.VOB.name()) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            directory = AppPaths.DOWNLOADS_DIR;
        } else {
            directory = AppPaths.MOVIES_DIR;
        }
        int version = 1;
        String output = getOutputPath(type, key + "_" + version, extension);
        while (new File(directory + output).exists()) {
            version++;
            output = getOutputPath(type, key + "_" + version, extension);
        }
        if (version == 0) {
            return key;
        }
        return key + "_" + version;
    }

    /**
     * Builds outDir + name + the lowercased extension, where outDir is the AppPaths fragment for
     * the processor type. For example, AUDIO_CUTTER, "song_1" and ".MP3" give
     * "/AudioCutter/AudioCutter/song_1.mp3". AUDIO_CONVERTER output with .mp4 goes to the video
     * converter folder, TEMP uses the full TEMP_DIR path, and any type not listed leaves outDir
     * empty.
     */
    public static String getOutputPath(ProcessorsFactory.ProcessorType type, String name, String extension) {
        String outDir = "";
        switch (type) {
            case VIDEO_CONVERTER:
                outDir = AppPaths.VIDEO_CONVERTER_DIR;
                break;
            case AUDIO_CONVERTER:
                outDir = AppPaths.AUDIO_CONVERTER_DIR;
                if (extension.equalsIgnoreCase(".mp4")) {
                    outDir = AppPaths.VIDEO_CONVERTER_DIR;
                }
                break;
            case AUDIO_TRIMMER:
                outDir = AppPaths.AUDIO_TRIMMER_DIR;
                break;
            case AUDIO_CUTTER:
                outDir = AppPaths.AUDIO_CUTTER_DIR;
                break;
            case VIDEO_CUTTER:
                outDir = AppPaths.VIDEO_CUTTER_DIR;
                break;
            case VIDEO_TO_AUDIO:
                outDir = AppPaths.VIDEO_TO_AUDIO_DIR;
                break;
            case TEMP:
                outDir = AppPaths.TEMP_DIR;
                break;
            case VIDEO_MERGER:
                outDir = AppPaths.MERGED_VIDEO_DIR;
                break;
            case AUDIO_MERGER:
                outDir = AppPaths.MERGED_AUDIO_DIR;
                break;
        }
        File dir = new File(outDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return outDir + name + extension.toLowerCase(Locale.US);
    }

    /**
     * Returns true only when a persisted permission matches the app folder URI string exactly,
     * grants both read and write, and getDisplayName can still open that folder. The first such
     * permission decides the result.
     */
    public static Boolean hasPersistedUriAccess(Context context) {
        List<UriPermission> permissions = context.getContentResolver().getPersistedUriPermissions();
        int count = permissions.size();
        for (int i = 0; i < count; i++) {
            UriPermission perm = permissions.get(i);
            if (AppUtils.getAppDirUri(context).toString().equals(perm.getUri().toString())
                    && perm.isReadPermission()
                    && perm.isWritePermission()) {
                return getDisplayName(context) != null;
            }
        }
        return false;
    }

    /**
     * Reports on the main thread whether desiredName, a slash-separated relative path with
     * extension, already exists. With tree access it walks the folders as resolveAvailableName
     * does and looks up the last segment, reporting false for a missing folder or any exception.
     * Without tree access it checks a plain file whose base folder depends on flag and the
     * extension.
     */
    public static void checkFileExists(Context context, String desiredName, boolean flag, ExistCallback callback) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                if (hasPersistedUriAccess(context)) {
                    try {
                        DocumentFile rootDoc = DocumentFile.fromTreeUri(context, AppUtils.getAppDirUri(context));
                        DocumentFile found = rootDoc;
                        int slash = desiredName.indexOf('/');
                        String remainder = desiredName;
                        while (slash != -1) {
                            if (!"".equals(remainder.substring(0, slash))) {
                                found = found.findFile(remainder.substring(0, slash));
                                if (found == null) {
                                    mainHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            callback.onChecked(false);
                                        }
                                    });
                                    return;
                                }
                            }
                            remainder = remainder.substring(slash + 1);
                            slash = remainder.indexOf('/');
                        }
                        String target = desiredName;
                        int lastSlash = target.lastIndexOf('/');
                        if (lastSlash != -1) {
                            target = target.substring(lastSlash + 1);
                        }
                        DocumentFile result = found.findFile(target);
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onChecked(result != null);
                            }
                        });
                    } catch (Exception ex) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onChecked(false);
                            }
                        });
                    }
                } else {
                    // With no dot, the whole name is taken as the extension, which then matches
                    // neither MP4 nor VOB.
                    String ext = desiredName.substring(desiredName.lastIndexOf(".") + 1);
                    File file;
                    // Same folder choice as buildUniqueFileName, with flag standing in for the
                    // audio-processor check. desiredName is appended directly, so it needs a
                    // leading separator, as getOutputPath results have.
                    if (flag && !ext.equalsIgnoreCase(FileFormat.MP4.name())) {
                        file = new File(AppPaths.MUSIC_DIR + desiredName);
                    } else if (ext.equalsIgnoreCase(FileFormat.VOB.name()) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        file = new File(AppPaths.DOWNLOADS_DIR + desiredName);
                    } else {
                        file = new File(AppPaths.MOVIES_DIR + desiredName);
                    }
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onChecked(file.exists());
                        }
                    });
                }
            }
        });
        worker.setName("FileExistCheck");
        worker.start();
    }

    public interface ExistCallback {
        void onChecked(boolean exists);
    }

    /**
     * Finds the first video stream description and returns the text from the parenthesis after the
     * pixel format up to the next comma. Example: "Stream #0:0(und): Video: h264 (High),
     * yuv420p(tv, bt709), 1920x1080" gives "tv". No match, or an exception, gives the ColorRange
     * UNKNOWN value.
     */
    public static String extractColorRange(String logLine) {
        final String REGEX_FOR_COLOR_RANGE_FROM_CONVERSION_LOG = "(?<=Stream #)(\\d+:\\d+)[\\[\\]0-9A-Za-z]{0,15}(\\([a-zA-Z]*\\))*\\s*:\\s*Video: .*?, ([a-zA-Z0-9]+)+\\(([^,]+)";
        Pattern pattern = Pattern.compile(REGEX_FOR_COLOR_RANGE_FROM_CONVERSION_LOG);
        try {
            Matcher matcher = pattern.matcher(logLine);
            if (matcher.find()) {
                return matcher.group(4);
            } else {
                return ColorRange.UNKNOWN.getValue();
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);

        }
        return ColorRange.UNKNOWN.getValue();
    }

    /**
     * Uses the same stream prefix and returns the first letters-and-digits word that follows a ",
     * " after "Video:"; the example line above gives "yuv420p". No parenthesis is needed after
     * that word, so "..., yuv420p, 1920x1080" still gives "yuv420p".
     */
    public static String extractPixelFormat(String logLine) {
        final String REGEX_FOR_VIDEO_CODEC_FROM_CONVERSION_LOG = "(?<=Stream #)(\\d+:\\d+)[\\[\\]0-9A-Za-z]{0,15}(\\([a-zA-Z]*\\))*\\s*:\\s*Video: .*?, ([a-zA-Z0-9]+)";
        Pattern pattern = Pattern.compile(REGEX_FOR_VIDEO_CODEC_FROM_CONVERSION_LOG);
        try{
            Matcher matcher = pattern.matcher(logLine);
            if (matcher.find()) {
                return matcher.group(3);
            } else {
                return PixelFormat.UNKNOWN.getValue();
            }}
        catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            return PixelFormat.UNKNOWN.getValue();

        }

    }
}
