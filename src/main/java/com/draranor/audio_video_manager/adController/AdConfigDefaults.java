/*
 * Supplies built-in fallback values for a remote-configuration layer: ad identifiers keyed by
 * request code, config key names, and a large map of flags, counters, timeouts and two JSON lists
 * of promoted apps. getAdIdKey turns a request code into a config key through buildAdKey.
 * getDefaultConfig stores each ad identifier under that key, so it sits under the same name a
 * remote value would use. getAdIdMap and getDefaultConfig each build their map on the first call
 * and return the same static instance afterwards. Later changes to the mutable public statics
 * therefore never reach a map that is already built.
 */
package com.draranor.audio_video_manager.adController;

import java.util.HashMap;

/**
 * Declared abstract with only static members, so the language forbids creating an instance and
 * every use goes through the class name.
 */
public abstract class AdConfigDefaults {

    /**
     * Returns a JSON array of fourteen promoted-app objects. Each has package_name, title, an icon
     * address, an integer priority, an integer version, and download and rating fields held as
     * strings such as "1M+" and "4.4". Priorities run from 1 to 6 and repeat across entries, so
     * any ordering by priority needs its own rule for ties. Download suffixes vary in case ("10k",
     * "1K+", "10K"), so a parser cannot assume one fixed format.
     */
    public static String appPromoJson() {
        // Every object lists its fields in the same order, and only the last object has no
        // trailing comma, which keeps the array valid JSON.
        return "[\n" +
                "     {\n" +
                "         \"package_name\": \"com.draranor.vidart_video_editor\",\n" +
                "         \"title\": \"Video Editor & Maker - VidArt\",\n" +
                "         \"icon\": \"https://play-lh.googleusercontent.com/Deo_CYOKT4hlGRUak2FH6x6jSOhOk41_fk_yF2S7H74E4sZBwyg_3iXja42Nx4TP6g=w480-h960-rw\",\n" +
                "         \"priority\": 1,\n" +
                "         \"download\": \"100+\",\n" +
                "         \"rating\": \"4.0\",\n" +
                "         \"version\": 7\n" +
                "     },\n" +
                "     {\n" +
                "         \"package_name\": \"com.draranor.noise_reducer_v3\",\n" +
                "         \"title\": \"Noise Reducer V3\",\n" +
                "         \"icon\": \"https://play-lh.googleusercontent.com/DI9QaJWrd1bjr5NSWOWOKhz4eW2_luaXWvz4hebfr0GNLard0KlPvOO5K62xIuewXDc=w480-h960-rw\",\n" +
                "         \"priority\": 1,\n" +
                "         \"download\": \"1K+\",\n" +
                "         \"rating\": \"4.3\",\n" +
                "         \"version\": 5\n" +
                "     },\n" +
                "     {\n" +
                "         \"package_name\": \"com.draranor.audio_video_noise_reducer\",\n" +
                "         \"title\": \"Noise Reducer V2\",\n" +
                "         \"icon\": \"https://play-lh.googleusercontent.com/ZuJb09aZ332NEmkeiG2aP6H1K5nhqLZiNteX6SwY6aPS8xyCXFpqPv9FYgiFj08g_3k=w240-h480-rw\",\n" +
                "         \"priority\": 2,\n" +
                "         \"download\": \"10K\",\n" +
                "         \"rating\": \"4.6\",\n" +
                "         \"version\": 5\n" +
                "     },\n" +
                "     {\n" +
                "         \"package_name\": \"com.draranor.video_converter\",\n" +
                "         \"title\": \"Video Converter\",\n" +
                "         \"icon\": \"https://play-lh.googleusercontent.com/vf3Q9vGCFPmdNGA0mPqjoSlXOyzKRPp622-OPG6bAwnv6SWC1UtTFSVovuGaLlqpLTM=s180-rw\",\n" +
                "         \"priority\": 3,\n" +
                "         \"download\": \"10M\",\n" +
                "         \"rating\": \"4.8\",\n" +
                "         \"version\": 6\n" +
                "     },\n" +
                "     {\n" +
                "         \"package_name\": \"com.video_converter.video_compressor\",\n" +
                "         \"title\": \"Video Compressor\",\n" +
                "         \"icon\": \"https://play-lh.googleusercontent.com/x9WGrLbamKYykfAS6ay-70H-DlhJlUSTssQj8ywIwtsf4tXuY6jFcZx8GjD_fKM-SMM=s180-rw\",\n" +
                "         \"priority\": 3,\n" +
                "         \"download\": \"1M\",\n" +
                "         \"rating\": \"4.8\",\n" +
                "         \"version\": 5\n" +
                "     },\n" +
                "     {\n" +
                "         \"package_name\": \"com.draranor.noice_reducer\",\n" +
                "         \"title\": \"Noise Reducer\",\n" +
                "         \"icon\": \"https://play-lh.googleusercontent.com/gqkqboofdu63ZOg1HChL0mAq2sspWhECZQQRzqIdHsvj0I-UguI0cQ_2azjvXQCA1TM=s180-rw\",\n" +
                "         \"priority\": 4,\n" +
                "         \"download\": \"3M\",\n" +
                "         \"rating\": \"4.7\",\n" +
                "         \"version\": 6\n" +
                "     },\n" +
                "     {\n" +
                "         \"package_name\": \"com.video_joiner.video_merger\",\n" +
                "         \"title\": \"Video Merger, Joiner (MP4, 3GP, MKV,MOV, AVI)\",\n" +
                "         \"icon\": \"https://play-lh.googleusercontent.com/fiRkY0kSPVkW1yNLRz79Miw4n7beHgIhu2ZUbFLEkwqgJ-Wilrc-r3_XpQal6vT301c=w480-h960-rw\",\n" +
                "         \"priority\": 4,\n" +
                "         \"download\": \"1M+\",\n" +
                "         \"rating\": \"4.4\",\n" +
                "         \"version\": 3\n" +
                "     },\n" +
                "     {\n" +
                "         \"package_name\": \"com.inverse.photoeditor\",\n" +
                "         \"title\": \"Photo Editor\",\n" +
                "         \"icon\": \"https://play-lh.googleusercontent.com/DtlSRroS04F0C5s7POl1ItqKx06hbUdcvKf-BtpfnyDZ4ObDl_UZb1sUw8Fekp1rrgE=s180-rw\",\n" +
                "         \"priority\": 5,\n" +
                "         \"download\": \"150k\",\n" +
                "         \"rating\": \"4.9\",\n" +
                "         \"version\": 5\n" +
                "     },\n" +
                "     {\n" +
                "         \"package_name\": \"com.draranor.audio_video_manager\",\n" +
                "         \"title\": \"Video Cutter, Trimmer & Merger\",\n" +
                "         \"icon\": \"https://play-lh.googleusercontent.com/xyzFeQnrSBf2san2v1gqO1snBAljnanZHktf99epw4L1HBj8dWfGB7pVjbuGb4IDPVDX=w480-h960-rw\",\n" +
                "         \"priority\": 5,\n" +
                "         \"download\": \"1M+\",\n" +
                "         \"rating\": \"4.5\",\n" +
                "         \"version\": 6\n" +
                "     },\n" +
                "     {\n" +
                "         \"package_name\": \"com.draranor.audio_cutter\",\n" +
                "         \"title\": \"MP3 Cutter, Converter & Merger\",\n" +
                "         \"icon\": \"https://play-lh.googleusercontent.com/1MEQbSrVaAealz_LVn_lYipQdLplyOil5_acaXOpZ9433puv3HYTdOEPvDKlXEHekIM=w480-h960-rw\",\n" +
                "         \"priority\": 5,\n" +
                "         \"download\": \"1M+\",\n" +
                "         \"rating\": \"4.4\",\n" +
                "         \"version\": 6\n" +
                "     },\n" +
                "     {\n" +
                "         \"package_name\": \"com.sample_dev.image_compressor\",\n" +
                "         \"title\": \"Image Compressor\",\n" +
                "         \"icon\": \"https://play-lh.googleusercontent.com/VYShlMJXvhj1vl8ajqt4dmm5zL8oOlFPEflmvHIu1i95OWKzpR5_Wb6I79zAVuPipbax=s180-rw\",\n" +
                "         \"priority\": 6,\n" +
                "         \"download\": \"10k\",\n" +
                "         \"rating\": \"4.9\",\n" +
                "         \"version\": 6\n" +
                "     },\n" +
                "     {\n" +
                "         \"package_name\": \"draranor.downloader.videodownloader\",\n" +
                "         \"title\": \"Video, Image & Music Downloader\",\n" +
                "         \"icon\": \"https://play-lh.googleusercontent.com/DOMKwKC9x0RfE5KixjXu6YDGAYDOlxD1lo5cRioS4BjgUBwsxOU0z3sG_7SID22c_w=s180-rw\",\n" +
                "         \"priority\": 6,\n" +
                "         \"download\": \"10k\",\n" +
                "         \"rating\": \"4.9\",\n" +
                "         \"version\": 6\n" +
                "     },\n" +
                "     {\n" +
                "         \"package_name\": \"com.toptuber.sub_for_sub\",\n" +
                "         \"title\": \"Sub4Sub Booster Sub View Like\",\n" +
                "         \"icon\": \"https://play-lh.googleusercontent.com/SyFAGMuQz1kkueBNPg8shk9decw-hqoOcT7O0H_1Rs_y18Nz8tquVec9Vq7CU3LkWdA=s180-rw\",\n" +
                "         \"priority\": 6,\n" +
                "         \"download\": \"45k\",\n" +
                "         \"rating\": \"4.6\",\n" +
                "         \"version\": 6\n" +
                "     },\n" +
                "     {\n" +
                "         \"package_name\": \"com.draranor.text_on_photo\",\n" +
                "         \"title\": \"Text On Photo\",\n" +
                "         \"icon\": \"https://play-lh.googleusercontent.com/uaMtDnm4biTzz6MYYcHbmALcTP9KxANxBf3IQhGovrOemEwd3mTATAtXe726X4CcbPkC=s180-rw\",\n" +
                "         \"priority\": 6,\n" +
                "         \"download\": \"15k\",\n" +
                "         \"rating\": \"4.9\",\n" +
                "         \"version\": 6\n" +
                "     }\n" +
                " ]\n";
    }

    /**
     * Evaluated once, through lanviTecJson. Its schema differs from appPromoJson: pkg_name and
     * name replace package_name and title, rating is numeric, and total_downloads and reviews are
     * strings.
     */
    private static String lanviTecJsonString() {
        // Seven objects whose priorities appear in non-increasing order: 7, 7, 6, 5, 5, 4, 4. The
        // reviews and total_downloads counts mix suffix case ("158k+" next to "193K+"), so any
        // numeric reading must handle both.
        return "[\n" +
                "    {\n" +
                "        \"pkg_name\": \"com.draranor.noise_reducer_v3\",\n" +
                "        \"name\": \"Audio Video Noise Reducer V3\",\n" +
                "        \"short_des\": \"Enhance your audio quality by reducing unwanted noise effortlessly.\",\n" +
                "        \"long_des\": \"AI-powered tool effectively silences the Noise and Capture the Clarity.\",\n" +
                "        \"rating\": 4.3,\n" +
                "        \"total_downloads\": \"50K+\",\n" +
                "        \"icon\": \"\",\n" +
                "        \"banner1x1\": \"\",\n" +
                "        \"banner4x5\": \"\",\n" +
                "        \"banner9x16\": \"\",\n" +
                "        \"banner16x9\": \"\",\n" +
                "        \"priority\": 7,\n" +
                "        \"reviews\": \"750+\"\n" +
                "    },\n" +
                "    {\n" +
                "        \"pkg_name\": \"com.draranor.vidart_video_editor\",\n" +
                "        \"name\": \"Video Editor & Maker - VidArt\",\n" +
                "        \"short_des\": \"Edit videos effortlessly with advanced features.\",\n" +
                "        \"long_des\": \"Cut, trim, crop, and add professional features like filters, text, and more.\",\n" +
                "        \"rating\": 4.7,\n" +
                "        \"total_downloads\": \"10K+\",\n" +
                "        \"icon\": \"\",\n" +
                "        \"banner1x1\": \"\",\n" +
                "        \"banner4x5\": \"\",\n" +
                "        \"banner9x16\": \"\",\n" +
                "        \"banner16x9\": \"\",\n" +
                "        \"priority\": 7,\n" +
                "        \"reviews\": \"170+\"\n" +
                "    },\n" +
                "    {\n" +
                "        \"pkg_name\": \"com.draranor.audio_video_noise_reducer\",\n" +
                "        \"name\": \"Audio Video Noise Reducer V2\",\n" +
                "        \"short_des\": \"Enhance your audio quality by reducing unwanted noise effortlessly.\",\n" +
                "        \"long_des\": \"AI-powered tool effectively silences the Noise and Capture the Clarity.\",\n" +
                "        \"rating\": 4.8,\n" +
                "        \"total_downloads\": \"100K+\",\n" +
                "        \"icon\": \"\",\n" +
                "        \"banner1x1\": \"\",\n" +
                "        \"banner4x5\": \"\",\n" +
                "        \"banner9x16\": \"\",\n" +
                "        \"banner16x9\": \"\",\n" +
                "        \"priority\": 6,\n" +
                "        \"reviews\": \"1K+\"\n" +
                "    },\n" +
                "    {\n" +
                "        \"pkg_name\": \"com.draranor.video_converter\",\n" +
                "        \"name\": \"Video Converter, Compressor\",\n" +
                "        \"short_des\": \"Fastest video & audio converter & compressor for all formats\",\n" +
                "        \"long_des\": \"Effortlessly convert and compress any video or audio format with unmatched speed.\",\n" +
                "        \"rating\": 4.7,\n" +
                "        \"total_downloads\": \"10M+\",\n" +
                "        \"icon\": \"\",\n" +
                "        \"banner1x1\": \"\",\n" +
                "        \"banner4x5\": \"\",\n" +
                "        \"banner9x16\": \"\",\n" +
                "        \"banner16x9\": \"\",\n" +
                "        \"priority\": 5,\n" +
                "        \"reviews\": \"193K+\"\n" +
                "    },\n" +
                "    {\n" +
                "        \"pkg_name\": \"com.video_converter.video_compressor\",\n" +
                "        \"name\": \"Video Compressor\",\n" +
                "        \"short_des\": \"Most efficient app for reducing file sizes effectively.\",\n" +
                "        \"long_des\": \"Reduces file size, supports formats, offers custom compression settings.\",\n" +
                "        \"rating\": 4.7,\n" +
                "        \"total_downloads\": \"5M+\",\n" +
                "        \"icon\": \"\",\n" +
                "        \"banner1x1\": \"\",\n" +
                "        \"banner4x5\": \"\",\n" +
                "        \"banner9x16\": \"\",\n" +
                "        \"banner16x9\": \"\",\n" +
                "        \"priority\": 5,\n" +
                "        \"reviews\": \"158k+\"\n" +
                "    },\n" +
                "    {\n" +
                "        \"pkg_name\": \"com.draranor.noice_reducer\",\n" +
                "        \"name\": \"Audio Video Noise Reducer\",\n" +
                "        \"short_des\": \"Enhance your audio quality by reducing unwanted noise effortlessly.\",\n" +
                "        \"long_des\": \"AI-powered tool effectively silences the Noise and Capture the Clarity.\",\n" +
                "        \"rating\": 4.7,\n" +
                "        \"total_downloads\": \"1M+\",\n" +
                "        \"icon\": \"\",\n" +
                "        \"banner1x1\": \"\",\n" +
                "        \"banner4x5\": \"\",\n" +
                "        \"banner9x16\": \"\",\n" +
                "        \"banner16x9\": \"\",\n" +
                "        \"priority\": 4,\n" +
                "        \"reviews\": \"46K+\"\n" +
                "    },\n" +
                "    {\n" +
                "        \"pkg_name\": \"com.video_joiner.video_merger\",\n" +
                "        \"name\": \"Video Merger, Joiner (MP4, 3GP, MKV,MOV, AVI)\",\n" +
                "        \"short_des\": \"Merge/Join/Combine any number of videos together.\",\n" +
                "        \"long_des\": \"Merge videos effortlessly, supporting various formats for input and output.\",\n" +
                "        \"rating\": 4.5,\n" +
                "        \"total_downloads\": \"1M+\",\n" +
                "        \"icon\": \"\",\n" +
                "        \"banner1x1\": \"\",\n" +
                "        \"banner4x5\": \"\",\n" +
                "        \"banner9x16\": \"\",\n" +
                "        \"banner16x9\": \"\",\n" +
                "        \"priority\": 4,\n" +
                "        \"reviews\": \"17K+\"\n" +
                "    }\n" +
                "]\n";
    }


    /**
     * Filled by getDefaultConfig. It is null until the first call, and it is built again whenever
     * it is found empty.
     */
    private static HashMap configDefaults;
    /**
     * Filled by getAdIdMap and reused for the life of the class once set. Unlike configDefaults,
     * it is reused even if a caller has emptied it, because only null is checked.
     */
    private static HashMap adIdCache;
    /**
     * These are public, non-final key names shared with code that reads the remote config. In the
     * shown code, only supportEmailKey, forceUpdateKey and limitBugReportKey serve as keys in
     * getDefaultConfig. Reassigning one of them after the map is built leaves the entry under the
     * old name.
     */
    public static String supportEmailKey = "support_email_address";
    public static String forceUpdateKey = "aCut_force_update";
    public static String emergencyUpdateKey = "aCut_emergency_update";
    public static String needEmergencyUpdateKey = "need_emergency_update";
    public static String appStoreLinkKey = "app_store_link";
    public static String targetVersionKey = "target_version";
    public static String updateMsgKey = "update_msg";
    public static String limitBugReportKey = "acut_limit_bug_report_to_v";
    /**
     * Copied into the defaults under "can_use_media_api" and "can_show_ad_for_media_api" only when
     * the map is built. Setting these after the first getDefaultConfig call leaves the cached
     * values unchanged.
     */
    public static boolean canUseMediaApi = true;
    public static boolean canShowAdForMediaApi = false;
    /**
     * forceUpdateVersion is the String "0" while limitBugReportVersion is the int 0. The map
     * therefore holds a String under forceUpdateKey and an Integer under limitBugReportKey, and
     * readers must cast each accordingly.
     */
    public static String forceUpdateVersion = "0";
    public static int limitBugReportVersion = 0;

    /**
     * Set during class initialisation. lanviTecJsonString touches no other static field, so the
     * declaration order of the fields above does not matter here.
     */
    public final static String lanviTecJson = lanviTecJsonString();

    /**
     * Goes through getAdIdMap, so the first call also builds the cache. A code with no entry
     * yields null, not the "" that getAdIdKey returns for the same code. Example: getAdId(227)
     * returns "YOUR_ADMOB_APP_OPEN_ID".
     */
    public static String getAdId(int requestCode) {
        return (String) getAdIdMap().get(requestCode);
    }

    /**
     * Returns the shared cache itself, so anything a caller puts into or removes from it is seen
     * by every later getAdId call.
     */
    public static HashMap getAdIdMap() {
        if (adIdCache != null) {
            return adIdCache;
        }
        // 111-116: Facebook Audience Network ids, 222-227: AdMob ids
        adIdCache = new HashMap();
        // The twelve request codes used here are the twelve case labels of the switch in
        // getAdIdKey. A switch cannot compile with duplicate labels, so the codes are distinct and
        // the map ends up with twelve entries.
        adIdCache.put(KPAdConstant.FAN_APP_ID, "YOUR_FACEBOOK_APP_ID");
        adIdCache.put(KPAdConstant.FAN_BANNER_ID, "YOUR_FACEBOOK_BANNER_ID");
        adIdCache.put(KPAdConstant.FAN_INTERSTITIAL_ID, "YOUR_FACEBOOK_INTERSTITIAL_ID");
        adIdCache.put(KPAdConstant.FAN_NATIVE_ID, "YOUR_FACEBOOK_NATIVE_ID");
        adIdCache.put(KPAdConstant.FAN_REWARDED_ID, "VID_HD_16_9_46S_APP_INSTALL#YOUR_PLACEMENT_ID");
        adIdCache.put(KPAdConstant.FAN_NATIVE_BANNER_ID, "YOUR_FACEBOOK_NATIVE_BANNER_ID");
        adIdCache.put(KPAdConstant.ADMOB_APP_ID, "YOUR_ADMOB_APP_ID");
        adIdCache.put(KPAdConstant.ADMOB_BANNER_ID, "YOUR_ADMOB_BANNER_ID");
        adIdCache.put(KPAdConstant.ADMOB_INTERSTITIAL_ID, "YOUR_ADMOB_INTERSTITIAL_ID");
        adIdCache.put(KPAdConstant.ADMOB_REWARDED_ID, "YOUR_ADMOB_REWARDED_ID");
        adIdCache.put(KPAdConstant.ADMOB_NATIVE_ID, "YOUR_ADMOB_NATIVE_ID");
        // 227 is written as a literal here and again in getAdIdKey and getDefaultConfig. All three
        // places must change together, or getAdId and the config key disagree for this code.
        adIdCache.put(227, "YOUR_ADMOB_APP_OPEN_ID");

        return adIdCache;
    }

    /**
     * Joins the platform prefix from buildAdKey with a fixed suffix for each request code. For
     * example, ADMOB_REWARDED_ID becomes buildAdKey(ADMOB, "rewarded_video_id"), which is
     * "aCut_admob_rewarded_video_id". Any code outside the listed cases falls through to default
     * and returns the initial "".
     */
    public static String getAdIdKey(int requestCode) {
        String key = "";
        switch (requestCode) {
            case KPAdConstant.FAN_APP_ID:
                key = buildAdKey(KPAdConstant.FAN, "app_id");
                break;
            case KPAdConstant.FAN_BANNER_ID:
                key = buildAdKey(KPAdConstant.FAN, "banner_id");
                break;
            case KPAdConstant.FAN_INTERSTITIAL_ID:
                key = buildAdKey(KPAdConstant.FAN, "interstitial_id");
                break;
            case KPAdConstant.FAN_NATIVE_ID:
                key = buildAdKey(KPAdConstant.FAN, "native_id");
                break;
            case KPAdConstant.FAN_REWARDED_ID:
                // This suffix is the same one the AdMob rewarded case uses, so only the prefix
                // from buildAdKey tells the two keys apart.
                key = buildAdKey(KPAdConstant.FAN, "rewarded_video_id");
                break;
            case KPAdConstant.FAN_NATIVE_BANNER_ID:
                key = buildAdKey(KPAdConstant.FAN, "native_banner_id");
                break;
            case KPAdConstant.ADMOB_APP_ID:
                key = buildAdKey(KPAdConstant.ADMOB, "app_id");
                break;
            case KPAdConstant.ADMOB_BANNER_ID:
                key = buildAdKey(KPAdConstant.ADMOB, "banner_id");
                break;
            case KPAdConstant.ADMOB_INTERSTITIAL_ID:
                key = buildAdKey(KPAdConstant.ADMOB, "interstitial_id");
                break;
            case KPAdConstant.ADMOB_REWARDED_ID:
                key = buildAdKey(KPAdConstant.ADMOB, "rewarded_video_id");
                break;
            case KPAdConstant.ADMOB_NATIVE_ID:
                key = buildAdKey(KPAdConstant.ADMOB, "native_id");
                break;
            case 227:
                // Gives "aCut_admob_app_open_ad_id". This is the only suffix that has no matching
                // Facebook Audience Network case.
                key = buildAdKey(KPAdConstant.ADMOB, "app_open_ad_id");
                break;
            default:
                break;
        }
        return key;
    }

    // platform 11 is AdMob, anything else is Facebook Audience Network
    public static String buildAdKey(int platform, String adKey) {
        // The result is the prefix followed directly by adKey; the prefix already ends in an
        // underscore. Example: ADMOB with "native_id" gives "aCut_admob_native_id".
        String adId = platform == KPAdConstant.ADMOB ? "aCut_admob_" : "aCut_fan_";
        adId += adKey;
        return adId;
    }

    /**
     * The cache is reused only when it is non-null and non-empty, so clearing the returned map
     * makes the next call build a new one. Values keep the boxed type they are written with:
     * numbers with an L suffix are Long, other numbers are Integer, and flags are Boolean. For
     * example, casting "batch_limit_increase_factor" to Long fails, because it holds an Integer.
     */
    public static HashMap getDefaultConfig() {
        if (configDefaults != null && configDefaults.size() > 0) {
            return configDefaults;

        }
        configDefaults = new HashMap();
        // The text "{}" is stored as a String, not as a parsed object. The same holds for
        // "gift_box_product" below.
        configDefaults.put("minimum_allowed_version_code", "{}");
        configDefaults.put("show_native_ad", false);
        configDefaults.put("purchase_screen_frequency", 5L);
        configDefaults.put("purchase_screen_on_app_start_freq", 2L);
        configDefaults.put("interstitial_ad_frequancy", 2L);
        configDefaults.put("rate_us_frequency", 2L);
        configDefaults.put("rate_frequency_after_feedback", 5L);
        configDefaults.put("min_rating_for_enable_play", 5L);
        configDefaults.put("join_fb_session_freq", 15L);
        configDefaults.put("max_allowed_batch_process", 2L);
        configDefaults.put("max_allowed_free_merge", 5L);
        configDefaults.put("keep_processing_screen_on", true);
        configDefaults.put("can_show_iap_review", false);
        configDefaults.put("can_show_new_rating_dialog", true);
        configDefaults.put("can_rewarded_feature", true);
        configDefaults.put("can_use_media_api", canUseMediaApi);
        configDefaults.put("can_show_ad_for_media_api", canShowAdForMediaApi);
        configDefaults.put("gift_box_product", "{}");
        configDefaults.put("can_show_in_app_gift_box", false);
        configDefaults.put("acut_can_show_introductory_product", false);
        configDefaults.put("vcon_force_maintain_ratio", false);
        configDefaults.put("video_rotation_parse_priority", 1L);
        // These two factors are Integer 5. The neighbouring limits "max_allowed_batch_process" and
        // "max_allowed_free_merge" are Long 2 and 5, so readers of these four keys must cast
        // differently.
        configDefaults.put("batch_limit_increase_factor", 5);
        configDefaults.put("merge_file_cnt_limit_increase_factor", 5);
        configDefaults.put("can_reward_batch_process", true);
        // appPromoJson builds a new string here, while the cross-promo entry below reuses the
        // single lanviTecJson instance.
        configDefaults.put("acut_app_promo_config", appPromoJson());
        configDefaults.put("can_show_player_in_audio_converter", false);
        configDefaults.put("can_show_player_in_video_to_audio", false);
        configDefaults.put("acut_can_show_file_list", true);
        configDefaults.put("can_reward_on_app_share", false);
        configDefaults.put("app_share_reward_point", 3);
        // 30 * 1000 is int arithmetic giving 30000, stored as an Integer. The millisecond entries
        // further down with an L suffix are stored as Long.
        configDefaults.put("file_info_extraction_timeout", 30 * 1000);
        configDefaults.put("acut_can_init_ads", true);
        configDefaults.put("acut_can_show_ads", true);
        configDefaults.put("acut_can_show_cross_banner_ad", true);
        configDefaults.put("acut_can_show_cross_native_ad", true);
        configDefaults.put("acut_can_show_cross_interstitial_ad", true);
        configDefaults.put("acut_can_show_cross_rewarded_ad_v2", true);
        configDefaults.put("acut_can_always_show_cross_rewarded_ad_v2", false);
        configDefaults.put("acut_can_show_banner_ad", true);
        configDefaults.put("acut_can_load_native_ad", true);
        configDefaults.put("acut_can_show_native_ad", true);
        configDefaults.put("acut_can_load_interstitial_ad", true);
        configDefaults.put("acut_can_show_interstitial_ad", true);
        configDefaults.put("acut_can_load_rewarded_ad", true);
        configDefaults.put("acut_can_show_rewarded_ad", true);
        configDefaults.put("acut_can_skip_interstitial_ad_for_reward", false);
        // 60 * 1000L is evaluated as long arithmetic because of the L, giving 60000 stored as a
        // Long. The native refresh entry on the next line works the same way.
        configDefaults.put("acut_wait_time_to_refresh_banner_ad", 60 * 1000L);
        configDefaults.put("acut_wait_time_to_refresh_native_ad", 60 * 1000L);
        // Both delays are Long values in milliseconds: 3000 and 5000.
        configDefaults.put("acut_rewarded_ad_loading_delay", 3000L);
        configDefaults.put("acut_interval_to_retry_load", 5000L);
        // Evaluated left to right: 30 * 60 gives 1800 in int, then multiplying by 1000L gives
        // 1800000 as a Long.
        configDefaults.put("acut_interval_to_invalidate", 30 * 60 * 1000L);
        // Stored as an Integer 10, unlike the Long timing entries around it.
        configDefaults.put("acut_maximum_try_loading_ad", 10);
        configDefaults.put("acut_can_refresh_native_ad", true);
        configDefaults.put("acut_cross_promo_json_string", lanviTecJson);
        configDefaults.put("acut_can_show_interstitial_ad_before_file_selection", false);
        configDefaults.put("acut_can_show_interstitial_ad_after_file_selection", false);
        configDefaults.put("acut_can_show_interstitial_ad_before_process_starts", true);
        configDefaults.put("acut_can_show_interstitial_ad_after_process_starts", false);
        configDefaults.put("acut_can_show_interstitial_ad_after_process_ends", true);
        configDefaults.put(supportEmailKey, "support@vendor.example");
        configDefaults.put(forceUpdateKey, forceUpdateVersion);
        configDefaults.put(limitBugReportKey, limitBugReportVersion);
        // Each key comes from getAdIdKey, for example FAN_APP_ID gives buildAdKey(FAN, "app_id").
        // Each value equals the one getAdIdMap holds for the same code. Changing an identifier in
        // one map without the other makes getAdId and this config disagree.
        configDefaults.put(AdConfigDefaults.getAdIdKey(KPAdConstant.FAN_APP_ID), "YOUR_FACEBOOK_APP_ID");
        configDefaults.put(AdConfigDefaults.getAdIdKey(KPAdConstant.FAN_BANNER_ID), "YOUR_FACEBOOK_BANNER_ID");
        configDefaults.put(AdConfigDefaults.getAdIdKey(KPAdConstant.FAN_INTERSTITIAL_ID), "YOUR_FACEBOOK_INTERSTITIAL_ID");
        configDefaults.put(AdConfigDefaults.getAdIdKey(KPAdConstant.FAN_NATIVE_ID), "YOUR_FACEBOOK_NATIVE_ID");
        configDefaults.put(AdConfigDefaults.getAdIdKey(KPAdConstant.FAN_NATIVE_BANNER_ID), "YOUR_FACEBOOK_NATIVE_BANNER_ID");
        // The insertion order differs from getAdIdMap's, which has no effect on a HashMap.
        configDefaults.put(AdConfigDefaults.getAdIdKey(KPAdConstant.FAN_REWARDED_ID), "VID_HD_16_9_46S_APP_INSTALL#YOUR_PLACEMENT_ID");

        // google ads
        configDefaults.put(AdConfigDefaults.getAdIdKey(KPAdConstant.ADMOB_APP_ID), "YOUR_ADMOB_APP_ID");
        configDefaults.put(AdConfigDefaults.getAdIdKey(KPAdConstant.ADMOB_BANNER_ID), "YOUR_ADMOB_BANNER_ID");
        configDefaults.put(AdConfigDefaults.getAdIdKey(KPAdConstant.ADMOB_INTERSTITIAL_ID), "YOUR_ADMOB_INTERSTITIAL_ID");
        configDefaults.put(AdConfigDefaults.getAdIdKey(KPAdConstant.ADMOB_REWARDED_ID), "YOUR_ADMOB_REWARDED_ID");
        configDefaults.put(AdConfigDefaults.getAdIdKey(KPAdConstant.ADMOB_NATIVE_ID), "YOUR_ADMOB_NATIVE_ID");
        // Resolves to the key "aCut_admob_app_open_ad_id" through the literal case in getAdIdKey.
        configDefaults.put(AdConfigDefaults.getAdIdKey(227), "YOUR_ADMOB_APP_OPEN_ID");

        // The three cross frequencies are Integer 5 each, not Long.
        configDefaults.put("force_show_cross_banner_frequency", 5);
        configDefaults.put("force_show_cross_native_frequency", 5);
        configDefaults.put("force_show_cross_interstitial_frequency", 5);
        configDefaults.put("acut_can_show_interstitial_ad_for_long_process", false);
        configDefaults.put("acut_can_show_cross_promo_only_for_long_process", true);
        // 2 * 60 * 1000L gives 120000 as a Long.
        configDefaults.put("acut_ms_threshold_for_showing_interstitial_ad", 2 * 60 * 1000L);
        configDefaults.put("acut_initial_selected_product_option", "com.draranor.audio_cutter_special_price_for_lifetime");
        configDefaults.put("acut_can_show_weekly_trial_product", true);
        configDefaults.put("acut_can_show_weekly_without_trial_product", true);
        configDefaults.put("acut_can_show_monthly_trial_product", true);
        configDefaults.put("acut_can_show_monthly_without_trial_product", true);
        configDefaults.put("acut_can_show_yearly_trial_product", true);
        configDefaults.put("acut_can_show_yearly_without_trial_product", true);
        configDefaults.put("acut_can_show_yearly_introductory_product", true);
        // Both variant numbers are stored as Integer values, 1 and 2.
        configDefaults.put("acut_new_purchase_screen_variant", 1);
        configDefaults.put("acut_pre_purchase_prompt_variant", 2);
        // Both retry values are Integer. 10 * 1000 gives 10000, like file_info_extraction_timeout
        // and unlike the Long millisecond entries.
        configDefaults.put("retry_cnt_to_info_extraction", 3);
        configDefaults.put("wait_time_to_retry_info_extraction", 10 * 1000);

        configDefaults.put("acut_can_show_notification_permission_on_start_button", true);
        configDefaults.put("acut_media_picker_layout_for_audio", "list");
        configDefaults.put("acut_media_picker_layout_for_video", "list");
        // An Integer variant number. The string entries that follow are stored as given.
        configDefaults.put("acut_remove_ad_button_variant", 1);
        configDefaults.put("acut_can_show_retry_message", true);
        configDefaults.put("acut_product_item_of_purchase_dialog_key", "weekly_trial");
        configDefaults.put("acut_watch_ad_title_text_of_pre_purchase_dialog", "Unlock Free");
        configDefaults.put("acut_can_show_merging_speed_options", true);
        configDefaults.put("acut_initially_selected_merging_option", "Default");
        configDefaults.put("acut_video_merger_default_ratio_resolution_is_original_v2", true);
        configDefaults.put("acut_year_end_purchase_screen_title", "New Year Sale!!");
        configDefaults.put("acut_purchase_screen_sub_title", "Limited Time Offer!");
        configDefaults.put("acut_new_purchase_screen_title_after_end_time", "New Year Sale!!");
        configDefaults.put("acut_purchase_screen_sub_title_after_end_time", "Limited Time Offer!");
        // These entries are all Integer values.
        configDefaults.put("acut_year_end_sale_purchase_screen_variant", 2);
        configDefaults.put("acut_year_of_purchase_screen", 2024);
        configDefaults.put("acut_month_of_purchase_screen", 11);
        configDefaults.put("acut_day_of_purchase_screen", 31);

        // The app-open frequencies are Integer 2 and 1, and the two flags beside them are Boolean.
        configDefaults.put("app_open_ad_show_frequency", 2);
        configDefaults.put("can_show_app_open_ad", true);
        configDefaults.put("can_show_ad_app_open_from_background", true);
        configDefaults.put("show_ad_frequency_app_open_from_background", 1);

        configDefaults.put("acut_can_show_permission_info_dialog", true);
        configDefaults.put("acut_remove_noise_reducer_v3_button", false);

        // Returns the object held in configDefaults itself, so a caller's edits change the cache
        // that later calls return.
        return configDefaults;
    }

}
