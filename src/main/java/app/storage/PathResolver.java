/*
 * Maps media locations to filesystem paths and removes merge outputs. getPath handles document
 * Uris from the external storage, downloads and media providers as well as plain content and file
 * Uris, and leaves the ContentResolver lookups to MediaUtils. A Uri it does not recognise yields
 * null. deleteMergeItemAsync decides between the document tree and the local file system from a
 * MergeJob's output path.
 */
package app.storage;

import android.content.ContentUris;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import androidx.documentfile.provider.DocumentFile;

import com.draranor.audio_video_manager.module.newVideoMergerModule.mergerModule.model.MergeJob;

import java.io.File;

public abstract class PathResolver {
  public static void deleteMergeItemAsync(final Context context, final MergeJob bucket) {
    // Runs on its own thread, and a local path starts a second one in FileUtils.deleteFileAsync,
    // so nothing here waits for the deletion to finish.
    new Thread(() -> {
      // Items stored in the user-chosen folder are deleted through the document tree
      if ("external".equals(bucket.getOutputPath())) {
        DocumentFile document = MediaUtils.getMergerDocument(context, bucket.getOutputFileName());
        if (document != null && document.exists()) {
          document.delete();
        }
        return;
      }
      FileUtils.deleteFileAsync(bucket.getOutputPath());
    }).start();
  }

  public static String getFileName(String path) {
    if (path == null) {
      return null;
    }
    // Takes the text after the last '/': "a/b.mp4" gives "b.mp4", a trailing slash gives an empty
    // string, and a path with no '/' returns null.
    int lastIndexOf = path.lastIndexOf("/");
    if (lastIndexOf == -1) {
      return null;
    }
    return path.substring(lastIndexOf + 1);
  }

  public static String getPath(Context context, Uri uri) {
    int sdkInt = Build.VERSION.SDK_INT;
    if (DocumentsContract.isDocumentUri(context, uri)) {
      if (isExternalStorageDocument(uri)) {
        // The document id is "volume:relative", so "primary:DCIM/a.mp4" maps under the primary
        // external storage directory. Any other volume is tried as /storage/<volume>/... and, if
        // that does not exist, assumed to be under /storage/sdcard1.
        String[] parts = DocumentsContract.getDocumentId(uri).split(":");
        String volume = parts[0];
        if ("primary".equalsIgnoreCase(volume)) {
          return Environment.getExternalStorageDirectory() + "/" + parts[1];
        }
        String candidate = "/storage/" + volume + "/" + parts[1];
        if (new File(candidate).exists()) {
          return candidate;
        }
        return "/storage/sdcard1/" + parts[1];
      } else if (isDownloadsDocument(uri)) {
        String documentId = DocumentsContract.getDocumentId(uri);
        // From API 26 the path is rebuilt from the display name. Before that the id must be
        // numeric, because Long.valueOf throws otherwise and nothing here catches it.
        if (sdkInt >= 26) {
          return MediaUtils.queryDownloadPath(context, uri, null, null);
        }
        return MediaUtils.queryDataPath(context, ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(documentId)), null, null);
      } else if (isMediaDocument(uri)) {
        String[] parts = DocumentsContract.getDocumentId(uri).split(":");
        String type = parts[0];
        // Id is "type:rowId"; the row id is the "_id=?" argument. A type other than image, video
        // or audio returns null.
        Uri contentUri = "image".equals(type) ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI : "video".equals(type) ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : "audio".equals(type) ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI : null;
        if (contentUri == null) {
          return null;
        }
        return MediaUtils.queryDataPath(context, contentUri, "_id=?", new String[]{parts[1]});
      }
    } else if ("content".equalsIgnoreCase(uri.getScheme())) {
      if (DocumentsContract.isDocumentUri(context, uri)) {
        DocumentsContract.getDocumentId(uri).split(":");
      }
      // A plain content Uri is queried for its "_data" column directly.
      return MediaUtils.queryDataPath(context, uri, null, null);
    } else if ("file".equalsIgnoreCase(uri.getScheme())) {
      return uri.getPath();
    }
    // Also reached by a document Uri from any other authority.
    return null;
  }

  private static boolean isDownloadsDocument(Uri uri) {
    return "com.android.providers.downloads.documents".equals(uri.getAuthority());
  }

  private static boolean isExternalStorageDocument(Uri uri) {
    return "com.android.externalstorage.documents".equals(uri.getAuthority());
  }

  private static boolean isMediaDocument(Uri uri) {
    return "com.android.providers.media.documents".equals(uri.getAuthority());
  }
}
