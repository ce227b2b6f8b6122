/*
 * Static helper hub for the app. It covers preference-backed flags and counters (purchase, reward,
 * guide, upload and ad state), output file naming and media URI lookup, time and size formatting,
 * and the dialogs, fragment screens and intents used for playing, sharing, rating and buying.
 * Preference reads and writes written here go through the default SharedPreferences of the passed
 * context and use commit, so a read right after a write sees the new value. Most dialog helpers
 * keep their dialog in the shared static alertDialog field, and their button handlers dismiss
 * whatever dialog that field holds at click time. handleDoubleClick and isClickInProgress share a
 * flag that a delayed main-thread runnable clears. updateStorageLocation must run after
 * AppPaths.APP_DIRECTORY changes so the derived paths follow it.
 */
package com.draranor.audio_video_manager.utilities;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.PopupMenu;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.core.app.ShareCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.documentfile.provider.DocumentFile;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.draranor.audio_video_manager.R;
import com.draranor.audio_video_manager._enum.User;
import com.draranor.audio_video_manager.adController.KPAdConstant;
import com.draranor.audio_video_manager.adController.RemoteConfigManager;
import com.draranor.audio_video_manager.batch_processing.common.BatchManager;
import com.draranor.audio_video_manager.batch_processing.usecase.ConfirmCallback;
import com.draranor.audio_video_manager.common.CustomApplication;
import com.draranor.audio_video_manager.faq.FaqDialogFragment;
import app.forceupdate.ForceUpdateFragment;
import app.profile.ProfileFragment;
import app.billing.BillingManager;
import com.draranor.audio_video_manager.inAppPurchase.BillingUtils;
import billing.ProductItem;
import com.draranor.audio_video_manager.interfaces.PurchaseOrRewardedDialogListener;
import com.draranor.audio_video_manager.model.NamedUri;
import com.draranor.audio_video_manager.processorFactory.ProcessorsFactory;
import app.settings.SettingsFragment;
import com.draranor.audio_video_manager.settings.StorageListAdapter;
import app.billing2.PurchaseFragment;
import app.billing2.YearEndPurchaseFragment;
import com.draranor.audio_video_manager.usecase.FileChooserUseCase;
import app.share.MediaScanner;
import app.rating.FeedbackTag;
import app.rating.RatingDialog;
import app.rating.RatingDialogListener;

import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import app.util.AppPaths;
import app.util.AppUtils;
import app.util.DialogCallback;
import app.util.FileUtils;
import app.util.NetworkUtils;
import me.drakeet.support.toast.ToastCompat;

/**
 * Every member is static, so callers use the helpers without an instance. The helpers that call
 * SharedPref rely on its own static methods for the flags stored there.
 */
public class Utilities extends SharedPref {
    private static final String TAG = "Utilities";
    private static MediaScannerConnection scanner;
    private static int mediaEntryCounter = 0;
    private static int mediaEntrySuccessCounter = 0;
    /**
     * Authority handed to FileProvider.getUriForFile in getDefaultAppDirUri and
     * getUriFromProvider. It must match the authority of a FileProvider declared for the app,
     * otherwise getUriForFile throws IllegalArgumentException and the callers fall back to their
     * MediaStore paths.
     */
    public static String fileProviderAuthority = "com.draranor.audio_cutter";

    /**
     * Zero means not yet seeded. getFileNameCounter seeds it lazily with the current epoch
     * milliseconds, and updateFileNameCounter only ever raises it.
     */
    private static long fileNameCounter = 0;

    /**
     * Hashes the bytes of the input in the platform default charset and renders each digest byte
     * as two lowercase hex digits, so the result is always 32 characters. If the MD5 algorithm is
     * unavailable, the input comes back unchanged.
     */
    private static String md5(String input) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(input.getBytes());
            byte[] messageDigest = md.digest();
            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : messageDigest) {
                // The 0xFF mask turns the signed byte into 0..255; without it a byte of -1 would
                // sign-extend to ffffffff. A byte of 0x0a gives "a", which the loop below pads to
                // "0a".
                String h = Integer.toHexString(0xFF & aMessageDigest);
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return input;
    }

    public static void addMediaEntry(final Context context, String filePath) {
        // Takes the text after the last dot. A path with no dot makes lastIndexOf return -1, so
        // the whole path is treated as the extension and usually maps to a null MIME type.
        String extension = filePath.substring(filePath.lastIndexOf(".") + 1);
        String mimeType = getMimeTypeFromExt(extension);

        MediaScanner mediaEntryUseCase = new MediaScanner(
                mimeType);
        mediaEntryUseCase.scanFile(context, filePath);
    }

    /**
     * Subscribed users may always add. For everyone else, the pending batch count plus the new
     * items must not exceed the remote-config maximum plus AppPaths.getAudioFileCount(). With
     * pending 2, new 3, max 3 and count 1, the check is 5 <= 4, so the method returns false.
     */
    public static boolean canAddToBatchProcess(Context context, int newItemCount) {

        if (User.INSTANCE.getType() == User.Type.SUBSCRIBED) {
            return true;
        } else {
            return (BatchManager.getInstance().getPendingCount() + newItemCount)
                    <= RemoteConfigManager.getInstance().getMaxAllowedBatchProcess(context)
                    + AppPaths.getAudioFileCount();
        }
    }

    public static boolean canShowEnableBGProsGuide(Context context) {
        return SharedPref.getEnableBGProsStatus(context);
    }

    /**
     * The guide dialogs store the negation of their checkbox, so this flag means "still show".
     * Ticking "don't show again" turns it false.
     */
    public static boolean canShowFilePickGuideDialog(Context context) {
        return SharedPref.getFilePickGuideShowStatus(context);
    }

    public static boolean canShowFilePickGuideDialogForAudio(Context context) {
        return SharedPref.getFilePickGuideShowStatusForAudio(context);
    }

    /**
     * The checks run in order: lifetime users never see it, no network means no, then the remote
     * flag, MetaData.CAN_SHOW_GIFT_BOX and the purchase-time threshold must all hold. The first
     * time they do, the current time is stored as the first open, and from then on the box shows
     * only within the validity period counted from that stored moment.
     */
    public static boolean canShowGiftBox(Context context, long currentTimeMills) {
        if (isLifetimeUser(context))
            return false;

        if (!NetworkUtils.isNetworkAvailable(context)) {
            return false;
        }

        long giftBoxShowThreshold = RemoteConfigManager.getInstance().getGiftBoxShowThreshold(context);

        // Converts remote-config days to milliseconds at 86,400,000 per day. A threshold of 3 days
        // becomes 259,200,000 ms added to MetaData.PURCHASE_TIME_MS.
        long thresholdInMills = giftBoxShowThreshold * 24 * 60 * 60 * 1000L;
        long validityPeriodInMills = RemoteConfigManager.getInstance().getGiftBoxValidityPeriod(context) * 24 * 60 * 60 * 1000L;

        if (RemoteConfigManager.getInstance().getCanShowGiftBox(context)
                && MetaData.CAN_SHOW_GIFT_BOX
                && currentTimeMills > MetaData.PURCHASE_TIME_MS + thresholdInMills) {
            // -1 is the sentinel for "never opened"; any stored value fixes the start of the
            // validity window.
            long giftBoxFirstOpenTime = getLongFromSharedPrefGlobal("GIFT_BOX_FIRST_OPEN_TIME", context, -1L);
            if (giftBoxFirstOpenTime != -1L) {
                // With a 2-day validity and a first open at T, this stays true until T +
                // 172,800,000 ms and is false afterwards, even if the other conditions still hold.
                return currentTimeMills < giftBoxFirstOpenTime + validityPeriodInMills;
            }
            // Stored only on the first qualifying call; later calls take the branch above, so the
            // window never restarts.
            writeLongINSharedPrefGlobal("GIFT_BOX_FIRST_OPEN_TIME", context, currentTimeMills);
            return true;
        }
        return false;
    }

    public static boolean canShowGuideDialog(Context context) {

        return SharedPref.getMergeDialogShowStatus(context);
    }

    /**
     * Every call increments and persists the conversion counter, even when the caller ignores the
     * result, and the result is true on every third call. A stored 5 becomes 6 and returns true;
     * the next two calls return false.
     */
    public static boolean canShowInterstitial(Context context) {
        int counter = getConversionCount(context);
        counter++;
        updateConversionCounter(context, counter);
        return counter % 3 == 0;
    }

    public static boolean canShowResolutionIncreaseWarning(Context context) {
        return SharedPref.getResolutionIncreaseWarningShowStatus(context);
    }

    public static boolean canShowTrialOption(Context context) {
        // Defaults to true when the key was never written, so the trial option shows until
        // updateCanShowTrialOption stores false.
        boolean status = getDefaultSharedPref(context).getBoolean(AppPaths.TRIAL_STATUS_KEY, true);
        return status;
    }

    public static boolean canShowWhatsNewGuide(Context context) {
        // True whenever the stored version name differs, ignoring case, from the fixed version
        // string. hideWhatsNewGuide stores the current version name.
        return !SharedPref.getVersionName(context).equalsIgnoreCase("0.2.4");
    }

    /**
     * On API 23 and above, opens the system settings list for battery optimizations. Any failure,
     * such as no activity handling the action, is printed and swallowed. Below API 23 nothing
     * happens.
     */
    public static void checkAndIgnoreBatteryOpt(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                pm.isIgnoringBatteryOptimizations(context.getPackageName());
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void composeEmailForFeedback(Context context) {
        composeEmailForFeedback(context, "");
    }

    /**
     * Builds a mailto URI whose subject and body are percent-encoded with Uri.encode, so spaces,
     * ampersands and newlines in the feedback cannot break the query part. The subject is the
     * feedback format string filled with the app name and the fixed number 60.
     */
    public static void composeEmailForFeedback(Context context, String body) {
        try {
            String supportEmailAddress = RemoteConfigManager.getInstance().getSupportEmail(context);
            String subject = String.format(Locale.US, context.getString(R.string.feedback_email_sub_format),
                    context.getString(R.string.app_name), 60);
            Intent intent = new Intent(Intent.ACTION_SENDTO);
            intent.setData(Uri.parse("mailto:" + supportEmailAddress + "?subject=" + Uri.encode(subject) + "&body=" + Uri.encode(body)));
            // If no mail app resolves the intent, the method returns silently; the toast below
            // appears only when an exception is thrown.
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
            showToast(context, context.getResources().getString(R.string.no_email_client_found),
                    Toast.LENGTH_LONG);
        }
    }

    /**
     * Defaults to a non-subscription, non-trial dialog with no listener, so the dialog's buttons
     * fall back to starting the trial purchase and plain dismissal.
     */
    public static void createAndShowPrePurchaseDialog(AppCompatActivity activity, int limit,
                                                      String featureName) {

        createAndShowPrePurchaseDialog(activity, limit, false, false,
                featureName, null);
    }

    public static void createAndShowPrePurchaseDialog(AppCompatActivity activity, int limit,
                                                      boolean isSubscription, String featureName,
                                                      PurchaseOrRewardedDialogListener listener) {
        createAndShowPrePurchaseDialog(activity, limit, isSubscription, false,
                featureName, listener);
    }

    public static void createAndShowPrePurchaseDialog(AppCompatActivity activity, int limit,
                                                      boolean isSubscription, boolean isTrialOffer,
                                                      String featureName,
                                                      PurchaseOrRewardedDialogListener listener) {
        showPrePurchaseDialog(activity, limit, isSubscription, isTrialOffer, featureName, listener);
    }

    /**
     * Null-safe. The result of File.delete is ignored, and a directory is only removed if it is
     * already empty.
     */
    public static void deleteFile(String path) {
        if (path != null) {

            File file = new File(path);

            if (file.exists())
                file.delete();
        }
    }

    /**
     * Returns at once; the deletions run one after another on a new background thread, so the
     * files may still exist when the caller continues. A null list is ignored.
     */
    public static void deleteFiles(final ArrayList<String> cacheFilePaths) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (cacheFilePaths != null) {
                    for (String path : cacheFilePaths) {
                        deleteFile(path);
                    }
                }
            }
        }).start();
    }

    public static int dpToPx(int dp) {
        // Scales by the system display density and truncates. At density 2.75, 10 dp gives 27 px.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Prefixes each regex metacharacter with a backslash, except the single quote, which is
     * doubled. For example, "a.b'c" becomes "a\.b''c"; all other characters are copied unchanged.
     */
    public static String escapeSpecialChar(String regex) {
        String escapedStr = "";
        for (int i = 0; i < regex.length(); i++) {
            if ("'(){}[]*\\^$.|?+".contains(String.valueOf(regex.charAt(i)))) {
                escapedStr = escapedStr + String.format(Locale.US, (regex.charAt(i) == '\'') ?
                        "'%s" : "\\%s", String.valueOf(regex.charAt(i)));
                continue;
            } else
                escapedStr = escapedStr + regex.charAt(i);
        }
        return escapedStr;
    }

    /**
     * NEW_TASK together with CLEAR_TASK starts the store page in a fresh task that replaces the
     * existing one. When no app can open the URL, the ActivityNotFoundException is swallowed and
     * nothing happens.
     */
    public static void forceTakeUserToTheStore(Context context, String storeUrl) {
        Uri uri = Uri.parse(storeUrl);
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        goToMarket.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        try {
            context.startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
        }
    }

    private static Fragment getAboutFragment() {
        return new ProfileFragment();
    }

    public static int getAdPriority(Context context) {
        // Maps the remote boolean to a priority number: 10 when it is true, 20 otherwise.
        return RemoteConfigManager.getInstance().getAdPriority(context) ? 10 : 20;
    }

    public static String getAdmobRewardedId(Context context) {
        return RemoteConfigManager.getInstance().getAdUnitId(context, KPAdConstant.ADMOB_REWARDED_ID);
    }

    public static String getBannerId(Context context, boolean isAdmob) {
        String id = isAdmob ? RemoteConfigManager.getInstance().getAdUnitId(context,
                KPAdConstant.ADMOB_BANNER_ID) : RemoteConfigManager.getInstance().getAdUnitId(context,
                KPAdConstant.FAN_BANNER_ID);

        return id;
    }

    private static int getConversionCount(Context context) {
        // Backs canShowInterstitial under the key "counter", starting from 0.
        return getIntFromSharedPrefGlobal("counter", context, 0);
    }

    private static Fragment getCurrentFragment(AppCompatActivity activity,
                                               int container) {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        return fragmentManager.findFragmentById(container);
    }

    /**
     * Cumulative uploaded bytes, stored under "upload_limit" and increased by
     * updateUploadFileSize.
     */
    private static long getCurrentUploaded(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.
                getDefaultSharedPreferences(context);
        return sharedPreferences.getLong("upload_limit", 0);
    }

    /**
     * Wraps the public Movies directory in a FileProvider URI. getUriForFile throws
     * IllegalArgumentException if that directory is not covered by the provider's configured
     * paths.
     */
    public static Uri getDefaultAppDirUri(Context context) {

        String externalStorageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES)
                .getAbsolutePath();
        return FileProvider.getUriForFile(context, fileProviderAuthority,
                new File(externalStorageDir));
    }

    private static SharedPreferences getDefaultSharedPref(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static String getDefaultStorageLocation() {
        // Public Documents directory plus the app folder name, for example
        // <Documents>/AudioCutter.
        return getInternalPublicDirectoryPath() + "/AudioCutter";
    }

    public static String getDeviceId(Context context) {
        // Hashes ANDROID_ID with md5, so the value has 32 hex characters and is stable for the
        // same app signing key, user and device.
        return md5(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
    }

    /**
     * Folder names per processor type. TEMP and any other type not listed return null, so callers
     * must handle a null name; getOutputDir returns "" instead.
     */
    public static String getDirectoryForProcessorType(ProcessorsFactory.ProcessorType processorType) {

        switch (processorType) {

            case AUDIO_CUTTER:
                return "AudioCutter";
            case AUDIO_TRIMMER:
                return "AudioTrimmer";
            case AUDIO_MERGER:
                return "MergedAudio";
            case AUDIO_CONVERTER:
                return "AudioConverter";
            case VIDEO_TO_AUDIO:
                return "VideoToAudio";
            case VIDEO_CUTTER:
                return "VideoCutter";
            case VIDEO_CONVERTER:
                return "VideoConverter";
            case VIDEO_MERGER:
                return "MergedVideo";
            default:
                return null;
        }
    }

    /**
     * Walks tree root, then the app folder, then dirType, then title. A missing level makes
     * findFile return null, and the next call throws a NullPointerException that the catch turns
     * into null. A null result therefore means "not found at some level" as well as "failed".
     */
    public static DocumentFile getDocumentFileForTitle(Context context, String title, String dirType) {

        try {
            Uri mUri = AppUtils.getAppDirUri(context);
            DocumentFile tree = DocumentFile.fromTreeUri(context, mUri);
            // replaceAll strips the slash so the literal becomes a bare folder name; findFile
            // matches display names, not paths.
            DocumentFile rootDoc = tree.findFile("/AudioCutter".replaceAll("/", ""));
            DocumentFile destinationDir = rootDoc.findFile(dirType);
            return destinationDir.findFile(title);
        } catch (Exception e) {
            return null;
        }


    }

    public static DocumentFile getDocumentFileFromUri(Context context, Uri fileProviderUri) {

        DocumentFile tree = DocumentFile.fromTreeUri(context, fileProviderUri);
        return tree;
    }

    /**
     * Parses "H:MM:SS.f" into milliseconds. Fewer than three colon-separated parts returns -1. The
     * fraction after the dot is scaled by its digit count, so "01:02:03.5" gives 3,600,000 +
     * 120,000 + 3,000 + 500 = 3,723,500.
     */
    public static long getDuration(String totalTime) {
        String[] arr = totalTime.split(":");

        int hour = 0, min = 0, sec = 0, msec = 0;

        if (arr.length < 3)
            return -1;

        hour = Integer.parseInt(arr[0]);
        min = Integer.parseInt(arr[1]);
        // A seconds part with no dot leaves a one-element array, so reading index 1 throws
        // ArrayIndexOutOfBoundsException to the caller.
        String[] secNmsASArr = arr[2].split("\\.");
        sec = Integer.parseInt(secNmsASArr[0]);
        msec = Integer.parseInt(secNmsASArr[1]);

        // Normalises the fraction to milliseconds: ".5" becomes 500, ".05" (two digits, value 5)
        // becomes 50, and three digits are taken as they are.
        if (secNmsASArr[1].length() == 1)
            msec = msec * 100;
        else if (secNmsASArr[1].length() == 2) {
            msec *= 10;
        }

        long time = hour * 3600000L + min * 60 * 1000 + sec * 1000 + msec;
        return time;
    }

    /**
     * Formats a duration as [DD:][HH: ]MM:SS. Negative input returns "Undefined". TimeUnit splits
     * off days, hours, minutes and seconds in turn, subtracting each from millis so that only the
     * sub-second rest remains.
     */
    public static String getDurationBreakdown(long millis) {
        if (millis < 0) {
            return "Undefined";
        }
        StringBuilder sb = new StringBuilder(64);
        long days = TimeUnit.MILLISECONDS.toDays(millis);
        millis -= TimeUnit.DAYS.toMillis(days);
        long hours = TimeUnit.MILLISECONDS.toHours(millis);
        millis -= TimeUnit.HOURS.toMillis(hours);
        long minutes = TimeUnit.MILLISECONDS.toMinutes(millis);
        millis -= TimeUnit.MINUTES.toMillis(minutes);
        long seconds = TimeUnit.MILLISECONDS.toSeconds(millis);
        millis -= TimeUnit.SECONDS.toMillis(seconds);

        if (days > 0) {
            sb.append(String.format("%02d", days));
            sb.append(":");
        }

        if (hours > 0) {
            sb.append(String.format("%02d", hours));
            // The hour separator carries a trailing space, so one hour prints as "01: 00:01".
            sb.append(": ");
        }
        if (minutes > 0) {
            sb.append(String.format("%02d", minutes));
            sb.append(":");
        } else if (seconds >= 0) {
            sb.append("00");
            sb.append(":");
        }

        // After the subtractions millis is never negative, so a zero seconds field is raised to
        // 01. A 500 ms duration therefore prints "00:01" rather than "00:00".
        if (millis >= 0 && seconds <= 0) {
            seconds++;
        }
        if (seconds >= 0) {
            sb.append(String.format("%02d", seconds));
        } else {
            sb.append("00");
        }

        return (sb.toString());
    }

    /**
     * The first call seeds the shared counter with the current epoch milliseconds; later calls
     * return the same value unless updateFileNameCounter has raised it.
     */
    public static long getFileNameCounter() {
        if (fileNameCounter == 0) {
            fileNameCounter = System.currentTimeMillis();
        }
        return fileNameCounter;
    }

    /**
     * Uses binary units and chooses the unit by integer division before formatting with up to two
     * decimals. The US symbols force '.' as the decimal separator in every locale. For example,
     * 1,536,000 bytes gives 1500 KB, which is at least 1024, so the result is 1.46MB; 512 bytes
     * gives "0.5KB".
     */
    public static String getFileSize(long size) {
        DecimalFormat df = new DecimalFormat("#.##");
        DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance(Locale.US);
        symbols.setDecimalSeparator('.');

        df.setDecimalFormatSymbols(symbols);

        if (size / 1024 < 1024) {
            return df.format((double) (size / 1024.0)) + "KB"; // set size as KB
        } else if (size / (1024 * 1024) < 1024) {
            return df.format((double) (size / (1024.0 * 1024.0))) + "MB"; // set as MB
        } else {
            return df.format((double) (size / (1024.0 * 1024.0 * 1024.0))) + "GB";//set as GB
        }
    }

    public static long getFileSize(String filePath) {
        // File.length returns 0 for a missing file, so a missing file is indistinguishable from an
        // empty one here.
        return new File(filePath).length();
    }

    private static Fragment getForceUpdateFragment() {
        return new ForceUpdateFragment();
    }

    public static String getFormattedDate() {
        Calendar calendar = Calendar.getInstance();
        Date date = calendar.getTime();

        // Uses the device's default time zone and locale; for example, the 5th of March 2024
        // prints as 2024-03-05.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

        return sdf.format(date);

    }

    /**
     * Formats as HH:MM:SS:mmm without wrapping hours at 24. For 3,723,045 ms: hours 1, minutes 62
     * - 60 = 2, seconds 3,723 - 3,720 = 3, millis 45, giving "01:02:03:045".
     */
    public static String getFormattedTimeFromMills(long millis) {

        long hour = TimeUnit.MILLISECONDS.toHours(millis);
        long minutes = TimeUnit.MILLISECONDS.toMinutes(millis) - TimeUnit.HOURS.toMinutes(hour);
        long seconds = TimeUnit.MILLISECONDS.toSeconds(millis) - (TimeUnit.HOURS.toSeconds(hour) + TimeUnit.MINUTES.toSeconds(minutes));
        long mill = TimeUnit.MILLISECONDS.toMillis(millis) - (TimeUnit.HOURS.toMillis(hour) + TimeUnit.MINUTES.toMillis(minutes) + TimeUnit.SECONDS.toMillis(seconds));

        return String.format(Locale.US, "%02d:%02d:%02d:%03d", hour, minutes, seconds, mill);
    }

    public static long getGameZopShowCnt(Context context) {
        // Persisted display counter, starting at 0 and raised by incrementGameZopShowCnt.
        return getLongFromSharedPrefGlobal("GAME_ZOP_SHOW_CNT", context, 0L);
    }

    /**
     * Recursive Euclid algorithm. getGcd(12, 18) calls (6, 12), then (0, 6), and returns 6.
     * getGcd(0, 0) returns 0.
     */
    public static long getGcd(long x, long y) {
        if (x == 0)
            return y;
        return getGcd(y % x, x);
    }

    public static String getMimeType(String path) {
        // getFileExtensionFromUrl returns an empty string rather than null when there is no
        // extension. getMimeTypeFromExtension then returns null for unknown extensions, which the
        // playTheFile callers replace with a family fallback.
        String extension = MimeTypeMap.getFileExtensionFromUrl(path);
        String mType = "";
        if (extension != null) {
            mType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            return mType;
        } else {
            return null;
        }
    }

    public static String getMimeTypeFromExt(String fileExtension) {
        String videoExtensions = "mp4 mkv 3gp 3gpp mov flv avi mpg m4v mpeg vob " +
                "wmv webm mts ts m2ts dav dat f4v mod movie";
        String audioExtensions = "flac ogg aac mp3 mp2 wma amr wav m4a opus ac3";
        String extensionPattern = ".*\\b" + Pattern.quote(fileExtension.toLowerCase()) + "\\b.*";

        String mimeType = videoExtensions.matches(extensionPattern) ? "video/*" : null;

        return audioExtensions.matches(extensionPattern) ? "audio/*" : mimeType;
    }

    public static String getMimeTypeFromProcessorType(ProcessorsFactory.ProcessorType processorType) {

        // The five types that produce audio output map to "audio"; every other type, including
        // TEMP, maps to "video". The bare family names are used only as fallbacks when no
        // extension-based type is found.
        switch (processorType) {
            case AUDIO_CUTTER:
            case AUDIO_MERGER:
            case AUDIO_TRIMMER:
            case AUDIO_CONVERTER:
            case VIDEO_TO_AUDIO:
                return "audio";

            default:
                return "video";
        }
    }

    /**
     * Returns the trimmed text after the last dot, or the whole trimmed path when there is no dot.
     * A null path throws inside the try, so the result stays "".
     */
    public static String getInputFormat(String filePath) {

        String format = "";

        try {
            format = filePath.substring(filePath.lastIndexOf('.') + 1, filePath.length()).trim();
        } catch (Exception e) {
        }

        return format;
    }

    private static int getIntFromSharedPrefGlobal(String key, Context context,
                                                  int defaultValue) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getInt(key, defaultValue);
    }

    /**
     * Despite the name, this is the shared Documents folder on primary external storage;
     * getStoragePath uses it in place of the primary volume's app-specific directory.
     */
    public static String getInternalPublicDirectoryPath() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).
                getAbsolutePath();
    }

    public static String getInternalStoragePath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    public static String getInterstitialId(Context context, boolean isAdmob) {
        String id = isAdmob ? RemoteConfigManager.getInstance().getAdUnitId(context,
                KPAdConstant.ADMOB_INTERSTITIAL_ID) : RemoteConfigManager.getInstance().getAdUnitId(context,
                KPAdConstant.FAN_INTERSTITIAL_ID);

        return id;
    }

    public static long getLongFromSharedPrefGlobal(String key, Context context,
                                                   long defaultValue) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getLong(key, defaultValue);
    }

    public static String getNativeAdId(Context context, boolean isAdmob) {
        String id = isAdmob ? RemoteConfigManager.getInstance().getAdUnitId(context,
                KPAdConstant.ADMOB_NATIVE_ID) : RemoteConfigManager.getInstance().getAdUnitId(context,
                KPAdConstant.FAN_NATIVE_ID);

        return id;
    }

    public static long getNativeAdShowCnt(Context context) {
        return getLongFromSharedPrefGlobal("NATIVE_AD_SHOW_CNT", context, 0L);
    }

    public static String getNativeBannerId(Context context, boolean isAdmob) {
        String id = isAdmob ? RemoteConfigManager.getInstance().getAdUnitId(context,
                0) :
                RemoteConfigManager.getInstance().getAdUnitId(context,
                        KPAdConstant.FAN_NATIVE_BANNER_ID);

        return id;
    }

    /**
     * The AUDIO_CUTTER type discards the given title and uses the processor label instead. The
     * loop probes FileUtils.getOutputPath with _1, _2 and so on until no file exists. If
     * "song.mp3" and "song_1.mp3" exist, the counter ends at 2 and the result is "song_2", without
     * the extension.
     */
    public static String getNextAvailableFileName(String fileTitle, String fileFormat,
                                                  ProcessorsFactory.ProcessorType processorType) {

        if (processorType == ProcessorsFactory.ProcessorType.AUDIO_CUTTER)
            fileTitle = AppUtils.getProcessorLabel(processorType);
        String filePath = FileUtils.getOutputPath(processorType, fileTitle, fileFormat);
        long counter = 0;

        while (new File(filePath).exists()) {
            counter++;
            filePath = FileUtils.getOutputPath(processorType, fileTitle + "_" + counter, fileFormat);
        }
        // Offers the final counter to the shared file-name counter, which keeps the larger value.
        updateFileNameCounter(counter);
        return fileTitle + (counter != 0 ? "_" + counter : "");

    }

    /**
     * SAF counterpart of getNextAvailableFileName: the title may contain '/'-separated folders,
     * each found or created under the app tree before a unique name is chosen and the file is
     * created. Any failure, including a null tree or a folder that cannot be created, is reported
     * to Crashlytics and returns null.
     */
    public static NamedUri getNextAvailableFileUriAndName(Context context, String fileTitle,
                                                                     String fileFormat,
                                                                     ProcessorsFactory.ProcessorType processorType) {


        try {
            DocumentFile tree = DocumentFile.fromTreeUri(context, AppUtils.getAppDirUri(context));

            String mediaFilePath = fileTitle;
            int partOfPath = mediaFilePath.indexOf('/');

            DocumentFile dirToAdd = tree;
            // Consumes one segment per pass; an empty segment from a leading or doubled slash is
            // skipped. "x//y/name" visits "x", "", "y" and leaves "name" for the file.
            while (partOfPath != -1) {
                if (!mediaFilePath.substring(0, partOfPath).isEmpty()) {
                    DocumentFile res = dirToAdd.findFile(mediaFilePath.substring(0, partOfPath));
                    if (res == null) {
                        dirToAdd = dirToAdd.createDirectory(mediaFilePath.substring(0, partOfPath));
                    } else {
                        dirToAdd = res;
                    }
                }
                mediaFilePath = mediaFilePath.substring(partOfPath + 1);
                partOfPath = mediaFilePath.indexOf('/');
            }

            String lastNameOnly = fileTitle;
            partOfPath = lastNameOnly.lastIndexOf('/');
            if (partOfPath != -1) {
                lastNameOnly = lastNameOnly.substring(partOfPath + 1);
            }
            String tmpfileTitle = lastNameOnly;
            // The suffix starts at _1. If "a.mp3" exists in the target folder, the file is created
            // as "a_1.mp3"; if that exists too, "a_2.mp3", and so on.
            int counter = 1;
            while (dirToAdd.findFile(tmpfileTitle + "." + fileFormat) != null) {
                tmpfileTitle = lastNameOnly + '_' + counter;
                counter++;
            }

            // The MIME type given to the provider is only the family, chosen by isAudioFile.
            DocumentFile resultFile = dirToAdd.createFile(isAudioFile(processorType) ?
                    "audio/*" : "video/*", tmpfileTitle + "." + fileFormat);
            return new NamedUri(tmpfileTitle + "." + fileFormat, resultFile.getUri());
        } catch (Exception e) {
            e.printStackTrace();
            // The values are logged before recordException so they attach to the same Crashlytics
            // report.
            FirebaseCrashlytics.getInstance().log("fileName: |" + fileTitle + "| fileFormat: |" + fileFormat + "| processorType: |" +
                    processorType + "|");
            FirebaseCrashlytics.getInstance().recordException(e);
            return null;
        }
    }

    /**
     * The returned listener starts the trial product purchase, whichever view was clicked.
     */
    private static View.OnClickListener getOnPurchaseBtnListener(final AppCompatActivity activity,
                                                                 final int requestCode) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // start the purchase of the trial product
                initPurchase(activity, getTrialProduct());
            }
        };
    }

    /**
     * Resolves to the current AppPaths directory fields at call time, so changes made by
     * updateStorageLocation to TEMP_DIR are picked up. Unknown types return "" rather than null.
     */
    public static String getOutputDir(ProcessorsFactory.ProcessorType processorType) {

        switch (processorType) {

            case AUDIO_CUTTER:
                return AppPaths.AUDIO_CUTTER_DIR;

            case AUDIO_TRIMMER:
                return AppPaths.AUDIO_TRIMMER_DIR;
            case AUDIO_MERGER:
                return AppPaths.MERGED_AUDIO_DIR;
            case AUDIO_CONVERTER:
                return AppPaths.AUDIO_CONVERTER_DIR;
            case VIDEO_TO_AUDIO:
                return AppPaths.VIDEO_TO_AUDIO_DIR;
            case VIDEO_CUTTER:
                return AppPaths.VIDEO_CUTTER_DIR;
            case VIDEO_CONVERTER:
                return AppPaths.VIDEO_CONVERTER_DIR;
            case VIDEO_MERGER:
                return AppPaths.MERGED_VIDEO_DIR;
            case TEMP:
                return AppPaths.TEMP_DIR;
            default:
                return "";
        }

    }

    /**
     * Passes the request code to the fragment as the "SCREEN_TYPE" argument.
     */
    private static Fragment getPurchaseFragment(int requestCode) {
        Bundle args = new Bundle();
        args.putInt("SCREEN_TYPE", requestCode);
        Fragment destination = new PurchaseFragment();
        destination.setArguments(args);
        return destination;
    }

    /**
     * Remote-config maximum minus the cumulative bytes recorded so far. The result goes negative
     * once uploads exceed the limit.
     */
    public static long getRemainingUploadSize(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.
                getDefaultSharedPreferences(context);
        long uploadLimit = sharedPreferences.getLong("upload_limit", 0);
        return RemoteConfigManager.getInstance().getMaxUploadLimit(context) - uploadLimit;
    }

    private static Fragment getRemoveAdFragment() {
        return new PurchaseFragment();
    }

    /**
     * Returns five drawable slots that are read by index together with
     * getStepsForBatteryOptBasedOnDevice. Slots that are not filled stay 0, meaning no resource.
     * Manufacturer matching uses lowercase substrings; the first branch fills 0-1, the second 0-3,
     * and every other device, or any exception, gets the default pair in 0-1.
     */
    public static int[] getSSForBatteryOptBasedOnDevice(Context context) {
        // indices 2 and 3 are only filled for Oppo/Realme devices
        int[] images = new int[5];
        try {
            String manufacturer = Build.MANUFACTURER.toLowerCase();
            if (manufacturer.contains("samsung")) {
                images[0] = R.drawable.samsung_battry_opt_guide_ss2;
                images[1] = R.drawable.samsung_battry_opt_guide_ss3;

            } else if (manufacturer.contains("oppo") || manufacturer.contains("realme")) {
                images[0] = R.drawable.oppo_battry_opt_guide_ss2;
                images[1] = R.drawable.oppo_battry_opt_guide_ss3;
                images[2] = R.drawable.oppo_battry_opt_guide_ss4;
                images[3] = R.drawable.oppo_battry_opt_guide_ss5;

            } else {
                images[0] = R.drawable.xiomi_battry_opt_guide_ss2;
                images[1] = R.drawable.xiomi_battry_opt_guide_ss3;
            }
        } catch (Exception e) {
            images[0] = R.drawable.xiomi_battry_opt_guide_ss2;
            images[1] = R.drawable.xiomi_battry_opt_guide_ss3;
        }

        return images;
    }

    /**
     * Reads the display name of the chosen SAF tree and blanks it through validateRelativePathFor.
     * If anything fails, such as a missing app directory URI, the exception is printed and null is
     * returned.
     */
    public static String getSafOutputFolderLocation(Context context) {
        String safOutputFolderRelativePath = null;
        try {
            safOutputFolderRelativePath = DocumentFile.
                    fromTreeUri(context, AppUtils.getAppDirUri(context))
                    .getName();
            safOutputFolderRelativePath = validateRelativePathFor(safOutputFolderRelativePath);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return safOutputFolderRelativePath;
    }

    private static Fragment getSettingsFragment() {
        return new SettingsFragment();
    }

    private static Fragment getSpecialOfferFragment() {
        return new YearEndPurchaseFragment();
    }

    /**
     * Same slot layout as the drawable array: slots 0-1 are always filled, slots 2-3 only in the
     * second manufacturer branch, and the rest stay null. Some step strings are formatted with the
     * app name.
     */
    public static String[] getStepsForBatteryOptBasedOnDevice(Context context) {
        // indices 2 and 3 are only filled for Oppo/Realme devices
        String[] guideSteps = new String[5];
        try {
            String manufacturer = Build.MANUFACTURER.toLowerCase();

            if (manufacturer.contains("samsung")) {
                guideSteps[0] = context.getResources().getString(R.string.samsung_battery_opt_step2,
                        context.getResources().getString(R.string.app_name));
                guideSteps[1] = context.getResources().getString(R.string.samsung_battery_opt_step3,
                        context.getResources().getString(R.string.app_name));
            } else if (manufacturer.contains("oppo") || manufacturer.contains("realme")) {
                guideSteps[0] = context.getResources().getString(R.string.oppo_battery_opt_step2);
                guideSteps[1] = context.getResources().getString(R.string.oppo_battery_opt_step3);
                guideSteps[2] = context.getResources().getString(R.string.oppo_battery_opt_step4,
                        context.getResources().getString(R.string.app_name));
                guideSteps[3] = context.getResources().getString(R.string.oppo_battery_opt_step5);

            } else {
                guideSteps[0] = context.getResources().getString(R.string.xiomi_battery_opt_step2,
                        context.getResources().getString(R.string.app_name));
                guideSteps[1] = context.getResources().getString(R.string.xiomi_battery_opt_step3,
                        context.getResources().getString(R.string.app_name));
            }
        } catch (Exception e) {
            guideSteps[0] = context.getResources().getString(R.string.xiomi_battery_opt_step2,
                    context.getResources().getString(R.string.app_name));
            guideSteps[1] = context.getResources().getString(R.string.xiomi_battery_opt_step3,
                    context.getResources().getString(R.string.app_name));
        }
        return guideSteps;

    }

    /**
     * Builds one candidate output folder per available storage volume from the app-specific
     * external directories; null or missing entries are skipped.
     */
    private static List<String> getStoragePath(Context context) {
        List<String> supportedPaths = null;
        File[] externalFileDirs = context.getExternalFilesDirs(null);
        supportedPaths = new ArrayList<>();
        String internalStoragePath = getInternalStoragePath();
        for (File file : externalFileDirs) {
            if (file != null && file.exists()) {
                String absPath = file.getAbsolutePath();
                // The primary volume is replaced by the public Documents path.
                if (absPath.contains(internalStoragePath)) {
                    absPath = Utilities.getInternalPublicDirectoryPath();
                } else if (absPath.contains("/Android/data") && Build.VERSION.SDK_INT >= 30) {
                    try {
                        absPath = absPath.substring(0, absPath.indexOf("/Android/data"));
                    } catch (Exception e) {
                    }
                }
                supportedPaths.add(absPath + "/AudioCutter");
            }
        }
        return supportedPaths;
    }

    /**
     * The preference file name is the package name plus the simple class name of the passed
     * context, so different activities read different files. A missing key returns null.
     */
    public static String getStringFromPreferenceFile(String key, Context context) {

        return context.getSharedPreferences(context.getPackageName()
                + context.getClass().getSimpleName(), Context.MODE_PRIVATE).
                getString(key, null);

    }

    /**
     * Splits milliseconds into HH:MM:SS without wrapping hours. For 3,725,000 ms: 1 hour, 125,000
     * / 60,000 = 2 minutes, 5,000 / 1,000 = 5 seconds, giving "01:02:05".
     */
    public static String getTimeInStringFormat(int time) {

        int hours = (time / 3600000);
        int minutes = (time % 3600000) / 60000;
        int seconds = ((time % 3600000) % 60000) / 1000;
        String startHour = getTwoDigitNumber(hours);
        String startmin = getTwoDigitNumber(minutes);
        String startSec = getTwoDigitNumber(seconds);

        return startHour + ":" + startmin + ":" + startSec;

    }

    public static String getTimeStamp() {

        Calendar calendar = Calendar.getInstance();
        Date date = calendar.getTime();

        // Uses the default locale and time zone and the 12-hour clock field.
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy hh:mm:ss");

        return sdf.format(date);
    }

    public static int getTotalFileUploadCount(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.
                getDefaultSharedPreferences(context);
        return sharedPreferences.getInt("total_uploaded_file", 0);
    }

    /**
     * Builds a ProductItem around the monthly trial SKU id, with blank strings, zero numbers and
     * false for the remaining constructor arguments.
     */
    public static ProductItem getTrialProduct() {
        return new ProductItem(BillingUtils.monthly_skuId_with_trial, "",
                "", "", 0L, 0L, 0, false);
    }

    private static String getTwoDigitNumber(int number) {
        return number < 10 ? "0" + number : "" + number;
    }

    public static String getUnityGameId(Context context) {
        return RemoteConfigManager.getInstance().getUnityRewardedAdId(context);
    }

    /**
     * Throws IllegalArgumentException when the file lies outside the provider's configured paths;
     * the play and share helpers catch this and fall back to getUriUsingCursor.
     */
    public static Uri getUriFromProvider(Context context, File videoFile) {
        return FileProvider.getUriForFile(context, fileProviderAuthority, videoFile);
    }

    /**
     * Looks up the file's row in the audio or video MediaStore table by its DATA path and returns
     * the row's content URI. If no row exists but the file does, a new row holding just the path
     * is inserted and its URI returned. A missing file gives null. The cursor is closed on every
     * branch.
     */
    public static Uri getUriUsingCursor(Context context, String videoFilePath, boolean fileTypeAudio) {
        Cursor cursor = context.getContentResolver().query(fileTypeAudio ? android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                : android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.MediaColumns._ID}, MediaStore.MediaColumns.DATA + "=? ", new String[]{videoFilePath}, null);
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            cursor.close();
            return Uri.withAppendedPath(fileTypeAudio ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                    : MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "" + id);
        } else if (new File(videoFilePath).exists()) {
            if (cursor != null) cursor.close();
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DATA, videoFilePath);
            return context.getContentResolver().insert(
                    fileTypeAudio ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI : MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        } else {
            if (cursor != null) cursor.close();
            return null;
        }
    }

    /**
     * Reads the duration metadata in milliseconds. If the metadata is missing,
     * Long.parseLong(null) throws NumberFormatException. The finally block releases the retriever
     * on every path, including exceptions.
     */
    public static long getVideoLength(Context context, Uri videoUri) throws IOException {
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        try {
            mediaMetadataRetriever.setDataSource(context, videoUri);
            String durationStr = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            long duration = Long.parseLong(durationStr);
            return duration;
        } finally {
            mediaMetadataRetriever.release();
        }
    }

    /**
     * A null message falls back to the please_wait string. The dialog is not cancelable, so the
     * back key does not close it and the caller must dismiss it.
     */
    public static ProgressDialog getWaitDialog(Context context, String msg) {
        String msgString = msg == null ? context.getString(R.string.please_wait) : msg;

        ProgressDialog progressDialog = new ProgressDialog(context, 2);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(msgString);
        progressDialog.setCancelable(false);

        return progressDialog;
    }

    public static ProgressDialog getWaitDialog(Context context) {
        return getWaitDialog(context, null);
    }

    /**
     * Synchronized on the class. Sets the shared flag and posts the shared runnable to the main
     * handler to clear it after 1000 ms. Each call posts another run, so calls at 0 and 600 ms
     * leave the flag cleared at 1000 ms, only 400 ms after the second call.
     */
    public static synchronized void handleDoubleClick() {
        clickInProgress = true;
        final long timeDelay = 1000;
        android.os.Handler mainThreadhandler = CustomApplication.getMainHandler();
        mainThreadhandler.postDelayed(runnableDoubleClick, timeDelay);

    }

    /**
     * Only logs free space; nothing is returned. On API 18 and above, free bytes are block size
     * times available blocks; for example, 4096 x 262,144 = 1,073,741,824 bytes, which logs 1024
     * MB.
     */
    public static void hasEnoughMemory() {
        StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
        long freeSpace = 0;
        if (Build.VERSION.SDK_INT >= 18) {
            freeSpace = statFs.getBlockSizeLong() * statFs.getAvailableBlocksLong();
        } else {
            freeSpace = (long) statFs.getBlockSize() * (long) statFs.getAvailableBlocks();
            freeSpace = statFs.getFreeBytes();
        }

        Log.e("FREE_SPACE", "Available MB : " + freeSpace / 1048576);
    }

    /**
     * True while less than MetaData.REWARD_AD_FREE_IN_MILLS has passed since updateReward last
     * stamped the time. A user who was never rewarded has a stored 0, so the elapsed time is huge
     * and the result is false.
     */
    public static boolean hasReward(Context context) {
        boolean doesHaveReward = false;

        long rewardAdFreeInMills = MetaData.REWARD_AD_FREE_IN_MILLS;

        SharedPreferences sharedPreferences = PreferenceManager.
                getDefaultSharedPreferences(context);
        long lastRewardedTime = sharedPreferences.getLong("rewarded_ad_free", 0);


        doesHaveReward = (System.currentTimeMillis() - lastRewardedTime) < rewardAdFreeInMills;

        return doesHaveReward;
    }

    public static boolean hasWritePermission(Context context) {

        return (ContextCompat.checkSelfPermission(context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);

    }

    public static void hideWhatsNewGuide(Context context) {
        SharedPref.updateVersionName(context); // update the versionName with the current version name
    }

    public static void incrementGameZopShowCnt(Context context) {
        writeLongINSharedPrefGlobal("GAME_ZOP_SHOW_CNT", context,
                (getGameZopShowCnt(context) + 1));
    }

    public static void incrementNativeAdShowCnt(Context context) {
        writeLongINSharedPrefGlobal("NATIVE_AD_SHOW_CNT", context,
                (getNativeAdShowCnt(context) + 1));
    }

    public static void initPurchase(Activity activity, ProductItem currentProduct) {
        // The billing manager finds the loaded product (subscription or one-time) by its id; a
        // product that is not loaded starts nothing and shows the billing message.
        BillingManager.getInstance().launchPurchase(activity, currentProduct);

    }

    public static boolean isAboveAndroidNine() {
        // Strictly greater than P, so true from API 29 on.
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.P;
    }

    public static boolean isAdFreeUser(Context context) {
        return getDefaultSharedPref(context).getBoolean(AppPaths.AD_FREE_STATUS_KEY, false);
    }

    public static boolean isAdRemoverId(String productId) {
        // Exact, case-sensitive comparison against four SKU ids.
        return productId.equals(BillingUtils.monthly_skuId_ad_remover) || productId.equals(BillingUtils.yearly_skuId_ad_remover) ||
                productId.equals(BillingUtils.lifetime_skuId_ad_remover) || productId.equals(BillingUtils.six_months_skuId);
    }

    /**
     * Relies on AppUtils.getAppDirUri for the tree. A null DocumentFile counts as not existing.
     */
    public static boolean isAppDirectoryExist(Context context) {
        boolean exist = false;
        DocumentFile tree = DocumentFile.fromTreeUri(context, AppUtils.getAppDirUri(context));
        if (tree != null) {
            exist = tree.exists();
        }
        return exist;
    }

    /**
     * Lists the same five audio-output types as getMimeTypeFromProcessorType.
     */
    public static boolean isAudioFile(ProcessorsFactory.ProcessorType type) {
        switch (type) {

            case AUDIO_CUTTER:
            case AUDIO_TRIMMER:
            case AUDIO_MERGER:
            case AUDIO_CONVERTER:
            case VIDEO_TO_AUDIO:
                return true;

            default:
                return false;
        }
    }

    public static boolean isClickInProgress() {
        return clickInProgress;
    }

    /**
     * Gate used before showing dialogs and toasts. A finishing or destroyed activity, a null
     * context, or a fragment that is not added or is being removed all fail. Non-activity contexts
     * such as the application context pass the activity checks.
     */
    public static boolean isContextValid(Context context, Fragment fragment) {

        if (context instanceof Activity) {

            Activity activity = (Activity) context;

            if (activity.isFinishing()) {
                return false;
            }

            // Activity.isDestroyed exists only from API 17, hence the version guard.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                if (activity.isDestroyed()) {
                    return false;
                }

            }
        }

        // A null context skips the instanceof block above, since instanceof is false for null, and
        // is rejected here.
        if (context == null)
            return false;

        if (fragment != null && (!fragment.isAdded() || fragment.isRemoving())) {
            return false;
        }


        return true;
    }

    /**
     * getPackageInfo throws NameNotFoundException for an unknown package. On Android 11 and later,
     * package visibility rules also make undeclared packages look uninstalled.
     */
    public static boolean isInstalled(Context context, String packageId) {
        PackageManager packageManager = context.getApplicationContext().getPackageManager();
        boolean isInstalled = false;
        try {
            packageManager.getPackageInfo(packageId, PackageManager.GET_ACTIVITIES);
            isInstalled = true;
        } catch (PackageManager.NameNotFoundException e) {
            isInstalled = false;
        }
        return isInstalled;
    }

    public static boolean isLifetimeAdFreeUser(Context context) {
        return getDefaultSharedPref(context).getBoolean(AppPaths.LIFETIME_AD_FREE_STATUS_KEY, false);
    }

    /**
     * The mix of || and | gives the same result as OR over all six comparisons; since | binds
     * tighter, the last four are simply evaluated together.
     */
    public static boolean isLifetimeSubscriberId(String orderId) {

        boolean result = orderId.equals(BillingUtils.lifetime_skuId) ||
                orderId.equals(BillingUtils.lifetime_skuId_for_adFree) ||
                orderId.equals(BillingUtils.lifetime_skuId_special_price) | orderId.equals(BillingUtils.lifetime_sale_product_1)
                | orderId.equals(BillingUtils.lifetime_sale_product_2) | orderId.equals(BillingUtils.lifetime_sale_product_3);

        return result;
    }

    public static boolean isLifetimeUser(Context context) {
        return getDefaultSharedPref(context).getBoolean(AppPaths.LIFETIME_STATUS_KEY, false);
    }

    /**
     * Uses the same lowercase manufacturer test as the second branch of the battery guide helpers;
     * any exception yields false.
     */
    public static boolean isOppoDevice() {
        boolean status = false;
        try {
            String manufacturer = Build.MANUFACTURER.toLowerCase();
            status = manufacturer.contains("oppo") || manufacturer.contains("realme");
        } catch (Exception e) {
            status = false;
        }
        return status;
    }

    /**
     * Matches any text containing four uppercase hex digits, a hyphen and four more, which is the
     * form of removable volume IDs such as "/storage/1A2B-3C4D". Lowercase hex does not match, and
     * null returns false.
     */
    public static boolean isRemovable(String vol) {
        String hexDigit = "[" + "A" + "B" + "C" + "D" + "E" + "F" + "0-9" + "]";

        String pattern = ".*" + hexDigit + hexDigit + hexDigit + hexDigit + "-"
                + hexDigit + hexDigit + hexDigit + hexDigit + ".*";

        boolean result = false;
        if (vol != null)
            result = vol.matches(pattern);
        return result;
    }

    public static boolean isSpecialOfferId(String productId) {
        return productId.equals(BillingUtils.lifetime_skuId_special_price);
    }

    /**
     * A stored subscription flag wins; otherwise an active reward window from hasReward also
     * counts as subscribed.
     */
    public static boolean isSubscribedUser(Context context) {
        if (getDefaultSharedPref(context).getBoolean(AppPaths.SUBSCRIPTION_STATUS_KEY, false)) {
            return true;
        }

        return Utilities.hasReward(context);
    }

    /**
     * The dialog is not cancelable, so only the two buttons close it. Each click dismisses through
     * the shared alertDialog field before calling the listener. join_us maps to
     * onFeedbackBtnClicked and later_btn to onLaterBtnClicked, and a null listener just closes the
     * dialog.
     */
    public static void joinUsFBDialog(Context context, final RateUsDialogListener listener) {

        View dialogLayout = LayoutInflater.from(context).inflate(R.layout.join_us_facebook_layout,
                null, false);

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                if (listener == null) return;
                switch (v.getId()) {


                    case R.id.join_us:
                        listener.onFeedbackBtnClicked();
                        break;

                    case R.id.later_btn:
                        listener.onLaterBtnClicked();
                        break;

                }
            }


        };

        Button btDismiss = dialogLayout.findViewById(R.id.later_btn);
        Button joinUs = dialogLayout.findViewById(R.id.join_us);


        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.DialogTheme);
        builder.setCancelable(false);
        builder.setView(dialogLayout);

        alertDialog = builder.create();
        if (isContextValid(context, null)) {
            alertDialog.show();
        }
        btDismiss.setOnClickListener(onClickListener);
        joinUs.setOnClickListener(onClickListener);
    }

    /**
     * Logs an analytics event only when the feature text equals one of the known purchase strings:
     * eventLog false logs the "dialog shown" name and true logs the "confirm" name. Unknown texts
     * log nothing, and a null feature text throws inside the try and is swallowed.
     */
    static void logTotalPurchaseDialogCount(Context context, String featureForPurchase, boolean eventLog) {

        try {

            // The comparison text is formatted with the remote maximum cast to int, so callers
            // must have built their text from the same value for this branch to match.
            if (featureForPurchase.equals(context.getString(R.string.pre_purchase_dialog_msg,
                    (int) RemoteConfigManager.getInstance().getMaxAllowedBatchProcess(context)))) {
                Bundle bundle = new Bundle();
                if (!eventLog) {
                    FirebaseAnalytics.getInstance(context).logEvent(
                            "TOTAL_PURCHASE_DIALOG_SHOWN", bundle);
                } else {
                    FirebaseAnalytics.getInstance(context).logEvent("PURCHASE_CONFIRM_COUNT", bundle);
                }
            } else if (featureForPurchase.equals(context.getString(R.string.pre_purchase_dialog_high_quality_video))) {
                Bundle bundle = new Bundle();
                if (!eventLog) {
                    FirebaseAnalytics.getInstance(context).logEvent(
                            "AND_HIGH_QUALITY_DIALOG", bundle);
                } else {
                    FirebaseAnalytics.getInstance(context).logEvent(
                            "AND_HIGH_QUALITY_CONFIRM", bundle);
                }
            } else if (featureForPurchase.equals(context.getString(R.string.audio_all_premium)) ||
                    featureForPurchase.equals(context.getString(R.string.audio_premium_txt))) {
                Bundle bundle = new Bundle();
                if (!eventLog) {
                    FirebaseAnalytics.getInstance(context).logEvent(
                            "AND_AUDIO_DIALOG", bundle);
                } else {
                    FirebaseAnalytics.getInstance(context).logEvent("AND_AUDIO_CONFIRM", bundle);
                }
            } else if (featureForPurchase.equals(context.getString(R.string.subtitle_premium)) ||
                    featureForPurchase.equals(context.getString(R.string.subtitle_all_premium))) {
                Bundle bundle = new Bundle();
                if (!eventLog) {
                    FirebaseAnalytics.getInstance(context).logEvent(
                            "AND_SUBTITLE_DIALOG", bundle);
                } else {
                    FirebaseAnalytics.getInstance(context).logEvent("AND_SUBTITLE_CONFIRM", bundle);
                }
            } else if (featureForPurchase.equals(context.getString(R.string.premium_format_for_audio_cutter))) {
                Bundle bundle = new Bundle();
                if (!eventLog) {
                    FirebaseAnalytics.getInstance(context).logEvent(
                            "AND_PRO_FOR_ACUT_DIALOG", bundle);
                } else {
                    FirebaseAnalytics.getInstance(context).logEvent(
                            "AND_PRO_FOR_ACUT_CONFIRM", bundle);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }


    }

    /**
     * The stored JSON object maps package names to version strings. An update is forced when the
     * entry for this package parses to more than 60. Gson reads JSON numbers as Double, so {"pkg":
     * 61} fails the String cast and returns false, while {"pkg": "61"} returns true. Any parse
     * failure also returns false.
     */
    public static boolean needForceUpdate(Context context) {
        try {
            String emergencyUpdateJson = SharedPref.getString(context, KPAdConstant.emergencyUpdateJson, null);
            if (emergencyUpdateJson == null) {
                return false;
            }
            Map map = new Gson().fromJson(emergencyUpdateJson, Map.class);
            String packageName = context.getApplicationContext().getPackageName();
            // an update is forced when the required version code is above this build's (60)
            if (map.containsKey(packageName) && Integer.parseInt((String) map.get(packageName)) > 60) {
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    public static void openAboutScreen(AppCompatActivity activity,
                                       int container) {
        // Adds rather than replaces, so the screen underneath stays alive, and the back stack
        // entry lets Back remove it. A plain commit throws IllegalStateException if it runs after
        // the activity saved its state.
        activity.getSupportFragmentManager().beginTransaction().add(container, getAboutFragment(),
                "ABOUT_PAGE").addToBackStack("ABOUT_PAGE").commit();
    }

    /**
     * getLaunchIntentForPackage returns null for a package without a launcher activity;
     * startActivity then throws, and the exception is printed and ignored.
     */
    private static void openApp(Context context, String packageName) {
        try {
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void openFAQScreen(AppCompatActivity activity) {

        // Added without a container and without a back stack entry; commitAllowingStateLoss also
        // works after the activity has saved its state.
        activity.getSupportFragmentManager().beginTransaction().add(new FaqDialogFragment(), "FAQ_PAGE").commitAllowingStateLoss();
    }

    public static void openForceUpdateScreen(AppCompatActivity activity,
                                             int container) {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        fragmentManager.beginTransaction().add(container, getForceUpdateFragment(),
                "FORCE_UPDATE").addToBackStack("FORCE_UPDATE").commit();

    }

    public static void openPurchaseScreen(AppCompatActivity activity, int container,
                                          int requestCode) {

        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        // The container argument plays no part; the purchase fragment is added without a container
        // under the "PURCHASE_MODULE" tag.
        fragmentManager.beginTransaction().add(getPurchaseFragment(requestCode),
                "PURCHASE_MODULE").commitAllowingStateLoss();
    }

    /**
     * When forced, records the current audio file count as the rate-us counter before the dialog
     * opens. The dialog reports back through the listener below, and its store threshold comes
     * from remote config.
     */
    public static void openRateUsDialog(final FragmentActivity activity, boolean forceDialogOpen) {

        if (forceDialogOpen) {
            updateRateUsCounter(activity);
        }

        RatingDialog builder = new RatingDialog(activity);

        builder.setListener(new RatingDialogListener() {
            @Override
            public void onPlayStoreRating(int rating) {
                 // The store hand-off happens only once: the first high rating sets the stored
                 // status, and later ones return early.
                 if (SharedPref.getRateUsStatus(activity))
                     return;
                 SharedPref.updateRateUsStatus(activity);
                 takeUserToTheStore(activity);
            }

            @Override
            public void onSubmit(List<FeedbackTag> selectedOptions, String comments, int rating) {
                // Logs one analytics event per chosen tag, using the tag's event name, then a
                // "star_N" event for the rating itself.
                for (FeedbackTag temp : selectedOptions) {
                    Bundle reasonBundle = new Bundle();
                    FirebaseAnalytics.getInstance(activity).logEvent(temp.getEventName(), reasonBundle);
                }

                Bundle ratingBundle = new Bundle();
                FirebaseAnalytics.getInstance(activity).logEvent("star_" + rating, ratingBundle);

                // Only a non-empty comment opens the mail composer, with the comment followed by
                // device model, the fixed version number and a timestamp.
                if (comments != null && !comments.isEmpty()) {

                    String modifiedComments = comments + "\n\n\n";

                    String additionalInformation = "Additional Information:" + "\n" +
                            "Device Model: " + android.os.Build.MODEL + "\n" +
                            "Version: " + 60 + "\n" +
                            "Time: " + getTimeStamp();

                    String feedback =  modifiedComments + additionalInformation;

                    composeEmailForFeedback(activity, feedback);
                }
                // The feedback status is recorded with the fixed 60 whether or not a comment was
                // sent.
                updateFeedbackStatus(activity, 60);

            }

            @Override
            public List<FeedbackTag> getFeedbackTags() {
                ArrayList<FeedbackTag> options = new ArrayList<>();
                options.add(new FeedbackTag("fb_process_failed", activity.getString(R.string.fb_process_failed)));
                options.add(new FeedbackTag("fb_low_quality", activity.getString(R.string.fb_low_quality)));
                options.add(new FeedbackTag("fb_slow_process", activity.getString(R.string.fb_slow_process)));
                options.add(new FeedbackTag("fb_poor_translation", activity.getString(R.string.fb_poor_translation)));
                return options;
            }

            @Override
            public View getCustomView(int layoutID) {
                return null;
            }
        });
        builder.setMinRatingForPlayStore((int) RemoteConfigManager.getInstance().getMinRatingForEnablePlay(activity));
        builder.show();

    }

    public static void openRemoveAdPurchaseScreen(AppCompatActivity activity) {
        activity.getSupportFragmentManager().beginTransaction().add(getRemoveAdFragment(),
                "REMOVE_AD_PURCHASE_MODULE").commitAllowingStateLoss();
    }

    public static void openSettingsScreen(AppCompatActivity activity,
                                          int container) {
        activity.getSupportFragmentManager().beginTransaction().add(container, getSettingsFragment(),
                "SETTINGS_PAGE").addToBackStack("SETTINGS_PAGE").commit();
    }

    public static void openSpecialOfferPurchaseScreen(AppCompatActivity activity) {

        // The analytics event is logged before the fragment is added; the fragment gets an empty
        // tag and no container.
        FirebaseAnalytics.getInstance(activity)
                .logEvent("GIFT_BOX_OPENED", new Bundle());
        activity.getSupportFragmentManager().beginTransaction()
                .add(getSpecialOfferFragment(), "")
                .commitAllowingStateLoss();
    }

    /**
     * Tries a FileProvider URI first and falls back to the MediaStore lookup; if both fail, it
     * returns without any message. When the extension gives no type, the bare family "audio" or
     * "video" is used. Exceptions from starting the player are swallowed.
     */
    public static void playTheFile(Context context, String filePath, boolean fileTypeAudio) {
        if (filePath == null)
            return;

        File fileToPlay = new File(filePath);
        Uri fileUri = null;
        try {
            fileUri = getUriFromProvider(context, fileToPlay);
        } catch (Exception e1) {
            try {
                fileUri = getUriUsingCursor(context, filePath, fileTypeAudio);
            } catch (Exception e2) {
                return;
            }
        }

        try {
            String mimeType = Utilities.getMimeType(filePath);
            if (mimeType == null) {
                mimeType = (fileTypeAudio ? "audio" : "video");
            }
            Utilities.playTheFile(context, fileUri, mimeType);
        } catch (Exception e3) {
        }
    }

    /**
     * The intent carries no NEW_TASK flag, so starting it from a non-activity context throws; that
     * case, and a missing player, end in the error toast.
     */
    public static void playTheFile(Context context, Uri fileUri, String mimeType) {

        Intent intent = new Intent();
        intent.setAction(android.content.Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            intent.setDataAndType(fileUri, mimeType);
            context.startActivity(intent);
        } catch (Exception e1) {
            Utilities.showToast(context, context.getResources().getString(R.string.error_opening_file),
                    Toast.LENGTH_SHORT);
        }
    }

    /**
     * The intent is built with NEW_TASK and CLEAR_TASK plus a read grant. URI resolution follows
     * the same FileProvider-then-MediaStore order and toasts if both fail. Audio types try a
     * direct ACTION_VIEW first; video types, or a failed audio attempt, go to FileChooserUseCase's
     * chooser.
     */
    public static void playTheFile(Context context, String filePath, ProcessorsFactory.ProcessorType type) {
        if (filePath == null)
            return;

        File fileToPlay = new File(filePath);

        Intent intent = new Intent();
        intent.setAction(android.content.Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        Uri fileUri = null;
        try {
            fileUri = getUriFromProvider(context, fileToPlay);
        } catch (Exception e1) {
            e1.printStackTrace();
            try {
                fileUri = getUriUsingCursor(context, filePath, isAudioFile(type));
            } catch (Exception e2) {
                showToast(context, context.getResources().getString(R.string.error_playing_file),
                        Toast.LENGTH_SHORT);
                return;
            }
        }
        FileChooserUseCase fileChooserUseCase = new FileChooserUseCase();
        try {
            String mimeType = Utilities.getMimeType(filePath);

            if (mimeType == null) {
                mimeType = Utilities.getMimeTypeFromProcessorType(type);

            }
            if (isAudioFile(type)) {
                try {
                    intent.setDataAndType(fileUri, mimeType);
                    context.startActivity(intent);
                    return;

                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
            fileChooserUseCase.showChooser(context, fileUri, mimeType);
        } catch (Exception e3) {
            // If building the chooser with the extension-based type failed, the chooser is retried
            // with the bare family type; only a second failure shows the toast.
            e3.printStackTrace();
            try {
                fileChooserUseCase.showChooser(context, fileUri, Utilities.getMimeTypeFromProcessorType(type));
            } catch (Exception e4) {
                showToast(context, context.getResources().getString(R.string.error_opening_file),
                        Toast.LENGTH_SHORT);
            }
        }
    }

    /**
     * The first attempt asks for read and persistable grants. On ActivityNotFoundException the
     * intent is retried without flags before the caution dialog appears. A SecurityException shows
     * the security dialog, and other exceptions reach the caller.
     */
    public static void playTheFileUsingUri(Context context, Uri fileUri, String mimeType) {


        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(fileUri, mimeType);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
            context.startActivity(intent);
        } catch (android.content.ActivityNotFoundException ex) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(fileUri, mimeType);
                context.startActivity(intent);
            } catch (Exception e2) {
                showGeneralDialog(context,
                        context.getString(R.string.caution_txt),
                        context.getString(R.string.no_application_found_to_handle_this_action),
                        false, null);
            }

        } catch (SecurityException se) {
            showGeneralDialog(context,
                    context.getString(R.string.caution_txt),
                    context.getString(R.string.security_error_for_play_or_share),
                    false, null);
        }
    }

    /**
     * Uses the Play in-app review API: requestReviewFlow runs asynchronously, and only a
     * successful request launches the flow. The rate-us counter is updated when the flow
     * completes; the API does not report whether the user actually rated. A failed request only
     * logs.
     */
    public static void proceedRateus(Activity activity) {
        ReviewManager manager = ReviewManagerFactory.create(activity);
        Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(task -> {
            Log.d("RateUs", "proceedRateus: task " + task.isSuccessful());
            if (task.isSuccessful()) {
                // We got the ReviewInfo object
                ReviewInfo reviewInfo = task.getResult();
                Task<Void> flow = manager.launchReviewFlow(activity, reviewInfo);
                flow.addOnCompleteListener(task1 -> {
                    SharedPref.updateRateUsCounter(activity, AppPaths.audioFileCount);
                });
            }
        });
    }

    public static int pxToDp(int px) {
        // Divides by the system density and truncates: at density 2.75, 27 px gives 9 dp.
        return (int) (px / Resources.getSystem().getDisplayMetrics().density);
    }

    public static void removeDialogFragmentScreen(AppCompatActivity activity) {
        if (activity != null) {
            // popBackStack is asynchronous, so the screen is removed on the next pass of the main
            // looper, not before this returns. A null activity is ignored.
            activity.getSupportFragmentManager().popBackStack();
        }
    }

    /**
     * On API 30 and above, replaces control characters 0x00-0x1F, DEL and the characters " * / : <
     * > ? \ | with underscores, so "a:b?.mp3" becomes "a_b_.mp3". Below API 30, and for null
     * input, the title comes back unchanged.
     */
    public static String replaceInvalidFileNameChar(String title) {
        String newTitle;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {

            if (title == null) {
                return title;
            }

            StringBuilder dst = new StringBuilder();

            int len = title.length();
            for (int i = 0; i < len; i++) {
                char c = title.charAt(i);

                if (c >= (char) 0x00 && c <= (char) 0x1f) {
                    dst.append("_");
                } else if (c == 0x22 || c == 0x2A || c == 0x2F || c == 0x3A || c == 0x3C ||
                        c == 0x5C || c == 0x7C || c == 0x7f || c == 0x3e || c == 0x3f) {
                    dst.append("_");
                } else {
                    dst.append(c);
                }

            }

            newTitle = dst.toString();
        } else {
            newTitle = title;
        }

        return newTitle;
    }

    /**
     * Uses the FileProvider URI when possible and otherwise the MediaStore URI from
     * getUriUsingCursor, which may be null for a missing file.
     */
    public static void shareFile(Context context, String videoOrAudioFilePath, boolean fileTypeAudio) {
        Uri fileUri = null;
        try {
            fileUri = getUriFromProvider(context, new File(videoOrAudioFilePath));
        } catch (Exception e) {
            fileUri = getUriUsingCursor(context, videoOrAudioFilePath, fileTypeAudio);
        }
        shareFile(context, fileUri, fileTypeAudio);
    }

    /**
     * The chooser is limited to apps accepting the audio or video wildcard type. Exceptions from
     * startActivity reach the caller.
     */
    public static void shareFile(Context context, Uri fileUri, boolean fileTypeAudio) {

        String type = fileTypeAudio ? "audio/*" : "video/*";
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType(type);
        share.putExtra(Intent.EXTRA_STREAM, fileUri);
        context.startActivity(Intent.createChooser(share, context.getString(R.string.share_using)));
    }

    /**
     * ShareCompat switches to ACTION_SEND_MULTIPLE when more than one stream is added. The read
     * grant is placed on the chooser intent, and both handled failures end in a caution dialog.
     */
    public static void shareFileUsingUri(Context context, ArrayList<Uri> fileUriList, String mimeType) {


        try {
            ShareCompat.IntentBuilder intentBuilder = new ShareCompat.IntentBuilder(context)
                    .setType(mimeType).setChooserTitle("Share Using");
            for (Uri fileUri : fileUriList) {
                intentBuilder.addStream(fileUri);
            }
            context.startActivity(intentBuilder.createChooserIntent().addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
        } catch (android.content.ActivityNotFoundException ex) {

            showGeneralDialog(context,
                    context.getString(R.string.caution_txt),
                    context.getString(R.string.no_application_found_to_handle_this_action),
                    false, null);

        } catch (SecurityException se) {
            showGeneralDialog(context,
                    context.getString(R.string.caution_txt),
                    context.getString(R.string.security_error_for_play_or_share),
                    false, null);
        }
    }

    public static void shareMultiple(ArrayList<Uri> arrayList, Context context) {
        Intent share = new Intent(Intent.ACTION_SEND_MULTIPLE);

        share.setType("*/*");
        share.putParcelableArrayListExtra(Intent.EXTRA_STREAM, arrayList);

        context.startActivity(Intent.createChooser(share, "Share via"));
    }

    /**
     * Sends a plain-text recommendation with the store link for the fixed package id; any failure
     * is swallowed.
     */
    public static void shareThisApp(Context context) {

        try {
            Intent intent = new Intent(android.content.Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "My application name");
            String shareMessage = "\nLet me recommend you this application\n\n";
            shareMessage = shareMessage + "https://play.google.com/store/apps/details?id="
                    + "com.draranor.audio_cutter" + "\n\n";
            intent.putExtra(android.content.Intent.EXTRA_TEXT, shareMessage);
            context.startActivity(Intent.createChooser(intent, "Choose one"));
        } catch (Exception e) {
        }

    }

    /**
     * The checkbox starts ticked, so closing with either button stores "don't show again" unless
     * the user unticks it first. The close button only dismisses; the enable button also opens the
     * step-by-step guide with the same steps, images and listener.
     */
    public static void showEnableBGProsDialogForBatch(final Context context, String[] guideSteps,
                                                      int[] guideImages,
                                                      String text, final DialogCallback listener) {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        LayoutInflater li = LayoutInflater.from(context);
        View dialogView = li.inflate(R.layout.enable_bg_processing, null, false);
        Button button = dialogView.findViewById(R.id.pos_btn);
        Button enableBGPros = dialogView.findViewById(R.id.enable_bg_processing);
        enableBGPros.setSelected(true);

        final CheckBox checkBox = dialogView.findViewById(R.id.checkBox2);
        checkBox.setChecked(true);
        TextView howToTV = dialogView.findViewById(R.id.textView61);
        howToTV.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (alertDialog != null)
                    alertDialog.dismiss();

                // Stores the negation of the checkbox, in line with canShowEnableBGProsGuide
                // reading the flag as "still show".
                SharedPref.updateEnableBGProsGuideStatus(context, !checkBox.isChecked());
            }
        });
        enableBGPros.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (alertDialog != null)
                    alertDialog.dismiss();

                SharedPref.updateEnableBGProsGuideStatus(context, !checkBox.isChecked());
                showEnableBGProssGuideDialog(context, guideSteps,
                        guideImages, listener);

            }
        });

        alertDialogBuilder.setView(dialogView);
        alertDialogBuilder.setCancelable(false);
        alertDialog = alertDialogBuilder.create();
        if (isContextValid(context, null)) {
            alertDialog.show();
        }

    }

    /**
     * Expects the arrays from getStepsForBatteryOptBasedOnDevice and
     * getSSForBatteryOptBasedOnDevice: slots 0-1 are always read, and 2-3 only on the device
     * branch that fills them. The enable button calls listener.onPositive before dismissing, so
     * the listener must be non-null; the other button only closes the dialog.
     */
    public static void showEnableBGProssGuideDialog(final Context context, String[] guideSteps,
                                                    int[] guideImages,
                                                    final DialogCallback listener) {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        LayoutInflater li = LayoutInflater.from(context);
        View dialogView = li.inflate(R.layout.enable_bg_processing_guide, null, false);
        Button button = dialogView.findViewById(R.id.pos_btn);
        Button enableBGPros = dialogView.findViewById(R.id.enable_bg_processing);
        enableBGPros.setSelected(true);

        TextView tvStep2 = dialogView.findViewById(R.id.step2);
        TextView tvStep3 = dialogView.findViewById(R.id.step3);
        TextView tvStep4 = dialogView.findViewById(R.id.step4);
        TextView tvStep5 = dialogView.findViewById(R.id.step5);
        ImageView ssBattOpt2 = dialogView.findViewById(R.id.ss_guide2);
        ImageView ssBattOpt3 = dialogView.findViewById(R.id.ss_guide3);
        ImageView ssOppoExtra4 = dialogView.findViewById(R.id.ss_guide4);
        ImageView ssOppoExtra5 = dialogView.findViewById(R.id.ss_guide5);

        Group oppoStep45 = dialogView.findViewById(R.id.extra_step_for_oppo);

        // The extra steps group is shown or hidden with the same manufacturer test that decides
        // whether slots 2-3 were filled.
        oppoStep45.setVisibility(Utilities.isOppoDevice() ? View.VISIBLE : View.GONE);
        tvStep2.setText(guideSteps[0]);
        tvStep3.setText(guideSteps[1]);

        ssBattOpt2.setImageResource(guideImages[0]);
        ssBattOpt3.setImageResource(guideImages[1]);

        if (Utilities.isOppoDevice()) {
            tvStep4.setText(guideSteps[2]);
            tvStep5.setText(guideSteps[3]);

            ssOppoExtra4.setImageResource(guideImages[2]);
            ssOppoExtra5.setImageResource(guideImages[3]);
        }

        enableBGPros.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onPositive();
                if (alertDialog != null)
                    alertDialog.dismiss();

            }
        });
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (alertDialog != null)
                    alertDialog.dismiss();

            }
        });

        alertDialogBuilder.setView(dialogView);
        alertDialogBuilder.setCancelable(false);
        alertDialog = alertDialogBuilder.create();
        if (isContextValid(context, null)) {
            alertDialog.show();
        }

    }

    /**
     * The checkbox handler writes on every click, to the audio-specific flag or the general flag
     * depending on fileTypeAudio. The dialog is not cancelable, so only the button closes it.
     */
    public static void showFilePickingGuideDialog(final Context context, String text, boolean fileTypeAudio) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        LayoutInflater li = LayoutInflater.from(context);
        View dialogView = li.inflate(R.layout.file_picking_guide, null, false);
        final Button button = dialogView.findViewById(R.id.pos_btn2);
        final CheckBox checkBox = dialogView.findViewById(R.id.checkBox2);
        button.setSelected(true);
        TextView howToTV = dialogView.findViewById(R.id.textView61);
        howToTV.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (alertDialog != null)
                    alertDialog.dismiss();
            }
        });
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (fileTypeAudio) {
                    SharedPref.updateFilePickGuideShowStatusForAudio(context, !checkBox.isChecked());
                } else {
                    SharedPref.updateFilePickGuideShowStatus(context, !checkBox.isChecked());
                }
            }
        });

        alertDialogBuilder.setView(dialogView);
        alertDialogBuilder.setCancelable(false);
        alertDialog = alertDialogBuilder.create();
        if (isContextValid(context, null)) {
            alertDialog.show();
        }
    }

    /**
     * Null or empty button texts fall back to the ok and cancel strings. Each button dismisses
     * before calling the listener, which may be null. The icon is the warning drawable when the
     * title equals the attention, caution or warning string, ignoring case, and the info drawable
     * otherwise. A null title sets no icon.
     */
    public static void showGeneralDialog(final Context context, String title,
                                         String msg, String btnPosText, String
                                                 btnNegText, boolean showNegaBtn,
                                         final DialogCallback listener) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context, R.style.DialogTheme);
        String positiveBtnTxt = (btnPosText != null && btnPosText.length() > 0)
                ? btnPosText
                : context.getString(R.string.ok);
        String negativeButtonTxt = (btnNegText != null && btnNegText.length() > 0)
                ? btnNegText
                : context.getString(R.string.cancel);


        dialog.setCancelable(false);
        dialog.setPositiveButton(positiveBtnTxt,
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        if (listener != null)
                            listener.onPositive();
                    }
                });
        if (showNegaBtn) {
            dialog.setNegativeButton(negativeButtonTxt,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            if (listener != null)
                                listener.onNegative();
                        }
                    });
        }
        // This local shadows the static field, so general dialogs never replace the shared
        // alertDialog reference and are not dismissed by the other helpers.
        AlertDialog alertDialog = dialog.create();
        alertDialog.setTitle(title);

        if (title != null) {
            alertDialog.setIcon(title.equalsIgnoreCase(context.getString(R.string.attention)) ||
                    title.equalsIgnoreCase(context.getString(R.string.caution_txt)) ||
                    title.equalsIgnoreCase(context.getString(R.string.warning_txt))
                    ? R.drawable.ic_warning_yellow_24dp : R.drawable.ic_info_white_24dp);
        }

        alertDialog.setMessage(msg);
        if (isContextValid(context, null)) {
            alertDialog.show();
        }
    }

    public static void showGeneralDialog(final Context context, String title,
                                         String msg, boolean showNegaBtn,
                                         final DialogCallback listener) {
        // Passing null texts selects the default ok and cancel labels.
        showGeneralDialog(context, title, msg, null, null, showNegaBtn, listener);
    }

    public static void showGeneralDialog(final Context context, String title,
                                         String msg, final DialogCallback listener) {
        // This overload always shows the negative button.
        showGeneralDialog(context, title, msg, null, null, true, listener);
    }

    /**
     * Unlike the other guide dialogs this one is cancelable, so Back or an outside tap also closes
     * it. The checkbox writes the negated state on every click.
     */
    public static void showGuideDialog(final Context context) {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        LayoutInflater li = LayoutInflater.from(context);
        View dialogView = li.inflate(R.layout.merge_list_guide, null, false);
        Button button = dialogView.findViewById(R.id.pos_btn);
        final CheckBox checkBox = dialogView.findViewById(R.id.checkBox);
        button.setSelected(true);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (alertDialog != null)
                    alertDialog.dismiss();
            }
        });
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPref.updateMergeDialogShowStatus(context, !checkBox.isChecked());
            }
        });

        alertDialogBuilder.setView(dialogView);
        alertDialogBuilder.setCancelable(true);
        alertDialog = alertDialogBuilder.create();
        if (isContextValid(context, null)) {
            alertDialog.show();
        }
    }

    /**
     * Keeps its dialog in a final local instead of the shared field. The dismiss button calls
     * listener.onPositive, so the listener must not be null.
     */
    public static void showNormalDialog(final Context context, final DialogCallback listener) {

        View dialogLayout = LayoutInflater.from(context).inflate(R.layout.what_new_layout,
                null, false);
        Button btDismiss = dialogLayout.findViewById(R.id.pos_btn);

        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.DialogTheme);
        builder.setCancelable(false);
        builder.setView(dialogLayout);

        final AlertDialog mAlertDialog = builder.create();
        if (isContextValid(context, null)) {
            mAlertDialog.show();
        }
        btDismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAlertDialog.dismiss();
                listener.onPositive();
            }
        });
    }

    /**
     * Both buttons forward to the same listener, which tells them apart by the which argument:
     * BUTTON_POSITIVE is -1 and BUTTON_NEGATIVE is -2. Any dialog still held in the shared field
     * is dismissed before this one replaces it.
     */
    public static void showPermissionDialog(final Context context, final DialogInterface.OnClickListener listener) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context, R.style.MyDialogTheme);
        dialog.setTitle(context.getResources().getString(R.string.required_permission));
        dialog.setMessage(context.getResources().getString(R.string.permission_msg));
        dialog.setCancelable(false);
        dialog.setPositiveButton(context.getResources().getString(R.string.allow),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        listener.onClick(dialogInterface, i);
                    }
                });
        dialog.setNegativeButton(context.getResources().getString(R.string.dont_allow),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        listener.onClick(dialogInterface, i);
                    }
                });
        if (alertDialog != null) {
            alertDialog.dismiss();
        }

        alertDialog = dialog.create();
        if (isContextValid(context, null)) {
            alertDialog.show();
        }
    }

    /**
     * Offers only the open-settings button and is not cancelable, so the listener's handling of
     * that button is the only way out.
     */
    public static void showPermissionHelpDialog(final Context context,
                                                final DialogInterface.OnClickListener listener) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context, R.style.MyDialogTheme);
        dialog.setTitle(R.string.required_permission);
        dialog.setMessage(R.string.permission_instruction_steps);
        dialog.setCancelable(false);
        dialog.setPositiveButton(R.string.open_settings,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        listener.onClick(dialogInterface, i);
                    }
                });

        if (alertDialog != null) {
            alertDialog.dismiss();
        }

        alertDialog = dialog.create();
        if (isContextValid(context, null)) {
            alertDialog.show();
        }
    }

    /**
     * The theme wrapper styles the popup without changing the host view's context. The wrapper
     * calls the listener when it is non-null, discards its return value and always reports false.
     */
    public static void showPopupMenu(View activatorView, int menuID,
                                     final PopupMenu.OnMenuItemClickListener listener) {
        Context context = activatorView.getContext();
        Context wrapper = new ContextThemeWrapper(context, R.style.fileSelectorPopupMenuStyle);

        PopupMenu popup = new PopupMenu(wrapper, activatorView);
        popup.inflate(menuID);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                if (listener != null)
                    listener.onMenuItemClick(item);
                return false;
            }
        });

        popup.show();
    }

    /**
     * Builds the upsell dialog. The title and period depend on isSubscription and limit, the price
     * line depends on limit, and the message and footer depend on isTrialOffer and whether a
     * listener is present. The shown-dialog analytics event is logged after the show attempt, even
     * when the context check blocked the show.
     */
    private static void showPrePurchaseDialog(final AppCompatActivity activity,
                                              final int limit,
                                              final boolean isSubscription,
                                              boolean isTrialOffer,
                                              final String featureTitle,
                                              final PurchaseOrRewardedDialogListener listener) {
        LayoutInflater layoutInflater = LayoutInflater.from(activity);
        View dialogView;

        dialogView = layoutInflater.inflate(R.layout.layout_purchase_dialog, null, false);

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity, R.style.DialogTheme);
        dialogBuilder.setView(dialogView);
        dialogBuilder.setCancelable(true);
        final AlertDialog dialog = dialogBuilder.create();

        // Views are looked up in onShow because AlertDialog.findViewById returns null until the
        // dialog's content is installed by show.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                Button upgradeBt = dialog.findViewById(R.id.purchaseBt);
                Button cancelBt = dialog.findViewById(R.id.cancelPurchaseBt);
                TextView titleTV = dialog.findViewById(R.id.pre_purchase_title_tv);
                TextView msgTV = dialog.findViewById(R.id.pre_purchase_msg_tv);
                TextView bottomMsg = dialog.findViewById(R.id.pre_purchase_bottom_tv);
                TextView priceTV = dialog.findViewById(R.id.price_tv);
                TextView priceDetailsTV = dialog.findViewById(R.id.priceDetailsTV);
                TextView subscriptionTV = dialog.findViewById(R.id.subscription_tv);

                subscriptionTV.setVisibility(View.GONE);
                subscriptionTV.setText(isSubscription ? "/ " + activity.getString(R.string.month) :
                        "/ " + activity.getString(R.string.yearly));


                String feature = featureTitle != null ? featureTitle : "";
                String title = "";
                // Subscription uses the month period and bulk-access title. A non-zero limit uses
                // the yearly period with the same title, and a limit of 0 uses monthly with the
                // premium title.
                if (isSubscription) {
                    priceTV.setText(activity.getString(R.string.narrow_break) + activity.getString(R.string.month));
                    title = activity.getString(R.string.bulk_access, feature);
                } else {
                    if (limit != 0) {
                        priceTV.setText(activity.getString(R.string.narrow_break) + activity.getString(R.string.yearly));
                        title = activity.getString(R.string.bulk_access, feature);
                    } else {
                        priceTV.setText(activity.getString(R.string.narrow_break) + activity.getString(R.string.monthly));
                        title = activity.getString(R.string.premium_txt, feature);
                    }
                }


                String freeTrialMessage = "";
                // The trial line needs both the remote switch and isTrialOffer.
                if (RemoteConfigManager.getInstance().canShowMonthlyTrialProduct(activity)) {
                    if (isTrialOffer) {
                        freeTrialMessage =
                                "<font color='#00FFFF'>7 days free trial</font>"
                                        + "\n";
                    }
                }
                String msg = isSubscription
                        ? "'No Limit'<br>" + "Access to our premium<br>converters, custom formats<br>and pro settings"
                        : freeTrialMessage + "Try Before you pay<br>First 7 days free<br>Cancel Anytime";


                String priceDetails = " From ";


                // The price line picks one of three fixed texts: limit 0, limit 5, and every other
                // limit. A limit of 5 gives " From $5.99 | $0.07/day Secure | Cancel Anytime".
                if (limit == 0) {
                    priceDetails += "$2.49 | $0.08/day";
                } else if (limit == 5) {
                    priceDetails += "$5.99 | $0.07/day";
                } else {
                    priceDetails += "$5.99 | $0.16/day";
                }

                priceDetails += " Secure | Cancel Anytime";

                priceDetailsTV.setText(priceDetails);

                // With a listener the footer is a short fixed text; without one it shows the trial
                // terms when isTrialOffer is set, or the auto-renew string otherwise.
                if (listener != null) {
                    bottomMsg.setText(Html.fromHtml("By tapping to start"
                            , Html.FROM_HTML_MODE_LEGACY));
                } else {
                    bottomMsg.setText(isTrialOffer ? Html.fromHtml(
                            "By tapping Free Trial you are starting subscription at $5.99 per month after 7 days"
                            , Html.FROM_HTML_MODE_LEGACY) : activity.getString(R.string
                            .pre_purchase_autorenew_msg_text_narrow));
                }
                msgTV.setText(Html.fromHtml(msg, Html.FROM_HTML_MODE_LEGACY));
                titleTV.setText(title);

                upgradeBt.setVisibility(View.GONE);
                upgradeBt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // With a listener, purchasing is left to it; without one, the trial
                        // product purchase starts directly.
                        if (listener != null) {
                            listener.onPurchaseTxtClicked(dialog);
                        } else {
                            initPurchase(activity, getTrialProduct());
                        }

                    }
                });

                cancelBt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A listener's dismiss callback receives the dialog and is responsible for
                        // closing it.
                        if (listener != null) {
                            listener.onDismissTxtClicked(dialog);
                        } else {
                            dialog.dismiss();
                        }

                    }
                });

            }
        });

        if (isContextValid(activity, null)) {
            dialog.show();
        }
        logTotalPurchaseDialogCount(activity, featureTitle, false);
    }

    /**
     * The dialog is not cancelable. Ratings of 4-5 hide the issue form and show the done button;
     * 1-3 show the form and hide done. Button clicks dismiss through the shared field: submit maps
     * to feedback, troubleshoot to rate-us, and skip or done to later.
     */
    public static void showRateConversionDialog(final Context context, final RateUsDialogListener listener) {

        View dialogLayout = LayoutInflater.from(context).inflate(R.layout.rate_conversion_layout,
                null, false);
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                if (listener == null) return;
                switch (v.getId()) {
                    case R.id.submit_btn:
                        listener.onFeedbackBtnClicked();
                        break;
                    case R.id.troubleshoot_btn:
                        listener.onRateUsBtnClicked();
                        break;
                    case R.id.skip_btn:
                    case R.id.done_btn:
                        listener.onLaterBtnClicked();
                        break;
                }
            }
        };

        final ConstraintLayout issueLayout = dialogLayout.findViewById(R.id.lyt_issue_report);
        final TextView txtRatingHint = dialogLayout.findViewById(R.id.rating_hint);

        final RatingBar ratingBar = dialogLayout.findViewById(R.id.ratingBar);
        final Button done = dialogLayout.findViewById(R.id.done_btn);
        ImageButton skipBtn = dialogLayout.findViewById(R.id.skip_btn);
        Button btSubmit = dialogLayout.findViewById(R.id.submit_btn);
        Button heplCareBtn = dialogLayout.findViewById(R.id.troubleshoot_btn);


        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            public void onRatingChanged(RatingBar ratingBar, float ratingValue, boolean fromUser) {
                // The cast truncates half stars, so 3.5 counts as 3. A rating of 0 matches no case
                // and leaves the views unchanged.
                int rating = (int) ratingValue;
                switch (rating) {
                    case 5:
                        txtRatingHint.setText("Very Good");
                        txtRatingHint.setVisibility(View.VISIBLE);
                        issueLayout.setVisibility(View.GONE);
                        done.setVisibility(View.VISIBLE);
                        break;

                    case 4:
                        txtRatingHint.setText("Good");
                        txtRatingHint.setVisibility(View.VISIBLE);
                        issueLayout.setVisibility(View.GONE);
                        done.setVisibility(View.VISIBLE);
                        break;

                    case 3:
                        txtRatingHint.setText("Ok");
                        txtRatingHint.setVisibility(View.VISIBLE);
                        issueLayout.setVisibility(View.VISIBLE);
                        done.setVisibility(View.GONE);
                        break;
                    case 2:
                        txtRatingHint.setText("Bad");
                        txtRatingHint.setVisibility(View.VISIBLE);
                        issueLayout.setVisibility(View.VISIBLE);
                        done.setVisibility(View.GONE);
                        break;

                    case 1:
                        txtRatingHint.setText("Very Bad");
                        txtRatingHint.setVisibility(View.VISIBLE);
                        issueLayout.setVisibility(View.VISIBLE);
                        done.setVisibility(View.GONE);
                        break;
                }
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.DialogTheme);
        builder.setCancelable(false);
        builder.setView(dialogLayout);

        alertDialog = builder.create();
        if (isContextValid(context, null)) {
            alertDialog.show();
        }
        heplCareBtn.setOnClickListener(onClickListener);
        btSubmit.setOnClickListener(onClickListener);
        skipBtn.setOnClickListener(onClickListener);
        done.setOnClickListener(onClickListener);
    }

    /**
     * The title is filled with the app name. Each button dismisses through the shared field before
     * its callback: rate maps to onRateUsBtnClicked, feedback to onFeedbackBtnClicked and later to
     * onLaterBtnClicked.
     */
    public static void showRateUsDialog(Context context, final RateUsDialogListener listener) {

        View dialogLayout = LayoutInflater.from(context).inflate(R.layout.rate_us_layout, null,
                false);
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                if (listener == null) return;
                switch (v.getId()) {
                    case R.id.rate_us_btn:
                        listener.onRateUsBtnClicked();
                        break;
                    case R.id.feedback_btn:
                        listener.onFeedbackBtnClicked();
                        break;
                    case R.id.later_btn:
                        listener.onLaterBtnClicked();
                        break;
                }
            }


        };

        TextView textView = dialogLayout.findViewById(R.id.dialog_title);
        Button btRate = dialogLayout.findViewById(R.id.rate_us_btn);
        Button btLater = dialogLayout.findViewById(R.id.later_btn);
        Button btFeedback = dialogLayout.findViewById(R.id.feedback_btn);

        String ratingTxt = context.getString(R.string.rating_dialog_title,
                context.getString(R.string.app_name));
        textView.setText(ratingTxt);

        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.DialogTheme);
        builder.setCancelable(false);
        builder.setView(dialogLayout);

        alertDialog = builder.create();
        if (isContextValid(context, null)) {
            alertDialog.show();
        }
        btRate.setOnClickListener(onClickListener);
        btLater.setOnClickListener(onClickListener);
        btFeedback.setOnClickListener(onClickListener);

    }

    /**
     * Same don't-show-again pattern as the other guides, writing the negated checkbox to the
     * resolution warning flag on every click, with the attention title and warning icon.
     */
    public static void showResolutionIncreaseWarningDialog(final Context context) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context, R.style.DialogTheme);
        LayoutInflater li = LayoutInflater.from(context);
        View dialogView = li.inflate(R.layout.dialog_resolution_increase_warning, null, false);
        final Button button = dialogView.findViewById(R.id.pos_btn2);
        final CheckBox checkBox = dialogView.findViewById(R.id.checkBox2);
        button.setSelected(true);
        TextView howToTV = dialogView.findViewById(R.id.textView61);
        howToTV.setText(context.getString(R.string.resolution_increase_warning));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (alertDialog != null)
                    alertDialog.dismiss();
            }
        });
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                SharedPref.updateResolutionIncreaseWarningShowStatus(context, !checkBox.isChecked());
            }
        });

        alertDialogBuilder.setTitle(R.string.attention);
        alertDialogBuilder.setIcon(R.drawable.ic_warning_yellow_24dp);

        alertDialogBuilder.setView(dialogView);
        alertDialogBuilder.setCancelable(false);
        alertDialog = alertDialogBuilder.create();
        if (isContextValid(context, null)) {
            alertDialog.show();
        }
    }

    /**
     * The adapter receives the stored location as the current selection and the candidates from
     * getStoragePath. A one-element array lets the anonymous listener write the chosen path into a
     * local that is otherwise effectively final.
     */
    public static void showStorageLocationChooser(final Context context, SettingsFragment.StorageSelectionListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.DialogTheme);
        builder.setTitle(context.getString(R.string.storage_location));
        builder.setCancelable(true);

        String selected = SharedPref.getStorageLocation(context);

        String savedPath[] = {selected};

        StorageListAdapter adapter = new StorageListAdapter(context,
                R.layout.storage_location_item,
                selected,
                getStoragePath(context),
                new StorageListAdapter.Listener() {
                    @Override
                    public void onStorageLocationSelected(String path) {
                        savedPath[0] = path;
                    }
                });

        builder.setSingleChoiceItems(adapter, 0, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        if (isContextValid(context, null)) {
            builder.create().show();
        }
    }

    /**
     * The OK button dismisses the dialog and opens the system folder picker. The activity's result
     * handler must check the same fixed request code. If no picker accepts the full flag set, it
     * is retried with only the persistable flag, and a second failure shows the caution dialog.
     */
    public static void showStorageLocationForSafGuideDialog(final Activity activity) {
        AlertDialog.Builder builder =
                new AlertDialog.Builder(activity, R.style.DialogTheme);
        LayoutInflater inflater = LayoutInflater.from(activity);
        View dialogView = inflater.inflate(R.layout.dialog_storage_location,
                null, false);
        Button button = dialogView.findViewById(R.id.pos_btn);
        button.setSelected(true);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (alertDialog != null)
                    alertDialog.dismiss();
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                intent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                        | Intent.FLAG_GRANT_READ_URI_PERMISSION
                        | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);


                try {
                    activity.startActivityForResult(intent, 666);
                } catch (ActivityNotFoundException ex) {
                    try {
                        intent.setFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
                        activity.startActivityForResult(intent, 666);
                    } catch (ActivityNotFoundException e) {
                        Utilities.showGeneralDialog(activity,
                                activity.getString(R.string.caution_txt),
                                activity.getString(R.string.no_application_found_to_handle_this_action),
                                false, null);
                    }
                }
            }
        });

        Button negativeBt = dialogView.findViewById(R.id.neg_btn);
        negativeBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (alertDialog != null)
                    alertDialog.dismiss();
            }
        });

        builder.setTitle(R.string.attention);
        builder.setIcon(R.drawable.ic_warning_yellow_24dp);

        builder.setView(dialogView);

        alertDialog = builder.create();
        if (isContextValid(activity, null)) {
            alertDialog.show();
        }
    }

    /**
     * Does nothing for an invalid context. On API 25 exactly, the ToastCompat wrapper is used
     * instead of Toast.
     */
    public static void showToast(Context context, String text, int toastTime) {

        if (!isContextValid(context, null))
            return;

        if (Build.VERSION.SDK_INT == 25) {
            ToastCompat.makeText(context, text, toastTime).show();
        } else {
            Toast.makeText(context, text, toastTime).show();
        }

    }

    /**
     * Same don't-show-again pattern, writing the negated checkbox to the fast-mode warning flag on
     * every click. Not cancelable.
     */
    public static void showVideoFastCutWarningDialog(final Context context) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        LayoutInflater li = LayoutInflater.from(context);
        View dialogView = li.inflate(R.layout.audio_sync_issue_dialog, null, false);
        Button button = dialogView.findViewById(R.id.pos_btn);
        final CheckBox checkBox = dialogView.findViewById(R.id.checkBox);
        button.setSelected(true);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (alertDialog != null)
                    alertDialog.dismiss();
            }
        });
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPref.updateVideoFastModeDialogShowStatus(context, !checkBox.isChecked());
            }
        });

        alertDialogBuilder.setView(dialogView);
        alertDialogBuilder.setCancelable(false);
        alertDialog = alertDialogBuilder.create();
        if (isContextValid(context, null)) {
            alertDialog.show();
        }
    }

    /**
     * Cancel only closes the dialog; confirm calls listener.onConfirm, so the listener must not be
     * null. getWindow can return null, which the catch absorbs before the show attempt.
     */
    public static void showWarningDialog(final Context context, String title, String message,
                                         final ConfirmCallback listener) {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context, R.style.DialogTheme);

        alertDialogBuilder.setIcon(R.drawable.ic_warning_yellow_24dp);
        alertDialogBuilder.setTitle(title);
        alertDialogBuilder.setMessage(message);

        alertDialogBuilder.setNegativeButton(context.getString(R.string.cancel), null);

        alertDialogBuilder.setPositiveButton(context.getString(R.string.confirm),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onConfirm();
                    }
                });


        alertDialog = alertDialogBuilder.create();

        try {
            alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        if (isContextValid(context, null)) {
            alertDialog.show();
        }
    }

    /**
     * Opens the fixed group page in a new task. There is no catch, so ActivityNotFoundException
     * reaches the caller.
     */
    public static void takeUserToFBGroup(Context context) {
        Uri uri = Uri.parse("https://www.facebook.com/groups/video.audio.editor/");
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        goToMarket.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(goToMarket);
    }

    /**
     * Logs which package was clicked and whether it is installed. An installed app is launched;
     * otherwise its store page opens with this app's package name as the referrer source.
     * Analytics failures are ignored.
     */
    public static void takeUserToTheAppOrStroe(Context context, String packageName) {
        Bundle bundle = new Bundle();
        bundle.putString("user_clicked_for", packageName);
        if (isInstalled(context, packageName)) {
            try {
                bundle.putString("user_clicked_status", "installed");
                FirebaseAnalytics.getInstance(context).logEvent("user_clicked_record", bundle);
            } catch (Exception e) {
            }
            openApp(context, packageName);
        } else {
            try {
                bundle.putString("user_clicked_status", "not_installed");
                FirebaseAnalytics.getInstance(context).logEvent("user_clicked_record", bundle);
            } catch (Exception e1) {
            }
            Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + packageName +
                    "&referrer=utm_source%3D" + context.getApplicationContext().getPackageName());

            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            goToMarket.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(goToMarket);
        }
    }

    public static void takeUserToTheStore(Context context) {
        final String appPackageName = context.getPackageName();
        Uri uri = Uri.parse("market://details?id=" + appPackageName);
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        // To count with Play market backstack, After pressing back button,
        // to taken back to our application, we need to add following flags to intent.
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            // Tries the market scheme first; when no store app handles it, the http store page
            // opens in whatever app handles web links.
            context.startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    /**
     * Logs the click, then opens a store search for the publisher in a new task. A missing handler
     * is not caught.
     */
    public static void takeUserToTheStroe(Context context) {
        Bundle bundle = new Bundle();
        bundle.putString("user_clicked_for", "more from us");
        try {
            FirebaseAnalytics.getInstance(context).logEvent("user_clicked_record", bundle);
        } catch (Exception e) {
        }
        Uri uri = Uri.parse("http://play.google.com/store/search?q=pub:Inverse.AI");
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        goToMarket.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(goToMarket);
    }

    public static void updateAdFreeStatus(Context context, boolean status) {
        // commit writes synchronously, so isAdFreeUser sees the new value at once.
        getDefaultSharedPref(context).edit().putBoolean(AppPaths.AD_FREE_STATUS_KEY, status).commit();
    }

    public static void updateCanShowTrialOption(Context context, boolean status) {
        SharedPreferences sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(context);
        sharedPreferences.edit().putBoolean(AppPaths.TRIAL_STATUS_KEY, status).commit();
        // The log line reads the flag back right after the synchronous commit.
        android.util.Log.d(TAG, "updateCanShowTrialOption1: " + status + " --- " + canShowTrialOption(context));
    }

    public static void updateConversionCounter(Context context, int counter) {
        writeIntInSharedPrefGlobal("counter", context, counter);
    }

    public static void updateCounterFromPref(Context context) {
        // Copies the persisted counter into the static AppPaths.audioFileCount, which
        // updateRateUsCounter and proceedRateus read later.
        AppPaths.audioFileCount = SharedPref.getCounter(context);
    }

    /**
     * Keeps the larger value. With the counter seeded at 1,700,000,000,000, an offer of 3 leaves
     * it unchanged.
     */
    public static void updateFileNameCounter(long counter) {
        Utilities.fileNameCounter = counter <= Utilities.fileNameCounter ?
                Utilities.fileNameCounter : counter;
    }

    public static void updateLifetimeAdFreeStatus(Context context, boolean status) {
        getDefaultSharedPref(context).edit().putBoolean(AppPaths.LIFETIME_AD_FREE_STATUS_KEY, status).commit();
    }

    public static void updateLifetimeUserStatus(Context context, boolean status) {
        getDefaultSharedPref(context).edit().putBoolean(AppPaths.LIFETIME_STATUS_KEY, status).commit();
    }

    public static void updateRateUsCounter(Context context) {
        SharedPref.updateRateUsCounter(context, AppPaths.audioFileCount);
    }

    /**
     * Stamps the current time; hasReward then reports true for the reward window that follows.
     */
    public static void updateReward(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(context);

        sharedPreferences.edit().putLong("rewarded_ad_free", System.currentTimeMillis()).commit();
    }

    /**
     * Recomputes every derived path from AppPaths.APP_DIRECTORY, then creates the directories.
     * CACHE_DIR is set before the values built from it. With APP_DIRECTORY "/x/AudioCutter",
     * TEMP_DIR becomes "/x/AudioCutter/temp/" and BATCH_PROCESSOR_FILE becomes
     * "/x/AudioCutter/cache/batch_processor.json".
     */
    public static void updateStorageLocation() {
        AppPaths.TEMP_DIR = AppPaths.APP_DIRECTORY + File.separator + "temp/";

        AppPaths.CACHE_DIR = AppPaths.APP_DIRECTORY + File.separator + "cache/";

        AppPaths.TEMP_CACHE_DIR = AppPaths.CACHE_DIR + "temp/";

        AppPaths.PROCESSING_INFO_FILE = AppPaths.CACHE_DIR + "processingInfoTracker.json";

        AppPaths.MEDIA_INFO_FILE = AppPaths.CACHE_DIR + "media_info.json";

        AppPaths.MERGE_PROCESS_FILE = AppPaths.CACHE_DIR + "merge_process.json";

        AppPaths.BATCH_PROCESSOR_FILE = AppPaths.CACHE_DIR + "batch_processor.json";

        MetaData.LOG_FILE_PATH = AppPaths.APP_DIRECTORY + File.separator + "logs.log";

        FileUtils.createAppDirs();
    }

    public static void updateSubscriptionStatus(Context context, boolean status) {
        getDefaultSharedPref(context).edit().putBoolean(AppPaths.SUBSCRIPTION_STATUS_KEY, status).commit();
    }

    /**
     * Reads the current total, then commits total + 1 in a separate step.
     */
    public static void updateUploadFileCount(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.
                getDefaultSharedPreferences(context);
        int totalUploaded = getTotalFileUploadCount(context);
        sharedPreferences.edit().putInt("total_uploaded_file", totalUploaded + 1).commit();
    }

    /**
     * Adds the new file's bytes to the running total that getRemainingUploadSize subtracts from
     * the limit.
     */
    public static void updateUploadFileSize(Context context, long fileSize) {
        SharedPreferences sharedPreferences = PreferenceManager.
                getDefaultSharedPreferences(context);
        long newUploadLimit = fileSize + getCurrentUploaded(context);
        sharedPreferences.edit().putLong("upload_limit", newUploadLimit).commit();
    }

    /**
     * "0" and names that look like removable volume IDs become "", so the value works as a
     * relative folder path; any other name passes through unchanged.
     */
    public static String validateRelativePathFor(String selectedItem) {
        if ("0".equals(selectedItem)
                || Utilities.isRemovable(selectedItem)) {
            return "";
        } else {
            return selectedItem;
        }
    }

    private static void writeIntInSharedPrefGlobal(String key, Context context,
                                                   int value) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // commit writes synchronously; its boolean result is not checked.
        sharedPreferences.edit().putInt(key, value).commit();
    }

    public static void writeLongINSharedPrefGlobal(String key, Context context,
                                                   long value) {

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPreferences.edit().putLong(key, value).commit();
    }


    /**
     * Shared by most dialog helpers: each new dialog overwrites the reference, and the button
     * handlers dismiss whatever it holds when clicked. Only the two permission helpers dismiss the
     * previous dialog before replacing it.
     */
    private static AlertDialog alertDialog;

    /**
     * Set by handleDoubleClick and cleared by runnableDoubleClick on the main thread; read through
     * isClickInProgress.
     */
    private static boolean clickInProgress = false;

    public static int getContainer() {
        // Returns the platform's root content view id, so fragments added with it cover the whole
        // activity content.
        return android.R.id.content;
    }

    /**
     * One shared instance. Each handleDoubleClick posts it again, and the earliest pending run
     * clears the flag.
     */
    private static Runnable runnableDoubleClick = new Runnable() {
        @Override
        public void run() {
            clickInProgress = false;
        }
    };

    /**
     * Path-based variant of getVideoLength. It has the same NumberFormatException when the
     * duration metadata is missing, and the same release in finally.
     */
    public static long getVideoLength(String videoFilePath) throws IOException {
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        try {
            mediaMetadataRetriever.setDataSource(videoFilePath);
            String durationStr = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            long duration = Long.parseLong(durationStr);
            return duration;
        } finally {
            mediaMetadataRetriever.release();
        }


    }


}
