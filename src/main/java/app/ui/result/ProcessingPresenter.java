/*
 * Runs the video merge processing screen. It binds to MergerService, starts or resumes a MergeJob,
 * and turns the service's progress, count, success and failure callbacks into UI changes through
 * ProcessingViewUpdater and ResultPanel. setViews must come before initScreen and the lifecycle
 * methods, because they touch views. onStart binds the service, and onServiceConnected then
 * chooses one of three paths: start a merge, only listen to one that is already running, or
 * register with the MergeExecutor so the job arrives later through onInfoRetrieved. Callbacks can
 * arrive on other threads, so most UI work is posted to mainHandler or uiHandler. Boolean flags
 * shared across methods stop one-time steps from repeating, and resultReady decides whether back
 * may close the screen.
 */
package app.ui.result;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.draranor.audio_video_manager.R;
import com.draranor.audio_video_manager._enum.User;
import com.draranor.audio_video_manager.activity.OptionSelectorActivity;
import com.draranor.audio_video_manager.adController.AdBannerView;
import com.draranor.audio_video_manager.adController.AdController;
import com.draranor.audio_video_manager.adController.AdHelper;
import com.draranor.audio_video_manager.adController.AppAdController;
import com.draranor.audio_video_manager.adController.RemoteConfigManager;
import com.draranor.audio_video_manager.adController.RewardedAdController;
import com.draranor.audio_video_manager.module.newVideoMergerModule.mergerModule.model.MergeJob;
import com.draranor.audio_video_manager.module.newVideoMergerModule.mergerModule.service.MergerService;
import com.draranor.audio_video_manager.module.newVideoMergerModule.processorFactory.ProcessStatus;
import com.draranor.audio_video_manager.module.newVideoMergerModule.screen.dialogs.infoDialog.InfoDialogDismissedEvent;

import app.ads.AdsHelper;
import app.analytics.ScreenEventTracker;
import app.analytics2.ConsentManager;
import app.billing.BillingManager;
import com.draranor.audio_video_manager.dialog.DialogManager;
import androidx.documentfile.provider.DocumentFile;
import media.MediaFolders;
import media.MediaQuery;
import app.repository.VideoRepository;
import app.mediastore.MediaStoreSource2;
import app.merger.di.ControllerFactory;
import app.merger.di.MergerComponent;
import app.merger.di.ProcessingModule;
import app.merger.core.MergeExecutor;
import app.merger.util.DialogFactory;
import app.navigation.BackNavigationHandler;
import app.rating.RatingCallback;
import app.rating.RatingHelper;
import app.report.BugReporter;
import app.screen.ScreenLockHelper;
import app.storage.FileUtils;
import app.storage.MediaUtils;
import app.util.AppPaths;
import app.util.AppPreferences;
import app.util.AppUtils;
import app.util.SafPathHelper;
import merger.command.CommandFactory;
import resource.Resource;

import java.io.File;
import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ProcessingPresenter implements ProcessingListener, ServiceConnection, BackNavigationHandler, MergeExecutor.ProcessQueueListener {
    private static final String TAG = "ProcessingScreen";

    /**
     * Set by the first onCancelled so that repeated cancel taps abort the service only once.
     */
    boolean messageShown = false;
    Handler mainHandler = new Handler(Looper.getMainLooper());
    private Handler uiHandler;
    private FragmentActivity activity;
    private ResultPanel views;
    private CommandFactory outputListener;
    private MergerComponent serviceProvider;
    private MergerService mergerService;
    private MergeExecutor serviceBinder;
    private DialogManager dialogManager;
    private DialogFactory settingsStore;
    private final EventBus eventBus;
    private MediaFolders outputInfo;
    private MergeJob mergeInfo;
    /**
     * Becomes true on the first progress callback, so the ad-timer reset and interstitial in
     * onProgress happen once per presenter.
     */
    private boolean firstProgressHandled = false;
    /**
     * Set by showInterstitialIfNeeded when the prompt is due; while it is true, showInterstitial
     * does nothing.
     */
    private boolean interstitialPending = false;
    /**
     * True once a success, failure or finish has been handled; handleBack only finishes the
     * activity when it is true, and onResume uses it to hide the battery button.
     */
    private boolean resultReady;
    /**
     * Guards onServiceConnected so a merge this presenter already started is not started again on
     * a later bind.
     */
    private boolean mergeStarted;
    private boolean startedFromNotification;
    private AdBannerView bannerAd;
    private AdBannerView mergerTask;
    private ControllerFactory viewFactory;
    private ProcessingViewUpdater uiUpdater;
    /**
     * Stays true while an interstitial cycle is waiting; if the delay ends while paused, it
     * remains true and onResume calls showInterstitial again.
     */
    private boolean finishPending = false;

    private boolean resumed = false;
    private boolean reviewRequested = false;
    private boolean adAllowed = true;

    private boolean rateShown = false;
    private boolean retryPending = false;
    private boolean completionLogged = false;

    public ProcessingPresenter(FragmentActivity activity, ControllerFactory viewFactory, MergerComponent serviceProvider, CommandFactory outputListener, Handler uiHandler, ProcessingModule module, DialogFactory settingsStore) {
        this.activity = activity;
        this.viewFactory = viewFactory;
        this.uiUpdater = viewFactory.createViewUpdater();
        this.serviceProvider = serviceProvider;
        this.outputListener = outputListener;
        this.uiHandler = uiHandler;
        this.dialogManager = settingsStore.createFragmentHelper();
        this.settingsStore = settingsStore;
        this.eventBus = EventBus.getDefault();
        // The output folder is created up front; the result of mkdirs is not checked, so a failure
        // here only shows up later when the file is written.
        File outputDir = new File(AppPaths.MOVIES_DIR + AppPaths.MERGED_VIDEO_DIR);
        if (!outputDir.exists()) outputDir.mkdirs();
    }

    /**
     * Shows the banner for AppPaths.PROGRESS_INTERVAL_MS and then tries the interstitial. The
     * interstitial is preloaded only when no cycle is already pending, so back-to-back calls do
     * not load it twice. It is shown only if the screen is resumed at that moment; otherwise
     * finishPending stays true for onResume.
     */
    private void scheduleDelayedCheck() {
        views.showBanner();
        if (!finishPending) {
            mainHandler.post(this::initAds);
        }
        finishPending = true;
        final long delayMillis = AppPaths.PROGRESS_INTERVAL_MS;
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                views.hideBanner();
                if (resumed) {
                    AppAdController.Companion.getInstance().showInterstitialOrLanviTec(activity, null);
                    finishPending = false;
                }
            }
        }, delayMillis);
    }

    /**
     * Loads a second AdBannerView into the actions layout on uiHandler; any failure is printed and
     * the screen carries on without it.
     */
    private void createMerger() {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    mergerTask = new AdBannerView(activity,
                            views.getActionsLayout(),
                            activity);
                    mergerTask.load();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Makes the ad container visible before loading into it; exceptions are printed so the screen
     * keeps working without the banner.
     */
    private void setupBannerAd() {
        try {
            views.getAdContainer().setVisibility(View.VISIBLE);
            bannerAd = new AdBannerView(
                    activity,
                    views.getAdContainer(),
                    activity);
            bannerAd.load();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void registerBackCallback() {
        // The callback is tied to the activity's lifecycle, so the dispatcher drops it when the
        // activity is destroyed.
        activity.getOnBackPressedDispatcher().addCallback(activity, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                handleBack();
            }
        });
    }

    @Override
    public void onProgress(final double progress, final long etaMs) {
        // The first progress event of a merge started from this screen stores -1 as the last ad
        // time, which makes shouldShowAd false from then on unless that stored time changes, and
        // shows the interstitial.
        if (!startedFromNotification && !firstProgressHandled) {
            firstProgressHandled = true;
            AdController.INSTANCE.setLastShownTime(-1L);
            showInterstitial();
        }
        // Read on the calling thread and captured as a final value for the posted Runnable.
        final boolean hasInternetAndFileSize = AppPreferences.getRetryWithDefaultOption(activity);
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                // Show/hide status
                updateAdVisibility(hasInternetAndFileSize);
                // Update spinner, progress, etc.
                uiUpdater.updateProgress(progress, etaMs);
            }
        });
    }

    /**
     * All three parts must hold: an ad time has been recorded (not -1), remote config allows an
     * interstitial after processing, and the time since it is at least the configured threshold.
     * Math.abs also counts a clock that moved backwards. For example, with the last ad 40000 ms
     * ago and a 30000 ms threshold, it returns true.
     */
    private boolean shouldShowAd() {
        return (AdController.INSTANCE.getLastShownTime() != -1 &&
                RemoteConfigManager.getInstance().canShowInterstitialAfterProcessEnds(activity)
                && Math.abs(System.currentTimeMillis() - AdController.INSTANCE.getLastShownTime())
                >= RemoteConfigManager.getInstance().getMsThresholdForInterstitialAd(activity));
    }

    /**
     * The user type value is not read; the header text is hidden whenever ads are not allowed.
     */
    private void handleUserType(User.Type userType) {
        if (!AppUtils.isAdsAllowed(activity)) uiUpdater.hideSpinner();
    }

    /**
     * A null list is ignored; otherwise every update of the purchases LiveData is passed to
     * ConsentManager.
     */
    private void onPurchasesUpdated(List purchases) {
        if (purchases == null) {
            return;
        }
        ConsentManager consentManager = ConsentManager.INSTANCE;
        consentManager.saveConsent(activity, purchases);
    }

    /**
     * Hides the battery button when AdsHelper says no prompt is due, then turns the prompt off
     * either way.
     */
    public void resetBannerState() {
        AdsHelper helper = AdsHelper.INSTANCE;
        if (!helper.shouldShowPrompt(activity, false)) {
            uiUpdater.setPassiveLayerVisible(false);
        }
        helper.setPromptEnabled(activity, false);
    }

    @Override
    public void onSuccess() {
        mainHandler.post(() -> showOutput());
    }

    /**
     * completionLogged keeps the completion screen visit to one log, even if the service reports
     * finish more than once.
     */
    @Override
    public void onFinish() {
        if(!completionLogged){
            completionLogged = true;
            ScreenEventTracker.INSTANCE.logScreenVisit(activity, "SingleProcessComplete_VideoMerger");
        }
        resultReady = true;
    }

    /**
     * Jobs that do not need merging hide both counters. Otherwise the index is capped at the
     * total. For example, onStart sends currentIndex + 1, so a job at index 3 of 3 inputs gives 4,
     * which is shown as 3.
     */
    private void handleProgressCount(int processingIndex, int totalCount) {
        if (mergeInfo != null && !mergeInfo.requiresMerge()) {
            uiUpdater.hideAll();
        }else{
            processingIndex = Math.min(processingIndex, totalCount);
            uiUpdater.showCounts(processingIndex, totalCount);
        }
    }

    /**
     * Puts the screen into its message state and marks the process inactive. When showSpinner is
     * true, it only hides the report button. Otherwise, unless the message is the task-cancelled
     * text, it shows the rate prompt once and, when cancelled is true, the rating prompt.
     */
    private void showMessageNow(String message, boolean showSpinner, boolean cancelled) {
        updateAdVisibility(false);

        uiUpdater.showProcessing();
        uiUpdater.setStatusText(message);

        if (showSpinner) {
            views.hideReportIssueButton();
        } else if (!Objects.equals(message, getStringRes(R.string.task_cancelled))) {
            if(!rateShown){
                showRateAppPrompt();
            }
            if (cancelled) {
                showOptionalAd();
            }
        }
        // Runs for every message, so any error or cancel clears the active-process preference and
        // lets back close the screen.
        AppPreferences.setVideoMergerProcessActive(activity, false);
        resultReady = true;
        cancelProcessingNotification();
    }

    /**
     * retryPending stops handleProgressStatus from stacking a second dialog. The tag passed here
     * is the one onEvent matches to restart the merge.
     */
    private void showRetryDialog() {
        retryPending = true;
        dialogManager.showDialog(
                settingsStore.createInfoDialog(
                        -1,
                        getStringRes(R.string.video_processing_failed_error_dialog_msg),
                        AppUtils.getPermissionMessage(activity),
                        getStringRes(R.string.main_players_str_11),
                        getStringRes(R.string.go_to_home_screen_button),
                        1,
                        true, false), "DIALOG_RETRY_THE_FAIL_PROCESS");
    }

    /**
     * Without a job, it registers with the MergeExecutor and waits for onInfoRetrieved. With a
     * job, it starts the foreground service and listens to it. An "external" output path goes
     * through the SAF copy thread, and any other path goes through loadOutputUri. Both paths end
     * by posting startMerge or resumeMerge to the main thread, and any exception is sent to
     * Crashlytics.
     */
    private void startMerge() {
        if (mergeInfo == null) {
            subscribeToService();
            return;
        }
        try {
            AppUtils.initAppPaths();
            mergeStarted = true;
            startMergerService();
            mergerService.addListener(this);
            if ("external".equals(mergeInfo.getOutputPath())) {
                startCopyThread();

            } else {
                loadOutputUri();
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Success path. It clears the active flag and resets the retry count to 0, so the next run in
     * handleProgressStatus starts fresh.
     */
    private void showOutput() {
        AppPreferences.setVideoMergerProcessActive(activity, false);
        AppPreferences.setProcessRetryCount(activity, 0);

        updateAdVisibility(false);
        uiUpdater.hideAdSection();
        uiUpdater.showBannerSection();
        uiUpdater.setTitleText(activity.getString(R.string.process_completed));
        // The displayed path is the Movies folder, the merged-video folder and the output file
        // name joined with no separator added.
        uiUpdater.setOutputPath(String.format("%s%s", AppPaths.MOVIES_DIR + AppPaths.MERGED_VIDEO_DIR, mergeInfo.getOutputFileName()));
        updateLocationLabel();
        showOutputInfo();
        resultReady = true;

        cancelProcessingNotification();
        // An in-app review request replaces the interstitial for this completion; the return skips
        // the ad check.
        if (AppUtils.isContextAlive(activity, null) && AppUtils.canShowRateUsDialog(activity) && !reviewRequested) {
            reviewRequested = true;
            AppUtils.requestInAppReview(activity);
            return;
        }
        if (shouldShowAd()) showInterstitial();
    }

    /**
     * For SAF output (an output URI is set), it looks the file up through VideoRepository so that
     * outputInfo holds its URI for play and share, and it reads the size from the DocumentFile.
     * Any error there is swallowed and leaves the size at 0. Otherwise the size is read from the
     * plain output path.
     */
    private void showOutputInfo() {
        try {
            long size = 0L;
            if (mergeInfo.getOutputUri() != null) {
                try {
                    VideoRepository useCase = new VideoRepository(new MediaStoreSource2(activity));
                    DocumentFile file = MediaUtils.getOrCreateMergerFile(activity, mergeInfo.getOutputFileName());
                    String folderPath = MediaUtils.getMergerFolderPath(activity);
                    MediaQuery vidQuery = new MediaQuery(null, folderPath, file.getName(), null, null);
                    Resource<MediaFolders> result = useCase.findMedia(vidQuery);
                    if (result instanceof Resource.Success) {
                        outputInfo = ((Resource.Success<MediaFolders>) result).getData();
                    } else if (result instanceof Resource.Error) {
                        Log.d(TAG, "showOutputInfo: fetch error " + ((Resource.Error<MediaFolders>) result).getThrowable());
                    }
                    size = file.length();
                } catch (Exception e) {
                }
            } else {
                String outputPath = mergeInfo.getOutputPath();
                size = FileUtils.fileSize(outputPath);
            }
            String fileSize = AppUtils.formatFileSize(size);
            String resString = mergeInfo.getWidth() + "x" + mergeInfo.getHeight();
            // Details are first shown with an empty ratio, so if formatRatio throws, the size and
            // resolution still appear and the outer catch only logs.
            String ratioString = "[]";
            uiUpdater.setOutputDetails(fileSize, resString, ratioString);
            ratioString = formatRatio(mergeInfo.getWidth(), mergeInfo.getHeight());
            uiUpdater.setOutputDetails(fileSize, resString, ratioString);
        } catch (Exception e) {
            Log.d(TAG, "showOutputInfo: Error calculating size");
        }

    }

    /**
     * Euclid's algorithm. For example, gcd(1920, 1080) goes through (1080, 840), (840, 240), (240,
     * 120) and (120, 0) and returns 120. It returns 0 only when both inputs are 0.
     */
    public long gcd(long a, long b) {
        if (b == 0) return a;
        return gcd(b, a % b);
    }

    /**
     * Marks the prompt as shown and sets interstitialPending, which blocks the interstitial on
     * this screen.
     */
    private void showInterstitialIfNeeded() {
        AdsHelper helper = AdsHelper.INSTANCE;
        if (helper.shouldShowPrompt(activity, true)) {
            interstitialPending = true;
            helper.markPrompted(activity, true);
        }
    }

    private String getStringRes(int resId) {
        return activity.getResources().getString(resId);
    }

    /**
     * Cancels the notification posted under id 111; it is called after both success and message
     * outcomes.
     */
    private void cancelProcessingNotification() {
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(111);
    }

    /**
     * Cancels the notification with id 222 on both onStart and onStop.
     */
    private void cancelCompletionNotification() {
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(222);
    }

    /**
     * For SAF output, the path text is replaced with a fixed label; for file output, the label is
     * made non-clickable.
     */
    private void updateLocationLabel() {
        if ("external".equals(mergeInfo.getOutputPath())) {
            views.getCustomOutputView().setText("CustomLocation");
        } else {
            views.getCustomOutputView().setClickable(false);
        }
    }

    private void startTracker() {
        BillingManager.getInstance().refreshPurchases(activity);
    }

    /**
     * Reads the retry count from preferences. With a connected, idle service and a count below 3,
     * a count of 0 starts the merge, and a count of 1 or 2 shows the failure and the retry dialog
     * once. Every other case, such as no service, a service that is still running, or a count of 3
     * or more, shows the failure with its third argument true.
     */
    private void handleProgressStatus() {
        Log.d(TAG, "handleOnProgressStatus: ");
        int status = AppPreferences.getProcessRetryCount(activity);
        if (mergerService != null && !mergerService.isRunning() && status < 3) {
            if(status == 0){
                startMerge();
            }else{
                // Retry count is 1 or 2
                showMessage(false, activity.getString(R.string.task_failed), false);
                if (!retryPending) {
                    showRetryDialog();
                }
            }
        } else {
            showMessage(false, activity.getString(R.string.task_failed), true);
        }
    }

    private void registerBackHandler() {
        registerBackCallback();
    }

    /**
     * Shows the rating prompt only until the user confirms or dismisses it. Both outcomes clear
     * adAllowed, so it is never shown again on this screen.
     */
    private void showOptionalAd() {
        if (!adAllowed) return;
        RatingHelper.INSTANCE.showRatingPrompt(activity, 1, new RatingCallback() {
            @Override
            public void onConfirm() {
                BugReporter.INSTANCE.sendSupportEmail(activity);
                views.styleReportIssueButton();
                adAllowed = false;
            }

            @Override
            public void onDismiss() {
                adAllowed = false;
            }
        });

    }

    /**
     * rateShown is set before the share call, so even a failed share is not tried again.
     */
    private void showRateAppPrompt() {
        try {
            rateShown = true;
            BugReporter reporter = BugReporter.INSTANCE;
            reporter.shareReport(activity);
        } catch (Exception e) {

        }
    }

    private void lockScreenOn() {
        ScreenLockHelper.INSTANCE.keepScreenOn(activity);
    }

    /**
     * The banner and interstitial cycle is started on the UI thread, because onProgress can call
     * this from a service thread.
     */
    private void showInterstitial() {
        if (AppUtils.isAdsAllowed(activity) && !interstitialPending) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    scheduleDelayedCheck();
                }
            });
        }
    }

    /**
     * Only request code 1001 is handled, and it shows a toast whatever the result code.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1001) {
            Toast.makeText(activity, R.string.toast_one_click_start_toast_str_5, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A null destination does nothing, so no merge starts. Otherwise the SAF path is resolved
     * asynchronously; its callback stores the path and URI on the job and posts the service call
     * to the main thread.
     */
    private void copyOutputToFile(Uri destination, String extension) {
        if (destination != null) {
            String outputNameWithExtension = destination.toString();
            SafPathHelper.writeSafPathAsync(outputNameWithExtension, extension, new SafPathHelper.PathCallback() {
                @Override
                public void onResult(String path) {
                    mergeInfo.setSavedSafPath(path);
                    mergeInfo.setOutputUri(destination.toString());
                    mainHandler.post(() -> {
                        if (mergeInfo.requiresMerge()) {
                            mergerService.resumeMerge(mergeInfo, outputListener);
                        } else {
                            mergerService.startMerge(mergeInfo, outputListener);
                        }
                    });
                }
            });
        }
    }

    private void saveOutputFile() {
        // Runs on the thread from startCopyThread, so the URI lookup happens off the caller's
        // thread.
        copyOutputToFile(MediaUtils.getOrCreateMergerUri(activity, mergeInfo.getOutputFileName()), mergeInfo.getOutputFormat().getExtension());
    }

    /**
     * Starts the merger service, as a foreground service on API 26 and above.
     */
    private void startMergerService() {
        try {
            Intent intent = new Intent(activity, MergerService.class);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                activity.startForegroundService(intent);
            } else {
                activity.startService(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Registers this presenter with the MergeExecutor from the component, which later delivers
     * onInfoRetrieved or onInfoFailed.
     */
    private void subscribeToService() {
        serviceBinder = serviceProvider.getMergeExecutor();
        serviceBinder.register(ProcessingPresenter.this);
    }

    /**
     * Back first clears the whole fragment back stack. With no fragments, it finishes with
     * RESULT_OK only after a result is ready; during processing, back does nothing.
     */
    public void handleBack() {
        if (activity.getSupportFragmentManager().getBackStackEntryCount() > 0) {
            activity.getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            return;
        }
        if (resultReady) {
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        }
    }

    /**
     * Removes this listener from the service and reports whether a service was connected; onStop
     * unbinds only in that case.
     */
    private boolean bindMergerService() {
        if (mergerService != null) {
            mergerService.removeListener(this);
        }
        return mergerService != null;
    }

    /**
     * Reduces the resolution by its gcd. For example, 1920x1080 divides by 120 to give "[16:9]".
     * If both sides are 0, the division throws ArithmeticException.
     */
    private String formatRatio(long width, long height) {
        long gcdValue = gcd(width, height);
        return "[" + (width / gcdValue) + ":" + (height / gcdValue) + "]";
    }

    private void initAds() {
        AppAdController.Companion.getInstance().loadInterstitial(activity.getApplicationContext());
    }

    public void startCopyThread() {
        new Thread(() -> saveOutputFile()).start();
    }

    /**
     * Resolves a SAF path for a file output. The "uri_is_null" result is not stored on the job,
     * but the merge still starts or resumes on the main thread.
     */
    public void loadOutputUri() {
        SafPathHelper.writeSafPathAsyncFromFile(mergeInfo.getOutputPath(), mergeInfo.getOutputFormat().getExtension(), new SafPathHelper.PathCallback() {
            @Override
            public void onResult(String path) {
                if (!path.equals("uri_is_null")) {
                    mergeInfo.setOutputSafPath(path);
                }
                // Switch to the main thread before calling the service
                mainHandler.post(() -> {
                    if (mergeInfo.requiresMerge()) {
                        mergerService.resumeMerge(mergeInfo, outputListener);
                    } else {
                        mergerService.startMerge(mergeInfo, outputListener);
                    }
                });
            }
        });
    }

    /**
     * Both observers are bound to the activity lifecycle, so they stop delivering once it is
     * destroyed.
     */
    public void registerLiveData() {
        User.INSTANCE.observeType(activity, type -> handleUserType((User.Type) type));
        BillingManager.getInstance().getPurchasesLiveData(activity).observe(activity, purchases -> onPurchasesUpdated((List) purchases));
    }

    /**
     * The status view is visible only when remote config allows the retry message and the caller
     * passes true; showMessageNow and showOutput always pass false.
     */
    public void updateAdVisibility(boolean hasInternetAndFileSize) {
        boolean showStatus = RemoteConfigManager.getInstance().canShowRetryMessage(activity);
        showStatus = showStatus && hasInternetAndFileSize;
        uiUpdater.setSpinnerVisible(showStatus);
    }

    public void setViews(ResultPanel views) {
        this.views = views;
        uiUpdater.setViews(views);
    }

    // ============================================
    // Lifecycle Methods
    // ============================================

    public void onStart() {
        Log.d(TAG, "onStart: ");
        // Keeps the screen awake only while there is no consent.
        AppUtils.setKeepScreenOn(activity, !ConsentManager.INSTANCE.hasConsent(activity));
        ConsentManager.INSTANCE.markScreenOpened(activity, "involuntary_open_" + "process_screen");
        Intent serviceIntent = new Intent(activity, MergerService.class);
        // BIND_AUTO_CREATE creates the service if needed. onServiceConnected runs later on the
        // main thread and decides how the merge proceeds.
        activity.bindService(serviceIntent, this, Context.BIND_AUTO_CREATE);
        views.select(this);
        // Must stay paired with unregister in onStop; EventBus rejects a second register of the
        // same subscriber.
        eventBus.register(this);
        uiUpdater.resetProgress();
        cancelCompletionNotification();
        // On a restart while still bound, the listener is added again and the counters are redrawn
        // from the current job.
        if (mergerService != null) {
            mergerService.addListener(this);
        }
        if (mergeInfo != null) {
            onProgressCount(mergeInfo.getCurrentIndex() + 1, mergeInfo.getInputFiles().size());
        }
    }

    public void onResume() {
        resumed = true;
        lockScreenOn();
        // The battery button shows only when it is not the first launch and no result is ready
        // yet.
        uiUpdater.setPassiveLayerVisible(!AppPaths.firstLaunch && !resultReady);
        if (AppUtils.isAdsAllowed(activity)) {
            AdHelper.INSTANCE.onResume(activity);
            RewardedAdController.Companion.getInstance().onResume(activity.getApplicationContext());
            AppAdController.Companion.getInstance().onResume(activity.getApplicationContext());
        }
        // Picks up an interstitial cycle whose delay ended while the screen was paused.
        if (finishPending) {
            showInterstitial();
        }
    }

    public void onPause() {
        resumed = false;
        RatingHelper.INSTANCE.cancel();
        if (AppUtils.isAdsAllowed(activity)) {
            AdHelper.INSTANCE.onPause();
            RewardedAdController.Companion.getInstance().onPause();
            AppAdController.Companion.getInstance().onPause();
        }
    }

    public void onStop() {
        // Removes the listener before unbinding so the service stops calling back into a stopped
        // screen.
        if (bindMergerService()) {
            activity.unbindService(this);
        }
        views.deselect(this);
        eventBus.unregister(this);
        cancelCompletionNotification();
    }

    // ============================================
    // View Event Callbacks
    // ============================================

    @Override
    public void onOpenOptions() {
        // A new options screen is opened only if this activity is the task root; this screen is
        // always closed.
        if (activity.isTaskRoot())
            activity.startActivity(new Intent(activity, OptionSelectorActivity.class));

        activity.finish();
    }

    @Override
    public void onHelpRequested() {
        AppUtils.showFaqPage((androidx.appcompat.app.AppCompatActivity) activity);
    }

    @Override
    public void onRateRequested() {
        AppUtils.openPlayStore(activity);
    }

    /**
     * Opens the options screen with the review flag and then closes every activity in this task's
     * affinity.
     */
    @Override
    public void onExit() {
        Intent optionSelector = new Intent(activity, OptionSelectorActivity.class);
        optionSelector.putExtra("canShowIAPReview", true);
        activity.startActivity(optionSelector);
        activity.setResult(Activity.RESULT_CANCELED);
        activity.finishAffinity();
    }

    @Override
    public void onOpenFile() {
        try {
            Uri fileUri = Uri.parse(AppPreferences.getCustomOutputDir(activity));
            Intent openFile = new Intent(Intent.ACTION_VIEW, fileUri);
            activity.startActivityForResult(openFile, 0);
        } catch (Exception e) {

        }
    }

    @Override
    public void onPlayOutput() {
        // SAF output needs outputInfo from showOutputInfo; without it, a toast is shown instead.
        // Any failure while opening also shows the same toast.
        try {
            if ("external".equals(mergeInfo.getOutputPath())) {
                if (outputInfo == null) {
                    Toast.makeText(activity, getStringRes(R.string.error_playing_selected_file), Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    AppUtils.openFileWithViewIntent(activity, Uri.parse(outputInfo.getUri()), "video/*");
                }
            } else {
                AppUtils.openFile(activity, mergeInfo.getOutputPath(), false);
            }
        } catch (Exception err) {
            Toast.makeText(activity, getStringRes(R.string.error_playing_selected_file), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onProgressCount(int index, int total) {
        // Posted to the main thread because the service can report counts from a worker thread.
        mainHandler.post(() -> handleProgressCount(index, total));

    }

    @Override
    public void onCancelled() {
        // Only the first cancel shows the cancelling state and aborts. The abort message is the
        // task-cancelled string, which showMessageNow compares against to skip the prompts.
        if (!messageShown) {
            messageShown = true;
            uiUpdater.showCancelling();
            if (mergerService != null) {
                mergerService.abortWithError(getStringRes(R.string.task_cancelled));
            }
        }

    }

    @Override
    public void onInfoRetrieved(MergeJob mergeInfo) {
        // The job is stored before the null check, so a null result also clears any earlier job.
        this.mergeInfo = mergeInfo;
        if (mergeInfo == null) {
            onInfoFailed();
        } else {
            // SUCCESS shows the output and FAILED shows the job's own message. Any other status
            // goes through the retry rules in handleProgressStatus.
            if (mergeInfo.getProcessStatus() == ProcessStatus.SUCCESS) {
                onSuccess();
            } else if (this.mergeInfo.getProcessStatus() == ProcessStatus.FAILED) {
                showMessage(false, this.mergeInfo.getOutputMessage(), true);
            } else {
                handleProgressStatus();
            }
            Log.d(TAG, "infoRetrieved: " + this.mergeInfo.getProcessStatus());
        }
    }

    @Override
    public void onInfoFailed() {
        Log.d(TAG, "infoRetrievingFailed: ");
        showMessage(false, activity.getResources().getString(R.string.merger_info_retrieve_fail), true);
    }

    @Override
    public void showMessage(boolean cancelled, String msg, boolean showSpinner) {
        // Update UI on the main thread
        mainHandler.post(() -> showMessageNow(msg, cancelled, showSpinner));

    }

    @Override
    public void onOpenOutput() {
        // SAF output is shared through the URI from outputInfo, with a toast when that lookup
        // failed; file output is opened by path.
        if ("external".equals(mergeInfo.getOutputPath())) {
            if(outputInfo == null){
                Toast.makeText(activity, getStringRes(R.string.error_playing_selected_file), Toast.LENGTH_SHORT).show();
                return;
            }
            MediaUtils.shareMedia(activity, Uri.parse(outputInfo.getUri()), false);
        } else {
            AppUtils.openMediaFile(activity, mergeInfo.getOutputPath(), false);
        }
    }

    // ============================================
    // ServiceConnection Implementation
    // ============================================

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        Log.d(TAG, "onServiceConnected: ");
        // The binder is cast to MergerService.LocalBinder, so this only works for the in-process
        // binding from onStart.
        mergerService = ((MergerService.LocalBinder) service).getService();
        // A running service owns the current job, so it replaces any job held here.
        if (mergerService.isRunning()) {
            mergeInfo = mergerService.getMergeJob();
        }
        mergerService.addListener(this);
        // A new merge starts only when the service is idle, the screen was not opened from the
        // notification, no merge was started here yet, and a job is known. An idle service in any
        // other case sends the presenter to the executor for job info; a running service is only
        // listened to.
        if (!mergerService.isRunning() && !startedFromNotification && !mergeStarted && mergeInfo != null) {
            startMerge();
        } else if (!mergerService.isRunning()) {
            subscribeToService();
        }
        if (mergeInfo != null) onProgressCount(mergeInfo.getCurrentIndex() + 1, mergeInfo.getInputFiles().size());
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {

    }

    @Override
    public void onReturnFromAd() {
        resetBannerState();
    }

    // ============================================
    // Event Handlers
    // ============================================

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(InfoDialogDismissedEvent event) {
        String tag = event.getTag();
        // Only the positive button of the retry dialog is handled: it restores the progress layout
        // and calls startMerge again. Other buttons and tags are ignored.
        if (tag.equals("DIALOG_RETRY_THE_FAIL_PROCESS")) {
            switch (event.getClickedButton()) {
                case POSITIVE:
                    uiUpdater.hideOutputLayer();
                    uiUpdater.showAdSection();
                    startMerge();
                    break;
            }
        }
    }

    //Other UI Actions
    @Override
    public void onDialogDismissed() {
        adAllowed = false;
        BugReporter.INSTANCE.sendSupportEmail(activity);
        views.styleReportIssueButton();
    }

    //User Data Handling
    public void saveState(Bundle outState) {
        outState.putBoolean("deep_link_handled", ConsentManager.INSTANCE.isDeepLinkHandled());
    }

    /**
     * The bundle must be non-null; a missing key restores false.
     */
    public void restoreState(Bundle savedInstanceState) {
        ConsentManager.INSTANCE.setDeepLinkHandled(savedInstanceState.getBoolean("deep_link_handled"));
    }

    /**
     * Must run after setViews because it reads views. Screen visits are logged only for launches
     * that did not come from the notification, and ad views are set up only when ads are allowed.
     */
    public void initScreen() {
        // The same flag stops onProgress from showing an interstitial and stops onServiceConnected
        // from starting a new merge.
        startedFromNotification = activity.getIntent().getBooleanExtra("startFromNotification", false);
        if(!startedFromNotification){
            ScreenEventTracker.INSTANCE.logScreenVisit(activity,"SingleProcess_VideoMerger");
        }
        registerBackHandler();
        registerLiveData();
        startTracker();

        showInterstitialIfNeeded();
        views.getDateText().setSelected(true);
        if (AppUtils.isAdsAllowed(activity)) {
            setupBannerAd();
            createMerger();
            AppAdController.Companion.getInstance().loadInterstitial(activity);
        }
    }
}
