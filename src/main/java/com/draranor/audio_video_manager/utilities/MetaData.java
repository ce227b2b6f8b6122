package com.draranor.audio_video_manager.utilities;

/**
 * Session values of the older screens: the main page's entry count, which SharedPref saves.
 */
public class MetaData {
    public static int MAIN_PAGE_ENTRY_COUNTER = 0;
}
