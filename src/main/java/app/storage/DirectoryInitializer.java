/*
 * Lists the app's storage directories and creates each with mkdirs, which also makes missing
 * parents; any exception ends the loop silently.
 */
package app.storage;

import app.util.AppPaths;

import java.io.File;

public abstract class DirectoryInitializer {
  public static String[] getStorageDirs() {
    return new String[]{AppPaths.MOVIES_DIR + AppPaths.MERGED_VIDEO_DIR, AppPaths.getCacheDir(), AppPaths.getTempDir(), AppPaths.getCachePath()};
  }

  public static void createStorageDirs() {
    try {
      for (String dir : getStorageDirs()) {
        new File(dir).mkdirs();
      }
    } catch (Exception ignored) {
    }
  }
}
