/*
 * Holds process-wide static paths, flags, counters and preference key names shared across the app.
 * The storage paths are computed once, when the class loads, from the Environment external-storage
 * calls. Derived strings such as TEMP_DIR and CACHE_DIR are built from EXTERNAL_ROOT at that same
 * moment. The "/AudioCutter/..." fragments are relative pieces that FileUtils appends to a public
 * media folder. The counters are stored as given by the setters but read back clamped to zero or
 * more.
 */
package app.util;

import android.content.Context;
import android.os.Environment;

import com.draranor.audio_video_manager._enum.FileFormat;

import java.io.File;
import java.util.Locale;

public abstract class AppPaths {
    public static final String MUSIC_DIR = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).getAbsolutePath();
    public static final String MOVIES_DIR = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).getAbsolutePath();
    public static final String DOWNLOADS_DIR = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
    /**
     * Each fragment starts and ends with a separator, so getOutputPath can append a file name
     * directly and FileUtils can prepend a base folder, for example MUSIC_DIR +
     * "/AudioCutter/AudioCutter/song_1.mp3".
     */
    public static final String VIDEO_CONVERTER_DIR = "/AudioCutter" + File.separator + "VideoConverter" + "/";
    public static final String AUDIO_CONVERTER_DIR = "/AudioCutter" + File.separator + "AudioConverter" + "/";
    public static final String AUDIO_CUTTER_DIR = "/AudioCutter" + File.separator + "AudioCutter" + "/";
    public static final String VIDEO_CUTTER_DIR = "/AudioCutter" + File.separator + "VideoCutter" + "/";
    public static final String AUDIO_TRIMMER_DIR = "/AudioCutter" + File.separator + "AudioTrimmer" + "/";
    public static final String VIDEO_TO_AUDIO_DIR = "/AudioCutter" + File.separator + "VideoToAudio" + "/";
    public static final String MERGED_AUDIO_DIR = "/AudioCutter" + File.separator + "MergedAudio" + "/";
    public static final String MERGED_VIDEO_DIR = "/AudioCutter" + File.separator + "MergedVideo" + "/";
    /**
     * Unlike the fragments above, this is a full path under the external storage root, and its
     * last folder name starts with a dot.
     */
    public static final String HIDDEN_MO_DIR = Environment.getExternalStorageDirectory() + "/AudioCutter" + File.separator + ".mo";

    /**
     * Non-final, but every field below that uses it copies its value at class load, so reassigning
     * it later does not move TEMP_DIR, CACHE_DIR, APP_DIRECTORY or the prefixes.
     */
    public static String EXTERNAL_ROOT = Environment.getExternalStorageDirectory().getAbsolutePath();
    /**
     * The app's own working folder, which holds TEMP_DIR and CACHE_DIR (see initAppPaths).
     */
    public static final String APP_DIRECTORY = EXTERNAL_ROOT;
    public static String DOCUMENTS_DIR = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath();
    /**
     * Ends with "/", so for a root "<root>" this is "<root>/temp/" and file names can be appended
     * directly.
     */
    public static String TEMP_DIR = EXTERNAL_ROOT + File.separator + "temp/";
    public static String CACHE_DIR = EXTERNAL_ROOT + File.separator + "cache/";
    /**
     * The temp subfolder and the JSON tracker files below all sit directly inside CACHE_DIR,
     * because CACHE_DIR already ends with a separator.
     */
    public static String TEMP_CACHE_DIR = CACHE_DIR + "temp/";
    public static String PROCESSING_INFO_FILE = CACHE_DIR + "processingInfoTracker.json";
    public static String MEDIA_INFO_FILE = CACHE_DIR + "media_info.json";
    public static String MERGE_PROCESS_FILE = CACHE_DIR + "merge_process.json";
    public static String BATCH_PROCESSOR_FILE = CACHE_DIR + "batch_processor.json";
    private static String cachePath = CACHE_DIR + "/cache";
    public static boolean mediaScanned = false;
    public static String SELECTED_FILES_FILE = CACHE_DIR + "/selectedFiles.json";
    public static String ROOT_DIR_PREFIX = EXTERNAL_ROOT + File.separator;
    /**
     * Evaluates to ".acut_logs.log"; Locale.US keeps the lowercasing independent of the device
     * language.
     */
    public static String LOG_FILE_NAME = "." + ("ACUT").toLowerCase(Locale.US) + "_logs.log";
    public static String ROOT_DIR_PREFIX_ALT = EXTERNAL_ROOT + File.separator;
    /**
     * Evaluates to ".acut_memory_trace.trace".
     */
    public static String TRACE_FILE_NAME = "." + ("ACUT").toLowerCase(Locale.US) + "_memory_trace.trace";
    /**
     * Both constants hold the enum constant's name, "UNKNOWN".
     */
    public static final String UNKNOWN_FORMAT_NAME = FileFormat.UNKNOWN.name();
    public static final String UNKNOWN_FORMAT_NAME_ALT = FileFormat.UNKNOWN.name();
    public static boolean trimEnabled = false;
    /**
     * Public, so it can also be written directly; readers should use getAudioFileCount, which
     * clamps.
     */
    public static int audioFileCount = 0;
    private static int videoFileCount = 0;
    private static int queuedCount = 0;


    public static String getMergeListPath() {
        return TEMP_DIR + "/merge.txt";
    }


    public static int getAudioFileCount() {
        // Negative stored values read back as 0, for example setPendingCount(-2) followed by this
        // getter gives 0.
        return Math.max(0, audioFileCount);
    }

    public static int getVideoFileCount() {
        return Math.max(0, videoFileCount);
    }

    public static int getQueuedCount() {
        return Math.max(0, queuedCount);
    }

    public static String getTempDir() {
        return TEMP_DIR;
    }


    /**
     * Sets the processed-file count that the batch limit adds (getAudioFileCount).
     */
    public static void setPendingCount(int pendingCount) {
        audioFileCount = pendingCount;
    }

    /**
     * Sets the count that the free merge limit adds (getVideoFileCount).
     */
    public static void setCompletedCount(int completedCount) {
        videoFileCount = completedCount;
    }

    /**
     * Clamps before storing, so -5 is kept as 0. The clamped value is persisted through
     * AppPreferences only while processing and only when a context is given; otherwise only the
     * static field changes.
     */
    public static void setQueuedCount(int queuedCount, boolean isProcessing, Context context) {
        AppPaths.queuedCount = Math.max(0, queuedCount);
        if (isProcessing) {
            if (context != null) {
                AppPreferences.setRewardProcessCount(context, getQueuedCount());
            }
        }
    }

    public static boolean previewEnabled = false;
    public static boolean exportEnabled = false;
    public static boolean watermarkEnabled = false;
    public static boolean premiumEnabled = false;

    /**
     * Has no initializer, so it reads 0 until something assigns it.
     */
    public static int USAGE_LIMIT;
    public static boolean adsShown = false;
    public static boolean firstLaunch = true;


    public static boolean processingFlag = false;
    /**
     * The last start time, end time and position all begin at -1 until they are assigned.
     */
    public static long lastStartTime = -1;
    public static long lastEndTime = -1;
    public static long lastPosition = -1;
    public static boolean resumeFlag = false;

    public static boolean pendingRefresh = false;

    public static String SUBSCRIPTION_STATUS_KEY = "subscription_status";
    public static String AD_FREE_STATUS_KEY = "ad_free_status";
    public static String LIFETIME_STATUS_KEY = "lifetime_status";
    public static String LIFETIME_AD_FREE_STATUS_KEY = "lifetime_status_ad_free";
    public static String TRIAL_STATUS_KEY = "trial_status";
    public static int REQUEST_CODE = 1010;


    public static long PROGRESS_INTERVAL_MS = 1000;
    public static long UPDATE_THROTTLE_MS = 250;
    public static String NULL_STRING = "null";
    public static boolean processingActive = false;


    public static int MAX_VIDEO_HEIGHT = 1080;
    public static String ORIGINAL_LABEL = "Original";
    public static String DEFAULT_VIDEO_CODEC = "mjpeg";


    public static String getCacheDir() {
        return CACHE_DIR;
    }

    public static String getCachePath() {
        return cachePath;
    }


}
