/*
 * Picks a merged-video file name that does not yet exist on disk and builds the full path used
 * both for that check and by callers.
 */
package app.merger.util;

import app.util.AppPaths;

import java.io.File;

public abstract class FileNameUtils {
    public static String uniqueFileName(final String originalFileName, final String fileFormat) {
        int index = 1;
        String newFileName = originalFileName;
        String newFilePath = buildFilePath(newFileName, fileFormat);
        File file = new File(newFilePath);
        // The suffix is always added to the original name, never stacked: if "clip.mp4" and
        // "clip_1.mp4" exist, the loop tries "clip_2.mp4" next and returns "clip_2" without the
        // extension.
        while (file.exists()) {
            newFileName = originalFileName + "_" + index;
            newFilePath = buildFilePath(newFileName, fileFormat);
            file = new File(newFilePath);
            index++;
        }
        return newFileName;
    }

    /**
     * Plain concatenation adds no separators, so AppPaths.MOVIES_DIR and MERGED_VIDEO_DIR must
     * themselves end in "/"; fileFormat is given without the dot, e.g. "mp4".
     */
    public static String buildFilePath(final String fileName, final String fileFormat) {
        return AppPaths.MOVIES_DIR
                + AppPaths.MERGED_VIDEO_DIR + fileName + "." + fileFormat;
    }
}
