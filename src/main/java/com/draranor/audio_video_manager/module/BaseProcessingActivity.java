/*
 * Runs a media job through an FFmpeg binary response handler, turns its progress lines into a
 * percent, a time and a size shown in a ProgressDialogFragment, and reports success or a mapped
 * failure message. Around the job it gates interstitial, rewarded and native ads on the user type,
 * remote config and stored counters. It can also hold a queued start in pendingAction until an ad
 * closes or fails to show. The rename dialog and the batch name dialog each store their input and
 * ask PermissionHelper for permissions, then continue from onGranted or onRefused. Subclasses
 * supply the job itself, the error toast, and the finish and file-name hooks.
 */
package com.draranor.audio_video_manager.module;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputFilter;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.ListPopupWindow;
import androidx.fragment.app.FragmentManager;

import com.arthenica.ffmpegkit.usecase.ExecuteBinaryResponseHandler;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.draranor.adhelper.util.AdType;
import com.draranor.audio_video_manager.R;
import com.draranor.audio_video_manager._enum.FfmpegErrors;
import com.draranor.audio_video_manager._enum.ProgressUpdateTask;
import com.draranor.audio_video_manager._enum.User;
import com.draranor.audio_video_manager.adController.AdBannerView;
import com.draranor.audio_video_manager.adController.AdController;
import com.draranor.audio_video_manager.adController.AdHelper;
import com.draranor.audio_video_manager.adController.AdStateListener;
import com.draranor.audio_video_manager.adController.AppAdController;
import com.draranor.audio_video_manager.adController.RemoteConfigManager;
import com.draranor.audio_video_manager.adController.RewardedAdController;
import com.draranor.audio_video_manager.batch_processing.common.BatchManager;
import com.draranor.audio_video_manager.batch_processing.common.BatchProcess;
import com.draranor.audio_video_manager.batch_processing.usecase.BatchUseCase;
import com.draranor.audio_video_manager.model.ProcessingInfo;
import com.draranor.audio_video_manager.processorFactory.AudioMergeProcessor;
import com.draranor.audio_video_manager.processorFactory.ProcessingStatus;
import com.draranor.audio_video_manager.processorFactory.ProcessorsFactory;
import app.ffmpeg.MediaProbeTask;
import app.share.FileOpener;
import app.share.MediaScanner;
import app.share.PermissionHelper;
import app.billing.ui.ProgressDialogFragment;
import app.billing.ui.ProgressUpdate;
import app.callback.ActionListener;
import app.report.BugReporter;
import app.util.AppPaths;
import app.util.AppPreferences;
import app.util.AppUtils;
import app.util.DecimalRangeFilter;
import app.util.FileUtils;
import app.util.NetworkUtils;
import ads.AdLoadingHelper;
import media.MediaItem;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.draranor.cross_promo.helpers.LanviTecType;

public abstract class BaseProcessingActivity extends base.BaseActivity implements ProgressDialogFragment.ProgressDialogCallback, ActionListener {
    /**
     * Static, so it is shared by every instance in the process. Once one failure report has been
     * shared, ON_PROCESS_FINISHED stops calling markProcessingFinished for later failures.
     */
    public static boolean processingNotified;
    /**
     * Length of the input in milliseconds and the divisor in parseProgressAndUpdate. It must be
     * set before progress arrives: with zero, any positive position clamps to 100 percent.
     */
    public Long mediaDurationMillis = 0L;
    /**
     * Path of the finished output. finishProcessing passes it on as the result message, and
     * skipProcessing and resumeProcessing open it.
     */
    public String sourcePath;
    protected MediaItem mediaFile;
    protected String adLoadingCallback = null;
    /**
     * Defaults to 20000 ms and is replaced in onCreate by the remote file-info extraction timeout.
     */
    protected long adLoadTimeout = 20000;
    /**
     * IDEAL between jobs and PROCESSING once the handler reports a start or progress. onResume
     * reopens the progress dialog while it is PROCESSING.
     */
    public ProcessingStatus processingStatus = ProcessingStatus.IDEAL;
    private MediaProbeTask processingTask;
    private AlertDialog alertDialog;
    private AlertDialog.Builder dialogBuilder;
    /**
     * Set by suspendProcessing just before startProcessing. While it is true, onFailure neither
     * shows a failed result nor reports the error, and then it resets the flag.
     */
    private boolean processingStarted;
    /**
     * True from onResume, or from a fresh onCreate, until onPause. The delayed step of
     * showInterstitialAd requests an ad only while it is still true, so leaving the screen during
     * the wait skips the ad.
     */
    private boolean adShownThisResume = false;
    protected ProgressDialog progressDialog;
    /**
     * Created once by showBanner and reused. hideBanner closes it from several places, including
     * progressCheck, acceptResult and onPause while a job runs.
     */
    private ProgressDialog bannerDialog;
    private ProgressDialogFragment progressDialogFragment;
    /**
     * Set when an interstitial is actually requested and cleared by onProcessCompleted and
     * startQueuedOrProcess. While it is true, tryShowInterstitialAd does nothing, so progress
     * lines do not request an ad on every update.
     */
    private boolean adSuppressed = false;
    /**
     * Set by markRewardedPending and consumed by acceptResult before pendingInterstitial. If both
     * are set, only this one is cleared in that call.
     */
    private boolean pendingRewardedAd;
    /**
     * Set by markInterstitialPending and cleared by acceptResult when it opens the purchase page.
     */
    private boolean pendingInterstitial;
    /**
     * Network availability, sampled once in onCreate. Without it neither the rewarded check nor
     * the start-interstitial check can pass.
     */
    private boolean adEligible;
    /**
     * Saved and restored across recreation. showNativeAdIfFree does nothing while it is false.
     */
    private boolean canShowNativeAd;
    private AdBannerView adHolder;
    protected final String bulletPrefix = "\n\t\t•";
    protected PermissionHelper permissionHelper;
    private AdLoadingHelper adHelper;
    /**
     * Built in onCreate and handed to processors such as AudioMergeProcessor. Its callbacks drive
     * processingStatus, the progress dialog and the failure messages.
     */
    public ExecuteBinaryResponseHandler binaryResponseHandler;
    /**
     * Main-thread handler used only for the delayed waiting dialog. onStop clears every post still
     * pending on it.
     */
    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    /**
     * False from the start of showInterstitialAd until any listener callback runs. onResume starts
     * the attempt again while it stays false.
     */
    private boolean adDone = true;
    /**
     * onAdNotShown and onLanviTecShown leave this flag unchanged.
     */
    private boolean adAllowed = true;
    /**
     * Filename and keep-metadata choice from the batch name dialog. They are kept here until a
     * permission result arrives.
     */
    private String pendingFilename = "";
    private boolean pendingKeepMetadata = false;
    /**
     * Sanitized name from the rename dialog, used when fileNamePending is set.
     */
    private String pendingFileName = "";
    private boolean fileNamePending = false;
    /**
     * Marks that pendingFilename and pendingKeepMetadata are waiting for a permission result.
     * onGranted and onRefused check fileNamePending before this flag.
     */
    private boolean queuedProcessPending = false;
    /**
     * Deferred batch start built by startQueuedOrProcess. The ad listener posts it once the ad
     * closes or is not shown, unless processing has already begun.
     */
    protected Runnable pendingAction;
    /**
     * False while a queued start waits on an ad. The Runnable in pendingAction sets it to true
     * when it runs.
     */
    protected boolean isProcessingStarted;
    /**
     * Only when true does onResume retry the ad, reopen the progress dialog and handle the
     * post-result prompts. Nothing in this class sets it.
     */
    protected boolean isReady;
    private TextView batchBadge;
    /**
     * Timeout step armed by scheduleProgressCheck. It closes the queue notice and then asks the
     * subclass to retry.
     */
    private final Runnable progressCheck = new Runnable() {
        @Override
        public void run() {
            hideBanner();
            onRetryExtraction();
        }
    };

    /**
     * Rebuilds the banner holder inside the progress dialog's button row, destroying the previous
     * holder first so it is released before its layout is reused. With no progress dialog
     * fragment, nothing changes.
     */
    private void refreshAdBanner() {
        if (this.progressDialogFragment != null) {
            if (this.adHolder != null) {
                this.adHolder.destroy();
            }

            this.adHolder = new AdBannerView(
                    getContextSelf(), (LinearLayout) this.progressDialogFragment.getButtonsLayout(), BaseProcessingActivity.this
            );
        }
    }

    /**
     * Opens path in a viewer. The URI comes from AppUtils.getFileUri or, if that throws, from a
     * media lookup by path; if both fail, an error toast is shown and nothing opens. A null path
     * does nothing.
     */
    private void openOutputFile(String path) {
        if (null != path) {
            File file = new File(path);
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            Uri fileUri = null;
            try {
                fileUri = AppUtils.getFileUri(this, file);
            } catch (Exception e) {
                try {
                    fileUri = AppUtils.findMediaUri(this, path, AppUtils.isAudioProcessor(getRequestedProcessorType()));
                } catch (Exception ex) {
                    showErrorToast(getString(R.string.could_not_open_file));
                    return;
                }
            }

            FileOpener fileOpener = new FileOpener();
            try {
                String mimeType = AppUtils.getMimeType(path);
                // When no MIME type can be derived from the path, the bare word audio or video
                // from getMediaTypeName is used instead.
                if (null == mimeType) {
                    mimeType = getMediaTypeName();
                }

                // Audio results first try a plain ACTION_VIEW intent. If starting it throws, they
                // fall through to FileOpener the same way video does.
                if (AppUtils.isAudioProcessor(getRequestedProcessorType())) {
                    try {
                        intent.setDataAndType(fileUri, mimeType);
                        startActivity(intent);
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                fileOpener.open(this, fileUri, mimeType);
            } catch (Exception e) {
                // Any failure while opening retries once with the bare media type. If that fails
                // too, the user is told that no app can view the file.
                e.printStackTrace();
                try {
                    fileOpener.open(this, fileUri, getMediaTypeName());
                } catch (Exception ex) {
                    AppUtils.showToast(this, getResources().getString(R.string.you_dont_have_any_app_to_view_this_file), Toast.LENGTH_SHORT);
                }
            }
        }
    }

    /**
     * Releases the ad loading helper, whereas onProcessBegin only stops it. Both get the helper
     * through getAdHelper, which creates it on first use.
     */
    private void stopAdHelper() {
        getAdHelper().release();
    }

    private void setupBackPressHandler() {
        registerBackPressHandler();
    }

    /**
     * Loads the stored processed-file counter into AppPaths.audioFileCount, which the ad and
     * rating checks compare against their frequencies.
     */
    private void initAppState() {
        AppPaths.audioFileCount = AppPreferences.getCounter(this);
    }

    /**
     * The callback disables itself and then passes the press on, so the dispatcher runs the next
     * enabled callback or the default back action. Left enabled, the forwarded press would come
     * straight back into this same callback.
     */
    private void registerBackPressHandler() {
        getOnBackPressedDispatcher().addCallback(
                BaseProcessingActivity.this,
                new OnBackPressedCallback(true) {
                    @Override
                    public void handleOnBackPressed() {
                        setEnabled(false);
                        getOnBackPressedDispatcher().onBackPressed();
                    }
                }
        );
    }


    /**
     * Turning the flag on loads the native ad right away for free users. Turning it off only stops
     * later loads.
     */
    protected void setCanShowNativeAd(boolean can) {
        this.canShowNativeAd = can;
        if (can) {
            showNativeAdIfFree();
        }
    }

    /**
     * Sets the static flag before sharing, so a later failure does not share again. Any exception
     * from sharing is dropped.
     */
    public void markProcessingFinished() {
        try {
            processingNotified = true;
            BugReporter.INSTANCE.shareReport(getContextSelf());
        } catch (Exception ignored) {
        }
    }

    /**
     * Returns this activity, for inner classes that need the outer context.
     */
    Context getContextSelf() {
        return this;
    }

    /**
     * Shows the waiting dialog, wakes the interstitial controller, and after
     * AppPaths.PROGRESS_INTERVAL_MS requests an interstitial or cross-promo ad if this resume is
     * still active. adDone stays false until one of the listener callbacks runs.
     */
    protected void showInterstitialAd() {
        showProgressDialogLater();
        adDone = false;
        // The controller's onResume is posted first, so it runs before the delayed show request.
        getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                AppAdController.Companion.getInstance().onResume(getApplicationContext());
            }
        });
        getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // onPause clears this flag, so the request is skipped if the user left during the
                // delay. adDone then stays false and the next onResume tries again.
                if (adShownThisResume) {
                    // Marks the attempt so that tryShowInterstitialAd does not start another until
                    // onProcessCompleted or startQueuedOrProcess clears the mark.
                    adSuppressed = true;
                    AppAdController.Companion.getInstance().showInterstitialOrLanviTec(
                            (Activity) getContextSelf(),
                            new AdStateListener() {
                                @Override
                                public void onAdClosed(AdType adType) {
                                    adAllowed = true;
                                    adDone = true;
                                    AdController.INSTANCE.setAdShowing(false);

                                    // A queued start is released only if it has not begun yet. It
                                    // is posted, cleared so it runs once, and logged. The
                                    // persisted pending flag is then reset, so the next start goes
                                    // through the ad gate again.
                                    if (!isProcessingStarted && pendingAction != null) {
                                        getMainHandler().post(pendingAction);
                                        pendingAction = null;
                                        Bundle adStatusBundle = new Bundle();
                                        adStatusBundle.putString("AD_STATUS", adType.name() + " Closed");
                                        adStatusBundle.putString("EVENT_STATE", "Started");
                                        FirebaseAnalytics.getInstance(getContextSelf()).logEvent("PENDING_PROCESS_EVENT", adStatusBundle);
                                        AppPreferences.setProcessPendingToStart(getContextSelf(), false);
                                    }
                                }

                                @Override
                                public void onLanviTecNotShown(LanviTecType i) {
                                    adAllowed = true;
                                    AdController.INSTANCE.setAdShowing(false);
                                    adDone = true;
                                    // Releases the queued start the same way as onAdClosed, for a
                                    // cross-promo ad that did not appear.
                                    if (!isProcessingStarted && pendingAction != null) {
                                        getMainHandler().post(pendingAction);
                                        pendingAction = null;
                                        Bundle adStatusBundle = new Bundle();
                                        adStatusBundle.putString("AD_STATUS", i.name() + " Not Shown");
                                        adStatusBundle.putString("EVENT_STATE", "Started");
                                        FirebaseAnalytics.getInstance(getContextSelf()).logEvent("PENDING_PROCESS_EVENT", adStatusBundle);
                                        AppPreferences.setProcessPendingToStart(getContextSelf(), false);
                                    }
                                }

                                @Override
                                public void onAdNotShown(AdType adType) {
                                    adDone = true;
                                    AdController.INSTANCE.setAdShowing(false);
                                    // Releases the queued start the same way, but leaves adAllowed
                                    // as it is.
                                    if (!isProcessingStarted && pendingAction != null) {
                                        getMainHandler().post(pendingAction);
                                        pendingAction = null;
                                        Bundle adStatusBundle = new Bundle();
                                        adStatusBundle.putString("AD_STATUS", adType.name() + " Not Shown");
                                        adStatusBundle.putString("EVENT_STATE", "Started");
                                        FirebaseAnalytics.getInstance(getContextSelf()).logEvent("PENDING_PROCESS_EVENT", adStatusBundle);
                                        AppPreferences.setProcessPendingToStart(getContextSelf(), false);
                                    }

                                }

                                @Override
                                public void onLanviTecShown(LanviTecType adType) {
                                    adDone = true;
                                    // Only the cross-promo interstitial marks an ad as showing and
                                    // stamps the start and end times with the current moment.
                                    // Other cross-promo types only end the attempt.
                                    if (adType == LanviTecType.CROSS_INTERSTITIAL_AD) {
                                        AdController.INSTANCE.setAdShowing(true);
                                        AppPaths.lastStartTime = System.currentTimeMillis();
                                        AppPaths.lastEndTime = System.currentTimeMillis();
                                    }
                                }

                                @Override
                                public void onAdShown(AdType type) {
                                    // While false, onResume skips the ad controller's onResume.
                                    // onAdClosed and onLanviTecNotShown set it back to true.
                                    adAllowed = false;
                                    adDone = true;
                                    // Only a real interstitial marks the ad as showing and stamps
                                    // both times with the current moment.
                                    if (type == AdType.INTERSTITIAL_AD) {
                                        AdController.INSTANCE.setAdShowing(true);
                                        AppPaths.lastStartTime = System.currentTimeMillis();
                                        AppPaths.lastEndTime = System.currentTimeMillis();
                                    }
                                }
                            }
                    );
                }
                // Runs after the delay whether or not an ad was requested, and closes the waiting
                // dialog that showProgressDialogLater opened.
                dismissProgressDialog();
            }
        }, AppPaths.PROGRESS_INTERVAL_MS);
    }

    /**
     * Posts the show instead of showing directly, and rechecks the activity state when the post
     * runs. onStop removes the post if it has not run yet.
     */
    private void showProgressDialogLater() {
        if (uiHandler != null) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (progressDialog != null && !isFinishing() && !isDestroyed()) {
                        progressDialog.show();
                    }
                }
            });

        }
    }

    /**
     * Loads the native ad 100 ms later on the main handler, only for free users and only while
     * canShowNativeAd is set. A failure inside load is printed and ignored.
     */
    private void showNativeAdIfFree() {
        if (canShowNativeAd) {
            if (User.INSTANCE.getType() == User.Type.FREE) {
                getMainHandler().postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    adHolder.load();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        },
                        100
                );
            }
        }
    }

    /**
     * Stops the ad loading helper when a job begins.
     */
    private void stopAdHelperAndDismiss() {
        getAdHelper().stop();
    }

    /**
     * Stores true as the has-ad-shown-on-process-end flag. acceptResult calls it when a rewarded
     * prompt was pending.
     */
    private void clearAdMarker() {
        AppUtils.setHasAdShownOnProcessEnd(this, true);
    }

    /**
     * Non-cancelable dialog whose two buttons both close the screen. It is always created but
     * shown only while the activity is alive, and errors from show are ignored.
     */
    public void showErrorDialog(String msg) {
        dialogBuilder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
        dialogBuilder.setTitle(getResources().getString(R.string.title_activity_video_compressor));
        dialogBuilder.setCancelable(false);
        dialogBuilder.setMessage(msg);
        dialogBuilder.setPositiveButton(getResources().getString(R.string.save), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                closeScreen();
            }
        }).setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                closeScreen();
            }
        });

        alertDialog = dialogBuilder.create();
        try {
            if (!BaseProcessingActivity.this.isFinishing() && !BaseProcessingActivity.this.isDestroyed()) {
                alertDialog.show();
            }
        } catch (Exception e) {
        }

        // Centers the message text when its view can be found; if the view is missing, this step
        // is skipped.
        TextView message = alertDialog.findViewById(android.R.id.message);
        if (message != null) {
            message.setGravity(Gravity.CENTER);
        }
    }

    /**
     * The input is the position in milliseconds and the output size in bytes, separated by a
     * space. For example, with mediaDurationMillis 20000, "5000 1048576" gives 25 percent, a time
     * formatted from 5000 ms and a size formatted from 1048576 bytes.
     */
    private void parseProgressAndUpdate(String progress) {
        String[] parts = progress.split(" ");
        double currentMillis = Double.parseDouble(parts[0]);

        float progressPercent = (float) ((float) currentMillis / mediaDurationMillis * 100.0);
        // Clamping keeps a position past the known duration at 100 and stops a negative value from
        // going below 0.
        progressPercent = Math.min(100, progressPercent);
        progressPercent = Math.max(0, progressPercent);
        String progressStr = AppUtils.formatDurationWithMillis((long) currentMillis);
        String size = parts[1];
        long sizeLong = Long.parseLong(size);
        updateProgressValues(
                progressPercent,
                progressStr,
                AppUtils.formatFileSize(sizeLong)
        );
    }

    /**
     * Saves the counter, then qualifies only if the network was up at creation, the user is not
     * subscribed, and the files processed since the stored purchase-screen mark reach
     * getAdLoadTimeoutMillis(). On success the mark moves to the current count, so the gap
     * restarts from zero. Example: count 15, mark 10 and value 5 give 5 >= 5, so the result is
     * true and the mark becomes 15.
     */
    private boolean shouldShowInterstitialOnStart() {
        AppPreferences.setCounterAsync(this, AppPaths.audioFileCount);
        if (adEligible
                && AppPaths.audioFileCount - AppPreferences.getPurchaseScreenFreq(this) >= getAdLoadTimeoutMillis() && !isSubscribedUser()) {
            AppPreferences.setPurchaseScreenFreq(this, AppPaths.audioFileCount);
            return true;
        }
        return false;
    }

    /**
     * Qualifies if the network was up at creation, enough files have passed since the stored
     * rate-us mark, the user has not rated, and remote config allows the new rating dialog.
     * Example: count 12 and mark 7 give 5, which passes a frequency of 5 but not 6. Unlike the
     * interstitial check, this one does not move the mark.
     */
    private boolean shouldShowRewardedAd() {
        AppPreferences.setCounterAsync(this, AppPaths.audioFileCount);
        long filesSinceLastRating = AppPaths.audioFileCount - AppPreferences.getRateUsCounter(this);
        long configuredFrequency = RemoteConfigManager.getInstance().getRateUsFrequency(this);

        // A different frequency applies once the stored feedback status reaches this value.
        if (AppPreferences.getFeedbackKeyStatus(this) >= 2000133) {
            configuredFrequency = RemoteConfigManager.getInstance().getRateFrequencyAfterFeedback(this);
        }

        boolean shouldShow = adEligible
                && filesSinceLastRating >= configuredFrequency
                && !AppPreferences.getRateUsStatus(this)
                && RemoteConfigManager.getInstance().canShowNewRatingDialog(this);

        return shouldShow;
    }

    /**
     * Every dialog change is posted to the main handler, so worker threads may call this. With no
     * fragment or a null task, the update is dropped. HIDE_AD_HOLDER and SHOW_VIDEO_SEEK_MESSAGE
     * never read data, so callers pass null for them.
     */
    private void sendProgressUpdate(ProgressUpdateTask task, ProgressUpdate data) {
        if (progressDialogFragment != null && task != null) {
            getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        switch (task) {
                            case UPDATE_TITLE:
                                progressDialogFragment.showTitle(data.getTitle());
                                break;
                            case UPDATE_MESSAGE:
                                progressDialogFragment.setMessage(data.getMessage());
                                break;
                            case UPDATE_PROGRESS:
                                progressDialogFragment.onProgress(
                                        data.getProgress(),
                                        data.getProgressLabel(),
                                        data.getProgressDetail()
                                );
                                // The parallel-operations hint shows only while a batch is
                                // current. Any error while reading the batch clears the hint.
                                try {
                                    if (BatchManager.getInstance().getCurrentBatch() != null) {
                                        progressDialogFragment.setHintText(getContextSelf().getString(R.string.you_can_do_other_operations_in_parallel), R.drawable.ic_info_outline_orange);
                                    } else {
                                        progressDialogFragment.setHintText(null, 0);
                                    }
                                } catch (Exception e) {
                                    progressDialogFragment.setHintText(null, 0);
                                }
                                break;
                            case ON_PROCESS_FINISHED:
                                progressDialogFragment.showResult(data.isSuccess(), data.getMessage());
                                // Only a failure that arrives while processingNotified is false
                                // shares a report. The ad helper is released on every finish,
                                // whether it succeeded or failed.
                                if (!data.isSuccess() && !processingNotified) {
                                    markProcessingFinished();
                                }
                                stopAdHelper();
                                break;
                            case PUBLISH_COMPRESSION_RESULT:
                                progressDialogFragment.showNotice(data.getCompressionResult());
                                break;
                            case FORCE_COLSE_DIALOG:
                                // Closes the dialog without showing a result and releases the ad
                                // helper.
                                progressDialogFragment.dismissSafely();
                                stopAdHelper();
                                break;
                            case SHOW_ERROR_MESSAGE:
                                progressDialogFragment.showError(data.getMessage());
                                break;
                            case HIDE_AD_HOLDER:
                                progressDialogFragment.setButtonsVisibility(View.GONE);
                                progressDialogFragment.setTitleVisibility(View.VISIBLE);
                                break;
                            case SHOW_VIDEO_SEEK_MESSAGE:
                                // Falls through to default, which only breaks.
                                progressDialogFragment.showOverlay();
                            default:
                                break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Stores the processor type from the requested_for extra as the recent one. A null type is
     * skipped, but the extras bundle itself must exist.
     */
    private void handleRequestedFor() {
        ProcessorsFactory.ProcessorType thisPageFor = (ProcessorsFactory.ProcessorType) getIntent().getExtras().get("requested_for");
        if (thisPageFor != null)
            AppPreferences.setRecentProcessor(this, thisPageFor);
    }

    /**
     * Pops entries until the back stack is empty, so the progress dialog is shown with no leftover
     * entries under it.
     */
    private void clearFragmentBackStack(FragmentManager fragmentManager) {
        while (fragmentManager.getBackStackEntryCount() != 0) {
            fragmentManager.popBackStackImmediate();
        }
    }

    private void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    /**
     * Maps the five audio tools to audio and every other processor type to video. The result
     * serves as a fallback MIME type and picks the player in skipProcessing.
     */
    private String getMediaTypeName() {
        ProcessorsFactory.ProcessorType type = (ProcessorsFactory.ProcessorType) getIntent().getExtras().get("requested_for");
        switch (type) {
            case AUDIO_CUTTER:
            case AUDIO_TRIMMER:
            case AUDIO_MERGER:
            case AUDIO_CONVERTER:
            case VIDEO_TO_AUDIO:
                return "audio";
            default:
                return "video";
        }
    }

    /**
     * Empty text keeps defaultValue, which is the part of the initial time shown as the hint.
     * Untouched fields therefore keep their current value.
     */
    private long readLongField(EditText editText, long defaultValue) {
        String text = editText.getText().toString();
        if (text.length() > 0)
            defaultValue = Long.parseLong(text);
        return defaultValue;
    }

    private ProcessorsFactory.ProcessorType getRequestedProcessorType() {
        return (ProcessorsFactory.ProcessorType) getIntent().getExtras().get("requested_for");
    }

    /**
     * Opens the progress dialog unless the activity is finishing, then stops the ad loading
     * helper. Exceptions are printed, so the handler's onStart still goes on to onProcessStarted.
     */
    public void onProcessBegin() {
        try {
            if (!isFinishing()) {
                showProgressDialog();
            }
            stopAdHelperAndDismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Hook that runs right after onProcessBegin when the handler starts; it is empty here.
     */
    public void onProcessStarted() {

    }

    /**
     * Hook for failure UI, called from onFailure after the status resets; it is empty here.
     */
    public void onProcessFailedUi() {
    }

    @Override
    public void hideDialog() {
    }

    /**
     * Builds the rename dialog for an output of processorType with the given extension. Invalid
     * input keeps the dialog open. A valid, unused name is stored and then continues through the
     * permission helper.
     */
    public void showRenameDialog(String name, String extension, ProcessorsFactory.ProcessorType processorType) {
        View view = getLayoutInflater().inflate(R.layout.custom_input_alert_dialog_layout, null);
        View imageView = view.findViewById(R.id.calendar_button);
        imageView.setVisibility(View.GONE);
        dialogBuilder = new AlertDialog.Builder(this, R.style.AlertDialogThemeAudioFile);
        dialogBuilder.setView(view);
        dialogBuilder.setTitle(getResources().getString(R.string.enter_file_name));
        dialogBuilder.setCancelable(false);

        // The listener is null here because the real click handler is attached in onShow. A
        // builder listener would close the dialog on every click, even for invalid input.
        dialogBuilder.setPositiveButton(getResources().getString(R.string.save), null);
        dialogBuilder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        alertDialog = dialogBuilder.create();

        // Asks for the keyboard to open together with the dialog. A dialog without a window only
        // prints the error.
        try {
            alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Button b = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        EditText editText = (EditText) ((AlertDialog) dialog).findViewById(R.id.file_name);
                        CheckBox setToDefaultCheckBox = (CheckBox) ((AlertDialog) dialog).findViewById(R.id.set_as_default);
                        String fileName = editText.getText().toString();
                        // Built from the raw typed name, before sanitizing, and used for the
                        // existence check.
                        String path = FileUtils.getOutputPath(processorType, fileName, extension);
                        // Checks run in this order: empty name, then any of / \ ? * " :, then
                        // storage access, then the asynchronous existence check. Each failure
                        // marks the field and keeps the dialog open.
                        if (fileName == null || fileName.length() == 0) {
                            try {
                                editText.requestFocus();
                                editText.setError(getResources().getString(R.string.cannot_save_file_with_empty_name));
                            } catch (SecurityException e) {
                            }
                        } else if (fileName.contains("/") || fileName.contains("\\") || fileName.contains("?") || fileName.contains("*") || fileName.contains("\"") || fileName.contains(":")) {
                            try {
                                editText.requestFocus();
                                editText.setError(getResources().getString(R.string.restricted_char_found));
                            } catch (SecurityException e) {
                            }
                        }  else {
                            // Without persisted URI access, and with FileUtils.validate failing
                            // for this media kind and extension, the user is sent to the
                            // permission settings and the dialog stays open.
                            if (!FileUtils.hasPersistedUriAccess(BaseProcessingActivity.this) && !FileUtils.validate(AppUtils.isAudioProcessor(processorType), extension)) {
                                AppUtils.showPermissionSettingsDialog(BaseProcessingActivity.this);
                                return;
                            }
                            ProgressBar progDialog = (ProgressBar) ((AlertDialog) dialog).findViewById(R.id.input_progress_dialog);
                            if (progDialog != null)
                                progDialog.setVisibility(View.VISIBLE);


                            // check if file exists
                            FileUtils.checkFileExists(BaseProcessingActivity.this, path, AppUtils.isAudioProcessor(processorType), new FileUtils.ExistCallback() {
                                @Override
                                public void onChecked(boolean exists) {
                                    // The result may arrive after the dialog has closed, and it is
                                    // ignored in that case.
                                    if (((AlertDialog) dialog).isShowing()) {
                                        if (progDialog != null)
                                            progDialog.setVisibility(View.GONE);
                                        if (!exists) {
                                            // The sanitized name is stored rather than passed on.
                                            // onRefused or onGranted delivers
                                            // it after the permission helper resumes.
                                            fileNamePending = true;
                                            pendingFileName = AppUtils.sanitizeFileName(fileName);
                                            AppUtils.hideKeyboard(BaseProcessingActivity.this, editText.getWindowToken());
                                            dialog.dismiss();
                                            permissionHelper.checkPermissions(BaseProcessingActivity.this, true);
                                        } else {
                                            // An existing name keeps the dialog open and puts an
                                            // error on the field.
                                            try {
                                                editText.setError(getResources().getString(R.string.name_already_exists));
                                                editText.requestFocus();
                                            } catch (SecurityException e) {
                                            }
                                        }
                                    }
                                }
                            });
                        }
                    }
                });
            }
        });

        // The dialog is not shown once the activity is finishing. The field lookup below may then
        // return null, which the name callback checks for.
        if (!this.isFinishing() && !this.isDestroyed()) {
            alertDialog.show();
        }

        final EditText fileNameInput = alertDialog.findViewById(R.id.file_name);

        // Builds the suggested output path from the source name and strips the extension, so
        // getAvailableFileName receives the path without it.
        String tempPath = FileUtils.getOutputPath(processorType, name, extension);
        tempPath = tempPath.substring(0, tempPath.lastIndexOf("."));

        FileUtils.getAvailableFileName(getContextSelf(), tempPath, extension, processorType, new FileUtils.NameCallback() {
            @Override
            public void onNameResolved(boolean valid, String resolvedName, Throwable throwable) {
                if (valid) {

                    try {
                        // Fills the field only while it is still empty, so text the user has
                        // already typed is kept. The suggestion is drawn in the hint color.
                        if (fileNameInput != null && fileNameInput.getText().toString().isEmpty() && resolvedName != null) {
                            fileNameInput.setTextColor(getResources().getColor(R.color.search_hint_color));
                            fileNameInput.setText(resolvedName);
                        }
                    } catch (Exception e) {

                    }

                }
            }
        });

    }

    /**
     * Posts the result to the progress dialog, records the processor as recent on success, and
     * allows the next interstitial attempt.
     */
    public void onProcessCompleted(boolean success, String message) {
        sendProgressUpdate(ProgressUpdateTask.ON_PROCESS_FINISHED, new ProgressUpdate(message, success));
        if (success) handleRequestedFor();
        adSuppressed = false;
    }

    public void publishCompressionResult(String message) {
        sendProgressUpdate(ProgressUpdateTask.PUBLISH_COMPRESSION_RESULT, new ProgressUpdate(message));
    }

    public void finishProcessing(boolean isSuccess) {
        // The result message is sourcePath only for a success whose path does not contain
        // AppPaths.APP_DIRECTORY. Every other case passes null.
        if (!isOutputInSourceFolder() && isSuccess) {
            onProcessCompleted(isSuccess, sourcePath);
        } else {
            onProcessCompleted(isSuccess, null);
        }
    }

    /**
     * True when sourcePath is set and contains AppPaths.APP_DIRECTORY anywhere in it.
     */
    boolean isOutputInSourceFolder() {
        return this.sourcePath != null && this.sourcePath.contains(AppPaths.APP_DIRECTORY);
    }

    @Override
    public void acceptResult() {
        // Handles at most one post-result prompt per call, in this order: a pending rewarded
        // marker, then a pending interstitial that opens the purchase page, and otherwise a
        // possible interstitial when the new rating dialog is not allowed. It then stops native
        // ads and closes the queue notice.
        if (pendingRewardedAd) {
            clearAdMarker();
            pendingRewardedAd = false;
        } else if (pendingInterstitial) {
            pendingInterstitial = false;
            AppUtils.showPurchasePage(this, "involuntary_open_after_success", 2);
        } else {
            if (!RemoteConfigManager.getInstance().canShowNewRatingDialog(this)) {
                maybeShowInterstitial();
            }
        }
        this.canShowNativeAd = false;
        this.hideBanner();
    }

    public void maybeShowInterstitial() {
        // Shows an interstitial only when remote config allows the in-app review and the processed
        // count has reached the rate-us frequency.
        if (RemoteConfigManager.getInstance().canShowIapReview(this)
                && (AppPaths.audioFileCount >= RemoteConfigManager.getInstance().getRateUsFrequency(this))) {
            AppUtils.maybeShowInterstitialAd(this, true);
        }
    }

    @Override
    public void dismissFailure() {
        hideBanner();
    }

    @Override
    public void goBack() {
        closeScreen();
    }

    @Override
    public void onRefused() {

        // Runs the same continuation as onGranted, so a refused permission still saves the name or
        // starts the queued job. A pending rename takes priority, and a queued start then waits
        // for the next result.
        if (fileNamePending) {
            onFileNameSaved(pendingFileName);
            fileNamePending = false;
            return;
        }
        if (queuedProcessPending) {
            startQueuedOrProcess(pendingFilename, pendingKeepMetadata);
            queuedProcessPending = false;
        }
    }

    /**
     * Receives the time confirmed in showTimeInputDialog; it is empty here.
     */
    public void onTimeSelected(long millis, boolean isStart) {

    }

    @Override
    public void skipProcessing() {
        // Opens the finished output with the audio or video player chosen from the requested
        // processor. Nothing happens without a sourcePath.
        if (sourcePath != null) {
            boolean shouldOpenAudioPlayer = getMediaTypeName().equals("audio");
            AppUtils.openFile(this, sourcePath, shouldOpenAudioPlayer);
        }
    }

    /**
     * Reads AppCompatSpinner's private mPopup through reflection to size and anchor its dropdown.
     * A popUpHeight of 0 keeps the current height, and a null editText keeps the current anchor.
     * Any of the listed errors, such as a missing field, leaves the spinner unchanged.
     */
    public void setSpinnerSelection(AppCompatSpinner spinner, View editText, int popUpHeight, int xOffset) {
        try {
            Field popup = AppCompatSpinner.class.getDeclaredField("mPopup");
            popup.setAccessible(true);

            // Read the spinner's private popup field
            ListPopupWindow popupWindow = (ListPopupWindow) popup.get(spinner);
            if (popUpHeight != 0) {
                popupWindow.setHeight(popUpHeight);
            }
            if (editText != null) {
                popupWindow.setAnchorView(editText);
            }
            popupWindow.setHorizontalOffset(xOffset);
        } catch (NoClassDefFoundError | NullPointerException | ClassCastException | NoSuchFieldException | IllegalAccessException e) {
        }
    }

    public void startFileProcessing(String fileName) {
        // Starts a MediaProbeTask for fileName with 0 and the extension of mediaFile's name, so
        // mediaFile must be set first.
        this.processingTask = new MediaProbeTask(this, null);

        this.processingTask.execute(new ProcessingInfo(fileName, 0, FileUtils.getFileExtension(mediaFile.getName())));
    }

    /**
     * Returns the extension of the given path, as AppUtils computes it.
     */
    protected String getEncodedPath(String encodedPath) {

        return AppUtils.getFileExtension(encodedPath);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is passed on to the permission helper along with its request code.
        permissionHelper.onActivityResult(this, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Sets up the permission helper, the binary handler, the counter and the back handler
        // here, so they exist for any work that runs after super.onCreate returns.
        super.onCreate(savedInstanceState);
        initPermissionHelper("NEED_NOTIFICATION_PERMISSION", "AlertDialogModule");
        initBinaryResponseHandler();
        initAppState();
        setupBackPressHandler();
        this.adEligible = NetworkUtils.isNetworkAvailable(this);
        this.adLoadTimeout = RemoteConfigManager.getInstance().getFileInfoExtractionTimeout(this);
        try {
            // A progress dialog fragment that the fragment manager restored after recreation is
            // closed, because this instance tracks its own fragment. Errors here are ignored.
            ProgressDialogFragment fragment = (ProgressDialogFragment) getSupportFragmentManager().findFragmentByTag("progressDialog");
            if (null != fragment)
                fragment.dismiss();
        } catch (Exception e) {
        }

        // This waiting dialog is the one showInterstitialAd shows and tryShowInterstitialAd
        // checks.
        progressDialog = AppUtils.createProgressDialog(this, getResources().getString(R.string.extracting_info));

        // Cleared on each create, so onResume's post-result step runs only after the flag is set
        // again.
        AppPaths.adsShown = false;
        // The file-selection interstitial runs only on a fresh create, not after recreation.
        // adShownThisResume is set first so the delayed request is not skipped.
        if (null == savedInstanceState) {
            if (User.INSTANCE.getType() == User.Type.FREE && RemoteConfigManager.getInstance().canShowInterstitialAfterFileSelection(this)) {

                this.adShownThisResume = true;

                showInterstitialAd();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only canShowNativeAd is saved; every other flag starts over after recreation.
        outState.putBoolean("can_show_native_ad", canShowNativeAd);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Drops the posts still pending on uiHandler and closes the waiting dialog, so it does not
        // stay open over a stopped screen.
        if (this.uiHandler != null) {
            this.uiHandler.removeCallbacksAndMessages(null);
            dismissProgressDialog();
        }

    }

    @Override
    protected void onDestroy() {
        // Releases the dialog, the banner holder, the queue notice and the ad controller callback.
        // The timeout check is removed so its Runnable cannot run after the screen is gone.
        super.onDestroy();
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        if (adHolder != null) {
            adHolder.destroy();
        }
        hideBanner();
        stopProgressCheck();

        AppAdController.Companion.getInstance().clearCallback();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clears adShownThisResume so a pending interstitial request is dropped. It also pauses
        // the ad controllers when ads are allowed and closes the queue notice while a job is
        // running.
        adShownThisResume = false;
        if (AppUtils.isAdsAllowed(getContextSelf())) {
            AdHelper.INSTANCE.onPause();
            AppAdController.Companion.getInstance().onPause();

            RewardedAdController.Companion.getInstance().onPause();
        }
        if (this.isProcessingStarted) {
            hideBanner();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the request code and grant results on to the permission helper.
        permissionHelper.onRequestPermissionsResult(this, requestCode, grantResults, true);
    }

    @Override
    public void onDialogReady() {
        // Rebuilds the banner holder inside the progress dialog. When ads are allowed it then
        // starts a native ad and the interstitial controller; otherwise it hides the ad area.
        refreshAdBanner();
        if (AppUtils.isAdsAllowed(getContextSelf())) {
            showNativeAdIfFree();
            AppAdController.Companion.getInstance().onResume(getApplicationContext());
        } else if (this.progressDialogFragment != null) {
            sendProgressUpdate(ProgressUpdateTask.HIDE_AD_HOLDER, null);

        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        this.canShowNativeAd = savedInstanceState.getBoolean("can_show_native_ad");
    }

    @Override
    protected void onResume() {
        // Works in this order: banner holder, ad controllers, then the per-resume flag. Only when
        // isReady is set does it go on to the ad retry, the dialog reopen and the post-result
        // prompts.
        super.onResume();
        refreshAdBanner();
        if (AppUtils.isAdsAllowed(getContextSelf())) {
            AdHelper.INSTANCE.onResume(this);
            RewardedAdController.Companion.getInstance().onResume(getContextSelf().getApplicationContext());
        }
        if (AppUtils.isAdsAllowed(getContextSelf()) && adAllowed) {
            AppAdController.Companion.getInstance().onResume(getContextSelf().getApplicationContext());
        }

        this.adShownThisResume = true;
        if (isReady) {
            if (!adDone) {
                showInterstitialAd();
            }
            if (processingStatus == ProcessingStatus.PROCESSING) {
                showProgressDialog();
            }
            // A pending refresh or an ad shown elsewhere counts as one more processed file. Both
            // flags are cleared, the counter goes up, both markers are checked against the new
            // count, and acceptResult acts on them.
            if (AppPaths.pendingRefresh || AppPaths.adsShown) {
                AppPaths.pendingRefresh = false;
                AppPaths.adsShown = false;
                AppPaths.audioFileCount++;
                markRewardedPending();
                markInterstitialPending();
                acceptResult();
            }
        }
    }

    public String getFileExtension(String prefKey) {

        String extension;
        // Returns the extension with its dot from mediaFile's name, for example .mp3 from
        // song.mp3. A name without a dot gives a dot plus prefKey, and a null mediaFile gives
        // null.
        if (mediaFile != null) {
            int index = mediaFile.getName().lastIndexOf('.');
            if (index == -1) {
                extension = "." + prefKey;
            } else {
                extension = mediaFile.getName().substring(index);
            }
            return extension;
        }
        return null;
    }

    protected String formatMediaFileName(MediaItem currentFile) {
        // Joins the folder and the name without adding a separator, so the folder must already end
        // with one. A null file gives the text null.
        if (currentFile == null) return "null";
        if (currentFile.getFolder() == null) return currentFile.getName();
        else return currentFile.getFolder() +
                currentFile.getName();
    }

    protected void addBatchProcess(BatchProcess process) {
        BatchManager.getInstance().addProcess(process);
    }

    protected void processLowercasePath(String path) {
        // Lowercases the path with Locale.US so the result does not depend on the device language.
        // Confirming stores the choice and asks for permissions before the queued start.
        // Cancelling hands the choice straight to onQueuedProcess, skipping the queue notice and
        // the ad step.
        new BatchUseCase(this).showNameDialog(path.toLowerCase(Locale.US), new BatchUseCase.NameInputListener() {
            @Override
            public void onConfirm(String filename, boolean keepMetadata) {
                pendingFilename = filename;
                pendingKeepMetadata = keepMetadata;
                queuedProcessPending = true;
                permissionHelper.checkPermissions(BaseProcessingActivity.this, true);
            }

            @Override
            public void onCancel(String filename, boolean keepMetadata) {
                onQueuedProcess(filename, keepMetadata);
            }
        });
    }

    /**
     * Hook that receives the chosen name and flag; it is empty here.
     */
    protected void onQueuedProcess(String encoded_path, boolean deleteSourceFile) {
    }


    public void handleProcessFailure(boolean isFailedAtExecution, String msg) {
        // Acts only when isFailedAtExecution is false, and onFailure passes processingStarted, so
        // failures after suspendProcessing show nothing here. The message is logged and the log
        // submitted. The first FFmpeg error text found in the lowercased message, checked in the
        // order written, picks the explanation. It goes to the open progress dialog, or to a toast
        // when none is showing.
        if (!isFailedAtExecution) {

            BugReporter reporter = BugReporter.INSTANCE;
            reporter.logErrorMessage(msg);
            reporter.submitLog();
            Log.d("COMMON_METHODS", "handleProcessFailure: " + msg);
            if (msg.toLowerCase(Locale.US).contains(FfmpegErrors.LOW_SPACE_MSG.getErrorMessage())) {
                if (isProgressDialogShowing()) {
                    showProgressMessage(getString(R.string.failure) + "\n" + getResources().getString(R.string.not_enough_space_left));
                } else {
                    showErrorToast(getString(R.string.failure) + "\n" + getResources().getString(R.string.not_enough_space_left));
                }
            } else if (msg.toLowerCase(Locale.US).contains(FfmpegErrors.CORRUPTED_FILE_MSG.getErrorMessage())) {
                if (isProgressDialogShowing()) {
                    showProgressMessage(getString(R.string.failure) + "\n" + getResources().getString(R.string.input_file_is_corrupted));
                } else {
                    showErrorToast(getString(R.string.failure) + "\n" + getResources().getString(R.string.input_file_is_corrupted));
                }
            } else if (msg.toLowerCase(Locale.US).contains(FfmpegErrors.DECODER_NOT_FOUND_MSG.getErrorMessage())) {
                if (isProgressDialogShowing()) {
                    showProgressMessage(getString(R.string.failure) + "\n" + getString(R.string.decoder_is_not_available));
                } else {
                    showErrorToast(getString(R.string.failure) + "\n" + getString(R.string.decoder_is_not_available));
                }
            } else if (msg.toLowerCase(Locale.US).contains(FfmpegErrors.FILE_NOT_FOUND.getErrorMessage())) {
                if (isProgressDialogShowing()) {
                    showProgressMessage(getString(R.string.failure) + "\n" + getString(R.string.source_file_not_found));
                } else {
                    showErrorToast(getString(R.string.failure) + "\n" + getString(R.string.source_file_not_found));
                }
            } else if (msg.toLowerCase(Locale.US).contains(FfmpegErrors.PERMISSION_DENIED.getErrorMessage())) {
                if (isProgressDialogShowing()) {
                    showProgressMessage(getString(R.string.failure) + "\n" + getString(R.string.permission_denied));
                } else {
                    showErrorToast(getString(R.string.failure) + "\n" + getString(R.string.permission_denied));
                }
            } else {
                if (isProgressDialogShowing()) {
                    showProgressMessage(getResources().getString(R.string.failure));
                } else {
                    showErrorToast(getResources().getString(R.string.failure));
                }
            }
        }
    }

    public void openFileWithChooser(final String source) {
        // Takes the text from the last dot as the extension, or the whole path when there is no
        // dot. MediaScanner then scans the file with the matching MIME category.
        String ext = source.substring(Math.max(source.lastIndexOf("."), 0));
        String mimeType = AppUtils.getMediaMimeCategory(ext);
        MediaScanner mediaScanner = new MediaScanner(mimeType);
        mediaScanner.scanFile(getContextSelf(), source);
    }

    public void showTimeInputDialog(Context context, long startMillis, long endMillis, long durationMillis, boolean isStart) {
        // Builds a picker for a start or end time. The fields start empty with the current value
        // as hints, and an empty field keeps that part. The total must not exceed durationMillis,
        // a start must not pass endMillis, and an end must not fall before startMillis. A rejected
        // value shows a toast and keeps the dialog open.
        long initialMillis;
        if (isStart) {
            initialMillis = startMillis;
        } else {
            initialMillis = endMillis;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View view = LayoutInflater.from(context).inflate(2131558680, null, false);
        TextView titleView = view.findViewById(2131363169);
        EditText hourInput = view.findViewById(2131362462);
        EditText minuteInput = view.findViewById(2131362685);
        EditText secondInput = view.findViewById(2131363055);
        EditText millisInput = view.findViewById(2131362695);
        // A fixed US locale keeps the digits and the zero-padded hints from being localized.
        Locale locale = Locale.US;
        hourInput.setTextLocale(locale);
        minuteInput.setTextLocale(locale);
        secondInput.setTextLocale(locale);
        millisInput.setTextLocale(locale);
        Button okButton = view.findViewById(2131362828);
        Button cancelButton = view.findViewById(2131362739);
        okButton.setSelected(true);

        // Split the initial time into hour, minute, second and millisecond parts
        final long hours = TimeUnit.MILLISECONDS.toHours(initialMillis);
        // Example: 3723456 ms gives 1 hour, 2 minutes, 3 seconds and 456 ms. Each part is what
        // remains after the larger units are taken out.
        final long minutes = TimeUnit.MILLISECONDS.toMinutes(initialMillis) - TimeUnit.HOURS.toMinutes(hours);
        final long seconds = TimeUnit.MILLISECONDS.toSeconds(initialMillis)
                - (TimeUnit.HOURS.toSeconds(hours) + TimeUnit.MINUTES.toSeconds(minutes));
        final long millis = TimeUnit.MILLISECONDS.toMillis(initialMillis)
                - (TimeUnit.HOURS.toMillis(hours) + TimeUnit.MINUTES.toMillis(minutes) + TimeUnit.SECONDS.toMillis(seconds));

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long enteredHours = readLongField(hourInput, hours);
                long enteredMinutes = readLongField(minuteInput, minutes);
                long enteredSeconds = readLongField(secondInput, seconds);
                long enteredMillis = readLongField(millisInput, millis);
                // Example: entering 0, 1, 30 and 250 gives 60000 + 30000 + 250 = 90250 ms.
                long totalMillis = TimeUnit.HOURS.toMillis(enteredHours) + TimeUnit.MINUTES.toMillis(enteredMinutes)
                        + TimeUnit.SECONDS.toMillis(enteredSeconds) + enteredMillis;
                // The checks run in this order and stop at the first failure. A valid time goes to
                // onTimeSelected before the dialog closes.
                if (totalMillis > durationMillis) {
                    AppUtils.showToast(BaseProcessingActivity.this, BaseProcessingActivity.this.getString(2131952733), Toast.LENGTH_SHORT);
                    return;
                }
                if (isStart && totalMillis > endMillis) {
                    AppUtils.showToast(BaseProcessingActivity.this, BaseProcessingActivity.this.getString(2131952679), Toast.LENGTH_SHORT);
                    return;
                }
                if (!isStart && totalMillis < startMillis) {
                    AppUtils.showToast(BaseProcessingActivity.this, BaseProcessingActivity.this.getString(2131951993), Toast.LENGTH_SHORT);
                    return;
                }
                onTimeSelected(totalMillis, isStart);
                // alertDialog is set to this dialog further down, so the field refers to it by the
                // time the button is pressed.
                if (alertDialog != null) {
                    alertDialog.dismiss();
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (alertDialog != null) {
                    alertDialog.cancel();
                }
            }
        });
        titleView.setText(getString(isStart ? 2131952628 : 2131952623));
        // Each field is limited to its range and digit count, so hours stay at 23 or below,
        // minutes and seconds below 60, and milliseconds below 1000.
        hourInput.setFilters(new InputFilter[]{new DecimalRangeFilter(0.0, 23.0), new InputFilter.LengthFilter(2)});
        minuteInput.setFilters(new InputFilter[]{new DecimalRangeFilter(0.0, 59.0), new InputFilter.LengthFilter(2)});
        secondInput.setFilters(new InputFilter[]{new DecimalRangeFilter(0.0, 59.0), new InputFilter.LengthFilter(2)});
        millisInput.setFilters(new InputFilter[]{new DecimalRangeFilter(0.0, 999.0), new InputFilter.LengthFilter(3)});
        // The hints show the current parts zero-padded, for example 01, 02, 03 and 456 for 3723456
        // ms.
        hourInput.setHint(String.format(locale, "%02d", Long.valueOf(hours)));
        minuteInput.setHint(String.format(locale, "%02d", Long.valueOf(minutes)));
        secondInput.setHint(String.format(locale, "%02d", Long.valueOf(seconds)));
        millisInput.setHint(String.format(locale, "%03d", Long.valueOf(millis)));
        builder.setView(view);
        // Stored in the shared alertDialog field, replacing any earlier dialog reference.
        // onDestroy closes whichever dialog the field holds.
        alertDialog = builder.create();
        if (!isFinishing() && !isDestroyed()) {
            alertDialog.show();
        }
    }

    public void showVideoSeekMessage() {
        // Shows the seek overlay through the posted update path, and only when a progress dialog
        // fragment exists.
        if (progressDialogFragment != null) {
            sendProgressUpdate(ProgressUpdateTask.SHOW_VIDEO_SEEK_MESSAGE, null);
        }
    }

    public void showErrorMessage(String message) {
        // An error goes into the progress dialog when one is showing; otherwise it opens a
        // standalone dialog that closes the screen.
        if (isProgressDialogShowing()) {
            sendProgressUpdate(ProgressUpdateTask.SHOW_ERROR_MESSAGE, new ProgressUpdate(null, message));
        } else {
            showErrorDialog(message);
        }
    }

    /**
     * Subclasses decide how a short error is shown outside the progress dialog.
     */
    public abstract void showErrorToast(String message);

    public void showProgressMessage(String msg) {
        sendProgressUpdate(ProgressUpdateTask.UPDATE_MESSAGE, new ProgressUpdate(null, msg));
    }

    /**
     * Synchronized, so two callers cannot both create and show a fragment at once. The fragment is
     * reused unless it has no dialog. The back stack is emptied first, and the fragment is shown
     * under the tag that onCreate looks for.
     */
    public synchronized void showProgressDialog() {
        if (isProgressDialogShowing())
            return;
        if (progressDialogFragment == null || progressDialogFragment.getDialog() == null) {
            progressDialogFragment = new ProgressDialogFragment();
            progressDialogFragment.setCallback(this);
        }
        final FragmentManager fm = getSupportFragmentManager();
        clearFragmentBackStack(fm);
        if (!this.isFinishing() && !this.isDestroyed()) {
            progressDialogFragment.show(fm, "progressDialog");
        }
    }

    @Override
    public void onGranted() {
        // A stored rename wins over a queued start. Each flag is cleared after its action runs.
        if (fileNamePending) {
            onFileNameSaved(pendingFileName);
            fileNamePending = false;
            return;
        }
        if (queuedProcessPending) {
            startQueuedOrProcess(pendingFilename, pendingKeepMetadata);
            queuedProcessPending = false;
        }
    }

    /**
     * Called from onSuccess after the status returns to IDEAL and before the result is shown.
     */
    public abstract void onProcessFinished();

    /**
     * Runs the job itself; suspendProcessing calls it after setting processingStarted.
     */
    public abstract void startProcessing();

    protected void startQueuedOrProcess(String adStatus, boolean deleteSource) {
        // Shows the queue notice and hands the job to onQueuedProcess. It then either holds the
        // batch start behind an interstitial or starts it now. The ad path needs a free user, no
        // stored pending start, no rewarded skip (remote permission together with
        // AppPaths.resumeFlag), and remote permission to show an ad before processing.
        showBanner(getString(R.string.this_operation_is_added_to_queue),
                getString(R.string.do_you_wish_to_perform_this_operation_in_batch_mode));
        onQueuedProcess(adStatus, deleteSource);
        boolean pendingStartShown = AppPreferences.getProcessPendingToStart(getContextSelf());
        if (User.INSTANCE.getType() == User.Type.FREE
                && (!pendingStartShown)
                && !((RemoteConfigManager.getInstance().canSkipInterstitialAdForReward(getContextSelf())) && AppPaths.resumeFlag)
                && RemoteConfigManager.getInstance().canShowInterstitialBeforeProcessStarts(getContextSelf())
        ) {
            Bundle adStatusBundle = new Bundle();
            adStatusBundle.putString("EVENT_STATE", "Queued");
            FirebaseAnalytics.getInstance(getContextSelf()).logEvent("PENDING_PROCESS_EVENT", adStatusBundle);

            // Persisted so a later start finds it and skips the ad. The ad listener clears it when
            // it releases pendingAction.
            AppPreferences.setProcessPendingToStart(getContextSelf(), true);
            this.isProcessingStarted = false;
            pendingAction = new Runnable() {
                @Override
                public void run() {
                    isProcessingStarted = true;
                    startBatchProcessing(true);
                }
            };
            // Clears suppression right before the attempt, so an earlier ad on this screen does
            // not block it.
            setAdSuppressed(false);
            tryShowInterstitialAd();

        } else {
            this.isProcessingStarted = true;
            pendingAction = null;
            Bundle adStatusBundle = new Bundle();
            adStatusBundle.putString("EVENT_STATE", "Started");
            // When both are true, AD_STATUS is overwritten and the rewarded watch is logged. The
            // event is logged only in these two cases.
            if (pendingStartShown) {
                adStatusBundle.putString("AD_STATUS", "Shown Earlier");
            }
            if (AppPaths.resumeFlag) {
                adStatusBundle.putString("AD_STATUS", "Watched Rewarded");
            }

            if (pendingStartShown || AppPaths.resumeFlag) {
                FirebaseAnalytics.getInstance(getContextSelf()).logEvent("PENDING_PROCESS_EVENT", adStatusBundle);
            }

            // Reset so that the rewarded skip applies to one start only.
            AppPaths.resumeFlag = false;

            startBatchProcessing(true);
        }
    }

    /**
     * Receives the sanitized name from the rename dialog once the permission step is done.
     */
    public abstract void onFileNameSaved(String fileName);

    public void markRewardedPending() {
        if (shouldShowRewardedAd())
            pendingRewardedAd = true;
    }

    public void markInterstitialPending() {
        if (shouldShowInterstitialOnStart())
            pendingInterstitial = true;
    }

    public void tryShowInterstitialAd() {
        // Free users only, and not while ads are suppressed or while the waiting dialog shows an
        // attempt already under way.
        if (!adSuppressed &&
                User.INSTANCE.getType() == User.Type.FREE
        ) {
            if (progressDialog == null || !progressDialog.isShowing()) {
                showInterstitialAd();
            }
        }
    }

    private AdLoadingHelper getAdHelper() {
        // Created on first use and kept for the life of the activity.
        if (adHelper == null) {
            adHelper = new AdLoadingHelper(this);
        }
        return adHelper;
    }

    protected void setAdSuppressed(boolean suppress) {
        this.adSuppressed = suppress;
    }

    private long getAdLoadTimeoutMillis() {
        // Returns the remote purchase-screen frequency, the file gap that
        // shouldShowInterstitialOnStart compares against.
        return RemoteConfigManager.getInstance().getPurchaseScreenFrequency(this);
    }

    private void initBinaryResponseHandler() {
        // Connects job events to this screen. onStart opens the dialog and marks PROCESSING,
        // progress lines update the dialog, onSuccess calls onProcessFinished and then shows the
        // result, and failure resets state and reports. onFinish only sets the status back to
        // IDEAL.
        binaryResponseHandler = new ExecuteBinaryResponseHandler() {
            @Override
            public void onFailure(String s) {
                Log.d("debugging", "failed " + s);
                super.onFailure(s);
                // A failure before suspendProcessing shows a failed result in the dialog.
                // processingStarted is cleared only after it has been passed on below.
                if (!processingStarted) {
                    finishProcessing(false);
                }
                processingStatus = ProcessingStatus.IDEAL;
                onProcessFailedUi();
                BaseProcessingActivity.this.handleProcessFailure(processingStarted, s);
                processingStarted = false;

            }

            @Override
            public void onFinish() {
                super.onFinish();
                processingStatus = ProcessingStatus.IDEAL;
            }

            @Override
            public void onProgress(String s) {
                super.onProgress(s);
                // Each progress line is parsed in arrival order on the calling thread. Any UI
                // change then goes through sendProgressUpdate, which posts to the main handler.
                parseProgressAndUpdate(s);
            }

            @Override
            public void onStart() {
                super.onStart();
                onProcessBegin();
                onProcessStarted();
                processingStatus = ProcessingStatus.PROCESSING;
            }

            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                processingStatus = ProcessingStatus.IDEAL;
                onProcessFinished();
                finishProcessing(true);
            }
        };
    }

    public void updateProgressValues(final float progressPercent, final String progressStr, final String info) {
        // Each progress line may request an interstitial when remote config allows it.
        // adSuppressed and the waiting dialog keep this to one attempt at a time.
        if (RemoteConfigManager.getInstance().canShowInterstitialAfterProcessStarts(getContextSelf())) {
            this.tryShowInterstitialAd();
        }
        processingStatus = ProcessingStatus.PROCESSING;
        if (progressDialogFragment != null) {
            sendProgressValues(progressPercent, progressStr, info, true);
        }
    }

    public void sendProgressValues(float percent, String progressLabel, String progressDetail, boolean success) {
        // Wraps the label, detail and percent in an UPDATE_PROGRESS update, which is posted to the
        // main thread.
        sendProgressUpdate(ProgressUpdateTask.UPDATE_PROGRESS, new ProgressUpdate(progressLabel, progressDetail, percent));
    }

    @Override
    public void pauseProcessing() {
        // Opens the rate-us dialog.
        AppUtils.showRateUsDialog((AppCompatActivity) this.getContextSelf(), true);
    }

    @Override
    public void cancelProcessing() {
        // Opens the purchase page with the remove_ad source.
        AppUtils.showPurchasePage((AppCompatActivity) this.getContextSelf(), "remove_ad", 2);
    }

    @Override
    public void proceed() {
        // Shows the unavailable state in the dialog when one exists, then opens a support email.
        if (null != progressDialogFragment) {
            progressDialogFragment.showUnavailable();
        }
        BugReporter.INSTANCE.sendSupportEmail(getContextSelf());

    }

    @Override
    public void stopProcessing() {
        // Shows the rating prompt when AppUtils decides it is due.
        AppUtils.showRatingIfNeeded(getContextSelf());
    }

    @Override
    public void suspendProcessing() {
        // Starts the job again unless the activity is finishing. processingStarted is set first,
        // so a failure of this run skips the failed result and the error messages.
        if (!this.isFinishing()) {
            processingStarted = true;
            startProcessing();
        }
    }

    @Override
    public void resumeProcessing() {
        // Opens the finished output at sourcePath.
        openOutputFile(sourcePath);
    }

    public void initPermissionHelper(String requestTag, String tag) {
        // Creates the helper and attaches this activity. It must run before any permission check,
        // which is why onCreate calls it first.
        permissionHelper = new PermissionHelper(this, requestTag, tag);
        permissionHelper.attach(this);
    }

    private boolean isProgressDialogShowing() {
        // True only when the fragment exists, has its dialog, and that dialog is visible.
        return progressDialogFragment != null && progressDialogFragment.getDialog() != null
                && progressDialogFragment.getDialog().isShowing();
    }

    private boolean isSubscribedUser() {
        return User.INSTANCE.getType() == User.Type.SUBSCRIBED;
    }

    protected boolean canUseBatchProcess(Context context) {
        // True when BatchManager holds at least one process.
        return !BatchManager.getInstance().getProcesses().isEmpty();
    }

    /**
     * Shows the please-wait dialog with this title and message. It is not progressDialog, whose
     * showing tells tryShowInterstitialAd that an ad attempt is in flight.
     */
    public void showBanner(String title, String message) {
        // Skips the show when the activity is going away, because showing a dialog then can fail.
        if (isFinishing() || isDestroyed()) return;
        // The dialog is built once with the first message; later calls reuse it and reset the
        // title and message.
        if (bannerDialog == null) bannerDialog = AppUtils.createProgressDialog(this, message);
        bannerDialog.setTitle(title);
        bannerDialog.setMessage(message);
        bannerDialog.show();
    }

    public void hideBanner() {
        // Does nothing when the notice was never created or is already closed.
        if (bannerDialog != null && bannerDialog.isShowing()) bannerDialog.dismiss();
    }

    public void closeScreen() {
        finish();
    }

    /**
     * The container of this screen's banner ad.
     */
    protected LinearLayout getRandomAdContainer() {
        return findViewById(R.id.ad_container);
    }

    /**
     * Hides the banner area until a banner is placed; the remove-ads button opens the purchase
     * page.
     */
    protected void initBannerViews() {
        removeAdsButton = findViewById(R.id.remove_ads_button);
        removeAdsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.showPurchasePage(BaseProcessingActivity.this, "remove_ad", 2);
            }
        });
        adLayout.setVisibility(View.GONE);
        removeAdsButton.setVisibility(View.GONE);
    }

    /**
     * Runs the jobs in info with the task of the given type; the task reports to
     * binaryResponseHandler.
     */
    protected void processList(ProcessorsFactory.ProcessorType type, java.util.ArrayList items, ProcessingInfo info) {
        // A new processor is built on each call and reports through binaryResponseHandler, so the
        // usual start, progress and result handling applies.
        AudioMergeProcessor processor = new AudioMergeProcessor(this, binaryResponseHandler);
        processor.merge(info.getUriList(), info.getNameList(), info.getOutputPath(), type, info);
    }

    /**
     * When show is true, onRetryExtraction runs after timeoutMs unless stopProgressCheck is
     * called first.
     */
    protected void scheduleProgressCheck(boolean show, long timeoutMs) {
        // Removes any earlier posting first, so at most one check is pending, and a call with show
        // set to false only cancels.
        getMainHandler().removeCallbacks(progressCheck);
        if (show) {
            getMainHandler().postDelayed(progressCheck, timeoutMs);
        }
    }

    protected void stopProgressCheck() {
        getMainHandler().removeCallbacks(progressCheck);
    }

    /**
     * Reading the input took too long; subclasses start it again.
     */
    protected void onRetryExtraction() {
    }

    protected void initBatchViews() {
        // The badge shows the number of pending jobs and is hidden at zero. Tapping it calls
        // startBatchProcessing with false, whereas queued starts pass true.
        batchBadge = findViewById(R.id.batch_badge);
        batchBadge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startBatchProcessing(false);
            }
        });
        batchBadge.setText(String.valueOf(BatchManager.getInstance().getPendingCount()));
        batchBadge.setVisibility(BatchManager.getInstance().getPendingCount() > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows the new number of queued jobs with a short pulse.
     */
    protected void refreshBatchBadgeAnimated() {
        int count = BatchManager.getInstance().getPendingCount();
        batchBadge.setText(String.valueOf(count));
        batchBadge.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        // Pulses the badge to 1.4 times its size over 150 ms, then back to normal over another 150
        // ms.
        batchBadge.animate().scaleX(1.4f).scaleY(1.4f).setDuration(150).withEndAction(new Runnable() {
            @Override
            public void run() {
                batchBadge.animate().scaleX(1f).scaleY(1f).setDuration(150);
            }
        });
    }
}
