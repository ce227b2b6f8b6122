/*
 * Fetches Firebase Remote Config values in the background and copies each one into the app's
 * default SharedPreferences, then serves them through getter methods that fall back to hard-coded
 * defaults. initRemoteConfigAsync claims the static initializing flag under lock and, on a worker
 * thread, applies fetch settings and in-app defaults before calling fetchAndActivate. The
 * completion listener starts a second worker thread only when newly fetched values were activated,
 * and that thread runs the store and sync methods one after another. Each of those writes one or a
 * few keys with its own commit and then clears the flag. The reading methods never touch
 * remoteConfig and only consult SharedPreferences, so they work before any fetch has happened and
 * keep returning the last parsed values between fetches.
 */
package com.draranor.audio_video_manager.adController;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import promo.RecommendedApp;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide singleton that acts as a bridge between remote parameters and preferences: the
 * write side (store*, sync*) needs remoteConfig, and the read side (can*, get*, is*) needs only a
 * Context.
 */
public class RemoteConfigManager {
    /**
     * Created lazily by getInstance and never reset, so every caller shares one remoteConfig
     * reference.
     */
    private static RemoteConfigManager instance;
    /**
     * One monitor guards both the lazy creation of instance and every read or write of
     * initializing, so the two never race against each other across threads.
     */
    private static final Object lock = new Object();
    /**
     * Static, so it is shared by all callers: true from the moment initRemoteConfigAsync claims it
     * until the fetch fails, returns no new values, throws, or the parsing thread finishes its
     * last store. While it is true, further init calls return at once.
     */
    private static boolean initializing;
    /**
     * Assigned on the init worker thread and then read by the listener and the parsing thread; it
     * stays null until that assignment, so every store and sync method must run afterwards.
     */
    private FirebaseRemoteConfig remoteConfig;
    private final String tag = "RemoteConfigRetriever";

    private RemoteConfigManager() {
    }

    /**
     * Double access from several threads is handled by doing the null check and creation inside
     * the same synchronized block; two callers therefore can never each create an instance.
     */
    public static RemoteConfigManager getInstance() {
        synchronized (lock) {
            if (instance == null) {
                instance = new RemoteConfigManager();
            }
            return instance;
        }
    }

    /**
     * Each constant serves as both the Remote Config parameter name and the SharedPreferences key,
     * so its store method writes, and its getter reads, the same string. Changing a value changes
     * both sides at once: any value already saved under the old key is then ignored, and the
     * getter returns its hard-coded default until the next parse writes the new key.
     */
    private static final String
            KEY_CAN_SHOW_BANNER_AD = "acut_can_show_banner_ad",

    KEY_CAN_SHOW_NATIVE_AD = "acut_can_show_native_ad",

    KEY_CAN_SHOW_INTERSTITIAL_AD = "acut_can_show_interstitial_ad",

    KEY_CAN_SHOW_REWARDED_AD = "acut_can_show_rewarded_ad",
    KEY_MAXIMUM_TRY_LOADING_AD = "acut_maximum_try_loading_ad",
    KEY_CAN_REFRESH_NATIVE_AD = "acut_can_refresh_native_ad",
    KEY_INTERVAL_TO_INVALIDATE = "acut_interval_to_invalidate",
    KEY_INTERVAL_TO_RETRY_LOAD = "acut_interval_to_retry_load",
    KEY_CAN_SKIP_INTERSTITIAL_AD_FOR_REWARD = "acut_can_skip_interstitial_ad_for_reward",
    KEY_REWARDED_AD_LOADING_DELAY = "acut_rewarded_ad_loading_delay",
    KEY_WAIT_TIME_TO_REFRESH_BANNER_AD = "acut_wait_time_to_refresh_banner_ad",
    KEY_WAIT_TIME_TO_REFRESH_NATIVE_AD = "acut_wait_time_to_refresh_native_ad",
    KEY_CAN_SHOW_INTERSTITIAL_AD_BEFORE_FILE_SELECTION = "acut_can_show_interstitial_ad_before_file_selection",
    KEY_CAN_SHOW_INTERSTITIAL_AD_AFTER_FILE_SELECTION = "acut_can_show_interstitial_ad_after_file_selection",
    KEY_CAN_SHOW_INTERSTITIAL_AD_BEFORE_PROCESS_STARTS = "acut_can_show_interstitial_ad_before_process_starts",
    KEY_CAN_SHOW_INTERSTITIAL_AD_AFTER_PROCESS_STARTS = "acut_can_show_interstitial_ad_after_process_starts",
    KEY_CAN_SHOW_INTERSTITIAL_AD_AFTER_PROCESS_ENDS = "acut_can_show_interstitial_ad_after_process_ends",
    KEY_CAN_SHOW_WEEKLY_TRIAL_PRODUCT = "acut_can_show_weekly_trial_product",
    KEY_CAN_SHOW_WEEKLY_WITHOUT_TRIAL_PRODUCT = "acut_can_show_weekly_without_trial_product",
    KEY_CAN_SHOW_MONTHLY_TRIAL_PRODUCT = "acut_can_show_monthly_trial_product",
    KEY_CAN_SHOW_MONTHLY_WITHOUT_TRIAL_PRODUCT = "acut_can_show_monthly_without_trial_product",
    KEY_CAN_SHOW_YEARLY_TRIAL_PRODUCT = "acut_can_show_yearly_trial_product",
    KEY_CAN_SHOW_YEARLY_WITHOUT_TRIAL_PRODUCT = "acut_can_show_yearly_without_trial_product",
    KEY_CAN_SHOW_YEARLY_INTRODUCTORY_PRODUCT = "acut_can_show_yearly_introductory_product",
    KEY_YEAR_OF_PURCHASE_SCREEN = "acut_year_of_purchase_screen",
    KEY_MONTH_OF_PURCHASE_SCREEN = "acut_month_of_purchase_screen",
    KEY_DAY_OF_PURCHASE_SCREEN = "acut_day_of_purchase_screen",
    KEY_CAN_SHOW_INTERSTITIAL_AD_FOR_LONG_PROCESS = "acut_can_show_interstitial_ad_for_long_process",
    KEY_MS_THRESHOLD_FOR_SHOWING_INTERSTITIAL_AD = "acut_ms_threshold_for_showing_interstitial_ad",
    KEY_CAN_SHOW_CROSS_PROMO_ONLY_FOR_LONG_PROCESS = "acut_can_show_cross_promo_only_for_long_process",
    KEY_CROSS_PROMO_JSON_STRING = "acut_cross_promo_json_string",
    KEY_PRODUCT_ITEM_OF_PURCHASE_DIALOG_KEY = "acut_product_item_of_purchase_dialog_key",
    KEY_CAN_ALWAYS_SHOW_CROSS_REWARDED_AD_V2 = "acut_can_always_show_cross_rewarded_ad_v2",
    KEY_INITIAL_SELECTED_PRODUCT_OPTION = "acut_initial_selected_product_option",
    KEY_WATCH_AD_TITLE_TEXT = "acut_watch_ad_title_text_of_pre_purchase_dialog",
    KEY_CAN_SHOW_MERGING_SPEED_OPTIONS = "acut_can_show_merging_speed_options",
    KEY_INITIALLY_SELECTED_MERGING_OPTION = "acut_initially_selected_merging_option",
    KEY_YEAR_END_PURCHASE_SCREEN_TITLE = "acut_year_end_purchase_screen_title",
    KEY_PURCHASE_SCREEN_SUB_TITLE = "acut_purchase_screen_sub_title",
    KEY_NEW_PURCHASE_SCREEN_TITLE_AFTER_END_TIME = "acut_new_purchase_screen_title_after_end_time",
    KEY_PURCHASE_SCREEN_SUB_TITLE_AFTER_END_TIME = "acut_purchase_screen_sub_title_after_end_time",
    KEY_YEAR_END_SALE_PURCHASE_SCREEN_VARIANT = "acut_year_end_sale_purchase_screen_variant",
    KEY_APP_OPEN_AD_SHOW_FREQUENCY = "app_open_ad_show_frequency",
    KEY_CAN_SHOW_APP_OPEN_AD = "can_show_app_open_ad",
    KEY_CAN_SHOW_AD_APP_OPEN_FROM_BACKGROUND = "can_show_ad_app_open_from_background",
    KEY_SHOW_AD_FREQUENCY_APP_OPEN_FROM_BACKGROUND = "show_ad_frequency_app_open_from_background",
    KEY_CAN_SHOW_PERMISSION_INFO_DIALOG = "acut_can_show_permission_info_dialog",
    KEY_REMOVE_AD_BUTTON_VARIANT = "acut_remove_ad_button_variant",
    KEY_PRE_PURCHASE_PROMPT_VARIANT = "acut_pre_purchase_prompt_variant",
    KEY_NEW_PURCHASE_SCREEN_VARIANT = "acut_new_purchase_screen_variant",
    KEY_RETRY_CNT_TO_INFO_EXTRACTION = "retry_cnt_to_info_extraction",
    KEY_WAIT_TIME_TO_RETRY_INFO_EXTRACTION = "wait_time_to_retry_info_extraction",
    KEY_CAN_SHOW_NOTIFICATION_PERMISSION = "acut_can_show_notification_permission_on_start_button",
    KEY_MEDIA_PICKER_LAYOUT_FOR_AUDIO = "acut_media_picker_layout_for_audio",
    KEY_MEDIA_PICKER_LAYOUT_FOR_VIDEO = "acut_media_picker_layout_for_video",
    KEY_CAN_SHOW_RETRY_MESSAGE = "acut_can_show_retry_message",
    KEY_VIDEO_MERGER_DEFAULT_RATIO_RESOLUTION_IS_ORIGINAL = "acut_video_merger_default_ratio_resolution_is_original_v2",
    KEY_CAN_SHOW_PLAYER_IN_AUDIO_CONVERTER = "can_show_player_in_audio_converter",
    KEY_CAN_SHOW_PLAYER_IN_VIDEO_TO_AUDIO = "can_show_player_in_video_to_audio",
    KEY_CAN_SHOW_FILE_LIST = "acut_can_show_file_list",
    KEY_CAN_INIT_ADS = "acut_can_init_ads",
    KEY_FILE_INFO_EXTRACTION_TIMEOUT = "file_info_extraction_timeout",
    KEY_APP_PROMO_CONFIG = "acut_app_promo_config",
    KEY_CAN_SHOW_IAP_REVIEW = "can_show_iap_review",
    KEY_REMOVE_NOISE_REDUCER_V3_BUTTON = "acut_remove_noise_reducer_v3_button",
    KEY_CAN_SHOW_ADS = "acut_can_show_ads",
    KEY_CAN_LOAD_INTERSTITIAL_AD = "acut_can_load_interstitial_ad",
    KEY_CAN_LOAD_REWARDED_AD = "acut_can_load_rewarded_ad",
    KEY_CAN_LOAD_NATIVE_AD = "acut_can_load_native_ad",
    KEY_CAN_SHOW_CROSS_BANNER_AD = "acut_can_show_cross_banner_ad",
    KEY_CAN_SHOW_CROSS_INTERSTITIAL_AD = "acut_can_show_cross_interstitial_ad",
    KEY_CAN_SHOW_CROSS_REWARDED_AD_V2 = "acut_can_show_cross_rewarded_ad_v2",
    KEY_CAN_SHOW_CROSS_NATIVE_AD = "acut_can_show_cross_native_ad",
    KEY_FORCE_SHOW_CROSS_BANNER_FREQUENCY = "force_show_cross_banner_frequency",
    KEY_FORCE_SHOW_CROSS_NATIVE_FREQUENCY = "force_show_cross_native_frequency",
    KEY_FORCE_SHOW_CROSS_INTERSTITIAL_FREQUENCY = "force_show_cross_interstitial_frequency",
    KEY_CAN_USE_MEDIA_API = "can_use_media_api",
    KEY_CAN_SHOW_AD_FOR_MEDIA_API = "can_show_ad_for_media_api",
    KEY_GIFT_BOX_PRODUCT = "gift_box_product",
    KEY_CAN_SHOW_IN_APP_GIFT_BOX = "can_show_in_app_gift_box",
    KEY_CAN_SHOW_INTRODUCTORY_PRODUCT = "acut_can_show_introductory_product",
    KEY_VCON_FORCE_MAINTAIN_RATIO = "vcon_force_maintain_ratio",
    KEY_VIDEO_ROTATION_PARSE_PRIORITY = "video_rotation_parse_priority",
    KEY_CAN_REWARD_ON_APP_SHARE = "can_reward_on_app_share",
    KEY_APP_SHARE_REWARD_POINT = "app_share_reward_point",
    KEY_BATCH_LIMIT_INCREASE_FACTOR = "batch_limit_increase_factor",
    KEY_MERGE_FILE_CNT_LIMIT_INCREASE_FACTOR = "merge_file_cnt_limit_increase_factor",
    KEY_KEEP_PROCESSING_SCREEN_ON = "keep_processing_screen_on",
    KEY_AD_SECTION_APP_ID = "app_id",
    KEY_AD_SECTION_BANNER_ID = "banner_id",
    KEY_AD_SECTION_INTERSTITIAL_ID = "interstitial_id",
    KEY_AD_SECTION_NATIVE_ID = "native_id",
    KEY_AD_SECTION_APP_OPEN_AD_ID = "app_open_ad_id",
    KEY_AD_SECTION_NATIVE_BANNER_ID = "native_banner_id",
    KEY_AD_SECTION_REWARDED_VIDEO_ID = "rewarded_video_id",
    MINIMUM_ALLOWED_VERSION = "minimum_allowed_version_code",
    CAN_REWARDED_FEATURE = "can_rewarded_feature",
    CAN_REWARD_BATCH_PROCESS = "can_reward_batch_process",
    MAX_BATCH_PROCESS = "max_allowed_batch_process",
    MAX_FREE_MERGE = "max_allowed_free_merge",
    PURCHASE_SCREEN_FREQANCY = "purchase_screen_frequency",
    PURCHASE_ON_APP_START_FREQUENCY = "purchase_screen_on_app_start_freq",
    INTERSTITIAL_AD_FREQUENCY = "interstitial_ad_frequancy",
    RATE_US_FREQUENCY = "rate_us_frequency",
    RATE_FREQUENCY_AFTER_FEEDBACK = "rate_frequency_after_feedback",
    MIN_RATING_FOR_ENABLE_PLAY = "min_rating_for_enable_play",
    JOIN_FB_SESSION_FREQ = "join_fb_session_freq";

    /**
     * Copies the remote long unchanged; getMsThresholdForInterstitialAd reads it back with a
     * default of 120,000 ms when nothing has been stored yet.
     */
    private void storeMsThresholdForInterstitialAd(Context context) {
        long msThreshold = remoteConfig.getLong(KEY_MS_THRESHOLD_FOR_SHOWING_INTERSTITIAL_AD);
        storeLongPref(context, KEY_MS_THRESHOLD_FOR_SHOWING_INTERSTITIAL_AD, msThreshold);
    }

    /**
     * Runs every copy step on its own thread because each helper commits synchronously to disk.
     * The listener that calls this runs on the main thread, so running the commits here keeps that
     * thread free. The order mostly matters only for the final step: initializing is cleared after
     * the last store, so a new init cannot start while a parse is still writing.
     */
    private void startConfigParsingThread(final Context context) {
        Thread parsingThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The same method runs for two ad numbers; the keys for each are built by
                // AdConfigDefaults.buildAdKey, so both sets are kept side by side in preferences.
                storeAdIds(context, 11);
                storeAdIds(context, 22);
                storeShowNativeAd(context);
                // Stores the raw force-update string before the emergency JSON is parsed; both are
                // independent keys, so the relative order only affects which is committed first.
                storeRemoteStringB(context);
                // Stores the raw emergency-update JSON and, when it parses, the derived target
                // version and dialog flag.
                parseRemoteConfigJson(context);
                storePurchaseScreenFrequency(context);
                storePurchaseScreenOnAppStartFreq(context);
                storeInterstitialAdFrequency(context);
                storeRateUsFrequency(context);
                storeRateFrequencyAfterFeedback(context);
                storeMinRatingForEnablePlay(context);
                storeJoinFbSessionFrequency(context);
                storeMaxAllowedBatchProcess(context);
                storeMaxAllowedFreeMerge(context);
                storeRemoteLongH(context);
                storeKeepProcessingScreenOn(context);
                storeMinimumAllowedVersionCode(context);
                storeCanShowIapReview(context);
                storeCanShowNewRatingDialog(context);
                storeCanRewardedFeature(context);
                storeSupportEmail(context);
                storeCanUseMediaApi(context);
                storeCanShowAdForMediaApi(context);
                storeGiftBoxProduct(context);
                storeCanShowInAppGiftBox(context);
                storeCanShowIntroductoryProduct(context);
                storeVconForceMaintainRatio(context);
                storeVideoRotationParsePriority(context);
                storeForceShowCrossBannerFrequency(context);
                storeForceShowCrossNativeFrequency(context);
                storeForceShowCrossInterstitialFrequency(context);
                storeCanShowInterstitialForLongProcess(context);
                storeCanShowLanviTecOnlyForLongProcess(context);
                storeMsThresholdForInterstitialAd(context);
                storeBatchLimitIncreaseFactor(context);
                storeMergeFileCntLimitIncreaseFactor(context);
                storeCanRewardBatchProcess(context);
                storeAppPromoConfig(context);
                storeCanShowPlayerInAudioConverter(context);
                storeCanShowPlayerInVideoToAudio(context);
                storeCanShowFileList(context);
                storeCanRewardOnAppShare(context);
                storeAppShareRewardPoint(context);

                // From here on come the ad switches and timings that the ad readers consult; each
                // commit is separate, so a reader running mid-parse can see new values for some
                // keys and old values for others.
                storeFileInfoExtractionTimeout(context);
                storeCanInitAds(context);
                storeCanShowAds(context);
                storeCanShowCrossBannerAd(context);
                storeCanShowCrossNativeAd(context);
                storeCanShowCrossInterstitialAd(context);
                storeCanShowCrossRewardedAdV2(context);
                storeCanAlwaysShowCrossRewardedAdV2(context);
                storeCanShowBannerAd(context);
                storeCanLoadNativeAd(context);
                storeCanShowNativeAd(context);
                storeCanLoadInterstitialAd(context);
                storeCanShowInterstitialAd(context);
                storeCanLoadRewardedAd(context);
                storeCanShowRewardedAd(context);
                storeCanSkipInterstitialAdForReward(context);
                storeRewardedAdLoadingDelay(context);
                storeAdRetryLoadInterval(context);
                storeAdInvalidateInterval(context);
                storeCanRefreshNativeAd(context);
                storeMaxTryLoadingAd(context);
                storeBannerRefreshWait(context);
                storeNativeRefreshWait(context);

                // Placement switches for interstitials around file selection and processing, read
                // back by the canShowInterstitial* getters.
                storeInterstitialBeforeFileSelection(context);
                storeCanShowInterstitialAfterFileSelection(context);
                storeInterstitialBeforeProcessStarts(context);
                storeInterstitialAfterProcessStarts(context);
                storeInterstitialAfterProcessEnds(context);

                // The public sync* wrappers are reused here, so a caller can refresh a single
                // value on demand with the same code the full parse uses.
                syncInitialSelectedProductOption(context);
                syncCanShowWeeklyTrialProduct(context);
                syncCanShowWeeklyWithoutTrial(context);
                syncCanShowMonthlyTrialProduct(context);
                syncCanShowMonthlyWithoutTrial(context);
                syncCanShowYearlyTrialProduct(context);
                syncCanShowYearlyWithoutTrial(context);
                syncCanShowYearlyIntroductoryProduct(context);
                syncNewPurchaseScreenVariant(context);
                syncRetryCntToInfoExtraction(context);
                syncWaitTimeToRetryInfoExtraction(context);
                syncPrePurchasePromptVariant(context);
                syncCanShowNotificationPermission(context);
                syncMediaPickerLayoutForAudio(context);
                syncMediaPickerLayoutForVideo(context);
                syncLanviTecJsonString(context);
                syncRemoveAdButtonVariant(context);
                syncCanShowRetryMessage(context);
                syncProductItemOfPurchaseDialogKey(context);
                syncWatchAdTitleText(context);
                syncInitiallySelectedMergingOption(context);
                syncCanShowMergingSpeedOptions(context);
                // Called directly rather than through a sync wrapper; the effect is the same
                // single boolean write.
                storeVideoMergerRatioOriginal(context);
                syncYearEndPurchaseScreenTitle(context);
                syncPurchaseScreenSubTitle(context);
                syncNewPurchaseScreenTitleAfterEndTime(context);
                syncPurchaseScreenSubTitleAfterEndTime(context);
                syncYearEndSalePurchaseScreenVariant(context);
                syncYearOfPurchaseScreen(context);
                syncMonthOfPurchaseScreen(context);
                syncDayOfPurchaseScreen(context);
                storeAppOpenAdShowFrequency(context);
                storeCanShowAppOpenAd(context);
                storeCanShowAppOpenFromBackground(context);
                storeShowAdFrequencyAppOpenFromBackground(context);
                storeCanShowPermissionInfoDialog(context);
                storeRemoveNoiseReducerButton(context);

                // Releasing the flag under the same lock used in initRemoteConfigAsync lets the
                // next init call start a fresh fetch.
                synchronized (lock) {
                    initializing = false;
                }
            }
        });
        // A fixed thread name makes this worker easy to pick out in thread dumps and profilers.
        parsingThread.setName("KPParseConfig");
        parsingThread.start();
    }

    /**
     * The gift box product is stored as a raw string; getGiftBoxProduct returns "{}" if nothing
     * has been stored yet.
     */
    private void storeGiftBoxProduct(Context context) {
        String key = KEY_GIFT_BOX_PRODUCT;
        String giftBoxProduct = remoteConfig.getString(key);
        storeStringPref(context, key, giftBoxProduct);
    }

    private void storeForceShowCrossInterstitialFrequency(Context context) {
        String key = KEY_FORCE_SHOW_CROSS_INTERSTITIAL_FREQUENCY;
        // Remote Config hands out longs, so the cast keeps only the low 32 bits; for example, a
        // remote 4294967301 would become 5 here.
        int forceShowFrequency = (int)remoteConfig.getLong(key);
        storeIntPref(context, key, forceShowFrequency);
    }

    /**
     * Read back by canInitAds, which defaults to true until this runs once.
     */
    private void storeCanInitAds(Context context) {
        String key = KEY_CAN_INIT_ADS;
        boolean canInitAds = remoteConfig.getBoolean(KEY_CAN_INIT_ADS);
        storeBooleanPref(context, key, canInitAds);
    }

    /**
     * Read back by canShowAdForMediaApi, whose fallback comes from
     * AdConfigDefaults.canShowAdForMediaApi rather than a literal.
     */
    private void storeCanShowAdForMediaApi(Context context) {
        String key = KEY_CAN_SHOW_AD_FOR_MEDIA_API;
        boolean canShowAd = remoteConfig.getBoolean(key);
        storeBooleanPref(context, key, canShowAd);
    }

    private void storeCanRefreshNativeAd(Context context) {
        String key = KEY_CAN_REFRESH_NATIVE_AD;
        boolean canRefreshNativeAd = remoteConfig.getBoolean(key);
        storeBooleanPref(context, key, canRefreshNativeAd);
    }

    /**
     * Pairs with canUseMediaApi below; both sides use KEY_CAN_USE_MEDIA_API.
     */
    private void storeCanUseMediaApi(Context context) {
        String key = KEY_CAN_USE_MEDIA_API;
        boolean canUseMediaApi = remoteConfig.getBoolean(key);
        storeBooleanPref(context, key, canUseMediaApi);
    }

    /**
     * Returns AdConfigDefaults.canUseMediaApi until a parse has stored the remote value, and the
     * stored value after that.
     */
    public boolean canUseMediaApi(Context context){
        boolean canUseMediaApi = PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(KEY_CAN_USE_MEDIA_API, AdConfigDefaults.canUseMediaApi);
        return canUseMediaApi;
    }

    /**
     * Stored as a plain boolean; canSkipInterstitialAdForReward reads it with a false default.
     */
    private void storeCanSkipInterstitialAdForReward(Context context) {
        String key = KEY_CAN_SKIP_INTERSTITIAL_AD_FOR_REWARD;
        boolean canSkipInterstitialAd = remoteConfig.getBoolean(key);
        storeBooleanPref(context, key, canSkipInterstitialAd);
    }

    /**
     * Stored as a long, so getRewardedAdLoadingDelay reads it with getLong; a mismatch in type
     * would make SharedPreferences throw ClassCastException on read.
     */
    private void storeRewardedAdLoadingDelay(Context context) {
        storeLongPref(context, KEY_REWARDED_AD_LOADING_DELAY,
                remoteConfig.getLong(KEY_REWARDED_AD_LOADING_DELAY));
    }

    /**
     * Builds seven keys for one ad number and copies six of them unconditionally. The native
     * banner ID is copied only for ad number 22, so for 11 that key is never written by this
     * method.
     */
    private void storeAdIds(Context context, int adNo) {
        String appIdKey = AdConfigDefaults.buildAdKey(adNo, KEY_AD_SECTION_APP_ID);
        String bannerIdKey = AdConfigDefaults.buildAdKey(adNo, KEY_AD_SECTION_BANNER_ID);
        String interstitialIdKey = AdConfigDefaults.buildAdKey(adNo, KEY_AD_SECTION_INTERSTITIAL_ID);
        String nativeIdKey = AdConfigDefaults.buildAdKey(adNo, KEY_AD_SECTION_NATIVE_ID);
        String appOpenAdIdKey = AdConfigDefaults.buildAdKey(adNo, KEY_AD_SECTION_APP_OPEN_AD_ID);
        String nativeBannerKey = AdConfigDefaults.buildAdKey(adNo, KEY_AD_SECTION_NATIVE_BANNER_ID);
        String rewardedVideoKey = AdConfigDefaults.buildAdKey(adNo, KEY_AD_SECTION_REWARDED_VIDEO_ID);

        // All six reads happen before any write, so a failure in reading stops the method before
        // it writes a partial set for this ad number.
        String appId = readRemoteString(appIdKey);
        String bannerId = readRemoteString(bannerIdKey);
        String interstitialId = readRemoteString(interstitialIdKey);
        String rewardedVideoId = readRemoteString(rewardedVideoKey);
        String nativeId = readRemoteString(nativeIdKey);
        String appOpenAdId = readRemoteString(appOpenAdIdKey);

        storeStringPref(context, appIdKey, appId);
        storeStringPref(context, bannerIdKey, bannerId);
        storeStringPref(context, interstitialIdKey, interstitialId);
        storeStringPref(context, rewardedVideoKey, rewardedVideoId);
        storeStringPref(context, nativeIdKey, nativeId);
        storeStringPref(context, appOpenAdIdKey, appOpenAdId);
        // Only this ad number gets a native banner entry; for any other number, nativeBannerKey is
        // built but not used.
        if (adNo == 22) {
            String nativeBAnnerId = readRemoteString(nativeBannerKey);
            storeStringPref(context, nativeBannerKey, nativeBAnnerId);
        }

    }

    /**
     * Read back by canShowAppOpenAd, which defaults to true.
     */
    private void storeCanShowAppOpenAd(Context context) {
        storeBooleanPref(context, KEY_CAN_SHOW_APP_OPEN_AD,
                remoteConfig.getBoolean(KEY_CAN_SHOW_APP_OPEN_AD));
    }

    /**
     * Read by canForceMaintainRatio, which defaults to false before the first parse.
     */
    private void storeVconForceMaintainRatio(Context context) {
        storeBooleanPref(context, KEY_VCON_FORCE_MAINTAIN_RATIO,
                remoteConfig.getBoolean(KEY_VCON_FORCE_MAINTAIN_RATIO));
    }

    /**
     * The int cast truncates the remote long; getRetryCntToInfoExtraction reads it with getInt and
     * a default of 3.
     */
    private void storeRetryCntToInfoExtraction(Context context) {
        storeIntPref(context, KEY_RETRY_CNT_TO_INFO_EXTRACTION,
                (int) remoteConfig.getLong(KEY_RETRY_CNT_TO_INFO_EXTRACTION));
    }

    /**
     * Stored as an int, so getWaitTimeToRetryInfoExtraction reads it with getInt (default 10,000);
     * the cast has the same truncation as the other int keys.
     */
    private void storeWaitTimeToRetryInfoExtraction(Context context) {
        storeIntPref(context, KEY_WAIT_TIME_TO_RETRY_INFO_EXTRACTION,
                (int) remoteConfig.getLong(KEY_WAIT_TIME_TO_RETRY_INFO_EXTRACTION));
    }


    /**
     * The key's value names the start button, and canShowNotificationPermissionOnStartButton reads
     * the same constant with a true default.
     */
    private void storeCanShowNotificationPermission(Context context) {
        storeBooleanPref(context, KEY_CAN_SHOW_NOTIFICATION_PERMISSION,
                remoteConfig.getBoolean(
                        KEY_CAN_SHOW_NOTIFICATION_PERMISSION));
    }

    /**
     * Master switch read by canShowAds, which defaults to true.
     */
    private void storeCanShowAds(Context context) {
        storeBooleanPref(context, KEY_CAN_SHOW_ADS, remoteConfig.getBoolean(KEY_CAN_SHOW_ADS));
    }

    /**
     * Read by getInitiallySelectedMergingOption, which falls back to "Default".
     */
    private void storeInitiallySelectedMergingOption(Context context) {
        String key = KEY_INITIALLY_SELECTED_MERGING_OPTION;
        String initialOption = remoteConfig.getString(key);
        storeStringPref(context, key, initialOption);
    }

    /**
     * Stored as raw text; getLanviTecJsonString returns it without parsing.
     */
    private void storeLanviTecJsonString(Context context) {
        String key = KEY_CROSS_PROMO_JSON_STRING;
        String jsonString = remoteConfig.getString(key);
        storeStringPref(context, key, jsonString);
    }

    /**
     * Reached through syncWatchAdTitleText; getWatchAdTitleText falls back to "Unlock Free".
     */
    private void storeWatchAdText(Context context) {
        String key = KEY_WATCH_AD_TITLE_TEXT;
        String remoteText = remoteConfig.getString(key);
        storeStringPref(context, key, remoteText);
    }

    /**
     * Read by canRemoveNoiseReducerButton, which defaults to false.
     */
    private void storeRemoveNoiseReducerButton(Context context) {
        String key = KEY_REMOVE_NOISE_REDUCER_V3_BUTTON;
        boolean canRemove = remoteConfig.getBoolean(key);
        storeBooleanPref(context, key, canRemove);
    }

    /**
     * Read by getProductItemOfPurchaseDialogKey, which falls back to "weekly_trial".
     */
    private void storeProductItemOfPurchaseDialog(Context context) {
        String key = KEY_PRODUCT_ITEM_OF_PURCHASE_DIALOG_KEY;
        String value = remoteConfig.getString(key);
        storeStringPref(context, key, value);
    }

    /**
     * Passed to setMinimumFetchIntervalInSeconds: 12 hours is 43,200 seconds, and a fetch made
     * within that window since the last successful one is served from Remote Config's cache rather
     * than the network.
     */
    private long getRefreshIntervalSeconds() {
        return TimeUnit.HOURS.toSeconds(12);
    }

    /**
     * Read by canShowRetryMessage, which defaults to true.
     */
    private void storeCanShowRetryMessage(Context context) {
        String key = KEY_CAN_SHOW_RETRY_MESSAGE;
        boolean canShow = remoteConfig.getBoolean(key);
        storeBooleanPref(context, key, canShow);
    }

    /**
     * Stored as a raw string; getMediaPickerLayoutForAudio falls back to "list".
     */
    private void storeMediaPickerLayoutForAudio(Context context) {
        String str = remoteConfig.getString(KEY_MEDIA_PICKER_LAYOUT_FOR_AUDIO);
        storeStringPref(context, KEY_MEDIA_PICKER_LAYOUT_FOR_AUDIO, str);

    }

    /**
     * Same pattern as the audio layout, under the video key.
     */
    private void storeMediaPickerLayoutForVideo(Context context) {
        String str = remoteConfig.getString(KEY_MEDIA_PICKER_LAYOUT_FOR_VIDEO);
        storeStringPref(context, KEY_MEDIA_PICKER_LAYOUT_FOR_VIDEO, str);
    }

    /**
     * Int variant; getRemoveAdButtonVariant falls back to 1.
     */
    private void storeRemoveButtonVariant(Context context) {
        int variant = (int) remoteConfig.getLong(KEY_REMOVE_AD_BUTTON_VARIANT);
        storeIntPref(context, KEY_REMOVE_AD_BUTTON_VARIANT, variant);
    }

    /**
     * Int variant; getPrePurchasePromptVariant falls back to 2.
     */
    private void storePrePurchasePromptVariant(Context context) {
        int variant = (int) remoteConfig.getLong(KEY_PRE_PURCHASE_PROMPT_VARIANT);
        storeIntPref(context, KEY_PRE_PURCHASE_PROMPT_VARIANT, variant);
    }

    /**
     * Int variant; getNewPurchaseScreenVariant falls back to 1.
     */
    private void storeNewPurchaseScreenVariant(Context context) {
        int variant = (int) remoteConfig.getLong(KEY_NEW_PURCHASE_SCREEN_VARIANT);
        storeIntPref(context, KEY_NEW_PURCHASE_SCREEN_VARIANT, variant);
    }

    /**
     * Only the raw JSON text is stored here; getAppPromoItems parses it on each read.
     */
    private void storeAppPromoConfig(Context context) {
        String appPromoJson = remoteConfig.getString(KEY_APP_PROMO_CONFIG);
        storeStringPref(context, KEY_APP_PROMO_CONFIG, appPromoJson);
    }

    /**
     * Read by canShowInAppGiftBox, which defaults to false.
     */
    private void storeCanShowInAppGiftBox(Context context) {
        String key = KEY_CAN_SHOW_IN_APP_GIFT_BOX;
        boolean canShowGiftBox = remoteConfig.getBoolean(key);
        storeBooleanPref(context, key, canShowGiftBox);
    }

    /**
     * Read by canShowIntroductoryProduct, which defaults to false.
     */
    private void storeCanShowIntroductoryProduct(Context context) {
        String key = KEY_CAN_SHOW_INTRODUCTORY_PRODUCT;
        boolean canShow = remoteConfig.getBoolean(key);
        storeBooleanPref(context, key, canShow);
    }

    /**
     * The four weekly and monthly storers write the booleans that the matching canShow* getters
     * read with true defaults.
     */
    private void storeWeeklyTrial(Context context) {
        String key = KEY_CAN_SHOW_WEEKLY_TRIAL_PRODUCT;
        storeBooleanPref(context, key, remoteConfig.getBoolean(key));
    }

    private void storeWeeklyWithoutTrial(Context context) {
        String key = KEY_CAN_SHOW_WEEKLY_WITHOUT_TRIAL_PRODUCT;
        storeBooleanPref(context, key, remoteConfig.getBoolean(key));
    }

    private void storeMonthlyTrial(Context context) {
        String key = KEY_CAN_SHOW_MONTHLY_TRIAL_PRODUCT;
        storeBooleanPref(context, key, remoteConfig.getBoolean(key));
    }

    private void storeMonthlyWithoutTrial(Context context) {
        String key = KEY_CAN_SHOW_MONTHLY_WITHOUT_TRIAL_PRODUCT;
        storeBooleanPref(context, key, remoteConfig.getBoolean(key));
    }

    /**
     * Read by canShowYearlyTrialProduct with a true default.
     */
    private void storeCanShowYearlyTrialProduct(Context context) {
        storeBooleanPref(context, KEY_CAN_SHOW_YEARLY_TRIAL_PRODUCT, remoteConfig.getBoolean(KEY_CAN_SHOW_YEARLY_TRIAL_PRODUCT));
    }

    /**
     * Read by canShowYearlyWithoutTrialProduct with a true default.
     */
    private void storeCANShowYearlyWithoutTrialProduct(Context context) {
        storeBooleanPref(context, KEY_CAN_SHOW_YEARLY_WITHOUT_TRIAL_PRODUCT, remoteConfig.getBoolean(KEY_CAN_SHOW_YEARLY_WITHOUT_TRIAL_PRODUCT));
    }

    /**
     * The year, month and day parts are stored as three separate ints with separate commits, so a
     * reader running mid-parse can briefly combine a new year with an old month or day.
     */
    private void storeYearOfPurchaseScreen(Context context) {
        storeIntPref(context, KEY_YEAR_OF_PURCHASE_SCREEN,
                (int) remoteConfig.getLong(KEY_YEAR_OF_PURCHASE_SCREEN));
    }

    private void storeMonthOfPurchaseScreen(Context context) {
        storeIntPref(context, KEY_MONTH_OF_PURCHASE_SCREEN,
                (int) remoteConfig.getLong(KEY_MONTH_OF_PURCHASE_SCREEN));
    }

    /**
     * Read by isFileListEnabled, which defaults to true.
     */
    private void storeCanShowFileList(Context context) {
        storeBooleanPref(context, KEY_CAN_SHOW_FILE_LIST, remoteConfig.getBoolean(KEY_CAN_SHOW_FILE_LIST));
    }

    /**
     * Read by canShowPlayerInAudioConverter, which defaults to false.
     */
    private void storeCanShowPlayerInAudioConverter(Context context) {
        boolean canShow = remoteConfig.getBoolean(KEY_CAN_SHOW_PLAYER_IN_AUDIO_CONVERTER);
        storeBooleanPref(context, KEY_CAN_SHOW_PLAYER_IN_AUDIO_CONVERTER, canShow);
    }

    /**
     * Despite the local name canShow, this holds the merger's ratio setting;
     * canUseOriginalRatioForVideoMerger reads it with a true default.
     */
    private void storeVideoMergerRatioOriginal(Context context) {
        boolean canShow = remoteConfig.getBoolean(KEY_VIDEO_MERGER_DEFAULT_RATIO_RESOLUTION_IS_ORIGINAL);
        storeBooleanPref(context, KEY_VIDEO_MERGER_DEFAULT_RATIO_RESOLUTION_IS_ORIGINAL, canShow);
    }

    private void storeCanShowPlayerInVideoToAudio(Context context) {
        boolean canShow = remoteConfig.getBoolean(KEY_CAN_SHOW_PLAYER_IN_VIDEO_TO_AUDIO);
        storeBooleanPref(context, KEY_CAN_SHOW_PLAYER_IN_VIDEO_TO_AUDIO, canShow);
    }

    private void storeDayOfPurchaseScreen(Context context) {
        storeIntPref(context, KEY_DAY_OF_PURCHASE_SCREEN,
                (int) remoteConfig.getLong(KEY_DAY_OF_PURCHASE_SCREEN));
    }

    /**
     * Read by canShowInterstitialForLongProcess, which defaults to false.
     */
    private void storeCanShowInterstitialForLongProcess(Context context) {
        storeBooleanPref(context, KEY_CAN_SHOW_INTERSTITIAL_AD_FOR_LONG_PROCESS,
                remoteConfig.getBoolean(KEY_CAN_SHOW_INTERSTITIAL_AD_FOR_LONG_PROCESS));
    }

    /**
     * Stored as a raw product identifier string; getInitialSelectedProductOption supplies a fixed
     * identifier when nothing is stored.
     */
    private void storeInitialSelectedProductOption(Context context) {
        storeStringPref(context, KEY_INITIAL_SELECTED_PRODUCT_OPTION,
                remoteConfig.getString(KEY_INITIAL_SELECTED_PRODUCT_OPTION));
    }

    /**
     * Read by canShowLanviTecOnlyForLongProcess, which defaults to true.
     */
    private void storeCanShowLanviTecOnlyForLongProcess(Context context) {
        storeBooleanPref(context, KEY_CAN_SHOW_CROSS_PROMO_ONLY_FOR_LONG_PROCESS,
                remoteConfig.getBoolean(KEY_CAN_SHOW_CROSS_PROMO_ONLY_FOR_LONG_PROCESS));

    }

    /**
     * Kept as a long; getVideoRotationParsePriority reads it with a default of 1.
     */
    private void storeVideoRotationParsePriority(Context context) {
        storeLongPref(context, KEY_VIDEO_ROTATION_PARSE_PRIORITY,
                remoteConfig.getLong(KEY_VIDEO_ROTATION_PARSE_PRIORITY));
    }

    /**
     * Truncated to int; getFileInfoExtractionTimeout reads it with a default of 30,000.
     */
    private void storeFileInfoExtractionTimeout(Context context) {
        storeIntPref(context, KEY_FILE_INFO_EXTRACTION_TIMEOUT,
                (int) remoteConfig.getLong(KEY_FILE_INFO_EXTRACTION_TIMEOUT)
        );
    }

    private void storeCanShowIapReview(Context context) {
        storeBooleanPref(context, KEY_CAN_SHOW_IAP_REVIEW,
                remoteConfig.getBoolean(KEY_CAN_SHOW_IAP_REVIEW));
    }

    private void storeCanShowNewRatingDialog(Context context) {
        // The key is a literal rather than a constant, and canShowNewRatingDialog repeats the same
        // literal; both must be changed together, or the reader will never see the stored value.
        storeBooleanPref(context, "can_show_new_rating_dialog",
                remoteConfig.getBoolean("can_show_new_rating_dialog"));
    }

    /**
     * Read by canRewardOnAppShare, which defaults to false.
     */
    private void storeCanRewardOnAppShare(Context context) {
        storeBooleanPref(context, KEY_CAN_REWARD_ON_APP_SHARE,
                remoteConfig.getBoolean(KEY_CAN_REWARD_ON_APP_SHARE));
    }

    /**
     * Read by getAppShareRewardPoint, which defaults to 3.
     */
    private void storeAppShareRewardPoint(Context context) {
        storeIntPref(context, KEY_APP_SHARE_REWARD_POINT,
                (int) remoteConfig.getLong(KEY_APP_SHARE_REWARD_POINT));
    }

    /**
     * Both limit factors are int-cast and read back with a default of 5.
     */
    private void storeBatchLimitIncreaseFactor(Context context) {
        storeIntPref(context, KEY_BATCH_LIMIT_INCREASE_FACTOR,
                (int) remoteConfig.getLong(KEY_BATCH_LIMIT_INCREASE_FACTOR));
    }

    private void storeMergeFileCntLimitIncreaseFactor(Context context) {
        storeIntPref(context, KEY_MERGE_FILE_CNT_LIMIT_INCREASE_FACTOR,
                (int) remoteConfig.getLong(KEY_MERGE_FILE_CNT_LIMIT_INCREASE_FACTOR));
    }

    /**
     * The before-selection and after-selection switches both default to false in their getters.
     */
    private void storeInterstitialBeforeFileSelection(Context context) {
        storeBooleanPref(context, KEY_CAN_SHOW_INTERSTITIAL_AD_BEFORE_FILE_SELECTION,
                remoteConfig.getBoolean(KEY_CAN_SHOW_INTERSTITIAL_AD_BEFORE_FILE_SELECTION));
    }

    private void storeCanShowInterstitialAfterFileSelection(Context context) {
        storeBooleanPref(context, KEY_CAN_SHOW_INTERSTITIAL_AD_AFTER_FILE_SELECTION,
                remoteConfig.getBoolean(KEY_CAN_SHOW_INTERSTITIAL_AD_AFTER_FILE_SELECTION));
    }

    /**
     * Uses the literal key "show_native_ad", a different preference from KEY_CAN_SHOW_NATIVE_AD,
     * which storeCanShowNativeAd writes later in the same parse.
     */
    private void storeShowNativeAd(Context context) {
        storeBooleanPref(context, "show_native_ad",
                readRemoteBoolean("show_native_ad"));
    }

    /**
     * The before-process-starts getter defaults to true and the after-process-starts getter to
     * false, so stored values matter most where they differ from those fallbacks.
     */
    private void storeInterstitialBeforeProcessStarts(Context context) {
        storeBooleanPref(context, KEY_CAN_SHOW_INTERSTITIAL_AD_BEFORE_PROCESS_STARTS,
                remoteConfig.getBoolean(KEY_CAN_SHOW_INTERSTITIAL_AD_BEFORE_PROCESS_STARTS));
    }

    private void storeInterstitialAfterProcessStarts(Context context) {
        storeBooleanPref(context, KEY_CAN_SHOW_INTERSTITIAL_AD_AFTER_PROCESS_STARTS,
                remoteConfig.getBoolean(KEY_CAN_SHOW_INTERSTITIAL_AD_AFTER_PROCESS_STARTS));
    }

    private void storeInterstitialAfterProcessEnds(Context context) {
        storeBooleanPref(context, KEY_CAN_SHOW_INTERSTITIAL_AD_AFTER_PROCESS_ENDS,
                remoteConfig.getBoolean(KEY_CAN_SHOW_INTERSTITIAL_AD_AFTER_PROCESS_ENDS));
    }

    /**
     * Read by getIntervalToInvalidate, whose fallback is 1,800,000 (30 minutes if the value is in
     * milliseconds, as its 1_000 factor suggests).
     */
    private void storeAdInvalidateInterval(Context context) {
        storeLongPref(context, KEY_INTERVAL_TO_INVALIDATE,
                remoteConfig.getLong(KEY_INTERVAL_TO_INVALIDATE));
    }

    /**
     * Read by getIntervalToRetryLoad, whose fallback is 5,000.
     */
    private void storeAdRetryLoadInterval(Context context) {
        storeLongPref(context, KEY_INTERVAL_TO_RETRY_LOAD,
                remoteConfig.getLong(KEY_INTERVAL_TO_RETRY_LOAD));

    }

    /**
     * The value passes through an int cast and then widens back to long for storeLongPref, so
     * getMaxTryLoadingAd reads it with getLong before casting it again.
     */
    private void storeMaxTryLoadingAd(Context context) {
        storeLongPref(context, KEY_MAXIMUM_TRY_LOADING_AD,
                (int) remoteConfig.getLong(KEY_MAXIMUM_TRY_LOADING_AD));
    }

    /**
     * Mirrors getRemoteLongByKey: both sides use AdConfigDefaults.limitBugReportKey, and the
     * reader falls back to AdConfigDefaults.limitBugReportVersion.
     */
    private void storeRemoteLongH(Context context) {
        // reading data from Firebase
        long remoteLong = remoteConfig.getLong(AdConfigDefaults.limitBugReportKey);
        // writing to sharedPreferences
        storeLongPref(context, AdConfigDefaults.limitBugReportKey, remoteLong);
    }

    /**
     * Read back by getSupportEmail, which has its own literal fallback.
     */
    private void storeSupportEmail(Context context) {
        // reading data from Firebase
        String emailId = remoteConfig.getString(AdConfigDefaults.supportEmailKey);
        // writing to sharedPreferences
        storeStringPref(context, AdConfigDefaults.supportEmailKey, emailId);
    }

    /**
     * Read by canKeepProcessingScreenOn, which defaults to true.
     */
    private void storeKeepProcessingScreenOn(Context context) {
        String key = KEY_KEEP_PROCESSING_SCREEN_ON;
        boolean value = remoteConfig.getBoolean(key);

        storeBooleanPref(context, key, value);
    }

    /**
     * The minimum allowed version is kept as a string here, not a number; no reader for it appears
     * among these getters.
     */
    private void storeMinimumAllowedVersionCode(Context context) {
        String key = MINIMUM_ALLOWED_VERSION;
        String value = remoteConfig.getString(key);
        storeStringPref(context, key, value);
    }

    /**
     * Read by canRewardedFeature, which defaults to true.
     */
    private void storeCanRewardedFeature(Context context) {
        String key = CAN_REWARDED_FEATURE;
        boolean canReward = remoteConfig.getBoolean(key);
        storeBooleanPref(context, key, canReward);
    }

    /**
     * Read by canRewardBatchProcess, which defaults to true.
     */
    private void storeCanRewardBatchProcess(Context context) {
        String key = CAN_REWARD_BATCH_PROCESS;
        boolean canReward = remoteConfig.getBoolean(key);
        storeBooleanPref(context, key, canReward);
    }

    /**
     * Read by getMaxAllowedBatchProcess, which defaults to 2.
     */
    private void storeMaxAllowedBatchProcess(Context context) {
        storeLongPref(context, MAX_BATCH_PROCESS,
                remoteConfig.getLong(MAX_BATCH_PROCESS));
    }

    /**
     * Read by getMaxAllowedFreeMerge, which defaults to 5.
     */
    private void storeMaxAllowedFreeMerge(Context context) {
        storeLongPref(context, MAX_FREE_MERGE,
                remoteConfig.getLong(MAX_FREE_MERGE));
    }

    /**
     * The constant's name is misspelled but its value is the actual key, so the writer and
     * getPurchaseScreenFrequency agree.
     */
    private void storePurchaseScreenFrequency(Context context) {
        storeLongPref(context, PURCHASE_SCREEN_FREQANCY,
                remoteConfig.getLong(PURCHASE_SCREEN_FREQANCY));
    }

    /**
     * Read by getPurchaseScreenOnAppStartFreq, which defaults to 2.
     */
    private void storePurchaseScreenOnAppStartFreq(Context context) {
        storeLongPref(context, PURCHASE_ON_APP_START_FREQUENCY,
                remoteConfig.getLong(PURCHASE_ON_APP_START_FREQUENCY));
    }


    /**
     * The remote parameter name is spelled "frequancy"; it must match the Remote Config console
     * exactly, or getLong will return the configured or library default.
     */
    private void storeInterstitialAdFrequency(Context context) {
        storeLongPref(context, INTERSTITIAL_AD_FREQUENCY,
                remoteConfig.getLong(INTERSTITIAL_AD_FREQUENCY));
    }

    /**
     * The rate-us and after-feedback frequencies are both longs, read back with defaults of 2 and
     * 5.
     */
    private void storeRateUsFrequency(Context context) {
        storeLongPref(context, RATE_US_FREQUENCY,
                remoteConfig.getLong(RATE_US_FREQUENCY));
    }

    private void storeRateFrequencyAfterFeedback(Context context) {
        storeLongPref(context, RATE_FREQUENCY_AFTER_FEEDBACK,
                remoteConfig.getLong(RATE_FREQUENCY_AFTER_FEEDBACK));
    }

    /**
     * Read by getMinRatingForEnablePlay, which defaults to 5.
     */
    private void storeMinRatingForEnablePlay(Context context) {
        storeLongPref(context, MIN_RATING_FOR_ENABLE_PLAY,
                remoteConfig.getLong(MIN_RATING_FOR_ENABLE_PLAY));
    }

    /**
     * Read by getJoinFbSessionFrequency, which defaults to 15.
     */
    private void storeJoinFbSessionFrequency(Context context) {
        storeLongPref(context, JOIN_FB_SESSION_FREQ,
                remoteConfig.getLong(JOIN_FB_SESSION_FREQ));
    }

    /**
     * The banner and native refresh waits are both read with a default of 60,000.
     */
    private void storeBannerRefreshWait(Context context) {
        storeLongPref(context, KEY_WAIT_TIME_TO_REFRESH_BANNER_AD,
                remoteConfig.getLong(KEY_WAIT_TIME_TO_REFRESH_BANNER_AD));
    }

    private void storeNativeRefreshWait(Context context) {
        storeLongPref(context, KEY_WAIT_TIME_TO_REFRESH_NATIVE_AD,
                remoteConfig.getLong(KEY_WAIT_TIME_TO_REFRESH_NATIVE_AD));

    }

    /**
     * Read by canShowBannerAd, which defaults to true.
     */
    private void storeCanShowBannerAd(Context context) {
        storeBooleanPref(context, KEY_CAN_SHOW_BANNER_AD,
                remoteConfig.getBoolean(KEY_CAN_SHOW_BANNER_AD));
    }

    /**
     * The load switches (rewarded, native, interstitial) are kept apart from the show switches, so
     * the app can stop loading an ad format separately from showing it; all three getters default
     * to true.
     */
    private void storeCanLoadRewardedAd(Context context) {
        storeBooleanPref(context, KEY_CAN_LOAD_REWARDED_AD,
                remoteConfig.getBoolean(KEY_CAN_LOAD_REWARDED_AD));
    }

    private void storeCanLoadNativeAd(Context context) {
        storeBooleanPref(context, KEY_CAN_LOAD_NATIVE_AD,
                remoteConfig.getBoolean(KEY_CAN_LOAD_NATIVE_AD));
    }

    private void storeCanLoadInterstitialAd(Context context) {
        storeBooleanPref(context, KEY_CAN_LOAD_INTERSTITIAL_AD,
                remoteConfig.getBoolean(KEY_CAN_LOAD_INTERSTITIAL_AD));
    }

    /**
     * Show switch for interstitials; canShowInterstitialAd defaults to true.
     */
    private void storeCanShowInterstitialAd(Context context) {
        storeBooleanPref(context, KEY_CAN_SHOW_INTERSTITIAL_AD,
                remoteConfig.getBoolean(KEY_CAN_SHOW_INTERSTITIAL_AD));
    }

    private void storeCanShowRewardedAd(Context context) {
        storeBooleanPref(context, KEY_CAN_SHOW_REWARDED_AD,
                remoteConfig.getBoolean(KEY_CAN_SHOW_REWARDED_AD));
    }

    /**
     * The cross-ad switches all default to true in their getters, except
     * canAlwaysShowCrossRewardedAd, which defaults to false.
     */
    private void storeCanShowCrossInterstitialAd(Context context) {
        storeBooleanPref(context, KEY_CAN_SHOW_CROSS_INTERSTITIAL_AD,
                remoteConfig.getBoolean(KEY_CAN_SHOW_CROSS_INTERSTITIAL_AD));
    }

    private void storeCanShowCrossNativeAd(Context context) {
        storeBooleanPref(context, KEY_CAN_SHOW_CROSS_NATIVE_AD,
                remoteConfig.getBoolean(KEY_CAN_SHOW_CROSS_NATIVE_AD));
    }

    private void storeCanShowCrossRewardedAdV2(Context context) {
        storeBooleanPref(context, KEY_CAN_SHOW_CROSS_REWARDED_AD_V2,
                remoteConfig.getBoolean(KEY_CAN_SHOW_CROSS_REWARDED_AD_V2));
    }

    private void storeCanAlwaysShowCrossRewardedAdV2(Context context) {
        storeBooleanPref(context, KEY_CAN_ALWAYS_SHOW_CROSS_REWARDED_AD_V2,
                remoteConfig.getBoolean(KEY_CAN_ALWAYS_SHOW_CROSS_REWARDED_AD_V2));
    }

    private void storeCanShowCrossBannerAd(Context context) {
        storeBooleanPref(context, KEY_CAN_SHOW_CROSS_BANNER_AD,
                remoteConfig.getBoolean(KEY_CAN_SHOW_CROSS_BANNER_AD));
    }


    /**
     * The three force-show frequencies are int-cast, and their getters fall back to 5.
     */
    private void storeForceShowCrossBannerFrequency(Context context) {
        String key = KEY_FORCE_SHOW_CROSS_BANNER_FREQUENCY;
        int forceShowFrequency = (int) remoteConfig.getLong(key);
        storeIntPref(context, key, forceShowFrequency);
    }

    private void storeForceShowCrossNativeFrequency(Context context) {
        String key = KEY_FORCE_SHOW_CROSS_NATIVE_FREQUENCY;
        int forceShowFrequency = (int) remoteConfig.getLong(key);
        storeIntPref(context, key, forceShowFrequency);
    }

    /**
     * Writes KEY_CAN_SHOW_NATIVE_AD, which is the key canShowNativeAd reads; storeShowNativeAd
     * writes a separate key.
     */
    private void storeCanShowNativeAd(Context context) {
        storeBooleanPref(context, KEY_CAN_SHOW_NATIVE_AD,
                remoteConfig.getBoolean(KEY_CAN_SHOW_NATIVE_AD));
    }

    /**
     * Read by getShowAdFrequencyAppOpenFromBackground, which defaults to 1.
     */
    private void storeShowAdFrequencyAppOpenFromBackground(Context context) {
        storeIntPref(context, KEY_SHOW_AD_FREQUENCY_APP_OPEN_FROM_BACKGROUND,
                (int) remoteConfig.getLong(KEY_SHOW_AD_FREQUENCY_APP_OPEN_FROM_BACKGROUND));
    }

    /**
     * Read by canShowAdAppOpenFromBackground, which defaults to true.
     */
    private void storeCanShowAppOpenFromBackground(Context context) {
        storeBooleanPref(context, KEY_CAN_SHOW_AD_APP_OPEN_FROM_BACKGROUND,
                remoteConfig.getBoolean(KEY_CAN_SHOW_AD_APP_OPEN_FROM_BACKGROUND));
    }

    /**
     * Read by getAppOpenAdShowFrequency, which defaults to 2.
     */
    private void storeAppOpenAdShowFrequency(Context context) {
        storeIntPref(context, KEY_APP_OPEN_AD_SHOW_FREQUENCY,
                (int) remoteConfig.getLong(KEY_APP_OPEN_AD_SHOW_FREQUENCY));
    }

    /**
     * Copies the force-update value under AdConfigDefaults.forceUpdateKey without interpreting it.
     */
    private void storeRemoteStringB(Context context) {
        // reading data from Firebase
        String remoteStringB = readRemoteString(AdConfigDefaults.forceUpdateKey);

        // writing to sharedPreferences
        storeStringPref(context, AdConfigDefaults.forceUpdateKey, remoteStringB);
    }

    /**
     * Read by canShowPermissionInfoDialog, which defaults to true.
     */
    private void storeCanShowPermissionInfoDialog(Context context) {
        storeBooleanPref(context, KEY_CAN_SHOW_PERMISSION_INFO_DIALOG,
                remoteConfig.getBoolean(KEY_CAN_SHOW_PERMISSION_INFO_DIALOG));
    }

    /**
     * Each write helper opens a fresh editor and calls commit, which writes to disk synchronously
     * and returns a success flag that is ignored here. This is why the helpers run only on the
     * worker threads.
     */
    private void storeIntPref(final Context context, final String key, final int value) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPref.edit().putInt(key, value).commit();
    }

    /**
     * Same pattern for booleans; writing a key with one type and reading it with another makes the
     * SharedPreferences getter throw ClassCastException.
     */
    private void storeBooleanPref(final Context context, final String key, final boolean value) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPref.edit().putBoolean(key, value).commit();
    }

    /**
     * Stores whatever string Remote Config returns, including the library's default when a
     * parameter is missing.
     */
    private void storeStringPref(final Context context, final String key, final String value) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPref.edit().putString(key, value).commit();
    }

    /**
     * Long counterpart of the helpers above; the matching getters must use getLong.
     */
    private void storeLongPref(Context context, final String key, final long value) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPref.edit().putLong(key, value).commit();
    }

    /**
     * Thin wrapper that needs remoteConfig to be assigned; used by storeShowNativeAd.
     */
    private boolean readRemoteBoolean(final String key) {
        return remoteConfig.getBoolean(key);
    }

    /**
     * Thin wrapper used for the ad IDs, the force-update string and the emergency JSON.
     */
    private String readRemoteString(final String key) {
        return remoteConfig.getString(key);
    }

    /**
     * Reads from the same default preferences file the helpers write to, returning defaultValue
     * when the key is absent.
     */
    private String readStringPref(final Context context, final String key,
                                  final String defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString(key, defaultValue);
    }

    /**
     * Stores the raw JSON first, so it is saved even when parsing fails. The JSON must hold the
     * update flag, target version and store-link keys; a missing key or malformed text throws
     * JSONException, which skips both derived writes and leaves their earlier stored values in
     * place.
     */
    private void parseRemoteConfigJson(Context context) {
        String remoteJson = readRemoteString(AdConfigDefaults.emergencyUpdateKey);
        storeStringPref(context, AdConfigDefaults.emergencyUpdateKey, remoteJson);

        try {
            JSONObject jsonObject = new JSONObject(remoteJson);
            boolean needEmergencyUpdate = jsonObject.getBoolean(AdConfigDefaults.needEmergencyUpdateKey);
            int targetVersionCode = jsonObject.getInt(AdConfigDefaults.targetVersionKey);
            // getString also throws when the key is absent, so a JSON without it skips the two
            // stores below even though the link itself is not saved.
            String appStoreLink = jsonObject.getString(AdConfigDefaults.appStoreLinkKey);
            // writing target version in sharedPreferences
            storeIntPref(context, AdConfigDefaults.targetVersionKey, targetVersionCode);
            // The fixed value here is compared with the remote target version; the dialog flag can
            // only turn true when the remote target is strictly greater.
            long currentVersionCode = 2000133;
            // Non-short-circuit & evaluates both sides, but both are plain booleans, so the result
            // equals &&. For example, update flag true with target 2000140 gives true; the same
            // flag with target 2000133 gives false because the comparison is strict.
            boolean needToShowEmergencyDialog = needEmergencyUpdate & (targetVersionCode > currentVersionCode);
            // writing to sharedPreferences
            storeBooleanPref(context, AdConfigDefaults.needEmergencyUpdateKey, needToShowEmergencyDialog);
        } catch (JSONException e) {
            // The exception is only printed; the raw JSON was already committed, so the stored
            // string may be newer than the derived values.
            e.printStackTrace();
        }
    }


    /**
     * Returns at once when another run holds the flag, so repeated calls, for example one per
     * activity start, trigger at most one fetch at a time. The flag is set inside the lock before
     * the thread starts, so two callers cannot both get through.
     */
    public void initRemoteConfigAsync(Activity activity) {
        synchronized (lock) {
            if (initializing) {
                return;
            }
            initializing = true;
        }
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // When no FirebaseApp has been initialized in this process,
                // FirebaseRemoteConfig.getInstance would fail, so the worker stops before touching
                // it.
                if (FirebaseApp.getApps(activity).isEmpty()) {
                    return;
                }
                // Assigned here, off the main thread; the listener and parsing thread read this
                // field later.
                remoteConfig = FirebaseRemoteConfig.getInstance();
                FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                        .setMinimumFetchIntervalInSeconds(getRefreshIntervalSeconds())
                        .build();
                // The settings and defaults calls return Tasks that are not awaited, so the fetch
                // below is issued right after them rather than after they complete.
                remoteConfig.setConfigSettingsAsync(configSettings);
                // These in-app defaults are what getBoolean, getLong and getString return for a
                // parameter the server does not send, so they are what the store methods copy in
                // that case.
                remoteConfig.setDefaultsAsync(AdConfigDefaults.getDefaultConfig());
                fetchAndActivateConfig(activity);
            }
        });
        thread.setName("KPInitConfig");
        thread.start();
    }

    /**
     * fetchAndActivate respects the 12-hour minimum interval; the listener is registered with the
     * Activity, so the Task API removes it when that activity stops, and the callback then never
     * runs.
     */
    private void fetchAndActivateConfig(Activity activity) {
        remoteConfig.fetchAndActivate()
                .addOnCompleteListener(activity, new OnCompleteListener() {
                    @Override
                    public void onComplete(Task task) {
                        try {
                            // A failed fetch ends the run without touching preferences, leaving
                            // the previously parsed values and getter defaults in effect.
                            if (!task.isSuccessful()) {
                                synchronized (lock) {
                                    initializing = false;
                                }
                                return;
                            }
                            // parse only when newly fetched values were activated
                            boolean refreshStatus = (Boolean) task.getResult();
                            // Only the true branch hands off to the parsing thread, which clears
                            // the flag itself when it finishes.
                            if(refreshStatus)
                                startConfigParsingThread(activity);
                            else
                                synchronized (lock) {
                                    initializing = false;
                                }
                        } catch (Exception exception) {
                            synchronized (lock) {
                                initializing = false;
                            }
                        }

                    }
                });
    }

    /**
     * Each public sync* method writes one value from remoteConfig to preferences; they share the
     * parse's precondition that remoteConfig is already assigned, otherwise the call throws
     * NullPointerException.
     */
    public void syncInitialSelectedProductOption(Context context) {
        storeInitialSelectedProductOption(context);
    }

    public void syncCanShowWeeklyTrialProduct(Context context) {
        storeWeeklyTrial(context);
    }

    public void syncCanShowWeeklyWithoutTrial(Context context) {
        storeWeeklyWithoutTrial(context);
    }

    public void syncCanShowMonthlyTrialProduct(Context context) {
        storeMonthlyTrial(context);
    }

    public void syncCanShowMonthlyWithoutTrial(Context context) {
        storeMonthlyWithoutTrial(context);
    }

    public void syncCanShowYearlyTrialProduct(Context context) {
        storeCanShowYearlyTrialProduct(context);
    }

    /**
     * Delegates to the oddly capitalised storeCANShowYearlyWithoutTrialProduct; the key it writes
     * is the one canShowYearlyWithoutTrialProduct reads.
     */
    public void syncCanShowYearlyWithoutTrial(Context context) {
        storeCANShowYearlyWithoutTrialProduct(context);
    }

    /**
     * Year, month and day each have their own sync call, so refreshing only one leaves the other
     * two at their stored values.
     */
    public void syncYearOfPurchaseScreen(Context context) {
        storeYearOfPurchaseScreen(context);
    }

    public void syncMonthOfPurchaseScreen(Context context) {
        storeMonthOfPurchaseScreen(context);
    }

    public void syncDayOfPurchaseScreen(Context context) {
        storeDayOfPurchaseScreen(context);
    }

    /**
     * The storer sits right below its wrapper; the reader canShowYearlyIntroductoryProduct
     * defaults to true.
     */
    public void syncCanShowYearlyIntroductoryProduct(Context context) {
        storeCanShowYearlyIntroductoryProduct(context);
    }

    private void storeCanShowYearlyIntroductoryProduct(Context context) {
        storeBooleanPref(context, KEY_CAN_SHOW_YEARLY_INTRODUCTORY_PRODUCT,
                remoteConfig.getBoolean(KEY_CAN_SHOW_YEARLY_INTRODUCTORY_PRODUCT));
    }

    public void syncNewPurchaseScreenVariant(Context context) {
        storeNewPurchaseScreenVariant(context);
    }

    /**
     * Refreshes the retry count read by getRetryCntToInfoExtraction.
     */
    public void syncRetryCntToInfoExtraction(Context context) {
        storeRetryCntToInfoExtraction(context);
    }

    public void syncWaitTimeToRetryInfoExtraction(Context context) {
        storeWaitTimeToRetryInfoExtraction(context);
    }

    public void syncPrePurchasePromptVariant(Context context) {
        storePrePurchasePromptVariant(context);
    }

    public void syncCanShowNotificationPermission(Context context) {
        storeCanShowNotificationPermission(context);
    }

    public void syncMediaPickerLayoutForAudio(Context context) {
        storeMediaPickerLayoutForAudio(context);
    }

    public void syncMediaPickerLayoutForVideo(Context context) {
        storeMediaPickerLayoutForVideo(context);
    }

    /**
     * Refreshes the raw cross-promo text returned by getLanviTecJsonString.
     */
    public void syncLanviTecJsonString(Context context) {
        storeLanviTecJsonString(context);
    }

    /**
     * The wrapper's name says "AdButton" while the storer's says "Button"; both work on
     * KEY_REMOVE_AD_BUTTON_VARIANT.
     */
    public void syncRemoveAdButtonVariant(Context context) {
        storeRemoveButtonVariant(context);
    }

    public void syncCanShowRetryMessage(Context context) {
        storeCanShowRetryMessage(context);
    }

    public void syncProductItemOfPurchaseDialogKey(Context context) {
        storeProductItemOfPurchaseDialog(context);
    }

    public void syncWatchAdTitleText(Context context) {
        storeWatchAdText(context);
    }

    public void syncInitiallySelectedMergingOption(Context context) {
        storeInitiallySelectedMergingOption(context);
    }

    public void syncCanShowMergingSpeedOptions(Context context) {
        storeCanShowMergingSpeedOptions(context);
    }

    /**
     * Read by canShowMergingSpeedOptions, which defaults to true.
     */
    private void storeCanShowMergingSpeedOptions(Context context) {
        storeBooleanPref(context, KEY_CAN_SHOW_MERGING_SPEED_OPTIONS,
                remoteConfig.getBoolean(KEY_CAN_SHOW_MERGING_SPEED_OPTIONS));
    }

    public void syncYearEndPurchaseScreenTitle(Context context) {
        storeYearEndPurchaseScreenTitle(context);
    }

    /**
     * The four title and subtitle strings are stored unchanged; their getters supply fixed English
     * fallbacks.
     */
    private void storeYearEndPurchaseScreenTitle(Context context) {
        storeStringPref(context, KEY_YEAR_END_PURCHASE_SCREEN_TITLE,
                remoteConfig.getString(KEY_YEAR_END_PURCHASE_SCREEN_TITLE));
    }

    public void syncPurchaseScreenSubTitle(Context context) {
        storePurchaseScreenSubTitle(context);
    }

    private void storePurchaseScreenSubTitle(Context context) {
        storeStringPref(context, KEY_PURCHASE_SCREEN_SUB_TITLE,
                remoteConfig.getString(KEY_PURCHASE_SCREEN_SUB_TITLE));
    }

    public void syncNewPurchaseScreenTitleAfterEndTime(Context context) {
        storeNewPurchaseScreenTitleAfterEndTime(context);
    }

    private void storeNewPurchaseScreenTitleAfterEndTime(Context context) {
        storeStringPref(context, KEY_NEW_PURCHASE_SCREEN_TITLE_AFTER_END_TIME,
                remoteConfig.getString(KEY_NEW_PURCHASE_SCREEN_TITLE_AFTER_END_TIME));
    }

    public void syncPurchaseScreenSubTitleAfterEndTime(Context context) {
        storePurchaseScreenSubTitleAfterEndTime(context);
    }

    private void storePurchaseScreenSubTitleAfterEndTime(Context context) {
        storeStringPref(context, KEY_PURCHASE_SCREEN_SUB_TITLE_AFTER_END_TIME,
                remoteConfig.getString(KEY_PURCHASE_SCREEN_SUB_TITLE_AFTER_END_TIME));
    }

    public void syncYearEndSalePurchaseScreenVariant(Context context) {
        storeYearEndSalePurchaseScreenVariant(context);
    }

    /**
     * Int variant; getYearEndSalePurchaseScreenVariant falls back to 2.
     */
    private void storeYearEndSalePurchaseScreenVariant(Context context) {
        storeIntPref(context, KEY_YEAR_END_SALE_PURCHASE_SCREEN_VARIANT,
                (int) remoteConfig.getLong(KEY_YEAR_END_SALE_PURCHASE_SCREEN_VARIANT));
    }


    /*--------------------------reading-------------------------------------------------------*/
    public String getAdUnitId(Context context, int num) {
        // The key and its fallback both come from AdConfigDefaults for the given number, so a
        // number with no stored ID still returns the built-in one.
        return readStringPref(context, AdConfigDefaults.getAdIdKey(num),
                AdConfigDefaults.getAdId(num));
    }

    public boolean canShowAds(Context context) {
        // Like the other readers below, this reads only SharedPreferences; before the first
        // successful parse, or if it never runs, the literal default decides the result.
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(KEY_CAN_SHOW_ADS, true);
    }

    public boolean canShowBannerAd(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(KEY_CAN_SHOW_BANNER_AD,
                        true);
    }

    /**
     * Reads KEY_CAN_SHOW_NATIVE_AD, not the "show_native_ad" key written by storeShowNativeAd.
     */
    public boolean canShowNativeAd(Context context) {
        boolean canShowNativeAd = PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(KEY_CAN_SHOW_NATIVE_AD, true);
        return canShowNativeAd;
    }

    public boolean canShowInterstitialAd(Context context) {
        boolean canShowInterstitialAd = PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(KEY_CAN_SHOW_INTERSTITIAL_AD, true);
        return canShowInterstitialAd;
    }

    public boolean canShowRewardedAd(Context context) {
        boolean canShowRewardedAd = PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(KEY_CAN_SHOW_REWARDED_AD, true);
        return canShowRewardedAd;
    }

    /**
     * Load and show switches are read separately; both default to true, so ads load and show until
     * remote config turns them off.
     */
    public boolean canLoadInterstitialAd(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(KEY_CAN_LOAD_INTERSTITIAL_AD, true);
    }

    public boolean canLoadNativeAd(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(KEY_CAN_LOAD_NATIVE_AD, true);
    }

    public boolean canLoadRewardedAd(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(KEY_CAN_LOAD_REWARDED_AD, true);
    }

    public boolean canShowCrossInterstitialAd(Context context) {
        boolean canShow = PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(KEY_CAN_SHOW_CROSS_INTERSTITIAL_AD, true);
        return canShow;
    }

    public boolean canShowCrossBannerAd(Context context) {
        boolean canShow = PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(KEY_CAN_SHOW_CROSS_BANNER_AD, true);
        return canShow;
    }

    public boolean canShowCrossNativeAd(Context context) {
        boolean canShow = PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(KEY_CAN_SHOW_CROSS_NATIVE_AD, true);
        return canShow;
    }

    public boolean canShowCrossRewardedAdV2(Context context) {
        boolean canShow = PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(KEY_CAN_SHOW_CROSS_REWARDED_AD_V2, true);
        return canShow;
    }

    /**
     * The three force-show frequency readers all fall back to 5 when no value is stored.
     */
    public int getForceShowCrossBannerFrequency(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getInt(KEY_FORCE_SHOW_CROSS_BANNER_FREQUENCY, 5);
    }

    public int getForceShowCrossInterstitialFrequency(Context context){
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getInt(KEY_FORCE_SHOW_CROSS_INTERSTITIAL_FREQUENCY, 5);
    }

    public int getForceShowCrossNativeFrequency(Context context){
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getInt(KEY_FORCE_SHOW_CROSS_NATIVE_FREQUENCY, 5);
    }

    public long getWaitTimeToRefreshBannerAd(Context context) {
        // The fallback 1_000 * 60 is 60,000, matching one minute if the stored unit is
        // milliseconds.
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getLong(KEY_WAIT_TIME_TO_REFRESH_BANNER_AD, 1_000 * 60);
    }

    public long getWaitTimeToRefreshNativeAd(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getLong(KEY_WAIT_TIME_TO_REFRESH_NATIVE_AD, 1_000 * 60);
    }

    public boolean canRefreshNativeAd(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(KEY_CAN_REFRESH_NATIVE_AD, true);
    }

    public int getMaxTryLoadingAd(Context context) {
        // Stored as a long by storeMaxTryLoadingAd, so it must be read with getLong; the cast then
        // narrows it, with a fallback of 10.
        return (int) PreferenceManager.getDefaultSharedPreferences(context)
                .getLong(KEY_MAXIMUM_TRY_LOADING_AD, 10);
    }

    public long getIntervalToInvalidate(Context context) {
        // Fallback 1_000 * 30 * 60 evaluates to 1,800,000.
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getLong(KEY_INTERVAL_TO_INVALIDATE, 1_000 * 30 * 60);
    }

    public long getIntervalToRetryLoad(Context context) {
        // Fallback 1_000 * 5 evaluates to 5,000.
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getLong(KEY_INTERVAL_TO_RETRY_LOAD, 1_000 * 5);
    }

    /**
     * The two file-selection placements default to false, while the before-process-start and
     * after-process-end placements default to true.
     */
    public boolean canShowInterstitialAfterFileSelection(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(KEY_CAN_SHOW_INTERSTITIAL_AD_AFTER_FILE_SELECTION, false);
    }

    public boolean canShowInterstitialBeforeFileSelection(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(KEY_CAN_SHOW_INTERSTITIAL_AD_BEFORE_FILE_SELECTION, false);
    }

    public boolean canShowInterstitialBeforeProcessStarts(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(KEY_CAN_SHOW_INTERSTITIAL_AD_BEFORE_PROCESS_STARTS, true);
    }

    public boolean canShowInterstitialAfterProcessStarts(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(KEY_CAN_SHOW_INTERSTITIAL_AD_AFTER_PROCESS_STARTS, false);
    }

    public boolean canShowInterstitialAfterProcessEnds(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(KEY_CAN_SHOW_INTERSTITIAL_AD_AFTER_PROCESS_ENDS, true);
    }

    /**
     * The product-visibility readers all default to true, so every plan shows until a parse stores
     * false for it.
     */
    public boolean canShowWeeklyTrialProduct(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(KEY_CAN_SHOW_WEEKLY_TRIAL_PRODUCT, true);
    }

    public boolean canShowWeeklyWithoutTrial(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(KEY_CAN_SHOW_WEEKLY_WITHOUT_TRIAL_PRODUCT, true);
    }

    public boolean canShowMonthlyTrialProduct(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(KEY_CAN_SHOW_MONTHLY_TRIAL_PRODUCT, true);
    }

    public boolean canShowMonthlyWithoutTrialProduct(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(KEY_CAN_SHOW_MONTHLY_WITHOUT_TRIAL_PRODUCT, true);
    }

    public boolean canShowYearlyTrialProduct(Context context) {
        boolean canShow = PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(KEY_CAN_SHOW_YEARLY_TRIAL_PRODUCT, true);
        return canShow;
    }

    public boolean canShowYearlyWithoutTrialProduct(Context context) {
        boolean canShow = PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(KEY_CAN_SHOW_YEARLY_WITHOUT_TRIAL_PRODUCT, true);
        return canShow;
    }

    public boolean canShowYearlyIntroductoryProduct(Context context) {
        boolean canShow = PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(KEY_CAN_SHOW_YEARLY_INTRODUCTORY_PRODUCT, true);
        return canShow;
    }

    public int getYearOfPurchaseScreen(Context context) {
        // The year, month and day readers each have their own fixed fallback and are read
        // independently, so callers combine three separate reads.
        int year = PreferenceManager.getDefaultSharedPreferences(context)
                .getInt(KEY_YEAR_OF_PURCHASE_SCREEN, 2024);
        return year;
    }

    public int getMonthOfPurchaseScreen(Context context) {

        int month = PreferenceManager.getDefaultSharedPreferences(context)
                .getInt(KEY_MONTH_OF_PURCHASE_SCREEN, 11);
        return month;
    }

    public int getDayOfPurchaseScreen(Context context) {
        int day = PreferenceManager.getDefaultSharedPreferences(context)
                .getInt(KEY_DAY_OF_PURCHASE_SCREEN, 31);
        return day;
    }

    /**
     * Whether the converter screens show their file list and option views; true until a parse
     * stores the remote value.
     */
    public boolean isFileListEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(KEY_CAN_SHOW_FILE_LIST, true);
    }

    /**
     * The player readers and the ratio-force reader all default to false.
     */
    public boolean canShowPlayerInAudioConverter(Context context) {
        boolean canShow = PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(KEY_CAN_SHOW_PLAYER_IN_AUDIO_CONVERTER, false);
        return canShow;
    }

    public boolean canForceMaintainRatio(Context context) {
        boolean canForce = PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(KEY_VCON_FORCE_MAINTAIN_RATIO, false);
        return canForce;
    }

    public boolean canShowPlayerInVideoToAudio(Context context) {
        boolean canShow = PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(KEY_CAN_SHOW_PLAYER_IN_VIDEO_TO_AUDIO, false);
        return canShow;
    }

    public boolean canShowMergingSpeedOptions(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(KEY_CAN_SHOW_MERGING_SPEED_OPTIONS, true);
    }

    /**
     * Falls back to the string "Default" when nothing has been stored.
     */
    public String getInitiallySelectedMergingOption(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString(KEY_INITIALLY_SELECTED_MERGING_OPTION, "Default");
    }

    /**
     * Pairs with getMsThresholdForInterstitialAd, which supplies the threshold value stored
     * alongside this switch.
     */
    public boolean canShowInterstitialForLongProcess(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(KEY_CAN_SHOW_INTERSTITIAL_AD_FOR_LONG_PROCESS, false);
    }


    /*-------------------------------app promo --------------------------------------------------*/
    public List getAppPromoItems(Context context) {
        try {
            String appPromoJson = getAppPromoConfig(context);
            // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
            // RecommendedApp objects rather than generic maps.
            Type type = new TypeToken<List<RecommendedApp>>() {
            }.getType();
            List<RecommendedApp> promoItemList = new Gson().fromJson(appPromoJson, type);
            return promoItemList;
        } catch (Exception e) {
            // The fallback is not wrapped in its own try, so if the default JSON also fails to
            // parse, that exception reaches the caller.
            Type type = new TypeToken<ArrayList<RecommendedApp>>() {
            }.getType();
            List<RecommendedApp> promoItemList = new Gson().fromJson(AdConfigDefaults.appPromoJson(), type);
            return promoItemList;
        }
    }

    /**
     * Returns raw text; AdConfigDefaults.lanviTecJson is used only while nothing is stored.
     */
    public String getLanviTecJsonString(Context context) {
        String appPromoJson = PreferenceManager.getDefaultSharedPreferences(context)
                .getString(KEY_CROSS_PROMO_JSON_STRING, AdConfigDefaults.lanviTecJson);
        return appPromoJson;
    }


    /**
     * Returns the stored raw JSON, or AdConfigDefaults.appPromoJson() when the key has never been
     * written.
     */
    public String getAppPromoConfig(Context context) {
        String appPromoJson = PreferenceManager.getDefaultSharedPreferences(context)
                .getString(KEY_APP_PROMO_CONFIG, AdConfigDefaults.appPromoJson());
        return appPromoJson;
    }

    /*----------------------- app open ads related--------------------------------------------*/
    public boolean canShowAppOpenAd(Context context) {
        boolean canShow = PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(KEY_CAN_SHOW_APP_OPEN_AD, true);
        return canShow;
    }

    public boolean canShowAdAppOpenFromBackground(Context context) {
        boolean canShow = PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(KEY_CAN_SHOW_AD_APP_OPEN_FROM_BACKGROUND, true);
        return canShow;
    }

    /**
     * Falls back to 1; the app-open show frequency below falls back to 2.
     */
    public int getShowAdFrequencyAppOpenFromBackground(Context context) {
        int frequency = PreferenceManager.getDefaultSharedPreferences(context)
                .getInt(KEY_SHOW_AD_FREQUENCY_APP_OPEN_FROM_BACKGROUND, 1);
        return frequency;
    }

    public int getAppOpenAdShowFrequency(Context context) {
        int frequency = PreferenceManager.getDefaultSharedPreferences(context)
                .getInt(KEY_APP_OPEN_AD_SHOW_FREQUENCY, 2);
        return frequency;
    }

    public boolean canShowPermissionInfoDialog(Context context) {
        boolean canShow = PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(KEY_CAN_SHOW_PERMISSION_INFO_DIALOG, true);
        return canShow;
    }

    /**
     * Uses the same literal key as storeCanShowNewRatingDialog, with a true default.
     */
    public boolean canShowNewRatingDialog(Context context) {
        boolean canShow = PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("can_show_new_rating_dialog", true);
        return canShow;
    }

    /**
     * The local name canShow holds the remove switch; false means the button is kept.
     */
    public boolean canRemoveNoiseReducerButton(Context context) {
        String key = KEY_REMOVE_NOISE_REDUCER_V3_BUTTON;
        boolean canShow = PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(key, false);
        return canShow;
    }

    /**
     * The variant readers fall back to 1, 2, 1 and 2 respectively; they are read with getInt
     * because their storers write ints.
     */
    public int getRemoveAdButtonVariant(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getInt(KEY_REMOVE_AD_BUTTON_VARIANT, 1);
    }

    public int getPrePurchasePromptVariant(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getInt(KEY_PRE_PURCHASE_PROMPT_VARIANT, 2);
    }

    public int getNewPurchaseScreenVariant(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getInt(KEY_NEW_PURCHASE_SCREEN_VARIANT, 1);
    }

    public int getYearEndSalePurchaseScreenVariant(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getInt(KEY_YEAR_END_SALE_PURCHASE_SCREEN_VARIANT, 2);
    }

    /**
     * Retry count defaults to 3 attempts.
     */
    public int getRetryCntToInfoExtraction(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getInt(KEY_RETRY_CNT_TO_INFO_EXTRACTION, 3);
    }

    public int getWaitTimeToRetryInfoExtraction(Context context) {
        // Falls back to 10,000 when no value is stored.
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getInt(KEY_WAIT_TIME_TO_RETRY_INFO_EXTRACTION, 10_000);
    }

    public boolean canShowNotificationPermissionOnStartButton(Context context) {
        boolean canShow = PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(KEY_CAN_SHOW_NOTIFICATION_PERMISSION,
                        true);
        return canShow;
    }

    /**
     * Both picker layout readers fall back to "list".
     */
    public String getMediaPickerLayoutForAudio(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString(KEY_MEDIA_PICKER_LAYOUT_FOR_AUDIO, "list");
    }

    public String getMediaPickerLayoutForVideo(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString(KEY_MEDIA_PICKER_LAYOUT_FOR_VIDEO, "list");
    }

    public boolean canShowRetryMessage(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(KEY_CAN_SHOW_RETRY_MESSAGE, true);
    }

    /**
     * Falls back to "weekly_trial".
     */
    public String getProductItemOfPurchaseDialogKey(Context context) {
        String key = PreferenceManager.getDefaultSharedPreferences(context)
                .getString(KEY_PRODUCT_ITEM_OF_PURCHASE_DIALOG_KEY, "weekly_trial");
        return key;
    }

    /**
     * Unlike the other cross-ad readers, this one defaults to false.
     */
    public boolean canAlwaysShowCrossRewardedAd(Context context) {
        boolean canShow = PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(KEY_CAN_ALWAYS_SHOW_CROSS_REWARDED_AD_V2, false);
        return canShow;
    }

    /**
     * Falls back to a fixed product identifier when no option has been stored.
     */
    public String getInitialSelectedProductOption(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString(KEY_INITIAL_SELECTED_PRODUCT_OPTION,
                        "com.draranor.audio_cutter_special_price_for_lifetime");
    }

    public String getWatchAdTitleText(Context context) {
        String text = PreferenceManager.getDefaultSharedPreferences(context)
                .getString(KEY_WATCH_AD_TITLE_TEXT, "Unlock Free");
        return text;
    }

    /**
     * The title and subtitle readers return fixed English strings when nothing is stored; the
     * titles share one fallback and the subtitles another.
     */
    public String getYearEndPurchaseScreenTitle(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString(KEY_YEAR_END_PURCHASE_SCREEN_TITLE, "New Year Sale!!");
    }

    public String getPurchaseScreenSubTitle(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString(KEY_PURCHASE_SCREEN_SUB_TITLE, "Limited Time Offer!");
    }

    public String getNewPurchaseScreenTitleAfterEndTime(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString(KEY_NEW_PURCHASE_SCREEN_TITLE_AFTER_END_TIME, "New Year Sale!!");
    }

    public String getPurchaseScreenSubTitleAfterEndTime(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString(KEY_PURCHASE_SCREEN_SUB_TITLE_AFTER_END_TIME, "Limited Time Offer!");
    }

    /**
     * Defaults to true, so the merger uses the original ratio until a parse stores false.
     */
    public boolean canUseOriginalRatioForVideoMerger(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(KEY_VIDEO_MERGER_DEFAULT_RATIO_RESOLUTION_IS_ORIGINAL, true);
    }

    /**
     * Defaults to true, so ad initialization proceeds when nothing has been stored.
     */
    public boolean canInitAds(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(KEY_CAN_INIT_ADS, true);
    }

    public long getVideoRotationParsePriority(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getLong(KEY_VIDEO_ROTATION_PARSE_PRIORITY, 1);
    }

    public int getFileInfoExtractionTimeout(Context context) {
        // Falls back to 30,000 when nothing is stored.
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getInt(KEY_FILE_INFO_EXTRACTION_TIMEOUT, 30_000);
    }

    public boolean canSkipInterstitialAdForReward(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(KEY_CAN_SKIP_INTERSTITIAL_AD_FOR_REWARD, false);
    }

    public long getRewardedAdLoadingDelay(Context context) {
        // Fallback 1_000 * 3 evaluates to 3,000.
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getLong(KEY_REWARDED_AD_LOADING_DELAY,
                        1_000 * 3);
    }

    /**
     * Both limit factors fall back to 5; the share reward falls back to 3 points.
     */
    public int getBatchLimitIncreaseFactor(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getInt(KEY_BATCH_LIMIT_INCREASE_FACTOR, 5);
    }

    public int getAppShareRewardPoint(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getInt(KEY_APP_SHARE_REWARD_POINT, 3);
    }

    public int getMergeFileCntLimitIncreaseFactor(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getInt(KEY_MERGE_FILE_CNT_LIMIT_INCREASE_FACTOR, 5);
    }

    public boolean canRewardOnAppShare(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(KEY_CAN_REWARD_ON_APP_SHARE, false);
    }

    public long getMsThresholdForInterstitialAd(Context context) {
        // Fallback 2 * 60 * 1_000 evaluates to 120,000.
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getLong(KEY_MS_THRESHOLD_FOR_SHOWING_INTERSTITIAL_AD, 2 * 60 * 1_000);
    }

    public boolean canShowLanviTecOnlyForLongProcess(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(KEY_CAN_SHOW_CROSS_PROMO_ONLY_FOR_LONG_PROCESS,
                        true);
    }

    /**
     * The rating, batch, merge and purchase-screen readers all use getLong, matching their
     * storers.
     */
    public long getMinRatingForEnablePlay(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getLong(MIN_RATING_FOR_ENABLE_PLAY, 5);
    }

    public long getMaxAllowedBatchProcess(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getLong(MAX_BATCH_PROCESS, 2);
    }

    public long getMaxAllowedFreeMerge(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getLong(MAX_FREE_MERGE, 5);
    }

    public long getPurchaseScreenFrequency(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getLong(PURCHASE_SCREEN_FREQANCY, 5);
    }

    public long getPurchaseScreenOnAppStartFreq(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getLong(PURCHASE_ON_APP_START_FREQUENCY, 2);
    }

    /**
     * Both reward switches default to true.
     */
    public boolean canRewardBatchProcess(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(CAN_REWARD_BATCH_PROCESS, true);
    }

    public boolean canRewardedFeature(Context context) {
        boolean rewardedFeature = PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(CAN_REWARDED_FEATURE, true);
        return rewardedFeature;
    }

    public long getRateUsFrequency(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getLong(RATE_US_FREQUENCY, 2);
    }

    public long getRateFrequencyAfterFeedback(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getLong(RATE_FREQUENCY_AFTER_FEEDBACK, 5);
    }

    /**
     * Falls back to 15.
     */
    public long getJoinFbSessionFrequency(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getLong(JOIN_FB_SESSION_FREQ, 15);
    }

    /**
     * The fallback comes from AdConfigDefaults.canShowAdForMediaApi, so it changes with that
     * constant rather than with a literal here.
     */
    public boolean canShowAdForMediaApi(Context context) {
        boolean canShowMediaAd = PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(KEY_CAN_SHOW_AD_FOR_MEDIA_API, AdConfigDefaults.canShowAdForMediaApi);
        return canShowMediaAd;
    }

    /**
     * The introductory product, IAP review and in-app gift box readers all default to false.
     */
    public boolean canShowIntroductoryProduct(Context context) {
        boolean canShow = PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(KEY_CAN_SHOW_INTRODUCTORY_PRODUCT, false);
        return canShow;
    }

    public boolean canShowIapReview(Context context) {
        boolean canShow = PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(KEY_CAN_SHOW_IAP_REVIEW, false);
        return canShow;
    }

    public boolean canShowInAppGiftBox(Context context) {
        boolean canShowInAppGiftBox = PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(KEY_CAN_SHOW_IN_APP_GIFT_BOX, false);
        return canShowInAppGiftBox;
    }

    /**
     * Returns "{}" when nothing is stored, so callers parsing it as JSON get an empty object
     * rather than a missing key.
     */
    public String getGiftBoxProduct(Context context) {
        String giftBoxProduct = PreferenceManager.getDefaultSharedPreferences(context)
                .getString(KEY_GIFT_BOX_PRODUCT, "{}");
        return giftBoxProduct;
    }

    /**
     * Reads the value written by storeRemoteLongH; despite the name, it takes no key argument and
     * always reads AdConfigDefaults.limitBugReportKey.
     */
    public long getRemoteLongByKey(Context context) {
        // reading data from Shared Preferences
        long remoteLong = PreferenceManager.getDefaultSharedPreferences(context)
                .getLong(AdConfigDefaults.limitBugReportKey, AdConfigDefaults.limitBugReportVersion);
        return remoteLong;
    }

    /**
     * Reads the value stored by storeSupportEmail and falls back to a fixed address when none is
     * stored.
     */
    public String getSupportEmail(Context context) {
        // reading data from Shared Preferences
        String emailId = PreferenceManager.getDefaultSharedPreferences(context).getString(AdConfigDefaults.supportEmailKey,
                "support@app.example");
        return emailId;
    }

    /**
     * Defaults to true, so the processing screen stays on unless a parse stores false.
     */
    public boolean canKeepProcessingScreenOn(Context context) {
        String key = KEY_KEEP_PROCESSING_SCREEN_ON;

        boolean canKeepScreenOn = PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(key, true);
        return canKeepScreenOn;
    }

    /*--------------------------older screens: values no parse stores, read with KPAdConstant's defaults--*/
    /**
     * Days after the last purchase before the gift box may show.
     */
    public long getGiftBoxShowThreshold(Context context) {
        // Both the key and the fallback come from KPAdConstant; this class never writes that key.
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getLong(KPAdConstant.gift_box_show_threshold, KPAdConstant.GIFT_BOX_SHOW_THRESHOLD);
    }

    /**
     * Days the gift box stays available after it first opens.
     */
    public long getGiftBoxValidityPeriod(Context context) {
        // Uses KPAdConstant for both key and fallback, the same as the threshold reader above.
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getLong(KPAdConstant.gift_box_validity_period, KPAdConstant.GIFT_BOX_VALIDITY_PERIOD);
    }

    /**
     * Reads a KPAdConstant key that no method here writes, so this returns the stored value if
     * another writer set it, otherwise KPAdConstant.CAN_SHOW_GIFT_BOX.
     */
    public boolean getCanShowGiftBox(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(KPAdConstant.can_show_gift_box, KPAdConstant.CAN_SHOW_GIFT_BOX);
    }

    /**
     * True when AdMob comes before Facebook Audience Network.
     */
    public boolean getAdPriority(Context context) {
        // Falls back to KPAdConstant.DEFAULT_AD_PRIORITY when the key is absent.
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(KPAdConstant.adPriorityKey, KPAdConstant.DEFAULT_AD_PRIORITY);
    }

    /**
     * Bytes of errored files the app may upload in all.
     */
    public long getMaxUploadLimit(Context context) {
        // Falls back to KPAdConstant.DEFAULT_UPLOAD_LIMIT when the key is absent.
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getLong(KPAdConstant.maxUploadLimitKey, KPAdConstant.DEFAULT_UPLOAD_LIMIT);
    }

    /**
     * Goes through readStringPref, so it reads the same default preferences file, with
     * KPAdConstant.unityRewardedId as the fallback.
     */
    public String getUnityRewardedAdId(Context context) {
        return readStringPref(context, KPAdConstant.unity_rewarded_ad_id, KPAdConstant.unityRewardedId);
    }

    /**
     * Audio jobs show an interstitial once in this many runs.
     */
    public long getInterstitialAdFreqAudio(Context context) {
        // Falls back to KPAdConstant.INTERSTITIAL_AD_FREQ_AUDIO, and is read with getLong, so any
        // writer of this key must store a long.
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getLong(KPAdConstant.interstitial_ad_frequency_audio, KPAdConstant.INTERSTITIAL_AD_FREQ_AUDIO);
    }

}
