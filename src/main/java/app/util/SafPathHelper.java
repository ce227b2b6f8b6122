/*
 * Turns content or file URIs into FFmpegKit SAF parameters for reading or writing. It uses the
 * Application stored by setApplication, which must be called first, because the FFmpegKit and
 * FileProvider calls here receive that static field. Failure paths return the string "uri_is_null"
 * instead of throwing. The synchronous read and write methods retry the FFmpegKit call once, then
 * record the last exception to Crashlytics. The async variants make one attempt on a new thread
 * and hand the result, or the same sentinel, to a PathCallback.
 */
package app.util;

import android.app.Application;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.arthenica.ffmpegkit.FFmpegKitConfig;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;

public abstract class SafPathHelper {
    private static Application application;

    static Application getApplication() {
        return application;
    }

    public static String readSafPath(Uri uri, String extension) {
        if(uri == null) {
            return "uri_is_null";
        }
        Exception savedException = null;
        // Two attempts: the first success returns at once. If both throw, savedException holds the
        // second failure, and that is the one recorded.
        for (int i = 0; i < 2; ++i) {
            try {
                return FFmpegKitConfig.getSafParameterForRead(application, uri, extension);
            } catch (Exception e) {
                savedException = e;
            }
        }
        FirebaseCrashlytics.getInstance().recordException(savedException);
        return "uri_is_null";
    }

    /**
     * A null string yields the sentinel without reaching Uri.parse.
     */
    public static String readSafPathFromString(String uriStr, String extension) {
        if(uriStr == null) {
            return "uri_is_null";
        }
        return readSafPath(Uri.parse(uriStr), extension);
    }

    public static String writeSafPath(Uri uri,String extension) {
        if(uri == null) {
            return "uri_is_null";
        }
        Exception savedException = null;
        for (int i = 0; i < 2; ++i) {
            try {
                return FFmpegKitConfig.getSafParameterForWrite(application, uri, extension);
            } catch (Exception e) {
                savedException = e;
            }
        }
        FirebaseCrashlytics.getInstance().recordException(savedException);
        return "uri_is_null";
    }

    /**
     * For a non-null path this never returns the sentinel. Any failure, including an exception
     * while building the file URI, leaves result as "uri_is_null", and the raw path is returned.
     */
    public static String writeSafPathFromString(String filePath, String extension) {
        if(filePath == null) {
            return "uri_is_null";
        }
        // The tool's output folder under Music/ or Movies/ may not exist yet.
        new File(filePath).getParentFile().mkdirs();
        String result = "uri_is_null";
        try {
            result = writeSafPath(AppUtils.getFileUri(application, new File(filePath)), extension);
        } catch (Exception e) {
        }
        // falls back to the plain file path when no SAF parameter could be made
        if("uri_is_null".equals(result)){
            return filePath;
        }
        return result;

    }

    /**
     * For a non-null string, onResult runs on the new worker thread rather than the caller's
     * thread, so UI work must be posted back. For a null string, it runs synchronously on the
     * caller's thread.
     */
    public static void writeSafPathAsync(String uriStr, String extension, PathCallback callback) {
        if(uriStr == null) {
            callback.onResult("uri_is_null");
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String writeSafPath = FFmpegKitConfig.
                            getSafParameterForWrite(getApplication(), Uri.parse(uriStr), extension);
                    callback.onResult(writeSafPath);
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().log("getSafPathForRead crash: " + uriStr);
                    FirebaseCrashlytics.getInstance().recordException(e);
                    callback.onResult("uri_is_null");
                }
            }
        }).start();
    }

    /**
     * FileProvider.getUriForFile uses AppUtils.appPackage as the authority and throws if the file
     * lies outside the provider's configured paths. The catch below turns that into the sentinel.
     */
    public static void writeSafPathAsyncFromFile(String filePath, String extension, PathCallback callback) {
        if(filePath == null) {
            callback.onResult("uri_is_null");
            return;
        }
        new Thread(() -> {
            try {
                Uri uri = FileProvider.getUriForFile(
                        application, AppUtils.appPackage, new File(filePath)
                );
                String writeSafPath = FFmpegKitConfig.
                        getSafParameterForWrite(application, uri, extension);
                callback.onResult(writeSafPath);
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().log("getSafPathForRead crash: " + filePath);
                FirebaseCrashlytics.getInstance().recordException(e);
                callback.onResult("uri_is_null");
            }
        }).start();
    }

    /**
     * Receives either an FFmpegKit SAF parameter or "uri_is_null".
     */
    public interface PathCallback {
        public void onResult(String safIdOrPath);
    }

    public static void  setApplication(Application application){
        SafPathHelper.application = application;
    }
}
