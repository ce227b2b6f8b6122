/*
 * Resolves the file extension for an Android content Uri from the document's display name. It
 * first queries the ContentResolver and, only if that gives null, asks a DocumentFile wrapper.
 * Both lookups pass the name to one parser that keeps the text after the last dot. Any exception
 * during a lookup is logged, reported to Firebase Crashlytics and turned into a null result, so
 * callers never see it. A separate check treats null, "unknown" and "original" format strings as
 * invalid.
 */
package com.arthenica.ffmpegkit.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import errors.ThrowableUtils;
import androidx.documentfile.provider.DocumentFile;

public class FileUtils {

    private static final String TAG = "FileUtils";

    /**
     * Extracts the extension from a display name string.
     *
     * @param displayName The display name of the file (e.g., "video.mp4").
     * @return The extracted extension (e.g., "mp4") or null if none.
     */
    public static String extractExtensionFromSafDisplayName(String displayName) {
        if (displayName != null && displayName.contains(".")) {
            // The last dot wins, so "clip.final.mp4" yields "mp4", and trailing whitespace is
            // trimmed off.
            String extension = displayName.substring(displayName.lastIndexOf(".") + 1).trim();
            // A name ending in a dot, such as "video.", leaves an empty string, which is reported
            // as null.
            return !extension.isEmpty() ? extension : null;
        }
        return null;
    }

    public static String getExtensionFromDocument(Context context, Uri uri) {
        // The try-with-resources closes the cursor on every return path, and a null cursor is
        // allowed here and caught by the check below.
        try (final Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                // getColumnIndex gives -1 when the provider has no display-name column, and that
                // case falls through to null.
                if (index >= 0) {
                    String displayName = cursor.getString(index);
                    return extractExtensionFromSafDisplayName(displayName);
                }
            }
        } catch (Exception error) {
            Log.e(TAG,  String.format("getExtensionFromDocument: Failed to get file extension for %s: %s", uri, ThrowableUtils.getRootErrorMessage(error)));
            FirebaseCrashlytics.getInstance().recordException(error);
        }

        return null;
    }

    public static String getExtensionFromDocumentFile(Context context, Uri uri) {
        try {
            DocumentFile documentFile = DocumentFile.fromSingleUri(context, uri);
            // A null wrapper skips the inner branch and reaches the final null return.
            if (documentFile != null) {
                if (documentFile.exists()) {
                    String displayName = documentFile.getName();
                    return displayName != null ? extractExtensionFromSafDisplayName(displayName) : null;
                } else {
                    return null;
                }
            }
        } catch (Exception error) {
            Log.e(TAG,  String.format("getExtensionFromDocumentFile: Failed to get file extension for %s: %s", uri, ThrowableUtils.getRootErrorMessage(error)));
            FirebaseCrashlytics.getInstance().recordException(error);
        }
        return null;
    }

    /**
     * The result is null only when both lookups fail or find no usable extension.
     */
    public static String getFileExtensionFromUri(Context context, Uri uri) {
        String result = getExtensionFromDocument(context, uri);
        if(result == null) {
            result = getExtensionFromDocumentFile(context, uri);
        }
        return result;
    }

    public static boolean isInvalidFileFormat(String fileFormat) {
        // The comparison ignores case, so "UNKNOWN" or "Original" also count as invalid.
        return fileFormat == null ||
                fileFormat.equalsIgnoreCase("unknown") ||
                fileFormat.equalsIgnoreCase("original");
    }

}
