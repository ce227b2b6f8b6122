/*
 * Static accessors that read and write named keys in the app's default SharedPreferences, covering
 * onboarding flags, ad and rate-us counters, sale timing, storage and processing state. Each
 * getter supplies its own default, which applies when the key was never written. Most setters use
 * commit(), which writes synchronously on the calling thread. updateCounterLazy and
 * setSafAppDirUri use apply(), which updates memory at once and writes to disk later. Some methods
 * call PreferenceManager directly instead of getDefaultSharedPref, but both paths reach the same
 * store, so keys are shared across all methods.
 */
package com.draranor.audio_video_manager.utilities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.draranor.audio_video_manager._enum.ProcessingState;
import com.draranor.audio_video_manager.processorFactory.ProcessorsFactory;

import java.util.ArrayList;

import app.util.AppPaths;

public class SharedPref {
    public static final int newUser = 0, oldUser = 1;

    /**
     * Fetches the preferences on every call instead of caching them, so any Context of the app
     * reaches the same default file.
     */
    private static SharedPreferences getDefaultSharedPref(Context context) {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return defaultSharedPreferences;
    }

    /**
     * Defaults to true, so the guide is shown until updateShowBatchBtnGuideStatus stores false.
     */
    public static boolean canShowBatchBtnGuide(Context context) {
        return getDefaultSharedPref(context).getBoolean("SHOW_BATCH_BTN_GUIDE", true);
    }

    public static void updateShowBatchBtnGuideStatus(Context context, boolean status) {
        getDefaultSharedPref(context).edit().putBoolean("SHOW_BATCH_BTN_GUIDE", status).commit();
    }

    /**
     * The annotation only silences the lint warning about choosing commit() over apply(); commit()
     * still blocks until the write finishes.
     */
    @SuppressLint("ApplySharedPref")
    public static void updateUsingUpdatedBillingLib(Context context) {
        getDefaultSharedPref(context).edit().putBoolean("USING_UPDATED_BILLING_LIB", true).commit();
    }

    public static boolean getIfUsingUpdatedBillingLib(Context context) {
        return getDefaultSharedPref(context).getBoolean("USING_UPDATED_BILLING_LIB", false);
    }

    public static boolean getMergeCompleteFlag(Context context) {
        return getDefaultSharedPref(context).getBoolean("MERGE_COMPLETE", false);
    }

    @SuppressLint("ApplySharedPref")
    public static void updateMergeCompleteFlag(Context context, boolean status) {
        getDefaultSharedPref(context).edit().putBoolean("MERGE_COMPLETE", status).commit();
    }

    /**
     * Stores the session count.
     * @param context activity context
     * @param resetCount a negative value increments the stored count, otherwise it is stored as given
     */
    @SuppressLint("ApplySharedPref")
    public static void updateSessionCount(Context context, int resetCount) {
        // A negative argument increments the stored value, while zero or any positive value
        // replaces it. For example, with 4 stored, -1 stores 5, while 0 stores 0 and 10 stores 10.
        int currentSessionCount;
        if(resetCount <= -1){
            currentSessionCount = getSessionCount(context) + 1;
        }
        else {
            currentSessionCount = resetCount;
        }
        getDefaultSharedPref(context).edit().putInt("SESSION_COUNT", currentSessionCount).commit();
    }

    public static int getSessionCount(Context context) {
        // Defaults to 0, so the first increment through updateSessionCount(context, -1) stores 1.
        return getDefaultSharedPref(context).getInt("SESSION_COUNT", 0);
    }

    /**
     * Update full screen shown status
     * @param context activity context
     * @param shownStatus whether a full screen ad has been shown
     */
    @SuppressLint("ApplySharedPref")
    public static void setFullScreenAdShownStatus(Context context, boolean shownStatus) {
        getDefaultSharedPref(context).edit().putBoolean("FULL_SCREEN_AD_SHOWN_STATUS",
                shownStatus).commit();
    }

    public static boolean getFullScreenAdShownStatus(Context context) {
        return getDefaultSharedPref(context)
                .getBoolean("FULL_SCREEN_AD_SHOWN_STATUS", false);
    }

    @SuppressLint("ApplySharedPref")
    public static void updateCanShowRateConvDialog(Context context, boolean value) {
        getDefaultSharedPref(context)
                .edit().putBoolean("show_rate_conv_dialog", value).commit();
    }

    /**
     * Defaults to true, so the rate dialog is allowed until updateCanShowRateConvDialog stores
     * false.
     */
    public static boolean canShowRateConvDialog(Context context) {
        SharedPreferences defaultSharedPreferences = getDefaultSharedPref(context);
        return defaultSharedPreferences.getBoolean("show_rate_conv_dialog", true);
    }

    @SuppressLint("ApplySharedPref")
    public static void updateRateUsStatus(Context context) {
        getDefaultSharedPref(context).edit().putBoolean("rate_us_status", true).commit();
    }

    public static boolean getRateUsStatus(Context context) {
        SharedPreferences defaultSharedPreferences = getDefaultSharedPref(context);
        return defaultSharedPreferences.getBoolean("rate_us_status", false);
    }

    @SuppressLint("ApplySharedPref")
    public static void updateJoinFBStatus(Context context) {
        getDefaultSharedPref(context).edit().putBoolean("join_fb_key", false).commit();
    }

    public static boolean getJoinFBStatus(Context context) {
        SharedPreferences defaultSharedPreferences = getDefaultSharedPref(context);
        return defaultSharedPreferences.getBoolean("join_fb_key", true);
    }

    /**
     * Writes the same "counter" key as updateCounterLazy; this version blocks until the write is
     * done.
     */
    @SuppressLint("ApplySharedPref")
    public static void updateCounter(Context context, int counter) {
        getDefaultSharedPref(context).edit().putInt("counter", counter).commit();
    }

    public static void updateCounterLazy(Context context, int counter) {
        // apply() makes the new value visible to getCounter at once but writes it to disk in the
        // background, so the caller does not wait.
        getDefaultSharedPref(context).edit().putInt("counter", counter).apply();
    }

    public static int getCounter(Context context) {
        SharedPreferences defaultSharedPreferences = getDefaultSharedPref(context);
        return defaultSharedPreferences.getInt("counter", 0);
    }

    @SuppressLint("ApplySharedPref")
    public static void updateRateUsCounter(Context context, int counter) {
        getDefaultSharedPref(context).edit().putInt("rate_us_counter", counter).commit();
    }

    public static int getRateUsCounter(Context context) {
        SharedPreferences defaultSharedPreferences = getDefaultSharedPref(context);
        // The default is -1 rather than 0, so a caller can tell a counter that was never stored
        // from one stored as 0.
        return defaultSharedPreferences.getInt("rate_us_counter", -1);
    }

    @SuppressLint("ApplySharedPref")
    public static void updateJoinFBCounter(Context context, int counter) {
        getDefaultSharedPref(context).edit().putInt("join_fb_counter", counter).commit();
    }

    public static int getJoinFBCounter(Context context) {
        SharedPreferences defaultSharedPreferences = getDefaultSharedPref(context);
        return defaultSharedPreferences.getInt("join_fb_counter", 0);
    }

    @SuppressLint("ApplySharedPref")
    public static void updateFullScreenAdFreqCounter(Context context, int counter) {
        getDefaultSharedPref(context).edit().putInt("full_screen_ad_freq", counter).commit();
    }

    /**
     * The general and audio full-screen ad counters use separate keys, so each advances on its
     * own; both default to 0.
     */
    public static int getFullScreenAdFreqCounter(Context context) {
        SharedPreferences defaultSharedPreferences = getDefaultSharedPref(context);
        return defaultSharedPreferences.getInt("full_screen_ad_freq", 0);
    }

    @SuppressLint("ApplySharedPref")
    public static void updateFullScreenAdFreqCounterAudio(Context context, int counter) {
        getDefaultSharedPref(context).edit().putInt("full_screen_ad_freq_audio", counter).commit();
    }

    public static int getFullScreenAdFreqCounterAudio(Context context) {
        SharedPreferences defaultSharedPreferences = getDefaultSharedPref(context);
        return defaultSharedPreferences.getInt("full_screen_ad_freq_audio", 0);
    }

    @SuppressLint("ApplySharedPref")
    public static void updateFeedbackStatus(Context context, int status) {
        getDefaultSharedPref(context).edit().putInt("feedback_key_status", status).commit();
    }

    public static int getFeedbackStatus(Context context) {
        SharedPreferences defaultSharedPreferences = getDefaultSharedPref(context);
        // Defaults to 1, not 0, when no status was ever stored.
        return defaultSharedPreferences.getInt("feedback_key_status", 1);
    }

    @SuppressLint("ApplySharedPref")
    public static void updateLastSelectedFormat(Context context, String format) {
        getDefaultSharedPref(context)
                .edit().putString("LAST_SELECTED_FORMAT", format).commit();
    }

    public static String getLastSelectedFormat(Context context) {
        // Falls back to the literal "original" when no format was saved.
        return getDefaultSharedPref(context)
                .getString("LAST_SELECTED_FORMAT", "original");
    }

    /**
     * Reads the same key that updateEnableBGProsGuideStatus writes, and defaults to true.
     */
    public static boolean getEnableBGProsStatus(Context context) {
        SharedPreferences defaultSharedPreferences = getDefaultSharedPref(context);
        return defaultSharedPreferences.getBoolean("ENABLE_BACKGROUND_PROCESSING_FOR_BATCH", true);
    }

    @SuppressLint("ApplySharedPref")
    public static void updateEnableBGProsGuideStatus(Context context, boolean status) {
        getDefaultSharedPref(context)
                .edit().putBoolean("ENABLE_BACKGROUND_PROCESSING_FOR_BATCH", status).commit();
    }

    public static boolean getFilePickGuideShowStatus(Context context) {
        SharedPreferences defaultSharedPreferences = getDefaultSharedPref(context);
        return defaultSharedPreferences.getBoolean("FILE_PICKING_GUIDE", true);
    }

    @SuppressLint("ApplySharedPref")
    public static void updateFilePickGuideShowStatus(Context context, boolean status) {
        getDefaultSharedPref(context)
                .edit().putBoolean("FILE_PICKING_GUIDE", status).commit();
    }

    /**
     * The audio file-pick guide uses its own key, FILE_PICKING_GUIDE_AUDIO, which
     * getFilePickGuideShowStatusForAudio reads with a default of true, so it is independent of the
     * plain guide flag.
     */
    @SuppressLint("ApplySharedPref")
    public static void updateFilePickGuideShowStatusForAudio(Context context, boolean status) {
        getDefaultSharedPref(context)
                .edit().putBoolean("FILE_PICKING_GUIDE_AUDIO", status).commit();
    }
    /**
     * Defaults to true, so the warning shows until updateResolutionIncreaseWarningShowStatus
     * stores false.
     */
    public static boolean getResolutionIncreaseWarningShowStatus(Context context) {
        SharedPreferences defaultSharedPreferences = getDefaultSharedPref(context);
        return defaultSharedPreferences.getBoolean("RESOLUTION_INCREASE_WARNING", true);
    }

    @SuppressLint("ApplySharedPref")
    public static void updateResolutionIncreaseWarningShowStatus(Context context, boolean status) {
        getDefaultSharedPref(context)
                .edit().putBoolean("RESOLUTION_INCREASE_WARNING", status).commit();
    }

    public static boolean getFilePickGuideShowStatusForAudio(Context context) {
        SharedPreferences defaultSharedPreferences = getDefaultSharedPref(context);
        return defaultSharedPreferences.getBoolean("FILE_PICKING_GUIDE_AUDIO", true);
    }

    @SuppressLint("ApplySharedPref")
    public static void setSaleProductStartTime(Context context, String productKey, long startTime){
        // productKey is used directly as the preference key, so it must not match any fixed key
        // name used elsewhere in this class.
        getDefaultSharedPref(context).edit().putLong(productKey, startTime).commit();
    }

    public static long getSaleProductStartTime(Context context, String productKey){
        SharedPreferences defaultSharedPreferences = getDefaultSharedPref(context);
        // Returns -1 when no start time was stored for this product.
        return defaultSharedPreferences.getLong(productKey, -1);
    }

    /**
     * Writes -1 to each key through one editor and a single commit, so getSaleProductStartTime
     * then reports -1 for these keys, the same as for a key that was never stored. An empty list
     * commits no changes, and a null list throws NullPointerException in the loop.
     */
    public static void resetSaleBannerConfig(Context context, ArrayList<String> activeSaleProductKeys){
        SharedPreferences.Editor editor = getDefaultSharedPref(context).edit();
        for (String productKey : activeSaleProductKeys){
            editor.putLong(productKey, -1);
        }
        editor.commit();
    }

    @SuppressLint("ApplySharedPref")
    public static void setSaleBannerConfigVersion(Context context, long version){
        getDefaultSharedPref(context).edit().putLong("SALE_BANNER_CONFIG_VERSION", version).commit();
    }

    public static long getSaleBannerConfigVersion(Context context){
        SharedPreferences defaultSharedPreferences = getDefaultSharedPref(context);
        // Defaults to -1, so any version number of 0 or more differs from the unset state.
        return defaultSharedPreferences.getLong("SALE_BANNER_CONFIG_VERSION", -1);
    }

    @SuppressLint("ApplySharedPref")
    public static void updateStorageLocation(Context context, String storageLocation) {
        // A null argument is replaced with the same documents-directory path that
        // getStorageLocation uses as its default, so passing null stores the default path and
        // never a null string.
        storageLocation = storageLocation == null ? AppPaths.DOCUMENTS_DIR + AppPaths.APP_DIRECTORY : storageLocation;
        getDefaultSharedPref(context)
                .edit().putString("STORAGE_LOCATION", storageLocation).commit();
    }

    public static String getStorageLocation(Context context) {
        return getDefaultSharedPref(context)
                .getString("STORAGE_LOCATION", AppPaths.DOCUMENTS_DIR + AppPaths.APP_DIRECTORY);
    }

    public static void updateCurrentProcessingState(Context context, ProcessingState.State states) {
        // The enum is stored through toString(), and getCurrentProcessingState returns that string
        // rather than the enum. A null state throws NullPointerException here.
        getDefaultSharedPref(context)
                .edit().putString("CURRENT_PROCESSING", states.toString()).commit();
    }

    public static String getCurrentProcessingState(Context context) {
        // Returns the string form of State.IDEAL when nothing has been stored.
        return getDefaultSharedPref(context)
                .getString("CURRENT_PROCESSING", ProcessingState.State.IDEAL.toString());
    }

    /**
     * The video merger ad flag, the single-process flag and the video merger process flag are
     * separate booleans that each default to false, so each is off until its setter stores true.
     */
    public static boolean hasFullScreenAdShownForVideoMergerProcess(Context context) {
        return getDefaultSharedPref(context).getBoolean("AD_SHOWN_VIDEO_MERGER_PROCESS", false);
    }

    public static void setFullScreenAdShownForVideoMergerProcess(Context context, boolean status) {
        getDefaultSharedPref(context).edit().putBoolean("AD_SHOWN_VIDEO_MERGER_PROCESS", status).commit();
    }

    public static boolean isSingleProcessInitiated(Context context) {
        return getDefaultSharedPref(context).getBoolean("SINGLE_PROCESS", false);
    }

    public static void updateSingleProcessStatus(Context context, boolean status) {
        getDefaultSharedPref(context).edit().putBoolean("SINGLE_PROCESS", status).commit();
    }

    public static boolean isVideoMergerProcessInitiated(Context context) {
        return getDefaultSharedPref(context).getBoolean("VIDEO_MERGER_PROCESS", false);
    }

    public static void updateVideoMergerProcessStatus(Context context, boolean status) {
        getDefaultSharedPref(context).edit().putBoolean("VIDEO_MERGER_PROCESS", status).commit();
    }

    public static String getVersionName(Context context) {
        // Returns "0.0.0" until updateVersionName has been called.
        return getDefaultSharedPref(context).getString("VERSION_NAME", "0.0.0");
    }

    /**
     * Always writes the fixed literal "0.2.4", whatever the context, so getVersionName returns
     * either that literal or the default.
     */
    public static void updateVersionName(Context context) {
        getDefaultSharedPref(context).edit()
                .putString("VERSION_NAME", "0.2.4").commit();
    }

    /**
     * Reports only what updateisMyServiceRunning last stored, not the system's view of running
     * services, and defaults to false.
     */
    public static boolean isMyServiceRunning(Context context) {
        return getDefaultSharedPref(context)
                .getBoolean("IS_MY_SERVICE_RUNNING", false);
    }

    @SuppressLint("ApplySharedPref")
    public static void updateisMyServiceRunning(Context context, boolean status) {
        getDefaultSharedPref(context).edit()
                .putBoolean("IS_MY_SERVICE_RUNNING", status).commit();
    }

    public static boolean isBatchProcessActive(Context context) {
        // Calls PreferenceManager directly; this is the same file that getDefaultSharedPref
        // returns.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("IS_BATCH_PROCESSING_ACTIVE", false);
    }

    public static void updateBatchProcessActiveStatus(Context context, boolean isBatchProcessingActive) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("IS_BATCH_PROCESSING_ACTIVE", isBatchProcessingActive).commit();
    }

    /**
     * Defaults to false, so the advanced group starts hidden until true is stored.
     */
    public static boolean isAdvanceGroupVisible(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("IS_ADVANCE_GROUP_VISIBLE", false);
    }

    public static void updateAdvanceGroupVisibility(Context context, boolean isAdvanceGroupVisible) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("IS_ADVANCE_GROUP_VISIBLE", isAdvanceGroupVisible).commit();
    }

    public static String getSafAppDirUri(Context context) {
        // Returns an empty string, not null, when no directory URI was saved.
        return getDefaultSharedPref(context).getString("SAF_APP_DIR_URI_KEY", "");
    }

    public static void setSafAppDirUri(Context context, String safAppDirUri) {
        // Uses apply(), so the disk write finishes after this returns, although reads in the same
        // process see the new value at once.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("SAF_APP_DIR_URI_KEY", safAppDirUri).apply();
    }

    /**
     * The caller chooses the fallback, so different screens can use different defaults for the
     * same key.
     */
    public static String getLastSelectedVideoMergeQuality(Context context, String defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString("LAST_SELECTED_VIDEO_MERGE_QUALITY", defaultValue);
    }

    public static void updateLastSelectedVideoMergeQuality(Context context, String value) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit().putString("LAST_SELECTED_VIDEO_MERGE_QUALITY", value).commit();
    }

    @SuppressLint("ApplySharedPref")
    public static void updatePurchaseScreenShowOnAppStartStatus(Context context, int status) {
        getDefaultSharedPref(context).edit().putInt("purchase_screen_show_on_app_start_status", status).commit();
    }

    /**
     * Both purchase-screen values are ints that default to 0 when never stored.
     */
    public static int getPurchaseScreenShowOnAppStartStatus(Context context) {
        SharedPreferences defaultSharedPreferences = getDefaultSharedPref(context);
        return defaultSharedPreferences.getInt("purchase_screen_show_on_app_start_status", 0);
    }

    @SuppressLint("ApplySharedPref")
    public static void updatePurchaseScreenFreqCounter(Context context, int counter) {
        getDefaultSharedPref(context).edit().putInt("purchase_screen_freq", counter).commit();
    }

    public static int getPurchaseScreenFreqCounter(Context context) {
        SharedPreferences defaultSharedPreferences = getDefaultSharedPref(context);
        return defaultSharedPreferences.getInt("purchase_screen_freq", 0);
    }

    public static void updateMergeDialogShowStatus(Context context, boolean status) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit().putBoolean("MERGE_GUIDE_DIALOG", status).commit();
    }

    /**
     * Both dialog show flags default to true, so each dialog shows until its setter stores false.
     */
    public static boolean getMergeDialogShowStatus(Context context) {
        SharedPreferences defaultSharedPreferences = getDefaultSharedPref(context);
        return defaultSharedPreferences.getBoolean("MERGE_GUIDE_DIALOG", true);
    }

    public static void updateVideoFastModeDialogShowStatus(Context context, boolean status) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit().putBoolean("FAST_MODE_DIALOG", status).commit();
    }

    public static boolean getVideoFastModeDialogShowStatus(Context context) {
        SharedPreferences defaultSharedPreferences = getDefaultSharedPref(context);
        return defaultSharedPreferences.getBoolean("FAST_MODE_DIALOG", true);
    }

    public static void updateFastCodecUser(Context context, int value) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit().putInt("IS_FAST_CODEC_USER", value).commit();
    }

    /**
     * Returns an int rather than a boolean, with -1 when no value was ever stored, so callers can
     * tell "never set" from any stored value.
     */
    public static int isFastCodecUser(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getInt("IS_FAST_CODEC_USER", -1);
    }

    /**
     * getString and getBool read any key named by the caller, with a caller-given default,
     * including keys that have no dedicated accessor here.
     */
    public static String getString(Context context, String key, String defaultValue) {
        SharedPreferences defaultSharedPreferences = getDefaultSharedPref(context);
        return defaultSharedPreferences.getString(key, defaultValue);
    }

    public static boolean getBool(Context context, String key, boolean defaultValue) {
        SharedPreferences defaultSharedPreferences = getDefaultSharedPref(context);
        return defaultSharedPreferences.getBoolean(key, defaultValue);
    }

    public static void updateRecentProcessorType(Context context, ProcessorsFactory.ProcessorType processorType) {
        // Stores the constant's name(), which getRecentProcessorType turns back into the enum with
        // valueOf.
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit().putString("RECENT_PROCESSOR", processorType.name()).commit();
    }

    public static ProcessorsFactory.ProcessorType getRecentProcessorType(Context context) {
        // Defaults to AUDIO_CUTTER when nothing was stored. A stored name that no longer matches a
        // constant makes valueOf throw IllegalArgumentException.
        return ProcessorsFactory.ProcessorType.valueOf(
                PreferenceManager.getDefaultSharedPreferences(context)
                        .getString(
                                "RECENT_PROCESSOR",
                                ProcessorsFactory.ProcessorType.AUDIO_CUTTER.name()
                        )
        );
    }

    /**
     * Only reads: it returns the stored main-page entry count, or 0 if nothing was written, and
     * changes nothing.
     */
    public static int updateMPageEntryCounterFromSharedPref(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getInt("MAIN_PAGE_ENTRY_COUNT", 0);

    }

    /**
     * Copies the current value of the static MetaData.MAIN_PAGE_ENTRY_COUNTER into the store,
     * where updateMPageEntryCounterFromSharedPref can read it back later.
     */
    public static void updateMPageEntryCounterToSharedPref(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit().putInt("MAIN_PAGE_ENTRY_COUNT",
                        MetaData.MAIN_PAGE_ENTRY_COUNTER)
                .commit();
    }
}
