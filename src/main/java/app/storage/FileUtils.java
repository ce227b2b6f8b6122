/*
 * Static helpers for local files under the app's paths: existence and size checks, background
 * deletion, emptying the temp and cache folders, and writing the merge list file. Failures are
 * swallowed or only logged, so callers get no error signal.
 */
package app.storage;

import android.util.Log;

import app.util.AppPaths;

import java.io.File;
import java.io.FileWriter;

public abstract class FileUtils {
  private static String TAG = "_FileOperationHandler";

  public static boolean exists(String path) {
    return path != null && new File(path).exists();
  }

  /**
   * Returns at once because the delete runs on a new thread, so the file may still exist when this
   * returns and no result is reported.
   */
  public static void deleteFileAsync(final String path) {
    if (path == null) {
      return;
    }
    try {
      new Thread(new Runnable() {
        @Override
        public void run() {
          File file = new File(path);
          if (file.exists()) {
            file.delete();
          }
        }
      }).start();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public static void clearCacheDir() {
    try {
      File file = new File(AppPaths.TEMP_CACHE_DIR);
      if (file.exists()) {
        // Only direct children are deleted, so a non-empty subfolder stays because File.delete
        // refuses it; a null listFiles result is absorbed by the catch.
        for (File child : file.listFiles()) {
          child.delete();
        }
      }
    } catch (Exception ignored) {
    }
  }

  public static void clearOutputDir() {
    try {
      File file = new File(AppPaths.TEMP_DIR);
      if (file.exists()) {
        for (File child : file.listFiles()) {
          child.delete();
        }
      }
    } catch (Exception ignored) {
    }
  }

  public static long fileSize(String path) {
    if (exists(path)) {
      return new File(path).length();
    }
    return 0L;
  }

  public static void writeMergerTxtFile(String content, boolean overwrite) {
    try {
      String mergeListPath = AppPaths.getMergeListPath();
      File file = new File(mergeListPath);
      if (!file.exists()) {
        file.createNewFile();
      }
      // The second argument is append mode, so overwrite=false appends content to the existing
      // list and overwrite=true replaces it.
      FileWriter fileWriter = new FileWriter(mergeListPath, !overwrite);
      try {
        fileWriter.write(content);
      } finally {
        fileWriter.close();
      }
    } catch (Exception e) {
      Log.d(TAG, "updateMergerTxtfile: exception " + e.getMessage());
    }
  }
}
