package app.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ShareCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.documentfile.provider.DocumentFile;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.draranor.audio_video_manager.R;
import com.draranor.audio_video_manager.activity.OptionSelectorActivity;
import com.draranor.audio_video_manager._enum.AudioChannel;
import com.draranor.audio_video_manager._enum.Codec;
import com.draranor.audio_video_manager._enum.StorageLocation;
import com.draranor.audio_video_manager._enum.User;
import com.draranor.audio_video_manager.adController.AdController;
import com.draranor.audio_video_manager.adController.AdHelper;
import com.draranor.audio_video_manager.adController.RemoteConfigManager;
import com.draranor.audio_video_manager.batch_processing.common.BatchManager;
import com.draranor.audio_video_manager.batch_processing.common.BatchProcess;
import com.draranor.audio_video_manager.batch_processing.usecase.ConfirmCallback;
import com.draranor.audio_video_manager.common.CustomApplication;
import com.draranor.audio_video_manager.faq.FaqDialogFragment;
import com.draranor.audio_video_manager.model.LocationSetting;
import com.draranor.audio_video_manager.model.NamedUri;
import com.draranor.audio_video_manager.processorFactory.ProcessorsFactory.ProcessorType;

import app.analytics.AppEventTracker;
import app.analytics.MediaAnalytics;
import app.billing2.PurchaseFragment;
import app.billing2.YearEndPurchaseFragment;
import app.callback.AdActionCallback;
import app.feedback.FeedbackUploader;
import app.forceupdate.ForceUpdateFragment;
import media.AudioItem;
import media.MediaQuery;
import media.MediaFolders;
import app.mediastore.MediaStoreSource2;
import app.permission.NotificationPermissionChecker;
import app.profile.ProfileFragment;
import app.rating.FeedbackTag;
import app.rating.RatingDialog;
import app.rating.RatingDialogListener;
import app.repository.AudioRepository;
import app.repository.VideoRepository;
import app.settings.SettingsFragment;
import app.settings.StorageLocationAdapter;
import app.share.MediaScanner;
import me.drakeet.support.toast.ToastCompat;
import resource.Resource;

import java.io.File;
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

public abstract class AppUtils extends AppPreferences {
    private static final Runnable resetCooldownTask = new Runnable() {
        @Override
        public void run() {
            setAdCooldown(false);
        }
    };
    public static String appPackage = "com.draranor.audio_cutter";
    private static AlertDialog currentDialog;
    private static boolean adCooldown;

    public static String getPermissionMessage(Activity activity) {
        PermissionHelper permissionHelper = new PermissionHelper();
        StringBuilder missingPermissions = new StringBuilder();
        if (NotificationPermissionChecker.INSTANCE.isPermissionRequired(activity)) {
            missingPermissions.append("\n1. ").append(activity.getString(R.string.notification));
        }
        permissionHelper.configure(PermissionHelper.NEED_STORAGE_PERMISSION);
        if (!permissionHelper.isGranted(activity)) {
            if (missingPermissions.length() > 0) {
                missingPermissions.append("\n2. ");
            } else {
                missingPermissions.append("\n1. ");
            }
            missingPermissions.append(activity.getString(R.string.storage));
        }
        if (missingPermissions.length() > 0) {
            missingPermissions.insert(0, activity.getString(R.string.permissions_missing));
        }
        String messageTest = missingPermissions.toString();
        return messageTest;
    }

    public static void shareFiles(Context context, ArrayList<Uri> filePaths, String mimeType) {
        try {
            ShareCompat.IntentBuilder intentBuilder = new ShareCompat.IntentBuilder(context)
                    .setType(mimeType)
                    .setChooserTitle("Share Using");

            for (Uri path : filePaths) {
                intentBuilder.addStream(path);
            }
            context.startActivity(intentBuilder.createChooserIntent()
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));

        } catch (ActivityNotFoundException e) {
            showSimpleDialog(context, context.getString(R.string.error),
                    context.getString(R.string.activity_not_found_err), false, null);
        } catch (SecurityException permException) {
            showSimpleDialog(context, context.getString(R.string.error),
                    context.getString(R.string.something_went_wrong), false, null);
        }
    }

    private static List<LocationSetting> buildLocationSettings(Context context) {
        List<LocationSetting> locationSettings = new ArrayList<>();

        locationSettings.add(new LocationSetting(
                context.getString(R.string.default_location),
                AppPaths.MUSIC_DIR + "/AudioCutter\n" +
                        AppPaths.MOVIES_DIR + "/AudioCutter",
                false
        ));

        locationSettings.add(new LocationSetting(
                context.getString(R.string.custom_location),
                getStorageLocation(context) == StorageLocation.CUSTOM_LOCATION));

        return locationSettings;
    }

    public static void shareText(Context context, String utm_medium, String campaign) {
        try {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            String subject = context.getString(R.string.play_store_message_share_subject);
            String shareMessage = context.getString(R.string.play_store_message);
            shareMessage = shareMessage + "\n\n" + "https://play.google.com/store/apps/details?id=" + "com.draranor.audio_cutter" + "&referrer=utm_source=self";
            if (utm_medium != null) {
                shareMessage = shareMessage + "&utm_medium=" + utm_medium;
            }
            if (campaign != null) {
                shareMessage = shareMessage + "&utm_campaign=" + campaign;
            }
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
            shareMessage = shareMessage + "\n\n";
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
            context.startActivity(Intent.createChooser(shareIntent, "Choose one"));
        } catch (Exception e) {
        }
    }

    public static String formatDurationPrecise(long duration, boolean forMilli) {
        Long hour = TimeUnit.MILLISECONDS.toHours(duration);
        Long minute = TimeUnit.MILLISECONDS.toMinutes(duration) % 60;
        Long second = TimeUnit.MILLISECONDS.toSeconds(duration) % 60;
        if (forMilli) {
            Long milli = TimeUnit.MILLISECONDS.toMillis(duration) -
                    (TimeUnit.HOURS.toMillis(hour) + TimeUnit.MINUTES.toMillis(minute) + TimeUnit.SECONDS.toMillis(second));
            return String.format(Locale.US, "%02d:%02d:%02d.%03d", hour, minute, second, milli);
        } else {
            return String.format(Locale.US, "%02d:%02d:%02d", hour, minute, second);
        }
    }

    public static void showAlertDialog(Context context, String title, String message, String okLabel, String
            cancelLabel, boolean showCancel, DialogCallback dialogCallback) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context, R.style.AlertDialogTheme);
        alertDialog.setCancelable(false);  //set outside touch
        if (okLabel != null && okLabel.length() > 0) {
            alertDialog.setPositiveButton(okLabel, new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, int which) {
                    dialog.dismiss();
                    if (dialogCallback != null)
                        dialogCallback.onPositive();
                }
            });
        } else {
            alertDialog.setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, int which) {
                    dialog.dismiss();
                    if (dialogCallback != null)
                        dialogCallback.onPositive();
                }
            });
        }
        if (showCancel) {
            if (cancelLabel != null && cancelLabel.length() > 0) {
                alertDialog.setNegativeButton(cancelLabel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (dialogCallback != null)
                            dialogCallback.onNegative();
                    }
                });
            } else {
                alertDialog.setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (dialogCallback != null)
                            dialogCallback.onNegative();
                    }
                });
            }
        }
        AlertDialog alert = alertDialog.create();
        alert.setTitle(title);
        if (title != null)
            alert.setIcon(!title.equalsIgnoreCase(context.getString(R.string.dialog_title_info)) &&
                    !title.equalsIgnoreCase(context.getString(R.string.error))
                    && !title.equalsIgnoreCase(context.getString(R.string.update_available)) ? R.drawable.app_logo_background : R.drawable.ic_error);

        alert.setMessage(message);
        if (isContextAlive(context, null))
            alert.show();
    }

    static AlertDialog getCurrentDialog() {
        return currentDialog;
    }

    public static String formatMillis(int millis) {
        int seconds = (millis % 60000 / 1000);
        int minutes = millis % 3600000 / 60000;
        int hours = (millis / 3600000);
        String displayString = padTwoDigits(hours);
        displayString += ":" + padTwoDigits(minutes);
        displayString += ":" + padTwoDigits(seconds);
        return displayString;
    }

    public static void showOkCancelDialog(Context context, String title, String message, DialogCallback dialogCallback) {
        showAlertDialog(context, title, message, null, null, true, dialogCallback);
    }

    static void setAdCooldown(boolean adCooldown) {
        AppUtils.adCooldown = adCooldown;
    }

    public static String getCurrentDateTime() {
        try {
            Calendar calendar = Calendar.getInstance();
            Date currentDate = calendar.getTime();
            return new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", Locale.US).format(currentDate);
        } catch (Exception e) {
            return "unknown_date";
        }
    }

    public static void showSimpleDialog(Context context, String title, String message, boolean showCancel,
                                        DialogCallback dialogCallback) {
        showAlertDialog(context, title, message, null, null, showCancel, dialogCallback);
    }

    static boolean shouldShowInterstitialAd(Activity activity, boolean trialDialogShown) {
        return checkInterstitialConditions(activity, trialDialogShown);
    }

    private static String padTwoDigits(int number) {
        String result = "";
        if (number < 10) {
            result = "0";
        }
        result += number;
        return result;
    }

    private static void buildRewardDialog(
            final AppCompatActivity activity, final String purchaseSource,
            final boolean showBonus,
            final boolean useAltLabel,
            final boolean showSecondaryOption,
            final String message,
            final String extraText,
            AdActionCallback callback) {

        View dialogView = LayoutInflater.from(activity)
                .inflate(R.layout.cardview_reward_bonus, null, false);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.FirstTimeRewardDialogTheme);
        builder.setView(dialogView);
        builder.setCancelable(true);

        AlertDialog dialog = builder.create();

        int rewardAmount = RemoteConfigManager.getInstance().getAppShareRewardPoint(activity);

        long lastRewardTime = System.currentTimeMillis() - AppPaths.lastPosition;

        boolean shareRewardEnabled = showSecondaryOption &&
                RemoteConfigManager.getInstance().canRewardOnAppShare(activity)
                && (AppPaths.lastPosition == -1 || lastRewardTime > (24 * 60 * 60 * 1000));

        boolean subscriptionEnabled = isRatingEnabled(activity);

        RewardDialogListener listener = new RewardDialogListener(
                extraText,
                shareRewardEnabled,
                activity,
                rewardAmount,
                message,
                subscriptionEnabled,
                showBonus,
                purchaseSource,
                dialog,
                callback
        );

        dialog.setOnShowListener(listener);

        if (isContextAlive(activity, null))
            dialog.show();

        trackDialogEvent(activity, extraText, false);
    }

    static void deleteProcessFilesNow(Context context, BatchProcess process, FileUtils.ResultCallback callback) {
        deleteProcessFiles(context, process, callback);
    }

    public static Uri getFileUri(Context context, File file) {
        return FileProvider.getUriForFile(context, appPackage, file);
    }

    public static void showResolutionWarningDialog(Context context) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context, R.style.AlertDialogTheme);
        View rootView = LayoutInflater.from(context).inflate(R.layout.layout_resolution_warning_dialogview, null, false);
        Button okBtn = rootView.findViewById(R.id.btn_ok);
        CheckBox dontShowCheckBox = rootView.findViewById(R.id.cb_dont_show_again);
        okBtn.setSelected(true);
        TextView dialogText = rootView.findViewById(R.id.dialog_text);
        dialogText.setText(context.getString(R.string.resolution_warning_dialog_text));
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AppUtils.getCurrentDialog() != null)
                    AppUtils.getCurrentDialog().dismiss();
            }
        });
        dontShowCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppPreferences.setResolutionIncreaseWarning(context, !dontShowCheckBox.isChecked());
            }
        });

        dialog.setTitle(R.string.dialog_title_info);
        dialog.setIcon(R.drawable.ic_error);
        dialog.setView(rootView);
        dialog.setCancelable(false);
        currentDialog = dialog.create();
        if (isContextAlive(context, null))
            currentDialog.show();
    }

    public static void scanMediaFile(Context context, String filePath) {
        String ext = filePath.substring(Math.max(filePath.lastIndexOf("."), 0));
        String mime = getMediaMimeCategory(ext);
        new MediaScanner(mime).scanFile(context, filePath);
    }

    public static Uri findMediaUri(Context context, String filePath, boolean isAudio) {
        Uri uri = null;
        String[] projection = {MediaStore.MediaColumns._ID};
        String selection = MediaStore.MediaColumns.DATA + "=? ";
        String[] selectionArgs = new String[]{filePath};

        Uri baseUri = isAudio ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                : MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

        Cursor cursor = context.getContentResolver().query(baseUri,
                projection,
                selection,
                selectionArgs,
                null);

        if (cursor != null && cursor.moveToFirst()) {
            int index = cursor.getColumnIndex(MediaStore.MediaColumns._ID);
            int id = cursor.getInt(index);
            cursor.close();
            if (isAudio)
                uri = Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id + "");
            else
                uri = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id + "");
        } else {
            if (cursor != null)
                cursor.close();
            File mediaFile = new File(filePath);
            if (mediaFile.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DATA, filePath);
                uri = context.getContentResolver().insert
                        (isAudio ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                                : MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
            }
        }

        return uri;
    }

    public static void showStorageLocationDialog(Context context,
                                                 SettingsFragment.StorageSelectionListener storageSelectionCallback) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context,
                R.style.AlertDialogTheme);
        alertDialogBuilder.setTitle(context.getString(R.string.storage_location_dialog_title));
        alertDialogBuilder.setCancelable(true);

        StorageLocation currentStorageLocation = getStorageLocation(context);
        String _currentStorageLabel = context.getString(currentStorageLocation == StorageLocation.DEFAULT_LOCATION ?
                R.string.default_location : R.string.custom_location);
        final String currentStorageLabel = _currentStorageLabel;
        final String[] selectedStorage = {currentStorageLabel};

        StorageLocationAdapter storageLocationAdapter = new StorageLocationAdapter(
                context,
                R.layout.layout_custom_dialogbox,
                currentStorageLabel,
                buildLocationSettings(context),

                new StorageLocationAdapter.SelectionListener() {

                    @Override
                    public void onLocationSelected(String selectedItem) {
                        selectedStorage[0] = selectedItem;
                    }

                    @Override
                    public void onCustomLocationClicked() {
                        openDocumentTree((Activity) context);
                    }
                });

        alertDialogBuilder
                .setSingleChoiceItems(storageLocationAdapter, 0,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });

        alertDialogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (!currentStorageLabel.equals(selectedStorage[0])) {
                    if (selectedStorage[0].equals(context.getString(R.string.custom_location))) {
                        showPermissionSettingsDialog((Activity) context);
                    } else {
                        setSafAppDirUri(context, "");
                        if (storageSelectionCallback != null)
                            storageSelectionCallback.onStorageSelected(StorageLocation.DEFAULT_LOCATION);
                    }
                }
            }
        });

        if (isContextAlive(context, null))
            alertDialogBuilder.create().show();
    }

    public static boolean canProcessMore(Context context, int batchOfMediaToBeProcessed) {
        if (User.INSTANCE.getType() != User.Type.SUBSCRIBED &&
                !AppPaths.processingFlag) {
            int prioritizedMediaCount = BatchManager.getInstance().getPendingCount();
            if (prioritizedMediaCount + batchOfMediaToBeProcessed
                    <= RemoteConfigManager.getInstance().getMaxAllowedBatchProcess(context) + AppPaths.getAudioFileCount()) {
                return true;
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

    public static ProgressDialog createDefaultProgressDialog(Context context) {
        return createProgressDialog(context, null);
    }

    public static void showPermissionSettingsDialog(Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AlertDialogTheme);
        View rootView = LayoutInflater.from(activity).inflate(R.layout.dialog_view_settings, null, false);
        Button settingsBtn = rootView.findViewById(R.id.btn_settings);
        settingsBtn.setSelected(true);
        settingsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AppUtils.getCurrentDialog() != null)
                    AppUtils.getCurrentDialog().dismiss();

                openDocumentTree(activity);
            }
        });
        Button cancelBtn = rootView.findViewById(R.id.btn_cancel);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AppUtils.getCurrentDialog() != null)
                    AppUtils.getCurrentDialog().dismiss();
            }
        });
        builder.setTitle(R.string.dialog_title_info);
        builder.setIcon(R.drawable.ic_error);
        builder.setView(rootView);


        currentDialog = builder.create();
        if (isContextAlive(activity, null))
            currentDialog.show();
    }

    private static boolean checkInterstitialConditions(Activity activity, boolean isTrialFailed) {
        boolean adShowEnabled = RemoteConfigManager.getInstance().canShowAdAppOpenFromBackground(activity);

        int showAdFrequencyFromBackground = RemoteConfigManager.getInstance().getShowAdFrequencyAppOpenFromBackground(activity);

        int count = getAppOpenCountFromBackground(activity);
        int remainder = count % showAdFrequencyFromBackground;
        setAppOpenCountFromBackground(activity, remainder);

        return count != 0 &&
                remainder == 0 &&
                User.INSTANCE.getType() == User.Type.FREE &&
                adShowEnabled && isTrialFailed && !AdController.INSTANCE.isAdShowing();
    }

    public static ProgressDialog createProgressDialog(Context context, String message) {
        ProgressDialog progressDialog = new ProgressDialog(context, 2);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        final String loadingMessage = message == null ? context.getString(R.string.please_be_patient) : message;
        progressDialog.setMessage(loadingMessage);
        progressDialog.setCancelable(false);

        return progressDialog;
    }

    public static void showToast(Context context, String message, int duration) {
        if (!isContextAlive(context, null))
            return;
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
            ToastCompat.makeText(context, message, duration).show();
        } else {
            Toast.makeText(context, message, duration).show();
        }
    }

    public static boolean shouldShowAppOpenAd(Context context, boolean trialDialogShown) {
        int count = getAppOpenCount(context);
        int showAdFrequency = RemoteConfigManager.getInstance().getAppOpenAdShowFrequency(context);
        boolean isAdShowEnabled = (RemoteConfigManager.getInstance().canShowAppOpenAd(context));

        int remainder = count % showAdFrequency;
        setAppOpenCount(context, remainder);

        return (remainder == 0 &&
                count != 0 &&
                isAdShowEnabled &&
                User.INSTANCE.getType() == User.Type.FREE &&
                trialDialogShown);
    }

    public synchronized static void startAdCooldown() {
        adCooldown = true;
        CustomApplication.getMainHandler().postDelayed(resetCooldownTask, 1000);
    }

    public static void showFastModeDialog(Context context) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        View rootView = LayoutInflater.from(context).inflate(R.layout.layout_fast_mode_dialogview, null, false);
        Button okBtn = rootView.findViewById(R.id.btn_settings);
        CheckBox dontShowCheckBox = rootView.findViewById(2131362086);
        okBtn.setSelected(true);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AppUtils.getCurrentDialog() != null)
                    AppUtils.getCurrentDialog().dismiss();
            }
        });
        dontShowCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setFastModeDialog(context, !dontShowCheckBox.isChecked());
            }
        });

        dialog.setView(rootView);
        dialog.setCancelable(false);
        currentDialog = dialog.create();
        if (isContextAlive(context, null))
            currentDialog.show();
    }

    public static boolean canShowRateUsDialog(Context context) {
        setCounterAsync(context, AppPaths.audioFileCount);

        long rateUsFrequency = RemoteConfigManager.getInstance().getRateUsFrequency(context);
        long lastStoredCount = getRateUsCounter(context);
        long processCount = AppPaths.audioFileCount;

        long rateUsAfterFeedback = getFeedbackKeyStatus(context) >= 2000133 ?
                RemoteConfigManager.getInstance().getRateFrequencyAfterFeedback(context) :
                rateUsFrequency;

        return NetworkUtils.isNetworkAvailable(context)
                && processCount - lastStoredCount >= rateUsAfterFeedback
                && !getRateUsStatus(context)
                && RemoteConfigManager.getInstance().canShowNewRatingDialog(context);
    }

    public static boolean isPersonalStoragePath(String path) {
        if (path == null) {
            return false;
        }

        return path.startsWith(AppPaths.EXTERNAL_ROOT) ||
                path.startsWith(AppPaths.MUSIC_DIR) ||
                path.startsWith(AppPaths.MOVIES_DIR) ||
                path.startsWith(AppPaths.DOWNLOADS_DIR);
    }

    public static void showActionDialog(Context context, Fragment fragment, String title, String message,
                                        ConfirmCallback callback) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context, R.style.AlertDialogTheme);
        dialog.setIcon(R.drawable.ic_error);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setPositiveButton(context.getString(2131951854), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                callback.onConfirm();
            }
        });
        dialog.setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                callback.onCancel();
            }
        });

        currentDialog = dialog.create();

        try {
            currentDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        if (isContextAlive(context, fragment))
            currentDialog.show();
    }

    public static boolean shouldWarnResolutionIncrease(Context context) {
        return getResolutionIncreaseWarning(context);
    }

    public static void hideKeyboard(Activity activity, IBinder iBinder) {
        try {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(
                    Activity.INPUT_METHOD_SERVICE);

            imm.hideSoftInputFromWindow(iBinder, 0);
        } catch (Exception e) {
        }
    }

    public static void showActionDialog(Context context, String title, String message, ConfirmCallback callback) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setIcon(R.drawable.popup_alert);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (callback != null)
                    callback.onCancel();
            }
        });
        dialog.setPositiveButton(context.getString(2131951854), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (callback != null)
                    callback.onConfirm();
            }
        });

        Dialog currentDialog = dialog.create();

        try {
            currentDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        currentDialog.show();
    }

    public static boolean isRatingEnabled(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        return pref.getBoolean(AppPaths.TRIAL_STATUS_KEY, true);
    }

    public static boolean isActivityRunning(Context context, Class activityClass) {
        if (!isContextAlive(context, null))
            return false;

        try {
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (manager == null) return false;

            String activeActivityName = activityClass.getCanonicalName();
            if (activeActivityName == null) return false;

            List<ActivityManager.AppTask> recentTaskList = manager.getAppTasks();
            for (ActivityManager.AppTask task : recentTaskList) {
                ActivityManager.RecentTaskInfo taskInfo = task.getTaskInfo();
                if (taskInfo.baseActivity == null) continue;

                if (activeActivityName.equalsIgnoreCase(taskInfo.baseActivity.getClassName()))
                    return true;
            }
        } catch (Exception e) {

            FirebaseCrashlytics.getInstance().recordException(e);
        }

        return false;
    }

    public static void openFacebookGroup(Context context) {
        Uri targetUri = Uri.parse("https://www.facebook.com/groups/example.group/");
        Intent openBrowserIntent = new Intent(Intent.ACTION_VIEW, targetUri);
        openBrowserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        try {
            context.startActivity(openBrowserIntent);
        } catch (ActivityNotFoundException e) {
            showSimpleDialog(context, context.getString(R.string.error),
                    context.getString(R.string.activity_not_found_err), false, null);
        } catch (SecurityException permException) {
            showSimpleDialog(context, context.getString(R.string.error),
                    context.getString(R.string.browser_not_found_err), false, null);
        }
    }

    public static void maybeShowInterstitialAd(final Activity activity, final boolean trialDialogShown) {
        if (!isContextAlive(activity, null))
            return;
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (shouldShowInterstitialAd(activity, trialDialogShown))
                    AdHelper.INSTANCE.showInterstitialAd(activity, null);
            }
        });
    }

    public static boolean isAdFreeStatus(Context context) {
        return getPrefs(context).getBoolean(AppPaths.AD_FREE_STATUS_KEY, false);
    }

    public static void openIosAppPage(Context context) {
        Uri targetUri;
        if (isVideoConverterApp(context)) {
            FirebaseAnalytics.getInstance(context)
                    .logEvent("refer_ios_video_converter", new Bundle());
            targetUri = Uri.parse("https://apps.apple.com/us/app/example-video-app/id0000000001");
        } else {
            FirebaseAnalytics.getInstance(context)
                    .logEvent("refer_ios_audio_cutter", new Bundle());
            targetUri = Uri.parse("https://apps.apple.com/us/app/example-audio-app/id0000000002");
        }
        Intent openBrowserIntent = new Intent(Intent.ACTION_VIEW, targetUri);
        openBrowserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        try {
            context.startActivity(openBrowserIntent);
        } catch (ActivityNotFoundException e) {
            showSimpleDialog(context, context.getString(R.string.error),
                    context.getString(R.string.activity_not_found_err), false, null);
        } catch (SecurityException permException) {
            showSimpleDialog(context, context.getString(R.string.error),
                    context.getString(R.string.browser_not_found_err), false, null);
        }
    }

    public static void sendFeedbackEmailWithDeviceInfo(Context context) {
        sendFeedbackEmail(context, "\n\n\n" + getDeviceInfoText());
    }

    public static boolean isAdRemoverProduct(String productId) {
        return productId.equals("com.draranor.audio_cutter_ad_remover_for_one_month") ||
                productId.equals("com.draranor.audio_cutter_ad_remover_only_for_one_year") ||
                productId.equals("com.draranor.audio_cutter_ad_remover_only_for_lifetime");
    }

    public static void openPlayStore(Context context) {
        Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        try {
            context.startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            try {
                context.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id=" + context.getPackageName())));
            } catch (ActivityNotFoundException e1) {
                showSimpleDialog(context, context.getString(R.string.error),
                        context.getString(R.string.activity_not_found_err), false, null);
            }
        } catch (SecurityException permException) {
            showSimpleDialog(context, context.getString(R.string.error),
                    context.getString(R.string.browser_not_found_err), false, null);
        }
    }

    public static void sendFeedbackEmail(Context context, String message) {
        try {

            String supportEmail = RemoteConfigManager.getInstance().getSupportEmail(context);
            String subject = String.format(
                    Locale.US,
                    context.getString(R.string.feedback_email_sub_prefix),
                    context.getString(R.string.app_name_2),
                    2000133);

            Intent intent = new Intent(Intent.ACTION_SENDTO);
            intent.setData(Uri.parse("mailto:" + supportEmail + "?subject=" + Uri.encode(subject) + "&body=" +
                    Uri.encode(message)));
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            showToast(context, context.getResources().getString(R.string.error_msg), Toast.LENGTH_LONG);
        }
    }

    public static boolean isAudioProcessor(ProcessorType processorType) {
        switch (processorType) {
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

    public static void openOtherApp(Context context, String packageName) {
        Bundle params = new Bundle();
        params.putString("user_clicked_for", packageName);

        if (isPackageInstalled(context, packageName)) {
            try {
                params.putString("USER_STATE", "installed");
                FirebaseAnalytics.getInstance(context).logEvent("user_clicked_record", params);
            } catch (Exception e) {

            }
            launchApp(context, packageName);
        } else {
            try {
                params.putString("USER_STATE", "not_installed");
                FirebaseAnalytics.getInstance(context).logEvent("user_clicked_record", params);
            } catch (Exception e) {
            }

            Uri targetUri = Uri.parse("https://play.google.com/store/apps/details?id=" + packageName
                    + "&referrer=utm_source%3D" + context.getApplicationContext().getPackageName());
            Intent openBrowserIntent = new Intent(Intent.ACTION_VIEW, targetUri);
            openBrowserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            try {
                context.startActivity(openBrowserIntent);
            } catch (SecurityException permException) {
                showSimpleDialog(context, context.getString(R.string.error),
                        context.getString(R.string.browser_not_found_err), false, null);
            } catch (ActivityNotFoundException e) {
                showSimpleDialog(context, context.getString(R.string.error),
                        context.getString(R.string.activity_not_found_err), false, null);
            }

        }
    }

    public static void showRewardDialog(
            AppCompatActivity activity, String purchaseSource, boolean showBonus,
            boolean useAltLabel,
            boolean showSecondaryOption,
            String message,
            String extraText,
            AdActionCallback callback) {

        buildRewardDialog(activity, purchaseSource, showBonus, useAltLabel,
                showSecondaryOption, message, extraText, callback);
    }

    public static boolean isAdCooldownActive() {
        return adCooldown;
    }

    public static void openMoreFromUs(Context context) {
        Bundle params = new Bundle();
        params.putString("user_clicked_for", "more from us");
        try {
            FirebaseAnalytics.getInstance(context).logEvent("user_clicked_record", params);
        } catch (Exception e) {

        }
        Uri targetUri = Uri.parse("http://play.google.com/store/search?q=pub:Example Publisher");
        Intent openBrowserIntent = new Intent(Intent.ACTION_VIEW, targetUri);
        openBrowserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        try {
            context.startActivity(openBrowserIntent);
        } catch (ActivityNotFoundException e) {
            showSimpleDialog(context, context.getString(R.string.error),
                    context.getString(R.string.activity_not_found_err), false, null);
        } catch (Exception permException) {
            showSimpleDialog(context, context.getString(R.string.error),
                    context.getString(R.string.browser_not_found_err), false, null);
        }

    }

    private static void deleteProcessFiles(Context context, BatchProcess process, FileUtils.ResultCallback callback) {
        try {
            if (isPersonalStoragePath(process.getProcessingInfo().getOutputFilePath())) {
                FileUtils.deleteFile(context, process.getProcessingInfo().getOutputFilePath(),
                        AppUtils.isAudioProcessor(process.getProcessorType()));
            } else {
                DocumentFile documentFile = DocumentFile.fromTreeUri(context, process.getProcessingInfo().getOutputUri());
                if (documentFile != null) {
                    documentFile.delete();
                }
            }
        } catch (Exception e) {
            if (callback != null)
                callback.onResult(false, e);
            return;
        } catch (Throwable t) {
            if (callback != null)
                callback.onResult(false, null);
            throw t;
        }
        if (callback != null)
            callback.onResult(true, null);
    }

    public static boolean isContextAlive(Context context, Fragment fragment) {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isFinishing() || activity.isDestroyed())
                return false;
        }
        return context != null && (fragment == null ||
                (fragment.isAdded() && !fragment.isRemoving()
                        && !fragment.isDetached() && !fragment.isStateSaved()));
    }

    public static void setAdFreeStatus(Context context, boolean status) {
        boolean commitStatus = getPrefs(context).edit()
                .putBoolean(AppPaths.AD_FREE_STATUS_KEY, status)
                .commit();
    }

    public static void deleteBatchProcess(Context context, BatchProcess process, boolean async, FileUtils.ResultCallback
            callback) {
        if (async) {
            Thread th = new Thread(new Runnable() {
                @Override
                public void run() {
                    deleteProcessFilesNow(context, process, callback);
                }
            });
            th.setName("DelBatchProcess");
            th.start();
        } else {
            deleteProcessFiles(context, process, callback);
        }
    }

    private static boolean isVideoConverterApp(Context context) {
        String packageName = getAppPackageName(context);
        return packageName.equalsIgnoreCase("com.draranor.video_converter");
    }

    public static void incrementAppOpenCount(Context context) {
        int count = getAppOpenCount(context);
        setAppOpenCount(context, ++count);
    }

    public static void deleteFile(final String filePath) {
        if (filePath != null) {
            File file = new File(filePath);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    public static boolean isAdsAllowed(Context context) {
        return !isSubscriptionStored(context) &&
                !isAdFreeStatus(context);
    }

    public static void setAdFreeFlag(Context context, boolean status) {
        boolean commitStatus = PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(AppPaths.TRIAL_STATUS_KEY, status)
                .commit();
    }

    public static void deleteFileList(final ArrayList<String> paths) {
        Thread th = new Thread(new Runnable() {
            @Override
            public void run() {
                if (paths != null) {
                    for (String path : paths) {
                        deleteFile(path);
                    }
                }
            }
        });

        th.setName("DeleteFileList");
        th.start();
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            context.getApplicationContext().getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void refreshAudioFileCount(Context context) {
        AppPaths.audioFileCount = getCounter(context);
    }

    public static void deleteOriginalFile(Uri uri, Activity activity, FileUtils.ResultCallback callback) {
        Thread th = new Thread(new Runnable() {
            @Override
            public void run() {
                ContentResolver contentResolver = activity.getContentResolver();
                try {
                    contentResolver.takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION
                            | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                } catch (Exception e) {

                }

                if (Build.VERSION.SDK_INT >= 30) {
                    ArrayList<Uri> uriList = new ArrayList<>();
                    uriList.add(uri);
                    try {

                        PendingIntent pi = MediaStore.createDeleteRequest(contentResolver, uriList);
                        activity.startIntentSenderForResult(pi.getIntentSender(), 120, null, 0, 0, 0, null);
                        if (callback != null)
                            callback.onResult(true, null);
                    } catch (Exception e) {
                        try {
                            DocumentFile documentFile = DocumentFile.fromSingleUri(activity, uri);
                            documentFile.delete();
                            if (callback != null)
                                callback.onResult(!documentFile.exists(), null);
                        } catch (Exception ex) {
                            if (callback != null)
                                callback.onResult(false, ex);
                        }
                    }
                } else {
                    if (Build.VERSION.SDK_INT == 29) {
                        try {
                            contentResolver.delete(uri, null, null);
                            if (callback != null)
                                callback.onResult(true, null);
                        } catch (Exception e) {
                            try {
                                DocumentFile documentFile = DocumentFile.fromSingleUri(activity, uri);

                                documentFile.delete();
                                if (callback != null)
                                    callback.onResult(!documentFile.exists(), null);
                            } catch (Exception ex) {
                                if (callback != null)
                                    callback.onResult(false, ex);
                            }
                        }
                    } else {
                        try {
                            contentResolver.delete(uri, null, null);
                            if (callback != null)
                                callback.onResult(true, null);
                        } catch (Exception e) {
                            try {
                                contentResolver = activity.getContentResolver();
                                contentResolver.takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                contentResolver.takePersistableUriPermission(uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                DocumentFile documentFile = DocumentFile.fromSingleUri(activity, uri);

                                DocumentsContract.deleteDocument(
                                        contentResolver,
                                        documentFile.getUri());
                                if (callback != null)
                                    callback.onResult(!documentFile.exists(), null);
                            } catch (Exception ex) {
                                if (callback != null)
                                    callback.onResult(false, ex);
                            }
                        }
                    }
                }
            }
        });
        th.setName("DeleteOriginal");
        th.start();
    }

    public static boolean isTutorialShown(Context context) {
        return getPrefs(context).getBoolean(AppPaths.LIFETIME_AD_FREE_STATUS_KEY, false);
    }

    public static void setLifetimeAdFreeStatus(Context context, boolean stat) {
        getPrefs(context).edit().putBoolean(AppPaths.LIFETIME_AD_FREE_STATUS_KEY, stat).commit();
    }

    public static int dpToPx(int dp) {
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        int px = (int) (dp * displayMetrics.density);
        return px;
    }

    public static boolean isLifetimeProduct(String productId) {
        return productId.equals("com.draranor.audio_cutter_ad_remover_for_lifetime") ||
                productId.equals("com.draranor.audio_cutter_lifetime_product_for_ad_free") ||
                productId.equals("com.draranor.audio_cutter_special_price_for_lifetime");
    }

    public static void setLifetimeStatus(Context context, boolean status) {
        getPrefs(context).edit().putBoolean(AppPaths.LIFETIME_STATUS_KEY, status).commit();
    }

    public static void openUrl(Context context, String url) {
        Uri targetUri = Uri.parse(url);
        Intent openBrowserIntent = new Intent(Intent.ACTION_VIEW, targetUri);
        openBrowserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        try {
            context.startActivity(openBrowserIntent);
        } catch (ActivityNotFoundException e) {
        }
    }

    public static boolean hasLifetimeStatus(Context context) {
        return getPrefs(context).getBoolean(AppPaths.LIFETIME_STATUS_KEY, false);
    }

    public static void incrementProcessRetryCount(Context context) {
        int counter = getProcessRetryCount(context);
        setProcessRetryCount(context, ++counter);
    }

    private static Fragment createProfileFragment() {
        return new ProfileFragment();
    }

    public static boolean isMacAddressLike(String macAddr) {
        String bit = "[ABCDEF0-9]";
        String byteExp = bit + bit + bit + bit;
        String pattern = ".*" + byteExp + "-" + byteExp + ".*";

        if (macAddr != null) {
            return macAddr.matches(pattern);
        } else {
            return false;
        }
    }

    public static void resetAudioFileCount(Context context) {
        setRateUsCounter(context, AppPaths.audioFileCount);
    }

    public static Uri getAppDirUri(Context context) {
        String customLocation = getSafAppDirUri(context);
        if (customLocation != null && !customLocation.isEmpty())
            return Uri.parse(customLocation);
        else {
            return getDefaultMoviesUri(context);
        }
    }

    public static boolean equalsIgnoreCaseSafe(String str1, String str2) {
        if (str1 != null && str2 != null) {
            return str1.equalsIgnoreCase(str2);
        } else
            return false;
    }

    public static void initAppPaths() {
        AppPaths.TEMP_DIR = AppPaths.EXTERNAL_ROOT + File.separator + "temp/";
        AppPaths.CACHE_DIR = AppPaths.EXTERNAL_ROOT + File.separator + "cache/";
        AppPaths.TEMP_CACHE_DIR = AppPaths.CACHE_DIR + "temp/";
        AppPaths.PROCESSING_INFO_FILE = AppPaths.CACHE_DIR + "processingInfoTracker.json";
        AppPaths.MEDIA_INFO_FILE = AppPaths.CACHE_DIR + "media_info.json";
        AppPaths.MERGE_PROCESS_FILE = AppPaths.CACHE_DIR + "merge_process.json";
        AppPaths.BATCH_PROCESSOR_FILE = AppPaths.CACHE_DIR + "batch_processor.json";

        AppPaths.ROOT_DIR_PREFIX = AppPaths.EXTERNAL_ROOT + File.separator;
        AppPaths.ROOT_DIR_PREFIX_ALT = AppPaths.EXTERNAL_ROOT + File.separator;
        FileUtils.createAppDirs();
    }

    public static String getAppPackageName(Context context) {
        if (isContextAlive(context, null))
            return context.getPackageName();
        else
            return "";
    }

    public static boolean isSpecialPriceLifetime(String productId) {
        return productId.equals("com.draranor.audio_cutter_special_price_for_lifetime");
    }

    public static void setSubscriptionStatus(Context context, boolean status) {
        getPrefs(context).edit().putBoolean(AppPaths.SUBSCRIPTION_STATUS_KEY, status).commit();
    }

    public static int channelCountFromLabel(String label) {
        try {
            if (label.equalsIgnoreCase(AudioChannel.MONO.getLabel()))
                return 1;
            else if (label.equalsIgnoreCase(AudioChannel.STEREO.getLabel()))
                return 2;
            else if (label.equals(AudioChannel.SURROUND_5_1.getLabel()))
                return 6;
            else if (label.equals(AudioChannel.SURROUND_7_1.getLabel()))
                return 8;
            else return 0;
        } catch (Exception e) {
            return 0;
        }
    }

    public static boolean isSubscriptionStored(Context context) {
        return getPrefs(context).getBoolean(AppPaths.SUBSCRIPTION_STATUS_KEY, false);
    }

    public static String sanitizeDeviceValue(String value) {
        if ("0".equals(value) || isMacAddressLike(value))
            return "";
        return value;
    }

    public static Uri getDefaultMoviesUri(Context context) {
        String defaultLocation = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).getAbsolutePath();

        return FileProvider.getUriForFile(context, appPackage, new File(defaultLocation));
    }

    public static boolean hasValidSavedFile(Context context) {
        String savedLocation = getCustomOutputDir(context);
        if (savedLocation.isEmpty())
            return false;

        DocumentFile documentFile = DocumentFile.fromTreeUri(context, Uri.parse(savedLocation));

        return (documentFile != null && documentFile.exists());
    }

    public static String getDeviceInfoText() {
        Object T[] = new Object[4];
        T[0] = Build.BRAND;
        T[1] = Build.MODEL;
        T[2] = Build.VERSION.SDK_INT;
        T[3] = 2000133;

        StringBuilder builder = new StringBuilder();
        builder.append("Additional Information:");
        builder.append("\n");
        builder.append("Device Brand: ");
        builder.append(T[0]);
        builder.append("\n");
        builder.append("Device Model: ");
        builder.append(T[1]);
        builder.append("\n");
        builder.append("API Version: ");
        builder.append(T[2]);
        builder.append("\n");
        builder.append("Version Code: ");
        builder.append(T[3]);
        builder.append("\n");
        builder.append("Version Name: ");
        builder.append("18.1.0");
        builder.append("\n");

        return builder.toString();
    }

    public static void showChoiceDialog(Context context, TaskListener listener) {
        View rootView = LayoutInflater.from(context).inflate(R.layout.layout_choice_dialog, null, false);

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.getCurrentDialog().dismiss();
                if (listener != null) {
                    switch (v.getId()) {
                        case R.id.option_1:
                            listener.onStarted();
                            break;
                        case R.id.option_2:
                            listener.onFinished();
                            break;
                    }
                }
            }

        };
        Button option1 = rootView.findViewById(R.id.option_1);
        Button option2 = rootView.findViewById(R.id.option_2);

        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogTheme);
        builder.setCancelable(false);
        builder.setView(rootView);
        currentDialog = builder.create();
        if (isContextAlive(context, null))
            currentDialog.show();

        option1.setOnClickListener(clickListener);

        option2.setOnClickListener(clickListener);
    }

    public static String getProcessorLabel(ProcessorType processorType) {
        String label = null;
        switch (processorType) {
            case AUDIO_CUTTER:
                label = "AudioCutter";
                break;
            case AUDIO_TRIMMER:
                label = "AudioTrimmer";
                break;
            case AUDIO_MERGER:
                label = "MergedAudio";
                break;
            case AUDIO_CONVERTER:
                label = "AudioConverter";
                break;
            case VIDEO_TO_AUDIO:
                label = "VideoToAudio";
                break;
            case VIDEO_CUTTER:
                label = "VideoCutter";
                break;
            case VIDEO_CONVERTER:
                label = "VideoConverter";
                break;
            case VIDEO_MERGER:
                label = "MergedVideo";
                break;
            default:
                break;
        }
        return label;
    }

    public static void setKeepScreenOn(Activity activity, boolean keepScreenOn) {
        if (!RemoteConfigManager.getInstance().canKeepProcessingScreenOn(activity))
            return;
        if (keepScreenOn) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    public static DocumentFile getAppSubFolder(Context context, String extension,
                                        String additionalPath) {
        try {
            DocumentFile parsentDocumentFile = DocumentFile.fromTreeUri(context, getAppDirUri(context));
            String prefix = "/AudioCutter".replaceAll("/", "");
            parsentDocumentFile = parsentDocumentFile.findFile(prefix);
            parsentDocumentFile = parsentDocumentFile.findFile(additionalPath);
            return parsentDocumentFile.findFile(extension);
        } catch (Exception e) {
            return null;
        }
    }

    public static void openDocumentTree(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);

        try {
            activity.startActivityForResult(intent, 666);
        } catch (ActivityNotFoundException e) {
            try {
                intent.setFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
                activity.startActivityForResult(intent, 666);
            } catch (ActivityNotFoundException e1) {
                showSimpleDialog(activity, activity.getString(R.string.error),
                        activity.getString(R.string.activity_not_found_err), false, null);
            }
        }
    }

    private static SharedPreferences getPrefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static long parseTimeToMillis(String timestamp) {
        String[] components = timestamp.split(":");
        if (components.length < 3) {
            return -1;
        } else {
            int hour = Integer.parseInt(components[0]);
            int minute = Integer.parseInt(components[1]);

            String[] secAndMillis = components[2].split("\\.");
            int second = Integer.parseInt(secAndMillis[0]);
            String fraction = secAndMillis.length > 1 ? secAndMillis[1] : "0";
            int millis = Integer.parseInt(fraction);
            if (fraction.length() == 1)
                millis *= 100;
            else if (fraction.length() == 2)
                millis *= 10;

            return hour * 3600000L + minute * 60000L + second * 1000L + millis;
        }
    }

    public static void trackDialogEvent(Context context, String extraText, boolean dialogClicked) {
        try {
            if (extraText.equals(context.getString(R.string.total_number_of_processes_are_greater_than_x,
                    (int) RemoteConfigManager.getInstance().getMaxAllowedBatchProcess(context)))) {
                Bundle params = new Bundle();
                if (!dialogClicked) {
                    FirebaseAnalytics.getInstance(context).logEvent("TOTAL_PURCHASE_DIALOG_SHOWN", params);
                } else {
                    FirebaseAnalytics.getInstance(context).logEvent("PURCHASE_CONFIRM_COUNT", params);
                }
            } else if (extraText.equals(context.getString(R.string.high_quality_unsupported))) {
                Bundle params = new Bundle();
                if (!dialogClicked) {
                    FirebaseAnalytics.getInstance(context).logEvent("AND_HIGH_QUALITY_DIALOG", params);
                } else {
                    FirebaseAnalytics.getInstance(context).logEvent("AND_HIGH_QUALITY_CONFIRM", params);
                }
            } else if (extraText.equals(context.getString(R.string.more_audio_formats)) ||
                    extraText.equals(context.getString(R.string.more_audio_formats_alt))) {
                Bundle params = new Bundle();
                if (!dialogClicked) {
                    FirebaseAnalytics.getInstance(context).logEvent("AND_AUDIO_DIALOG", params);
                } else {
                    FirebaseAnalytics.getInstance(context).logEvent("AND_AUDIO_CONFIRM", params);
                }
            } else if (extraText.equals(context.getString(R.string.more_subtitle_formats)) ||
                    extraText.equals(context.getString(R.string.more_subtitle_formats_alt))) {
                Bundle params = new Bundle();
                if (!dialogClicked) {
                    FirebaseAnalytics.getInstance(context).logEvent("AND_SUBTITLE_DIALOG", params);
                } else {
                    FirebaseAnalytics.getInstance(context).logEvent("AND_SUBTITLE_CONFIRM", params);
                }
            } else if (extraText.equals(context.getString(R.string.audio_cutter_buy_now))) {
                Bundle params = new Bundle();
                if (!dialogClicked) {
                    FirebaseAnalytics.getInstance(context).logEvent("AND_PRO_FOR_ACUT_DIALOG", params);
                } else {
                    FirebaseAnalytics.getInstance(context).logEvent("AND_PRO_FOR_ACUT_CONFIRM", params);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String formatDurationVerbose(long millis) {
        if (millis < 0) {
            return "Undefined";
        }

        long days = TimeUnit.MILLISECONDS.toDays(millis);
        long remainingMillis = millis - TimeUnit.DAYS.toMillis(days);
        long hours = TimeUnit.MILLISECONDS.toHours(remainingMillis);
        remainingMillis = remainingMillis - TimeUnit.HOURS.toMillis(hours);
        long minutes = TimeUnit.MILLISECONDS.toMinutes(remainingMillis);
        remainingMillis = remainingMillis - TimeUnit.MINUTES.toMillis(minutes);
        long seconds = TimeUnit.MILLISECONDS.toSeconds(remainingMillis);
        remainingMillis = remainingMillis - TimeUnit.SECONDS.toMillis(seconds);

        StringBuilder sb = new StringBuilder(64);
        if (days > 0) {
            sb.append(String.format("%02d", days));
            sb.append(":");
        }
        if (hours > 0) {
            sb.append(String.format("%02d", hours));
            sb.append(": ");
        }
        if (minutes > 0) {
            sb.append(String.format("%02d", minutes));
            sb.append(":");
        } else if (seconds >= 0) {
            sb.append("00");
            sb.append(":");
        }

        // if there are no seconds remaining, we round up to the next available unit if needed
        if (remainingMillis > 0 && seconds <= 0) {
            seconds = seconds + 1;
        }

        if (seconds >= 0) {
            sb.append(String.format("%02d", seconds));
        } else {
            sb.append("00");
        }

        return sb.toString();
    }

    public static boolean isUpdateRequired(Context context) {
        try {
            String minAllowedVersion = getStoredString(context, "minimum_allowed_version_code", null);
            if (minAllowedVersion == null)
                return false;
            Gson converter = new Gson();

            Map<String, String> allowedVersionsList = converter.fromJson(minAllowedVersion, Map.class);
            final String packageName = context.getApplicationContext().getPackageName();

            if (allowedVersionsList.containsKey(packageName)) {
                int minVersion = Integer.parseInt(allowedVersionsList.get(packageName));
                if (minVersion > 2000133)
                    return true;
            }
        } catch (Exception ex) {
        }
        return false;
    }

    public static String getExtensionUpperCase(String fileName) {
        if (fileName != null && fileName.contains("."))
            return fileName.substring(fileName.lastIndexOf(".") + 1).toUpperCase(Locale.US);
        else
            return "UNKNOWN";
    }

    public static void showAboutPage(AppCompatActivity activity, int containerId) {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        Fragment fragment = createProfileFragment();

        fragmentManager.beginTransaction()
                .add(containerId, fragment, "ABOUT_PAGE")
                .addToBackStack("ABOUT_PAGE")
                .commit();
    }

    public static long getFileLength(String path) {
        return (new File(path).length());
    }

    private static void launchApp(Context context, String packageName) {
        try {
            context.startActivity(context.getPackageManager().getLaunchIntentForPackage(packageName));
        } catch (SecurityException securityException) {
            Toast.makeText(context, context.getString(R.string.browser_not_found_err), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String formatFileSize(long size) {
        DecimalFormat decimalFormat = new DecimalFormat("#.##");
        DecimalFormatSymbols decimalFormatSymbols = DecimalFormatSymbols.getInstance(Locale.US);
        decimalFormatSymbols.setDecimalSeparator('.');
        decimalFormat.setDecimalFormatSymbols(decimalFormatSymbols);
        if (size / 1024 < 1024) {
            return decimalFormat.format((double) size / 1024) + "KB";
        } else if (size / (1024 * 1024) < 1024) {
            return decimalFormat.format((double) size / (1024 * 1024)) + "MB";
        } else {
            return decimalFormat.format((double) size / (1024 * 1024 * 1024)) + "GB";
        }
    }

    public static void showFaqPage(AppCompatActivity activity) {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        Fragment fragment = new FaqDialogFragment();

        fragmentManager.beginTransaction()
                .add(fragment, "FAQ_PAGE")
                .commitAllowingStateLoss();
    }

    public static long parseFileSizeBytes(String fileSizeString) {
        long fileSize = 0;
        try {
            fileSize = Long.parseLong(fileSizeString.substring(0, fileSizeString.length() - 2));
            if (fileSizeString.endsWith("kB") || fileSizeString.endsWith("KB"))
                return fileSize;
            else if (fileSizeString.endsWith("mB") || fileSizeString.endsWith("MB"))
                return fileSize * 1024;
            else if (fileSizeString.endsWith("gB") || fileSizeString.endsWith("GB"))
                return fileSize * 1024 * 1024;
            else
                return fileSize;
        } catch (Exception exp) {
            return fileSize;
        }
    }

    public static void showForceUpdatePage(AppCompatActivity activity, int containerId) {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        Fragment fragment = createForceUpdateFragment();

        fragmentManager.beginTransaction()
                .add(containerId, fragment, "FORCE_UPDATE")
                .addToBackStack("FORCE_UPDATE")
                .commit();
    }

    private static Fragment createForceUpdateFragment() {
        return new ForceUpdateFragment();
    }

    public static void openNoiseReducerApp(Activity activity) {
        if (!isContextAlive(activity, null))
            return;
        MediaAnalytics.INSTANCE.logNoiseReducerOpen(activity);
        openOtherApp(activity, "com.draranor.noise_reducer_v3");
    }

    public static String getCurrentDate() {
        try {
            Calendar calendar = Calendar.getInstance();
            Date currentDate = calendar.getTime();
            return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(currentDate);
        } catch (Exception e) {
            return "unknown_date";
        }
    }

    public static void showPurchasePage(AppCompatActivity activity, String source, int trialDialogChoice) {
        openPurchaseScreen(activity, source, trialDialogChoice, null);
    }

    public static String formatDurationWithMillis(long millis) {
        return String.format(Locale.US, "%02d:%02d:%02d:%03d",
                TimeUnit.MILLISECONDS.toHours(millis),
                TimeUnit.MILLISECONDS.toMinutes(millis) -
                        TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millis)),
                TimeUnit.MILLISECONDS.toSeconds(millis) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)),
                TimeUnit.MILLISECONDS.toMillis(millis) - (
                        TimeUnit.HOURS.toMillis(TimeUnit.MILLISECONDS.toHours(millis)) +
                                TimeUnit.MINUTES.toMillis(TimeUnit.MILLISECONDS.toMinutes(millis) -
                                        TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millis))) +
                                TimeUnit.SECONDS.toMillis(TimeUnit.MILLISECONDS.toSeconds(millis) -
                                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)))));
    }

    public static void showPurchasePage(AppCompatActivity activity, String source, int trialDialogChoice,
                                        ArrayList<String> productIds) {
        openPurchaseScreen(activity, source, trialDialogChoice, productIds);
    }

    public static String getFileExtension(String filePath) {
        try {
            return filePath.substring(filePath.lastIndexOf('.') + 1, filePath.length()).trim();
        } catch (Exception exp) {
            return "";
        }
    }

    public static void showRateUsDialog(FragmentActivity activity, boolean clicked) {
        if (clicked)
            resetAudioFileCount(activity);
        RatingDialog rateDialog = new RatingDialog(activity).setListener(new RatingDialogListener() {
            @Override
            public View getCustomView(int layoutID) {
                return null;
            }

            @Override
            public void onSubmit(List tagList, String feedback, int rating) {
                for (FeedbackTag tag : (List<FeedbackTag>) tagList) {
                    FirebaseAnalytics.getInstance(activity).logEvent(tag.getEventName(),
                            new Bundle());
                }
                FirebaseAnalytics.getInstance(activity).logEvent("star_" + rating, new Bundle());
                if (feedback != null && !feedback.isEmpty()) {
                    String fullMessage = feedback + "\n\n\n";
                    fullMessage += getDeviceInfoText();
                    FeedbackUploader f = new FeedbackUploader(activity);
                    String rateInfo = "\nRating: " + rating +
                            "\nLast Process Type: " +
                            AppPreferences.getRecentProcessorName(activity);
                    f.upload(fullMessage + rateInfo);
                    sendFeedbackEmail(activity, fullMessage);
                }
                setFeedbackKeyStatus(activity, 2000133);
            }

            @Override
            public List<FeedbackTag> getFeedbackTags() {
                List<FeedbackTag>
                        tags = new ArrayList<>();
                tags.add(new FeedbackTag("fb_process_failed",
                        activity.getString(R.string.failed_to_process)));
                tags.add(new FeedbackTag("fb_low_quality",
                        activity.getString(R.string.low_quality)));
                tags.add(new FeedbackTag("fb_slow_process",
                        activity.getString(R.string.slow_process)));
                tags.add(new FeedbackTag("fb_poor_translation",
                        activity.getString(R.string.poor_translation)));

                return tags;
            }

            @Override
            public void onPlayStoreRating(int rating) {
                if (getRateUsStatus(activity))
                    return;
                markRateUsDone(activity);
                openPlayStore(activity);
            }
        }).setMinRatingForPlayStore((int) RemoteConfigManager.getInstance().getMinRatingForEnablePlay(activity));
        rateDialog.show();
    }

    public static String getMimeType(String url) {
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return type;
    }

    public static void showSettingsPage(AppCompatActivity activity, int containerId) {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();

        Fragment fragment = createSettingsFragment();

        fragmentManager.beginTransaction()
                .add(containerId, fragment, "SETTINGS_PAGE")
                .addToBackStack("SETTINGS_PAGE")
                .commit();
    }

    public static String getMediaMimeCategory(String extension) {
        String videoFormats = "mp4 mkv 3gp 3gpp mov flv avi mpg " +
                "m4v mpeg vob wmv webm mts ts m2ts dav " +
                "dat f4v mod movie";

        String audioFormats = "flac ogg aac mp3 mp2 wma amr wav m4a opus ac3";
        String canonicalMime = null;
        if (videoFormats.matches(".*\\b" + extension.toLowerCase(Locale.US) + "\\b" + ".*")) {
            canonicalMime = "video/*";
        }
        if (audioFormats.matches(".*\\b" + extension.toLowerCase(Locale.US) + "\\b" + ".*")) {
            canonicalMime = "audio/*";
        }

        return canonicalMime;
    }

    public static Codec findCodecByName(String name) {
        if (name == null || name.isBlank()) return null;

        String normalized = name.trim();
        for (Codec codec : Codec.values()) {
            if (codec.name().equalsIgnoreCase(normalized)) {
                return codec;
            }
        }
        return null;
    }

    public static NamedUri createNamedUri(Context context, String fileName, String extension, ProcessorType processorType) {
        try {
            DocumentFile parentFolder = DocumentFile.fromTreeUri(context, getAppDirUri(context));

            String path = fileName;
            int barIndex = path.indexOf('/');

            while (barIndex != -1) {
                String folderName = path.substring(0, barIndex);
                if (!folderName.isEmpty()) {
                    DocumentFile childFolder = parentFolder.findFile(folderName);
                    if (childFolder == null) {
                        childFolder = parentFolder.createDirectory(folderName);
                    }

                    parentFolder = childFolder;
                }
                path = path.substring(barIndex + 1);
                barIndex = path.indexOf('/');
            }

            int slash = fileName.lastIndexOf('/');
            if (slash != -1) {
                fileName = fileName.substring(slash + 1);
            }

            int i = 1;
            String canonicalName = fileName;
            DocumentFile file = parentFolder.findFile(canonicalName + "." + extension);

            while (file != null) {
                canonicalName = fileName + "_" + i;
                i++;
                file = parentFolder.findFile(canonicalName + "." + extension);
            }
            DocumentFile doc = parentFolder.createFile(isAudioProcessor(processorType) ? "audio/*" : "video/*", canonicalName + "." + extension);
            Uri fileUri = doc.getUri();

            NamedUri namedUri = new NamedUri(canonicalName + "." + extension, fileUri);

            return namedUri;
        } catch (Exception exp) {
            exp.printStackTrace();
            FirebaseCrashlytics.getInstance().log("fileName: |" + fileName + "| fileFormat: |"
                    + extension + "| processorType: |" + processorType + "|");
            FirebaseCrashlytics.getInstance().recordException(exp);
        }
        return null;
    }

    public static int parseIntSafe(String str) {
        int number = 0;
        try {
            number = Integer.parseInt(str);

        } catch (Exception exp) {
            return 0;
        }

        return number;
    }

    public static String getProcessorFolder(ProcessorType type) {
        switch (type) {
            case VIDEO_CUTTER:
                return AppPaths.VIDEO_CUTTER_DIR;
            case VIDEO_CONVERTER:
                return AppPaths.VIDEO_CONVERTER_DIR;
            case VIDEO_MERGER:
                return AppPaths.MERGED_VIDEO_DIR;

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
            case TEMP:
                return AppPaths.TEMP_DIR;
        }
        return "";
    }

    public static void openFile(Context context, String filePath, boolean isAudio) {
        if (filePath == null) return;
        File outFile = new File(filePath);

        Uri uri;
        try {
            uri = AppUtils.getFileUri(context, outFile);
        } catch (Exception e) {
            try {
                uri = AppUtils.findMediaUri(context, filePath, isAudio);
            } catch (Exception e2) {
                return;
            }
        }

        try {
            String mimeType = AppUtils.getMimeType(filePath);
            String fileType = isAudio ? "audio" : "video";
            if (mimeType == null)
                mimeType = fileType;

            AppUtils.openFileWithViewIntent(context, uri, mimeType);
        } catch (Exception e) {

        }
    }

    public static float bytesToMegabytes(Long bytes) {
        return (float) (bytes / 1e6);
    }

    public static void openFileWithViewIntent(Context context, Uri uri, String mimeType) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, mimeType);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(uri, mimeType);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                context.startActivity(intent);
            } catch (Exception e2) {
                AppUtils.showSimpleDialog(context, context.getString(R.string.error),
                        context.getString(R.string.activity_not_found_err), false, null);
            }

        } catch (SecurityException se) {
            AppUtils.showSimpleDialog(context, context.getString(R.string.error),
                    context.getString(R.string.something_went_wrong), false, null);
        }
    }

    private static Fragment createPurchaseFragment(int purchaseDialogChoice, int variant, ArrayList<String> productIds) {
        Fragment fragment;
        Bundle bundles = new Bundle();
        if (variant == 1) {
            bundles.putBoolean("KEY_SHOW_ONLY_TRIAL", purchaseDialogChoice == 1);
            bundles.putStringArrayList("KEY_PRODUCT_IDS", productIds);
            fragment = new PurchaseFragment();
        } else {
            bundles.putBoolean("KEY_SHOW_ONLY_TRIAL", purchaseDialogChoice == 1);
            bundles.putStringArrayList("KEY_PRODUCT_IDS", productIds);
            fragment = new YearEndPurchaseFragment();
        }
        fragment.setArguments(bundles);
        return fragment;
    }

    public static void requestInAppReview(Activity activity) {
        ReviewManager manager = ReviewManagerFactory.create(activity);
        manager.requestReviewFlow().addOnCompleteListener(task -> {
            Log.d("RateUs", "proceedRateus: task " + task.isSuccessful());
            if (task.isSuccessful()) {
                manager.launchReviewFlow(activity, task.getResult())
                        .addOnCompleteListener(task2 -> setRateUsCounter(activity, AppPaths.audioFileCount));
            }
        });

    }

    public static void applyIconToButton(Context context, Button button) {

        if (!isContextAlive(context, null))
            return;

        if (button != null) {
            if (RemoteConfigManager.getInstance()
                    .getRemoveAdButtonVariant(context) == 2) {
                Drawable drawable = ContextCompat.getDrawable(context, R.drawable.shape_arrow_right);
                button.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
                button.setCompoundDrawablePadding(3);
            }
        }
    }

    public static String sanitizeFileName(String fileName) {
        if (Build.VERSION.SDK_INT < 30 || fileName == null) {
            return fileName;
        }
        StringBuilder result = new StringBuilder();
        int strLen = fileName.length();

        for (int i = 0; i < strLen; i++) {
            char ch = fileName.charAt(i);

            if ((ch >= '\u0000') && (ch <= '\u001F')) {
                result.append("_");
            } else if (ch == '\u007F') {
                result.append("_");
            } else if (ch == '"') {
                result.append("_");
            } else if (ch == '*') {
                result.append("_");
            } else if (ch == ':') {
                result.append("_");
            } else if (ch == '<') {
                result.append("_");
            } else if (ch == '>') {
                result.append("_");
            } else if (ch == '?') {
                result.append("_");
            } else if (ch == '\\') {
                result.append("_");
            } else if (ch == '/') {
                result.append("_");
            } else if (ch == '|') {
                result.append("_");
            } else {
                result.append(ch);
            }
        }

        return result.toString();
    }

    public static String getDocumentPath(Context context) {
        try {
            return AppUtils.sanitizeDeviceValue(
                    DocumentFile
                            .fromTreeUri(context, getAppDirUri(context))
                            .getName());
        } catch (Exception e) {

            e.printStackTrace();
            return null;
        }
    }

    private static void openPurchaseScreen(AppCompatActivity activity, String source,
                                           int trialDialogChoice,
                                           ArrayList<String> productIds) {
        int newPurchaseScreenVariant = RemoteConfigManager.getInstance()
                .getNewPurchaseScreenVariant(activity);

        AppEventTracker.getInstance().setSource(source);
        AppEventTracker.getInstance().setPurchaseScreenVariant(newPurchaseScreenVariant);
        AppEventTracker.getInstance().setShowOnlyTrial(
                trialDialogChoice == 1);
        AppEventTracker.getInstance().logPurchaseScreenOpened(activity);
        FragmentManager manager = activity.getSupportFragmentManager();
        Fragment fragment = createPurchaseFragment(trialDialogChoice, newPurchaseScreenVariant, productIds);
        manager.beginTransaction()
                .add(fragment, "PURCHASE_MODULE")
                .commitAllowingStateLoss();
    }

    private static Fragment createSettingsFragment() {
        return new SettingsFragment();
    }

    public static void openMediaFile(Context context, String filePath, boolean isAudio) {
        Uri uri = Uri.fromFile(new File(filePath));
        try {
            String folderPath = filePath.substring(0, filePath.lastIndexOf("/AudioCutter"));
            if (isAudio) {
                AudioRepository audioRepository =
                        new AudioRepository(new MediaStoreSource2(context));
                int lastSlash = filePath.lastIndexOf("/");
                String fileName = filePath.substring(lastSlash + 1);
                String bucketName = filePath
                        .substring(folderPath.lastIndexOf("/") + 1, lastSlash);
                Resource<AudioItem> audioResource = audioRepository
                        .findMedia(new MediaQuery(
                                null, bucketName, fileName,
                                null, null));

                if (audioResource instanceof Resource.Success) {
                    uri = Uri.parse((((Resource.Success<AudioItem>) audioResource).getData()).getUri());
                } else if (audioResource instanceof Resource.Error) {
                    uri = AppUtils.getFileUri(context, new File(filePath));
                }
            } else {
                VideoRepository videoRepository =
                        new VideoRepository(new MediaStoreSource2(context));
                int lastSlash = filePath.lastIndexOf("/");
                String fileName = filePath.substring(lastSlash + 1);
                String bucketName = filePath
                        .substring(folderPath.lastIndexOf("/") + 1, lastSlash);
                Resource<MediaFolders> videoResource = videoRepository
                        .findMedia(new MediaQuery(
                                null, bucketName, fileName,
                                null, null));

                if (videoResource instanceof Resource.Success) {
                    uri = Uri.parse(
                            (((Resource.Success<MediaFolders>)
                                    videoResource).getData()).getUri());
                } else if (videoResource instanceof Resource.Error) {
                    uri = AppUtils.getFileUri(context, new File(filePath));
                }
            }
        } catch (Exception ex) {
            try {
                uri = AppUtils.findMediaUri(context,
                        filePath, isAudio);
            } catch (Exception e) {

                return;
            }
        }
        String myMimeType = isAudio ? "audio/*" : "video/*";
        ArrayList<Uri> shareFiles = new ArrayList<>();
        shareFiles.add(uri);

        AppUtils.shareFiles(context, shareFiles, myMimeType);
    }

    /**
     * Hands over from the splash screen to the home screen and closes the splash.
     */
    public static void onSplashFinished(Activity activity) {
        if (!isContextAlive(activity, null))
            return;
        activity.startActivity(new Intent(activity, OptionSelectorActivity.class));
        activity.finish();
    }

    public static void handleAdError(Context context, String adErrorMessage) {
        Log.d("AdError", "ad failed: " + adErrorMessage);
        FirebaseCrashlytics.getInstance().log("ad failed: " + adErrorMessage);
    }

    public static void showRatingIfNeeded(Context context) {
        if (context instanceof FragmentActivity && canShowRateUsDialog(context))
            showRateUsDialog((FragmentActivity) context, false);
    }

    /**
     * The document called name directly inside the granted tree, or null.
     */
    public static DocumentFile findDocumentFile(Context context, Uri treeUri, String name) {
        DocumentFile tree = DocumentFile.fromTreeUri(context, treeUri);
        return tree == null ? null : tree.findFile(name);
    }
}
