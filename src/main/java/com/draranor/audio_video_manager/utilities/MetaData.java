package com.draranor.audio_video_manager.utilities;

/**
 * Session values of the older screens: the main page's entry count, which SharedPref saves.
 */
public class MetaData {
    public static int MAIN_PAGE_ENTRY_COUNTER = 0;

    /**
     * The gift box may show in this session; the remote flag and PURCHASE_TIME_MS gate it too.
     */
    public static boolean CAN_SHOW_GIFT_BOX = false;
    /**
     * Time of the user's last purchase in ms; 0 when there is none.
     */
    public static long PURCHASE_TIME_MS = 0L;
    /**
     * How long a rewarded ad keeps the user ad free: one day.
     */
    public static long REWARD_AD_FREE_IN_MILLS = 24 * 60 * 60 * 1000L;
    /**
     * The app's log file, under the app directory (Utilities.updateStorageLocation sets it).
     */
    public static String LOG_FILE_PATH;
}
