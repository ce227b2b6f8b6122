/*
 * Media and storage helpers: converting timestamps, durations and sizes between text and numbers,
 * resolving content Uris to file paths through ContentResolver queries, and locating or creating
 * items in a "VideoMerger" folder inside the document tree whose Uri AppPreferences stores. The
 * folder helpers repeat the same lookup: read the tree Uri, find or create the folder, then act on
 * a named child, returning null when no tree is set or anything throws. A static busy flag is
 * raised for a fixed time by setBusyFor, and requestFolderPermission opens the system folder
 * picker.
 */
package app.storage;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import androidx.documentfile.provider.DocumentFile;
import androidx.fragment.app.FragmentActivity;

import app.util.AppPreferences;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public abstract class MediaUtils {

  /**
   * Static, so it is shared by every caller; it is set true by setBusyFor and cleared by the
   * delayed task that method posts.
   */
  public static boolean busy;

  public static String trimTimestamp(String timestamp) {
    try {
      if (timestamp == null || timestamp.length() == 0) {
        return "0";
      }
      StringBuilder sb = new StringBuilder(timestamp);
      // Strips every leading '0' and ':', so "00:00:00.250" becomes ".250"; dropping the last two
      // characters gives ".2", and the '0' prefix yields "0.2". An all-zero input empties the
      // builder, charAt throws, and the catch returns "0".
      while (sb.charAt(0) == '0' || sb.charAt(0) == ':') {
        sb.deleteCharAt(0);
      }
      sb.deleteCharAt(sb.length() - 1);
      sb.deleteCharAt(sb.length() - 1);
      if (sb.charAt(0) == '.') {
        sb.insert(0, '0');
      }
      return sb.toString();
    } catch (Exception ignored) {
      return "0";
    }
  }

  public static String queryDataPath(Context context, Uri uri, String selection, String[] selectionArgs) {
    Cursor cursor = null;
    try {
      // Returns the "_data" column of the first matching row, or null when there is no cursor, no
      // row or no such column; the cursor is closed on every path.
      cursor = context.getContentResolver().query(uri, new String[]{"_data"}, selection, selectionArgs, null);
      if (cursor == null || !cursor.moveToFirst()) {
        return null;
      }
      try {
        return cursor.getString(cursor.getColumnIndexOrThrow("_data"));
      } catch (IllegalArgumentException ignored) {
        return null;
      }
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
  }

  public static String queryDownloadPath(Context context, Uri uri, String selection, String[] selectionArgs) {
    Cursor cursor = null;
    try {
      cursor = context.getContentResolver().query(uri, new String[]{"_display_name"}, selection, selectionArgs, null);
      if (cursor == null || !cursor.moveToFirst()) {
        return null;
      }
      try {
        String displayName = cursor.getString(cursor.getColumnIndexOrThrow("_display_name"));
        // Only the display name is read, and the path is rebuilt as the shared Download folder
        // plus that name, so it assumes the file sits directly in that folder.
        String path = Environment.getExternalStorageDirectory().toString() + "/Download/" + displayName;
        if (TextUtils.isEmpty(path)) {
          return null;
        }
        return path;
      } catch (IllegalArgumentException ignored) {
        return null;
      }
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
  }

  public static long parseTimeToMillis(String time) {
    String[] parts = time.split(":");
    if (parts.length < 3) {
      return -1L;
    }
    int hours = Integer.parseInt(parts[0]);
    int minutes = Integer.parseInt(parts[1]);
    String[] secondsParts = parts[2].split("\\.");
    // Expects "h:m:s.frac": "01:02:03.45" gives 3600000 + 120000 + 3000 + 45 = 3723045, with the
    // fraction digits added as a plain integer. Fewer than three ':' fields return -1, while a
    // seconds field without '.' or with non-digits throws.
    return hours * 3600000L + minutes * 60000 + Integer.parseInt(secondsParts[0]) * 1000 + Integer.parseInt(secondsParts[1]);
  }

  public static String formatDuration(long duration) {
    if (duration < 0) {
      throw new IllegalArgumentException("Duration must be greater than zero!");
    }
    long days = TimeUnit.MILLISECONDS.toDays(duration);
    // Days, hours, minutes and seconds are peeled off in turn, and each remainder feeds the next
    // step.
    long remainder = duration - TimeUnit.DAYS.toMillis(days);
    long hours = TimeUnit.MILLISECONDS.toHours(remainder);
    long remainder2 = remainder - TimeUnit.HOURS.toMillis(hours);
    long minutes = TimeUnit.MILLISECONDS.toMinutes(remainder2);
    long remainder3 = remainder2 - TimeUnit.MINUTES.toMillis(minutes);
    long seconds = TimeUnit.MILLISECONDS.toSeconds(remainder3);
    long millis = remainder3 - TimeUnit.SECONDS.toMillis(seconds);
    StringBuilder sb = new StringBuilder(64);
    if (days > 0) {
      sb.append(String.format("%02d", Long.valueOf(days)));
      sb.append(":");
    }
    if (hours > 0) {
      sb.append(String.format("%02d", Long.valueOf(hours)));
      sb.append(": ");
    }
    if (minutes > 0) {
      sb.append(String.format("%02d", Long.valueOf(minutes)));
      sb.append(":");
    } else if (seconds >= 0) {
      sb.append("00");
      sb.append(":");
    }
    // A value under one second is shown as one: 500 ms gives seconds 0 and millis 500, so seconds
    // becomes 1 and the result is "00:01". 1500 ms also gives "00:01", and 65000 ms gives "01:05".
    if (millis >= 0 && seconds <= 0) {
      seconds++;
    }
    if (seconds >= 0) {
      sb.append(String.format("%02d", Long.valueOf(seconds)));
    } else {
      sb.append("00");
    }
    return sb.toString();
  }

  /**
   * Looks up an existing child only and never creates the file, though it does create the
   * VideoMerger folder when that is absent. Returns null when no tree Uri is stored, the file is
   * missing, or any step throws.
   */
  public static DocumentFile getMergerDocument(Context context, String name) {
    try {
      String customOutputDir = AppPreferences.getCustomOutputDir(context);
      if (customOutputDir == null || customOutputDir.length() < 1) {
        return null;
      }
      DocumentFile treeRoot = DocumentFile.fromTreeUri(context, Uri.parse(customOutputDir));
      DocumentFile mergerDir = treeRoot.findFile("VideoMerger");
      if (mergerDir == null || !mergerDir.exists()) {
        mergerDir = treeRoot.createDirectory("VideoMerger");
      }
      return mergerDir.findFile(name);
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
  }

  public static String formatFileSize(long size) {
    DecimalFormat decimalFormat = new DecimalFormat("#.##");
    // Fixing US symbols with '.' keeps the same decimal point under any device locale, and "#.##"
    // keeps at most two decimals.
    DecimalFormatSymbols decimalFormatSymbols = DecimalFormatSymbols.getInstance(Locale.US);
    decimalFormatSymbols.setDecimalSeparator('.');
    decimalFormat.setDecimalFormatSymbols(decimalFormatSymbols);
    // The tiers use integer division on the byte count: 1536/1024 = 1, which is under 1024, so the
    // result is "1.5KB". For 5242880, 5120 KB is not under 1024, so the result is "5MB".
    if (size / 1024 < 1024) {
      return decimalFormat.format(size / 1024.0d) + "KB";
    } else if (size / 1048576 < 1024) {
      return decimalFormat.format(size / 1048576.0d) + "MB";
    } else {
      return decimalFormat.format(size / 1.073741824E9d) + "GB";
    }
  }

  // The result is expressed in kilobytes.
  public static long parseSizeToBytes(String size) {
    long value = 0;
    try {
      // The last two characters are taken as the unit: "10MB" parses 10 and returns 10 * 1024 =
      // 10240. An unknown suffix returns the number unchanged, and a parse failure returns 0
      // because value is still 0.
      value = Long.parseLong(size.substring(0, size.length() - 2));
      return (size.endsWith("kB") || size.endsWith("KB")) ? value : (size.endsWith("mB") || size.endsWith("MB")) ? value * 1024 : (size.endsWith("gB") || size.endsWith("GB")) ? value * 1048576 : value;
    } catch (Exception ignored) {
      return value;
    }
  }

  public static String createUniqueFileName(Context context, String baseName, String extension) {
    try {
      DocumentFile mergerFolder = getMergerFolder(context);
      if (mergerFolder == null) {
        return null;
      }
      // Returns only a name and creates nothing. For "clip" and "mp4" it returns "clip.mp4" if
      // that name is free, else the first free one of "clip_0.mp4", "clip_1.mp4" and so on, each
      // probe being a separate findFile call.
      DocumentFile existing = mergerFolder.findFile(baseName + "." + extension);
      int i = 0;
      String candidate = baseName;
      // Append _0, _1, ... until no file with that name exists
      while (existing != null) {
        candidate = baseName + "_" + i;
        existing = mergerFolder.findFile(candidate + "." + extension);
        i++;
      }
      return candidate + "." + extension;
    } catch (Exception ignored) {
      return null;
    }
  }

  public static DocumentFile getOrCreateMergerFile(Context context, String name) {
    try {
      String customOutputDir = AppPreferences.getCustomOutputDir(context);
      if (customOutputDir == null || customOutputDir.length() < 1) {
        return null;
      }
      DocumentFile treeRoot = DocumentFile.fromTreeUri(context, Uri.parse(customOutputDir));
      DocumentFile mergerDir = treeRoot.findFile("VideoMerger");
      if (mergerDir == null || !mergerDir.exists()) {
        mergerDir = treeRoot.createDirectory("VideoMerger");
      }
      // An existing file with this name is returned as is rather than replaced; a new file gets a
      // generic video MIME type.
      DocumentFile existing = mergerDir.findFile(name);
      if (existing != null) {
        return existing;
      }
      return mergerDir.createFile("video/*", name);
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
  }

  public static Uri getOrCreateMergerUri(Context context, String name) {
    try {
      // When getOrCreateMergerFile returns null, getUri throws and the catch turns that into null.
      return getOrCreateMergerFile(context, name).getUri();
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
  }

  public static DocumentFile getMergerFolder(Context context) {
    try {
      String customOutputDir = AppPreferences.getCustomOutputDir(context);
      if (customOutputDir == null || customOutputDir.length() < 1) {
        return null;
      }
      DocumentFile treeRoot = DocumentFile.fromTreeUri(context, Uri.parse(customOutputDir));
      DocumentFile mergerDir = treeRoot.findFile("VideoMerger");
      if (mergerDir == null || !mergerDir.exists()) {
        // A newly created folder is returned directly, so a null from createDirectory is passed
        // straight to the caller.
        return treeRoot.createDirectory("VideoMerger");
      }
      return mergerDir;
    } catch (Exception ignored) {
      return null;
    }
  }

  public static String getMergerFolderPath(Context context) {
    try {
      String customOutputDir = AppPreferences.getCustomOutputDir(context);
      if (customOutputDir == null || customOutputDir.length() < 1) {
        return null;
      }
      // Builds a readable label from the tree's display name, such as "Movies/VideoMerger", rather
      // than a filesystem path.
      return DocumentFile.fromTreeUri(context, Uri.parse(customOutputDir)).getName() + "/VideoMerger";
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
  }

  public static void setBusyFor(long delayMillis) {
    busy = true;
    // new Handler() binds to the calling thread's Looper, so this needs a thread that has one.
    // Overlapping calls each post their own reset, so the earliest to fire clears busy even if a
    // later call asked for longer.
    new Handler().postDelayed(new Runnable() {
      @Override
      public void run() {
        MediaUtils.busy = false;
      }
    }, delayMillis);
  }

  public static void shareMedia(Context context, Uri uri, boolean isAudio) {
    // The flag picks only between the two MIME types, and the Uri travels as the stream extra of a
    // chooser.
    String type = isAudio ? "audio/*" : "video/*";
    Intent intent = new Intent("android.intent.action.SEND");
    intent.setType(type);
    intent.putExtra("android.intent.extra.STREAM", uri);
    context.startActivity(Intent.createChooser(intent, "Share Via"));
  }

  public static void requestFolderPermission(FragmentActivity host) {
    Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT_TREE");
    try {
      // The result comes back to the host's onActivityResult under request code 666, which the
      // host must match; a launch failure is only logged.
      host.startActivityForResult(intent, 666);
    } catch (Exception e) {
      Log.d("Utilities", "takeFolderPermission: " + e);
    }
  }
}
