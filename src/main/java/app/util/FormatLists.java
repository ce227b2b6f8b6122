/*
 * Fixed lists of string resource ids and output folder fragments taken from AppPaths, with getters
 * for the default folders and a status derived from the list size.
 */
package app.util;

import java.util.Arrays;
import java.util.List;

public abstract class FormatLists {
    // String resource ids
    private static final List<Integer> ALT_TITLE_RES_IDS = Arrays.asList(
            2131951736,
            2131951735,
            2131951739,
            2131952778,
            2131952765
    );

    private static final List<Integer> TITLE_RES_IDS = Arrays.asList(
            2131951736,
            2131951735,
            2131951739,
            2131952778,
            2131952765,
            2131952767,
            2131952772
    );

    private static final List<String> MEDIA_DIRS = Arrays.asList(
            AppPaths.AUDIO_CUTTER_DIR,
            AppPaths.AUDIO_CONVERTER_DIR,
            AppPaths.MERGED_AUDIO_DIR,
            AppPaths.VIDEO_TO_AUDIO_DIR,
            AppPaths.VIDEO_CONVERTER_DIR,
            AppPaths.VIDEO_CUTTER_DIR,
            AppPaths.MERGED_VIDEO_DIR
    );

    /**
     * Arrays.asList gives a fixed-size list, so callers of getDefaultDirs can set entries but
     * adding or removing throws.
     */
    private static final List<String> DEFAULT_DIRS = Arrays.asList(
            AppPaths.AUDIO_CUTTER_DIR,
            AppPaths.AUDIO_CONVERTER_DIR,
            AppPaths.MERGED_AUDIO_DIR,
            AppPaths.VIDEO_TO_AUDIO_DIR,
            AppPaths.VIDEO_CONVERTER_DIR
    );

    public static List<String> getDefaultDirs() {
        return DEFAULT_DIRS;
    }

    public static int getStatusCode() {
        // Returns 1 only when the list has fewer than 3 ids; with the five ids above it returns 0.
        return getAltTitleResIds().size() < 3 ? 1 : 0;
    }

    public static List<Integer> getAltTitleResIds() {
        return ALT_TITLE_RES_IDS;
    }
}
