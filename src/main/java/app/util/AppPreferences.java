/*
 * Persists the app's settings, counters and flags as typed entries in the default
 * SharedPreferences store, with one static getter and usually one setter per key; the Context is
 * used only to reach that store. All keys share one namespace, so a getter and setter agree only
 * because both spell the same literal key. Setters that end in commit() write to disk before
 * returning. Setters that end in apply() update memory at once and persist in the background. Each
 * getter returns a fixed default when its key was never written.
 */
package app.util;

import static android.preference.PreferenceManager.getDefaultSharedPreferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.draranor.audio_video_manager._enum.StorageLocation;
import com.draranor.audio_video_manager.processorFactory.ProcessorsFactory;

public abstract class AppPreferences {

    // local storage option keys
    private static final String STORAGE_LOCATION_KEY = "STORAGE_LOCATION_OPTION";
    /**
     * Shared by setSafAppDirUri and getSafAppDirUri, so the constant keeps both spellings in step.
     */
    private static final String SAF_APP_DIR_URI_KEY = "SAF_APP_DIR_URI_KEY";
    private static final String RESOLUTION_INCREASE_WARNING = "RESOLUTION_INCREASE_WARNING";



    /**
     * Returns true when the key was never written, so the warning stays on until
     * setResolutionIncreaseWarning stores false.
     */
    public static boolean getResolutionIncreaseWarning(Context context){
        return getDefaultSharedPreferences(context)
                .getBoolean(RESOLUTION_INCREASE_WARNING, true);
    }

    /**
     * Written with apply(), so a read right after sees the new value in memory even while the disk
     * write is pending. getVideoMergerProcessActive reads the same key and defaults to false.
     */
    public static void setVideoMergerProcessActive(Context context,
                                                   boolean videoMergerProcessActive) {
        getDefaultSharedPreferences(context)
                .edit()
                .putBoolean("video_merger_process_active", videoMergerProcessActive)
                .apply();

    }

    /**
     * Paired with setRetryWithDefaultOption through the same long key, and false until that setter
     * runs.
     */
    public static Boolean getRetryWithDefaultOption(Context context) {
        return getDefaultSharedPreferences(context)
                .getBoolean("retry_with_default_instead_of_fast_merging_speed_option", false);
    }

    /**
     * The writer in this class is setRewardProcessCount, which commits synchronously.
     */
    public static int getRewardProcessCount(Context context) {
        return getSharedPrefs(context).getInt("REWARD_PROCESS_CNT", 0);
    }

    public static String getSafAppDirUri(Context context) {
        return getSharedPrefs(context).getString(SAF_APP_DIR_URI_KEY, "");
    }

    /**
     * Also read by setSessionCount when it auto-increments.
     */
    public static int getSessionCount(Context context) {
        return getDefaultSharedPreferences(context).getInt("SESSION_COUNT", 0);
    }

    /**
     * The stored text must exactly match a StorageLocation constant name, because Enum.valueOf
     * throws IllegalArgumentException otherwise. setStorageLocationOption stores any string as
     * given. With nothing stored, DEFAULT_LOCATION's name is the default and round-trips.
     */
    public static StorageLocation getStorageLocation(Context context) {
        return StorageLocation.valueOf(getSharedPrefs(context)
                .getString(STORAGE_LOCATION_KEY, StorageLocation.DEFAULT_LOCATION.name()));
    }

    /**
     * Generic accessor for keys that have no dedicated method. Like SharedPreferences.getString,
     * it throws ClassCastException if the key holds a non-string value.
     */
    public static String getStoredString(Context context, String key, String defaultValue) {
        return getSharedPrefs(context).getString(key, defaultValue);
    }

    public static boolean getFastModeDialog(Context context) {
        return getDefaultSharedPreferences(context).getBoolean("FAST_MODE_DIALOG", true);
    }

    /**
     * Returns null, not an empty string, when no choice was saved, so callers must null-check.
     */
    public static String getLastSelectedLocationChoice(Context context) {
        return getDefaultSharedPreferences(context)
                .getString("video_merger_last_selected_location_choice", null);
    }

    public static boolean getHasAdShownOnProcessEnd(Context context) {
        return getSharedPrefs(context).getBoolean("HAS_AD_SHOWN_ON_PROCESS_END", false);
    }

    /**
     * A two-step read-modify-write: for example, a stored 4 is read, becomes 5 and is committed.
     * The value is written with putLong to match getPurchaseScreenOpenCount's getLong.
     */
    public static void incrementPurchaseScreenOpenCount(Context context) {
        long count = getPurchaseScreenOpenCount(context);
        count++;
        getSharedPrefs(context).edit().putLong("PURCHASE_SCREEN_OPEN_COUNT", count).commit();
    }

    public static boolean getAdvanceGroupVisible(Context context) {
        return getDefaultSharedPreferences(context).getBoolean("IS_ADVANCE_GROUP_VISIBLE", false);
    }

    public static boolean getBatchProcessingActive(Context context) {
        return getDefaultSharedPreferences(context).getBoolean("IS_BATCH_PROCESSING_ACTIVE", false);
    }

    /**
     * Written by setProcessPendingToStart with commit(), so the value is on disk before that
     * setter returns.
     */
    public static boolean getProcessPendingToStart(Context context) {
        return getSharedPrefs(context).getBoolean("IS_PROCESS_PENDING_TO_START", false);
    }

    public static boolean getSingleProcess(Context context) {
        return getSharedPrefs(context).getBoolean("SINGLE_PROCESS", false);
    }

    public static boolean getVideoMergerProcessActive(Context context) {
        return getSharedPrefs(context).getBoolean("video_merger_process_active", false);
    }

    public static void setProcessRetryCount(Context context, int processRetryCount) {
        getDefaultSharedPreferences(context)
                .edit()
                .putInt("process_retry_count", processRetryCount)
                .apply();

    }

    /**
     * Passing null to putString removes the key in SharedPreferences, so getCustomOutputDir then
     * returns its null default.
     */
    public static void setCustomOutputDir(Context context, String outputDir) {
        getDefaultSharedPreferences(context)
                .edit()
                .putString("custom_output_dir", outputDir)
                .apply();
    }

    public static void setFullScreenAdShownStatus(Context context, boolean isShown) {
        getSharedPrefs(context).edit().putBoolean("FULL_SCREEN_AD_SHOWN_STATUS", isShown).commit();
    }

    public static void setHasAdShownOnProcessEnd(Context context, boolean isAdShow) {
        getSharedPrefs(context).edit().putBoolean("HAS_AD_SHOWN_ON_PROCESS_END", isAdShow).commit();
    }

    /**
     * mergePlaced is a boxed Boolean that is unboxed for putBoolean, so passing null throws
     * NullPointerException.
     */
    public static void setMergePlaced(Context context, Boolean mergePlaced) {
        getDefaultSharedPreferences(context)
                .edit()
                .putBoolean("merge_placed", mergePlaced)
                .apply();
    }

    public static void setProcessFactor(Context context, int processFactor) {
        getDefaultSharedPreferences(context)
                .edit()
                .putInt("process_factor", processFactor)
                .apply();
    }

    public static void setProcessPendingToStart(Context context, boolean isProcessPending) {
        getSharedPrefs(context)
                .edit()
                .putBoolean("IS_PROCESS_PENDING_TO_START", isProcessPending)
                .commit();
    }

    /**
     * The boxed Boolean is unboxed for putBoolean, so a null argument throws NullPointerException.
     */
    public static void setRetryWithDefaultOption(Context context, Boolean
            retryWithDefaultOptionShown) {
        getDefaultSharedPreferences(context)
                .edit()
                .putBoolean(
                        "retry_with_default_instead_of_fast_merging_speed_option",
                        retryWithDefaultOptionShown
                )
                .apply();
    }

    /**
     * Writes through getDefaultSharedPreferences while getSafAppDirUri reads through
     * getSharedPrefs. Both reach the same store, so the getter returns what is written here.
     */
    public static void setSafAppDirUri(Context context, String dirPath) {
        getDefaultSharedPreferences(context)
                .edit()
                .putString(SAF_APP_DIR_URI_KEY, dirPath)
                .apply();
    }

    public static void setLastSelectedLocationChoice(Context context, String locationChoiceName) {
        getDefaultSharedPreferences(context)
                .edit()
                .putString("video_merger_last_selected_location_choice", locationChoiceName)
                .apply();
    }

    public static boolean getShowBatchButtonGuide(Context context) {
        return getDefaultSharedPreferences(context).getBoolean("SHOW_BATCH_BTN_GUIDE", true);
    }

    /**
     * Committed synchronously, unlike most of the string and int setters above, which use apply().
     */
    public static void setAdvanceGroupVisible(Context context, boolean isVisible) {
        getDefaultSharedPreferences(context).edit().putBoolean(
                "IS_ADVANCE_GROUP_VISIBLE",
                isVisible
        ).commit();
    }

    /**
     * Protected, so reachable only from subclasses and the app.util package. The pair has no
     * increment logic, so a caller reads, adds and writes back itself.
     */
    protected static int getAppOpenCount(Context context) {
        return getDefaultSharedPreferences(context).getInt("app_open_count", 0);
    }

    protected static void setAppOpenCount(Context context, int count) {
        getDefaultSharedPreferences(context).edit().putInt("app_open_count", count).apply();
    }

    /**
     * A counter kept apart from app_open_count; both default to 0.
     */
    public static int getAppOpenCountFromBackground(Context context) {
        return getDefaultSharedPreferences(context).getInt("app_open_count_from_background", 0);
    }

    public static void setAppOpenCountFromBackground(Context context, int count) {
        getDefaultSharedPreferences(context)
                .edit()
                .putInt("app_open_count_from_background", count)
                .apply();
    }

    public static Boolean getEditAudioGuide(Context context) {
        return getDefaultSharedPreferences(context).getBoolean("edit_audio_guide", false);
    }

    public static void setBatchProcessingActive(Context context, boolean value) {
        getDefaultSharedPreferences(context).edit().putBoolean(
                "IS_BATCH_PROCESSING_ACTIVE",
                value
        ).commit();
    }

    public static boolean getStoredBoolean(Context context, String key, boolean defaultValue) {
        return getSharedPrefs(context).getBoolean(key, defaultValue);
    }

    /**
     * setCounter and setCounterAsync write the same "counter" key. This one commits and blocks
     * until the write is done, while the async one uses apply().
     */
    public static void setCounter(Context context, int newValue) {
        getDefaultSharedPreferences(context).edit().putInt("counter", newValue).commit();
    }

    public static int getCounter(Context context) {
        return getDefaultSharedPreferences(context).getInt("counter", 0);
    }

    public static void setCounterAsync(Context context, int newValue) {
        getDefaultSharedPreferences(context).edit().putInt("counter", newValue).apply();
    }

    public static String getCustomOutputDir(Context context) {
        return getDefaultSharedPreferences(context).getString("custom_output_dir", null);
    }

    public static void setBackgroundProcessingForBatch(Context context, boolean value) {
        getDefaultSharedPreferences(context)
                .edit()
                .putBoolean("ENABLE_BACKGROUND_PROCESSING_FOR_BATCH", value)
                .commit();
    }

    /**
     * Returns the default store, the same one getDefaultSharedPreferences gives, so methods here
     * use both forms for the same keys.
     */
    private static SharedPreferences getSharedPrefs(Context context) {
        return getDefaultSharedPreferences(context);
    }

    public static void setFeedbackKeyStatus(Context context, int feedbackKeyStatus) {
        getDefaultSharedPreferences(context)
                .edit()
                .putInt("feedback_key_status", feedbackKeyStatus)
                .commit();
    }

    /**
     * Defaults to true, unlike most flags here, so background batch processing counts as enabled
     * until it is set to false.
     */
    public static boolean getBackgroundProcessingForBatch(Context context) {
        return getDefaultSharedPreferences(context)
                .getBoolean("ENABLE_BACKGROUND_PROCESSING_FOR_BATCH", true);
    }

    public static void setFullScreenAdFreq(Context context, int freq) {
        getDefaultSharedPreferences(context).edit().putInt("full_screen_ad_freq", freq).commit();
    }

    /**
     * Defaults to 1 when unset.
     */
    public static int getFeedbackKeyStatus(Context context) {
        return getDefaultSharedPreferences(context).getInt("feedback_key_status", 1);
    }

    /**
     * The argument named version is stored as the join_fb_counter value that getJoinFbCounter
     * reads.
     */
    public static void setJoinFbCounter(Context context, int version) {
        getDefaultSharedPreferences(context).edit().putInt("join_fb_counter", version).commit();
    }

    public static int getFullScreenAdFreq(Context context) {
        return getDefaultSharedPreferences(context).getInt("full_screen_ad_freq", 0);
    }

    /**
     * getJoinFbKey defaults to true, and no method in this class stores true. Once disabled, the
     * key therefore reads false from then on.
     */
    public static void disableJoinFbKey(Context context) {
        getDefaultSharedPreferences(context).edit().putBoolean("join_fb_key", false).commit();
    }

    public static boolean getFullScreenAdShownStatus(Context context) {
        return getSharedPrefs(context).getBoolean("FULL_SCREEN_AD_SHOWN_STATUS", false);
    }

    /**
     * Stored as a long; getLastAppShareRewardTime returns 0 when nothing was stored.
     */
    public static void setLastAppShareRewardTime(Context context, long lastAppShareRewardTime) {
        getSharedPrefs(context)
                .edit()
                .putLong("LAST_APP_SHARE_REWARD_TIME", lastAppShareRewardTime)
                .commit();
    }

    /**
     * Reads with getInt and widens the result to the long return type; for example, a stored 7
     * returns 7L. The key must hold an int, not a long, or getInt throws ClassCastException.
     */
    public static long getStoredInt(Context context, String key, int defaultValue) {
        return getSharedPrefs(context).getInt(key, defaultValue);
    }

    public static void setLastSelectedFormat(Context context, String lastFormat) {
        getDefaultSharedPreferences(context).edit().putString("LAST_SELECTED_FORMAT", lastFormat)
                .commit();
    }

    public static int getJoinFbCounter(Context context) {
        return getDefaultSharedPreferences(context).getInt("join_fb_counter", 0);
    }

    public static void setMergeComplete(Context context, boolean mergeComplete) {
        getDefaultSharedPreferences(context).edit()
                .putBoolean("MERGE_COMPLETE", mergeComplete).commit();
    }

    public static boolean getJoinFbKey(Context context) {
        return getDefaultSharedPreferences(context).getBoolean("join_fb_key", true);
    }

    public static void setPurchaseScreenFreq(Context context, int freq) {
        getDefaultSharedPreferences(context).edit().putInt("purchase_screen_freq", freq).commit();
    }

    public static long getLastAppShareRewardTime(Context context) {
        return getSharedPrefs(context).getLong("LAST_APP_SHARE_REWARD_TIME", 0);
    }

    public static void setPurchaseScreenShowOnAppStartStatus(Context context, int status) {
        getDefaultSharedPreferences(context).edit()
                .putInt("purchase_screen_show_on_app_start_status", status).commit();
    }

    /**
     * Defaults to "original" when no format was saved.
     */
    public static String getLastSelectedFormat(Context context) {
        return getDefaultSharedPreferences(context).getString("LAST_SELECTED_FORMAT", "original");
    }

    public static void setRateUsCounter(Context context, int counter) {
        getDefaultSharedPreferences(context).edit().putInt("rate_us_counter", counter).commit();
    }

    public static int getProcessFactor(Context context) {
        return getDefaultSharedPreferences(context).getInt("process_factor", 0);
    }

    /**
     * Sets rate_us_status to true, which getRateUsStatus otherwise reports as false. No method in
     * this class sets it back to false.
     */
    public static void markRateUsDone(Context context) {
        getDefaultSharedPreferences(context).edit().putBoolean("rate_us_status", true).commit();
    }

    public static int getProcessRetryCount(Context context) {
        return getDefaultSharedPreferences(context).getInt("process_retry_count", 0);
    }

    /**
     * Stores the enum's name() so that getRecentProcessor can rebuild it with valueOf. A null
     * processorType throws NullPointerException at name().
     */
    public static void setRecentProcessor(Context context, ProcessorsFactory.ProcessorType processorType) {
        getDefaultSharedPreferences(context).edit().putString("RECENT_PROCESSOR", processorType.name())
                .commit();
    }

    public static int getPurchaseScreenFreq(Context context) {
        return getDefaultSharedPreferences(context).getInt("purchase_screen_freq", 0);
    }

    public static void setResolutionIncreaseWarning(Context context, boolean isVisible){
        getDefaultSharedPreferences(context).edit().putBoolean(
                RESOLUTION_INCREASE_WARNING,
                isVisible
        ).commit();
    }

    public static long getPurchaseScreenOpenCount(Context context) {
        return getSharedPrefs(context).getLong("PURCHASE_SCREEN_OPEN_COUNT", 0);
    }

    public static void setRewardProcessCount(Context context, int cnt) {
        getSharedPrefs(context).edit().putInt("REWARD_PROCESS_CNT", cnt).commit();
    }

    public static int getPurchaseScreenShowOnAppStartStatus(Context context) {
        return getDefaultSharedPreferences(context)
                .getInt("purchase_screen_show_on_app_start_status", 0);
    }

    /**
     * Any value of -1 or lower means "increment": the stored count plus one is written instead.
     * For example, with 3 stored, a call with -1 commits 4, and on an empty store it commits 0+1 =
     * 1. A call with 0 stores 0, which resets the count.
     */
    public static void setSessionCount(Context context, int sessionCount) {
        if (sessionCount <= -1) {
            sessionCount = getSessionCount(context) + 1;
        }
        getDefaultSharedPreferences(context).edit().putInt("SESSION_COUNT", sessionCount).commit();
    }

    /**
     * Defaults to -1 rather than 0, so an unset counter can be told apart from one explicitly set
     * to 0.
     */
    public static int getRateUsCounter(Context context) {
        return getDefaultSharedPreferences(context).getInt("rate_us_counter", -1);
    }
    public static void setShowBatchButtonGuide(Context context, boolean show) {
        getDefaultSharedPreferences(context ).edit().putBoolean("SHOW_BATCH_BTN_GUIDE", show).commit();
    }

    public static boolean getRateUsStatus(Context context) {
        return getDefaultSharedPreferences(context).getBoolean("rate_us_status", false);
    }

    public static void setSingleProcess(Context context, boolean value) {
        getSharedPrefs( context).edit().putBoolean("SINGLE_PROCESS", value).commit();
    }

    /**
     * Rebuilds the enum from the stored name, with AUDIO_CUTTER as the default when nothing is
     * stored. A stored string that is not a constant name makes valueOf throw
     * IllegalArgumentException.
     */
    public static ProcessorsFactory.ProcessorType getRecentProcessor(Context context) {
        return ProcessorsFactory.ProcessorType.valueOf(getDefaultSharedPreferences( context).getString("RECENT_PROCESSOR", ProcessorsFactory.ProcessorType.AUDIO_CUTTER.name()));
    }


    /**
     * Stores the raw string that getStorageLocation later passes to StorageLocation.valueOf, so it
     * must be a constant's exact name.
     */
    public static void setStorageLocationOption(Context context, String selectedLocation) {
        getSharedPrefs(context)
                .edit()
                .putString(STORAGE_LOCATION_KEY, selectedLocation)
                .commit();
    }

    /**
     * Reads the same key as getRecentProcessor but returns the raw string without valueOf
     * conversion, and null when nothing is stored.
     */
    public static String getRecentProcessorName(Context context) {
        return getDefaultSharedPreferences(context).getString("RECENT_PROCESSOR", null );
    }

    /**
     * Paired with getFastModeDialog, which defaults to true.
     */
    public static void setFastModeDialog(Context context, boolean value) {
        getDefaultSharedPreferences(context).edit().putBoolean("FAST_MODE_DIALOG", value).commit();
    }
}
