/*
 * Holds the key names and fallback values for the app's remote configuration and ad unit ids, and
 * builds two lazily cached lookup maps from them. Ad units are addressed by int id codes:
 * getKey(int) turns a code into a network-prefixed config key through getKey(int, String), while
 * getDefaults and getDefaultValue map the same codes to built-in id strings.
 * getRemoteConfigDefault gathers the config keys with their fallback values, including the
 * prefixed ad keys, into one key-to-value map. Both maps live in static fields shared by all
 * callers and are filled on the first call to their getter.
 */
package com.draranor.audio_video_manager.adController;

import java.util.HashMap;

/**
 * All members are static. The non-final uppercase fields such as CAN_SHOW_IAP_REVIEW can be
 * reassigned at run time, but getRemoteConfigDefault reads their values only when it builds its
 * map.
 */
public class KPAdConstant {

    public static final boolean DEFAULT_AD_PRIORITY = true; // admob first by default
    /**
     * Two codes for the video_rotation_parse_priority setting; getRemoteConfigDefault uses
     * PARSE_WITH_ONLY_FFMPEG (1L) as that key's fallback, boxed as Long.
     */
    public static final long PARSE_WITH_ONLY_FFMPEG = 1;
    public static final long PARSE_WITH_FFMPEG_MMR = 2;
    /**
     * Network selectors for getKey(int, String). That method tests only for ADMOB, so FAN and any
     * other value both get the fan prefix.
     */
    public static final int ADMOB = 11;
    public static final int FAN = 22;
    public static boolean DEFAULT_CAN_SHOW_NATIVE_AD = false;
    public static final boolean DEFAULT_UPLOAD_FLAG = false;
    /**
     * Fallback for maxUploadLimitKey, whose key name says bytes, so this is 15,000,000 bytes; the
     * long literal makes the map store it as a Long.
     */
    public static final long DEFAULT_UPLOAD_LIMIT = 15000000L; // 15 mb
    /**
     * Declared int, so the map stores it as an Integer rather than a Long like the upload limit
     * above; code reading the map must cast to the matching type.
     */
    public static final int DEFAULT_MAX_FILE_UPLOAD_COUNT = 1; // only one file
    public static String DEFAULT_FORCE_UPDATE_VERSIONS = "0";
    public static int DEFAULT_LIMIT_BUG_REPORT_TO_V = 0;
    public static final String unity_rewarded_ad_id = "unity_rewarded_ad_id";
    /**
     * Fallback value stored in the map under the unity_rewarded_ad_id key.
     */
    public static final String unityRewardedId = "YOUR_UNITY_GAME_ID";

    /**
     * Id codes for each ad unit. The 11x and 22x codes do not overlap, so one switch in
     * getKey(int) and one map in getDefaults can hold both networks.
     */
    public static final int FAN_APP_ID = 111;
    public static final int FAN_BANNER_ID = 112;
    public static final int FAN_INTERSTITIAL_ID = 113;
    public static final int FAN_NATIVE_ID = 114;
    public static final int FAN_REWARDED_ID = 115;
    public static final int FAN_NATIVE_BANNER_ID = 116;

    public static final int ADMOB_APP_ID = 222;
    public static final int ADMOB_BANNER_ID = 223;
    public static final int ADMOB_INTERSTITIAL_ID = 224;
    public static final int ADMOB_REWARDED_ID = 225;
    public static final int ADMOB_NATIVE_ID = 226;


    /**
     * Joined in front of the suffix keys below; for example, admobAdIdPrefix + banner_id_key gives
     * "aCut_admob_banner_id".
     */
    private static final String fanAdIdPrefix = "aCut_fan_";
    private static final String admobAdIdPrefix = "aCut_admob_";

    /**
     * Built-in ad unit id strings. Each one is read by getDefaults under its id code and by
     * getRemoteConfigDefault under its prefixed key, so editing a value here changes both maps.
     */
    private static final String admobAppId = "YOUR_ADMOB_APP_ID";
    private static final String admobBannerId = "YOUR_ADMOB_BANNER_ID";
    private static final String admobInterstitialId = "YOUR_ADMOB_INTERSTITIAL_ID";
    private static final String admobNativeAdId = "YOUR_ADMOB_NATIVE_ID";
    private static final String admobRewardedVideoId = "YOUR_ADMOB_REWARDED_ID";

    private static final String fanAppId = "YOUR_FAN_APP_ID";
    private static final String fanBannerId = "YOUR_FAN_BANNER_ID";
    private static final String fanInterstitialId = "YOUR_FAN_INTERSTITIAL_ID";
    private static final String fanNativeId = "YOUR_FAN_NATIVE_ID";
    private static final String fanRewardedVideoId = "VID_HD_16_9_46S_APP_INSTALL#YOUR_PLACEMENT_ID";
    private static final String fanNativeBannerId = "YOUR_FAN_NATIVE_BANNER_ID";

    /**
     * Suffixes joined to a network prefix. rewarded_id_key holds "rewarded_video_id", so
     * FAN_REWARDED_ID resolves to "aCut_fan_rewarded_video_id".
     */
    public static final String banner_id_key = "banner_id";
    public static final String interstitial_id_key = "interstitial_id";
    public static final String app_id_key = "app_id";
    public static final String native_id_key = "native_id";
    public static final String rewarded_id_key = "rewarded_video_id";
    public static final String native_banner_id_key = "native_banner_id";

    /**
     * Config key strings; each is paired in getRemoteConfigDefault with the matching uppercase
     * fallback field declared below.
     */
    public static final String can_show_iap_review = "can_show_iap_review";
    public static  final String can_show_new_rating_dialog = "can_show_new_rating_dialog";
    public static final String ad_mediation_enabled = "ad_mediation_enabled";
    public static final String can_rewarded_feature = "can_rewarded_feature";
    public static final String can_show_in_app_gift_box = "can_show_in_app_gift_box";
    public static boolean CAN_SHOW_IAP_REVIEW = false;
    public static  boolean CAN_SHOW_NEW_RATING_DIALOG = true;
    public static boolean  AD_MEDIATION_ENABLED = true;
    public static boolean CAN_REWARD_FEATURE = true;
    public static boolean CAN_SHOW_IN_APP_GIFT_BOX = false;

    public static final String keep_processing_screen_on = "keep_processing_screen_on";
    public static final boolean DEFAULT_KEEP_PROCESSING_SCREEN_ON = true;
    /**
     * Only PRIORITY_ADMOB_FIRST is read, as the fallback for adPriorityKey; its true value agrees
     * with DEFAULT_AD_PRIORITY.
     */
    private static boolean PRIORITY_FAN_FIRST = false;
    private static boolean PRIORITY_ADMOB_FIRST = true;

    public static final String interstitial_ad_frequancy = "interstitial_ad_frequancy";
    public static final String purchase_screen_frequancy = "purchase_screen_frequency";
    public static final String rate_us_frequency = "rate_us_frequency";
    public static final String purchase_screen_on_app_start_freq = "purchase_screen_on_app_start_freq";
    public static final String rate_frequency_after_feedback = "rate_frequency_after_feedback";
    public static final String min_rating_for_enable_play = "min_rating_for_enable_play";
    public static final String join_fb_session_freq = "join_fb_session_freq";
    public static final String max_allowed_batch_process = "max_allowed_batch_process";
    public static final String max_allowed_free_merge = "max_allowed_free_merge";
    public static final String sale_banner_config = "sale_banner_config";
    /**
     * Declared long, so each is boxed as a Long in the remote-config map.
     */
    public static long PURCHASE_SCREEN_FREQ_COUNT = 5;
    public static long RATE_US_FREQ = 2;
    public static long PURCHASE_SCREEN_ON_APP_START_FREQ = 2;
    public static long INTERSTITIAL_AD_FREQ = 2;
    public static long RATE_FREQ_AFTER_FEEDBACK = 5;
    public static long MIN_RATING_FOR_ENABLE_PLAY = 5;
    public static long JOIN_FB_SESSION_LIMIT = 15;
    public static long MAX_ALLOWED_BATCH_PROCESS = 2;
    public static long MAX_ALLOWED_FREE_MERGE = 5;
    public static String SALE_BANNER_CONFIG = "";
    public static final String video_merger_default_ratio_resolution_is_original
            = "video_merger_default_ratio_resolution_is_original";
    public static boolean VIDEO_MERGER_DEFAULT_RATIO_RESOLUTION_IS_ORIGINAL = false;

    public static final String can_show_game_zop = "can_show_game_zop";
    public static final String game_zop_freq_percentage = "game_zop_freq_percentage";
    public static final String game_zop_ids = "game_zop_ids";
    /**
     * Unlike most fallbacks here these are final, so their map values cannot be changed from code
     * at run time.
     */
    public static final boolean CAN_SHOW_GAME_ZOP = false;
    public static final long GAME_ZOP_FREQ_PERCENTAGE = 40;
    public static final String GAME_ZOP_IDS = "{}";

    public static final String gift_box_show_threshold = "gift_box_show_threshold";
    /**
     * Declared int, so it is boxed as an Integer in the map, unlike the long frequency values
     * above.
     */
    public static int GIFT_BOX_SHOW_THRESHOLD = 14;
    public static final String can_show_gift_box = "can_show_gift_box";
    public static boolean CAN_SHOW_GIFT_BOX = false;
    public static final String gift_box_product = "gift_box_product";
    public static String GIFT_BOX_PRODUCT = "{}";
    public static final String gift_box_validity_period = "gift_box_validity_period";
    public static int GIFT_BOX_VALIDITY_PERIOD = 1;

    public static final String can_use_yuvj420_pix_fmt = "can_use_yuvj420_pix_fmt";
    public static boolean CAN_USE_YUVJ420_PIX_FMT = true;

    public static final String vcon_force_maintain_ratio = "vcon_force_maintain_ratio";
    public static boolean VCON_FORCE_MAINTAIN_RATIO = false;

    public static final String video_rotation_parse_priority = "video_rotation_parse_priority";
    public static final String canShowInterstitialADForLongProcess = "can_show_interstitial_ad_for_long_process";
    public static final boolean CAN_SHOW_INTERSTITIAL_AD_FOR_LONG_PROCESS = false;

    public static final String batch_limit_increase_factor = "batch_limit_increase_factor";
    public static int BATCH_LIMIT_INCREASE_FACTOR = 5;


    public static final String can_reward_batch_process = "can_reward_batch_process";
    public static boolean CAN_REWARD_BATCH_PROCESS = false;

    public static final String merge_file_cnt_limit_increase_factor = "merge_file_cnt_limit_increase_factor";
    public static int MERGE_FILE_CNT_LIMIT_INCREASE_FACTOR = 5;

    public static final String forceShowCrossInterstitialFrequency = "force_show_cross_interstitial_frequency";
    public static final int FORCE_SHOW_CROSS_INTERSTITIAL_FREQUENCY = 5;

    public static final String forceShowCrossBannerFrequency = "force_show_cross_banner_frequency";
    public static final int FORCE_SHOW_CROSS_BANNER_FREQUENCY = 5;

    public static final String forceShowCrossNativeFrequency = "force_show_cross_native_frequency";
    public static final int FORCE_SHOW_CROSS_NATIVE_FREQUENCY = 5;

    public static final String msThresholdForShowingInterstitialAd
            = "ms_threshold_for_showing_interstitial_ad";
    /**
     * 2 * 60 * 1000 is worked out in int arithmetic as 120000, then widened to long.
     */
    public static final long MS_THRESHOLD_FOR_SHOWING_INTERSTITIAL_AD = (2 * 60 * 1000); //2 minute

    /**
     * The key field is non-final like its value field, so reassigning either before the first
     * getRemoteConfigDefault call changes the map's entry.
     */
    public static String supportEmailAddress = "support_email_address";
    public static String SUPPORT_EMAIL_ADDRESS = "support@mail.example";
    public static String limitBugReportToV = "avm_limit_bug_report_to_v";

    /**
     * Cache for getDefaults; null until the first call, and then kept for the life of the process.
     */
    private static HashMap<Integer, String> defaults;

    public static final String interstitial_ad_frequency_audio = "interstitial_ad_frequency_audio";
    public static long INTERSTITIAL_AD_FREQ_AUDIO = 3;

    /**
     * Cache for getRemoteConfigDefault; built again only while it is null or empty.
     */
    private static HashMap<String, Object> defaultRemoteConfig;

    public static final String show_native_ad_key = "show_native_ad";
    public static String adPriorityKey = "aCut_ad_priority_google_first";
    public static String uploadFlagKey = "upload_errored_file";
    public static String maxUploadLimitKey = "max_upload_limit_in_byte";
    public static String maxFileUploadCount = "max_upload_file";


    public static String forceUpdateVersionsKey = "aCut_force_update";
    public static String emergencyUpdateKey = "aCut_emergency_update";

    public static String needEmgUpdateKey = "need_emergency_update";
    public static String emergencyUpdateJson = "minimum_allowed_version_code"; // i.e. json for emergency update

    /**
     * Builds a remote-config key by joining the network's prefix and the given suffix. Example:
     * getKey(ADMOB, "app_id") returns "aCut_admob_app_id", and getKey(FAN, "app_id") returns
     * "aCut_fan_app_id".
     */
    public static String getKey(int adNetwork, String keyByteFormat) {
        // The empty start value is always overwritten, because the if/else below covers every
        // adNetwork value.
        String key = "";
        if (adNetwork == ADMOB) key = admobAdIdPrefix + keyByteFormat;
        else key = fanAdIdPrefix + keyByteFormat;

        return key;
    }

    /**
     * Looks up the built-in id string for an ad id code, building the map first if needed. An
     * unknown code yields null, because HashMap.get returns null for an absent key.
     */
    public static String getDefaultValue(int id) {
        HashMap<Integer, String> defaultMap = getDefaults();
        return defaultMap.get(id);
    }

    /**
     * Lazily fills the shared map with the 11 code-to-id pairs and returns the cached instance
     * itself, so a put by any caller is seen by every later call.
     */
    public static HashMap<Integer, String> getDefaults() {
        // Once filled, the map is returned as it is and never rebuilt.
        if (defaults != null) {
            return defaults;
        }
        defaults = new HashMap<>();
        defaults.put(FAN_APP_ID, fanAppId);
        defaults.put(FAN_BANNER_ID, fanBannerId);
        defaults.put(FAN_INTERSTITIAL_ID, fanInterstitialId);
        defaults.put(FAN_NATIVE_ID, fanNativeId);
        defaults.put(FAN_REWARDED_ID, fanRewardedVideoId);
        defaults.put(FAN_NATIVE_BANNER_ID, fanNativeBannerId);
        defaults.put(ADMOB_APP_ID, admobAppId);
        defaults.put(ADMOB_BANNER_ID, admobBannerId);
        defaults.put(ADMOB_INTERSTITIAL_ID, admobInterstitialId);
        defaults.put(ADMOB_REWARDED_ID, admobRewardedVideoId);
        defaults.put(ADMOB_NATIVE_ID, admobNativeAdId);
        return defaults;
    }

    /**
     * Maps an ad id code to its prefixed config key by choosing the network and suffix, then
     * calling getKey(int, String). Example: ADMOB_NATIVE_ID (226) gives "aCut_admob_native_id". A
     * code outside the 11 cases matches nothing and returns the empty start value.
     */
    public static String getKey(int id) {
        String key = "";
        switch (id) {
            case KPAdConstant.FAN_APP_ID:
                key = getKey(KPAdConstant.FAN, app_id_key); // aCut_fan_app_id
                break;
            case KPAdConstant.FAN_BANNER_ID:
                key = getKey(KPAdConstant.FAN, banner_id_key);
                break;
            case KPAdConstant.FAN_INTERSTITIAL_ID:
                key = getKey(KPAdConstant.FAN, interstitial_id_key);
                break;
            case KPAdConstant.FAN_NATIVE_ID:
                key = getKey(KPAdConstant.FAN, native_id_key);
                break;
            case KPAdConstant.FAN_REWARDED_ID:
                key = getKey(KPAdConstant.FAN, rewarded_id_key);
                break;
            case KPAdConstant.FAN_NATIVE_BANNER_ID:
                key = getKey(KPAdConstant.FAN, native_banner_id_key);
                break;
            case KPAdConstant.ADMOB_APP_ID:
                key = getKey(KPAdConstant.ADMOB, app_id_key);
                break;
            case KPAdConstant.ADMOB_BANNER_ID:
                key = getKey(KPAdConstant.ADMOB, banner_id_key);
                break;
            case KPAdConstant.ADMOB_INTERSTITIAL_ID:
                key = getKey(KPAdConstant.ADMOB, interstitial_id_key);
                break;
            case KPAdConstant.ADMOB_NATIVE_ID:
                key = getKey(KPAdConstant.ADMOB, native_id_key);
                break;
            case KPAdConstant.ADMOB_REWARDED_ID:
                key = getKey(KPAdConstant.ADMOB, rewarded_id_key);
                break;
        }
        return key;
    }

    /**
     * Builds the key-to-fallback map once and returns the cached instance. Values are a mix of
     * Boolean, Integer, Long and String, decided by each field's declared type.
     */
    public static HashMap<String, Object> getRemoteConfigDefault() {
        // A non-empty cache is returned as it stands, so fallback fields reassigned after the
        // first build do not reach the map. An empty map is rebuilt just like a null one.
        if (defaultRemoteConfig != null && defaultRemoteConfig.size() > 0) {
            return defaultRemoteConfig;
        }
        // A fresh map replaces the old field, so a rebuild reads the current values of the mutable
        // fallback fields.
        defaultRemoteConfig = new HashMap<>();
        defaultRemoteConfig.put(emergencyUpdateJson, "{}");
        // Boxed as Boolean true for the ad priority key.
        defaultRemoteConfig.put(adPriorityKey, PRIORITY_ADMOB_FIRST);
        defaultRemoteConfig.put(show_native_ad_key,DEFAULT_CAN_SHOW_NATIVE_AD);
        defaultRemoteConfig.put(maxUploadLimitKey, DEFAULT_UPLOAD_LIMIT);
        // Boxed as Integer, because DEFAULT_MAX_FILE_UPLOAD_COUNT is an int.
        defaultRemoteConfig.put(maxFileUploadCount, DEFAULT_MAX_FILE_UPLOAD_COUNT);
        defaultRemoteConfig.put(uploadFlagKey, DEFAULT_UPLOAD_FLAG);
        defaultRemoteConfig.put(purchase_screen_frequancy, PURCHASE_SCREEN_FREQ_COUNT);
        defaultRemoteConfig.put(purchase_screen_on_app_start_freq, PURCHASE_SCREEN_ON_APP_START_FREQ);
        defaultRemoteConfig.put(interstitial_ad_frequancy, INTERSTITIAL_AD_FREQ);
        defaultRemoteConfig.put(interstitial_ad_frequency_audio, INTERSTITIAL_AD_FREQ_AUDIO);
        defaultRemoteConfig.put(rate_us_frequency, RATE_US_FREQ);
        defaultRemoteConfig.put(rate_frequency_after_feedback, RATE_FREQ_AFTER_FEEDBACK);
        defaultRemoteConfig.put(min_rating_for_enable_play, MIN_RATING_FOR_ENABLE_PLAY);
        defaultRemoteConfig.put(join_fb_session_freq, JOIN_FB_SESSION_LIMIT);
        defaultRemoteConfig.put(max_allowed_batch_process, MAX_ALLOWED_BATCH_PROCESS);
        defaultRemoteConfig.put(max_allowed_free_merge, MAX_ALLOWED_FREE_MERGE);
        defaultRemoteConfig.put(keep_processing_screen_on, DEFAULT_KEEP_PROCESSING_SCREEN_ON);
        defaultRemoteConfig.put(can_show_iap_review, CAN_SHOW_IAP_REVIEW);
        defaultRemoteConfig.put(can_show_new_rating_dialog, CAN_SHOW_NEW_RATING_DIALOG);
        defaultRemoteConfig.put(can_rewarded_feature, CAN_REWARD_FEATURE);
        defaultRemoteConfig.put(ad_mediation_enabled, AD_MEDIATION_ENABLED);
        defaultRemoteConfig.put(unity_rewarded_ad_id, unityRewardedId);
        defaultRemoteConfig.put(gift_box_show_threshold, GIFT_BOX_SHOW_THRESHOLD);
        defaultRemoteConfig.put(can_show_gift_box, CAN_SHOW_GIFT_BOX);
        defaultRemoteConfig.put(gift_box_product, GIFT_BOX_PRODUCT);
        defaultRemoteConfig.put(gift_box_validity_period, GIFT_BOX_VALIDITY_PERIOD);
        defaultRemoteConfig.put(can_show_in_app_gift_box, CAN_SHOW_IN_APP_GIFT_BOX);
        defaultRemoteConfig.put(video_merger_default_ratio_resolution_is_original,
                VIDEO_MERGER_DEFAULT_RATIO_RESOLUTION_IS_ORIGINAL);
        defaultRemoteConfig.put(can_show_game_zop, CAN_SHOW_GAME_ZOP);
        defaultRemoteConfig.put(game_zop_ids, GAME_ZOP_IDS);
        defaultRemoteConfig.put(game_zop_freq_percentage, GAME_ZOP_FREQ_PERCENTAGE);
        defaultRemoteConfig.put(vcon_force_maintain_ratio, VCON_FORCE_MAINTAIN_RATIO);
        // Stores the code 1L here; PARSE_WITH_FFMPEG_MMR (2L) is the other code defined above.
        defaultRemoteConfig.put(video_rotation_parse_priority, PARSE_WITH_ONLY_FFMPEG);
        defaultRemoteConfig.put(can_use_yuvj420_pix_fmt, CAN_USE_YUVJ420_PIX_FMT);
        // Both increase factors are ints, so they are stored as Integer.
        defaultRemoteConfig.put(batch_limit_increase_factor, BATCH_LIMIT_INCREASE_FACTOR);
        defaultRemoteConfig.put(merge_file_cnt_limit_increase_factor,
                MERGE_FILE_CNT_LIMIT_INCREASE_FACTOR);
        defaultRemoteConfig.put(can_reward_batch_process, CAN_REWARD_BATCH_PROCESS);
        defaultRemoteConfig.put(KPAdConstant.sale_banner_config, SALE_BANNER_CONFIG);
        defaultRemoteConfig.put(supportEmailAddress, SUPPORT_EMAIL_ADDRESS);
        // Stored as the String "0", while the bug-report limit on the next line is an int and is
        // stored as Integer 0.
        defaultRemoteConfig.put(forceUpdateVersionsKey, DEFAULT_FORCE_UPDATE_VERSIONS);
        defaultRemoteConfig.put(limitBugReportToV, DEFAULT_LIMIT_BUG_REPORT_TO_V);
        // Keys come from getKey(int), so they match what that method gives callers for the same id
        // code, and they change with the prefix and suffix constants.
        defaultRemoteConfig.put(KPAdConstant.getKey(FAN_APP_ID), fanAppId);
        defaultRemoteConfig.put(KPAdConstant.getKey(FAN_BANNER_ID), fanBannerId);
        defaultRemoteConfig.put(KPAdConstant.getKey(FAN_INTERSTITIAL_ID), fanInterstitialId);
        defaultRemoteConfig.put(KPAdConstant.getKey(FAN_NATIVE_ID), fanNativeId);
        defaultRemoteConfig.put(KPAdConstant.getKey(FAN_NATIVE_BANNER_ID), fanNativeBannerId);
        defaultRemoteConfig.put(KPAdConstant.getKey(FAN_REWARDED_ID), fanRewardedVideoId);
        defaultRemoteConfig.put(KPAdConstant.getKey(ADMOB_APP_ID), admobAppId);
        defaultRemoteConfig.put(KPAdConstant.getKey(ADMOB_BANNER_ID), admobBannerId);
        defaultRemoteConfig.put(KPAdConstant.getKey(ADMOB_INTERSTITIAL_ID), admobInterstitialId);
        defaultRemoteConfig.put(KPAdConstant.getKey(ADMOB_REWARDED_ID), admobRewardedVideoId);
        defaultRemoteConfig.put(KPAdConstant.getKey(ADMOB_NATIVE_ID), admobNativeAdId);
        // The three cross-ad frequencies are ints, so they are stored as Integer 5.
        defaultRemoteConfig.put(KPAdConstant.forceShowCrossBannerFrequency,
                FORCE_SHOW_CROSS_BANNER_FREQUENCY);
        defaultRemoteConfig.put(KPAdConstant.forceShowCrossNativeFrequency,
                KPAdConstant.FORCE_SHOW_CROSS_NATIVE_FREQUENCY);
        defaultRemoteConfig.put(KPAdConstant.forceShowCrossInterstitialFrequency,
                KPAdConstant.FORCE_SHOW_CROSS_INTERSTITIAL_FREQUENCY);
        defaultRemoteConfig.put(canShowInterstitialADForLongProcess,
                CAN_SHOW_INTERSTITIAL_AD_FOR_LONG_PROCESS);
        // Stored as the Long 120000.
        defaultRemoteConfig.put(msThresholdForShowingInterstitialAd,
                MS_THRESHOLD_FOR_SHOWING_INTERSTITIAL_AD);
        // Returns the shared instance rather than a copy, so a put by any caller changes later
        // results.
        return defaultRemoteConfig;
    }
}
