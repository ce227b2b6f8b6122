/*
 * Drives one media-processing job through a background service and mirrors its progress and result
 * onto a view, while also deciding when to show interstitial ads and forwarding billing and
 * consent updates. startSingleProcess or startBatchProcess builds a BatchProcess, stores it in
 * currentProcess, puts it alone in BatchManager and starts BatchProcessingService. The service
 * reports back through broadcasts caught by a receiver registered in onScreenStart, which update
 * the UI and trigger ad checks. handleProcessStatus then routes a finished or failed job to
 * finishProcessing. attachView must run before anything that reads the context or batchUseCase,
 * and attachProcessView creates the mainHandler that the posted UI and ad work depend on.
 */
package com.draranor.audio_video_manager.single_processing;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwner;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.draranor.adhelper.util.AdType;
import com.draranor.audio_video_manager.R;
import com.draranor.audio_video_manager._enum.User;
import com.draranor.audio_video_manager.adController.AdController;
import com.draranor.audio_video_manager.adController.AdHelper;
import com.draranor.audio_video_manager.adController.AdStateListener;
import com.draranor.audio_video_manager.adController.AppAdController;
import com.draranor.audio_video_manager.adController.RemoteConfigManager;
import com.draranor.audio_video_manager.adController.RewardedAdController;
import com.draranor.audio_video_manager.batch_processing.common.BatchManager;
import com.draranor.audio_video_manager.batch_processing.common.BatchProcess;
import com.draranor.audio_video_manager.batch_processing.service.BatchProcessingService;
import com.draranor.audio_video_manager.batch_processing.usecase.BatchCallback;
import com.draranor.audio_video_manager.batch_processing.usecase.BatchListUseCase;
import com.draranor.audio_video_manager.batch_processing.usecase.ConfirmCallback;
import com.draranor.audio_video_manager.model.ProcessingInfo;
import com.draranor.audio_video_manager.processorFactory.ProcessorsFactory;

import app.analytics.ScreenEventTracker;
import app.analytics2.ConsentManager;
import app.billing.BillingManager;
import app.report.BugReporter;
import app.util.AppPaths;
import app.util.AppPreferences;
import app.util.AppUtils;
import app.util.FileUtils;

import media.MediaItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.draranor.cross_promo.helpers.LanviTecType;

public class SingleProcessPresenter implements SingleProcessingView.SingleProcessingListener {

    /**
     * Source of every Context used here through getContext, so it must be set by attachView before
     * any other method runs.
     */
    private SingleProcessingView view;
    /**
     * True between onScreenStart and onStop; the delayed ad decision in showInterstitialAd shows
     * nothing while it is false.
     */
    private boolean started = false;
    /**
     * Set to true only after the service starts successfully and set back to false in
     * finishProcessing; startProcessService returns early while it is true.
     */
    boolean processing = false;
    private BatchListUseCase batchUseCase;

    /**
     * Created eagerly, unlike mainHandler, so the file-delete callbacks in onOpen can always post
     * their UI updates to the main thread.
     */
    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    private ProcessView processView;
    /**
     * Result of the last delete of the original file; updateProcessView passes it to the process
     * view.
     */
    private boolean originalDeleted = false;
    /**
     * Stays null until attachProcessView. postDeferredWork, updateProgressUi and
     * showInterstitialAd all dereference it.
     */
    private Handler mainHandler;
    protected ProgressDialog progressDialog;

    /**
     * While true, checkAdAfterProcess does not start another interstitial. UPDATE_PROGRESS reloads
     * it from the stored full-screen-ad flag.
     */
    private boolean adPending;
    /**
     * Set by attachView and cleared by resetProcessState; while it is true, startProcessService
     * starts the service without launching ProgressActivity.
     */
    private boolean activityPending = false;
    /**
     * Set to false while showInterstitialAd is deciding and back to true by every ad callback;
     * onScreenStart repeats the ad check while it is false.
     */
    private boolean deferredAdPending = true;
    /**
     * Set by SHOW_FULL_SCREEN_AD or by an elapsed ad interval, and consumed once by the delayed
     * runnable in showInterstitialAd.
     */
    private boolean fullScreenAdRequested;
    /**
     * Set to false once an interstitial has been shown and set back to true when it closes or
     * fails; onScreenStart resumes AppAdController only while it is true.
     */
    private boolean fullScreenAdEnabled = true;
    /**
     * The job being tracked. Many helpers dereference it directly, so they need it to be non-null.
     */
    private BatchProcess currentProcess;

    private BroadcastReceiver actionReceiver;
    private boolean receiverRegistered = false;
    private boolean deepLinkHandled = false;
    private boolean permissionDialogShown = false;
    /**
     * Latch for logProcessEvent; it is never cleared, so it covers the whole life of the
     * presenter.
     */
    private boolean completeEventSent = false;

    /**
     * Each attach replaces batchUseCase. It also sets activityPending, so a service start launched
     * from this screen does not open ProgressActivity again.
     */
    public void attachView(SingleProcessingView view) {
        this.view = view;
        activityPending = true;
        batchUseCase = new BatchListUseCase();
    }


    /**
     * Called from onResume. It clears all stored batch state and unregisters the receiver, then,
     * if a job is remembered, restarts it from its first media item through startSingleProcess,
     * which builds a fresh BatchProcess.
     */
    private void startProcessing() {

        updateProcessView(true);
        resetProcessState();

        if (currentProcess == null) {
            return; // No process to start
        }
        // Start the actual processing
        startSingleProcess(getContext(), currentProcess.getProcessorType(),
                (MediaItem) currentProcess.getMediaItems().get(0), currentProcess.getProcessingInfo());
    }

    /**
     * Loads a saved batch from batchPath. Its callback receives a flag that says whether the job
     * should be retried.
     */
    private void resumeBatchFromStart(String batchPath) {
        BatchManager.getInstance().loadBatch(
                getContext(), batchPath,
                retry -> {
                    batchUseCase.reset(getContext());
                    // The process taken is the one at index pending - 1. For example, with 3
                    // pending items the process at index 2 becomes current; with 0 pending items
                    // the state is reset and the view returns to idle.
                    int pending = BatchManager.getInstance().getPendingCount();
                    if (pending == 0) {
                        resetProcessState();
                        updateProcessView(false);
                        return;
                    }
                    currentProcess = (BatchProcess) BatchManager.getInstance()
                            .getProcesses()
                            .get(pending - 1);
                    AppPaths.previewEnabled = true;
                    // The status of the newly chosen process is handled on the main looper, not
                    // inside this callback.
                    postDeferredWork();
                    // When retry is set, retryOrShowError decides between restarting the service,
                    // asking for permission and failing.
                    if (retry) retryOrShowError();
                }
        );
    }

    /**
     * Throws NullPointerException if no view is attached.
     */
    private Context getContext() {
        return getView().getContext();
    }

    /**
     * The message goes in the processedPath slot. finishProcessing displays it and compares it
     * with the known failure strings.
     */
    private void showError(String message) {
        finishProcessing(false, null, message, 0, false);
    }


    /**
     * true records the current time; false falls back to AppPaths.lastEndTime, which onCreate uses
     * to seed the last-shown time.
     */
    private void setLastAdTimeInternal(boolean adAllowed) {
        AdController controller = AdController.INSTANCE;
        controller.setLastShownTime(adAllowed ? System.currentTimeMillis() : AppPaths.lastEndTime);
    }

    /**
     * Only the two converters and video-to-audio count as converting; a missing type gives false.
     */
    private boolean isConvertingType() {
        ProcessorsFactory.ProcessorType type = getProcessorType();
        if (type == null) {
            return false;
        }
        return type == ProcessorsFactory.ProcessorType.VIDEO_CONVERTER
                || type == ProcessorsFactory.ProcessorType.AUDIO_CONVERTER
                || type == ProcessorsFactory.ProcessorType.VIDEO_TO_AUDIO;
    }

    /**
     * Shows a progress dialog, asks the ad controller to resume at once, and after
     * AppPaths.PROGRESS_INTERVAL_MS decides which ad to show. Requires mainHandler to be non-null;
     * checkAdAfterProcess checks this before calling.
     */
    private void showInterstitialAd() {
        deferredAdPending = false;
        progressDialog = AppUtils.createProgressDialog(getContext(),
                getContext().getResources().getString(2131952216));
        progressDialog.show();

        // Posted on the same handler with no delay, so it runs before the delayed decision below.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                AppAdController.Companion.getInstance().onResume(getContext().getApplicationContext());
            }
        });
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // An explicit full-screen request is served only while the screen is started, and
                // clearing the flag makes it a one-shot request.
                if (fullScreenAdRequested && started) {
                    fullScreenAdRequested = false;
                    // When remote config allows this path, the interstitial is shown directly, the
                    // ad times and stored flag are updated, the dialog is closed and the method
                    // returns, so the generic show below is skipped.
                    if (RemoteConfigManager.getInstance().canShowLanviTecOnlyForLongProcess(getContext())) {
                        adPending = true;
                        deferredAdPending = true;
                        AppAdController.Companion.getInstance().showInterstitial(
                                (Activity) getContext()
                        );
                        AppPaths.lastEndTime = System.currentTimeMillis();
                        AppPreferences.setFullScreenAdShownStatus(getContext(), true);
                        setLastAdTimeInternal(true);
                        dismissProgressDialog();
                        FirebaseAnalytics.getInstance(getContext()).logEvent(
                                "FULL_SCREEN_CROSS_AD_REPEATED", new Bundle());
                        return;
                    }
                    FirebaseAnalytics.getInstance(getContext()).logEvent(
                            "FULL_SCREEN_AD_SHOWN", new Bundle());

                }
                // If the screen stopped during the delay, no ad is shown, but the dialog is still
                // dismissed below.
                if (started) { // activity has started
                    // Set before the show so that progress broadcasts arriving during the ad do
                    // not start another one.
                    adPending = true;
                    AppAdController.Companion.getInstance()
                            .showInterstitialOrLanviTec(
                                    (Activity) getContext(),
                                    new AdStateListener() {
                                        @Override
                                        public void onAdClosed(AdType type) {
                                            deferredAdPending = true;
                                            fullScreenAdEnabled = true;
                                            AdController.INSTANCE.setAdShowing(false);
                                            setLastAdTimeInternal(true);
                                        }

                                        @Override
                                        public void onLanviTecClosed(LanviTecType type) {
                                            deferredAdPending = true;
                                            AdController.INSTANCE.setAdShowing(false);
                                            setLastAdTimeInternal(true);
                                        }

                                        @Override
                                        public void onAdFailed(String adErrorMessage) {
                                            deferredAdPending = true;
                                            fullScreenAdEnabled = true;
                                            AdController.INSTANCE.setAdShowing(false);
                                            setLastAdTimeInternal(true);

                                        }

                                        @Override
                                        public void onLanviTecShown(LanviTecType type) {
                                            deferredAdPending = true;
                                            if (type == LanviTecType.CROSS_INTERSTITIAL_AD) {
                                                AdController.INSTANCE.setAdShowing(true);
                                                AppPaths.lastStartTime = System.currentTimeMillis();
                                                AppPaths.lastEndTime = System.currentTimeMillis();
                                                setLastAdTimeInternal(true);
                                            }
                                        }

                                        @Override
                                        public void onAdShown(AdType type) {
                                            deferredAdPending = true;
                                            // Kept false until the ad closes, so returning to the
                                            // screen from the ad does not resume AppAdController.
                                            fullScreenAdEnabled = false;
                                            if (type == AdType.INTERSTITIAL_AD) {
                                                AdController.INSTANCE.setAdShowing(true);
                                                AppPaths.lastStartTime = System.currentTimeMillis();
                                                AppPaths.lastEndTime = System.currentTimeMillis();
                                                setLastAdTimeInternal(true);
                                            }
                                        }
                                    }
                            );
                    // UPDATE_PROGRESS reads this stored flag back into adPending, which blocks
                    // further ads for this job.
                    AppPreferences.setFullScreenAdShownStatus(getContext(), true);
                }
                dismissProgressDialog();

            }
        }, AppPaths.PROGRESS_INTERVAL_MS);

    }

    /**
     * Returns false for SUBSCRIBED or AD_FREE users, when an ad was already shown at a process
     * end, or when remote config forbids it. A lastStartTime of -1 returns true. Otherwise it
     * compares elapsed time with the threshold: with a 60000 ms threshold, a start 90000 ms ago
     * returns true and one 30000 ms ago returns false.
     */
    private boolean shouldShowInterstitial() {
        return (
                (User.INSTANCE.getType() == User.Type.SUBSCRIBED
                        || User.INSTANCE.getType() == User.Type.AD_FREE) ? (false) :
                        (
                                (AppPreferences.getHasAdShownOnProcessEnd(getContext()) == true) ?
                                        (false) :
                                        (
                                                (!RemoteConfigManager.getInstance()
                                                        .canShowInterstitialAfterProcessEnds(getContext())) ?
                                                        (false) :
                                                        (
                                                                (AppPaths.lastStartTime == -1 ?
                                                                        (true) :
                                                                        ((System.currentTimeMillis() - AppPaths.lastStartTime)
                                                                                > RemoteConfigManager.getInstance()
                                                                                .getMsThresholdForInterstitialAd(getContext()))
                                                                )
                                                        )
                                        )
                        )
        );

    }

    /**
     * Measured from AdController's last-shown time rather than AppPaths.lastStartTime. For
     * example, last shown 45000 ms ago with a 30000 ms threshold returns true.
     */
    private boolean isAdIntervalElapsed() {
        return System.currentTimeMillis() - AdController.INSTANCE.getLastShownTime()
                > RemoteConfigManager.getInstance()
                .getMsThresholdForInterstitialAd(getContext());
    }

    /**
     * Requires mainHandler; the status check runs later on the main looper.
     */
    private void postDeferredWork() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                SingleProcessPresenter.this.syncProcessState();
            }
        });
    }

    /**
     * Synchronized on the presenter, so posted checks and direct calls do not run
     * handleProcessStatus at the same time.
     */
    public synchronized void syncProcessState() {
        handleProcessStatus();
    }

    /**
     * When the job's info reports ads allowed, adPending is set, so the show below is skipped for
     * that call. Otherwise the ad needs a FREE user, no pending ad, a handler and no progress
     * dialog already showing.
     */
    private void checkAdAfterProcess() {
        if (isAdAllowed()) {
            adPending = true;
        }
        if (User.INSTANCE.getType() == User.Type.FREE
                && !adPending
                && mainHandler != null
                && (progressDialog == null || !progressDialog.isShowing())) {
            showInterstitialAd();
        }

    }

    /**
     * Clears the stored batch and the single-process preference, so a later onScreenStart neither
     * registers the receiver nor resumes work. Needs batchUseCase from attachView.
     */
    private void resetProcessState() {
        this.activityPending = false;
        AppPaths.previewEnabled = false;
        BatchManager.getInstance().clearBatch();
        batchUseCase.reset(getContext());
        stopTracking();
        AppPreferences.setSingleProcess(getContext(), false);
    }

    /**
     * Does nothing while no process view is attached.
     */
    private void updateProcessView(boolean isRemoveAction) {
        if(processView != null) {
            processView.updateState(isRemoveAction, originalDeleted);
        }
    }

    /**
     * Returns early if a process is already running. From Android O on, a background start needs
     * startForegroundService. processing becomes true only when both starts succeed. An exception
     * is printed, processing stays false and an error is shown.
     */
    private void startProcessService(Context context) {
        AppUtils.initAppPaths();
        if (isProcessing()) {
            return;
        }
        try {
            Intent serviceIntent = new Intent(context, BatchProcessingService.class);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(serviceIntent);
            } else {
                context.startService(serviceIntent);
            }
            // ProgressActivity is launched only when the screen is not already pending from
            // attachView.
            if (!activityPending) {
                Intent activityIntent = new Intent(context, ProgressActivity.class);
                context.startActivity(activityIntent);
            }
            setProcessing(true);
        } catch (Exception e) {
            e.printStackTrace();
            showError(context.getString(R.string.process_failed_message));
        }
    }

    private void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Prefers an in-memory pending process, again at index pending - 1. Otherwise, if the use case
     * reports a stored batch and memory is empty, it loads that batch asynchronously; in every
     * other case it resets to idle.
     */
    private void resumeNextBatchItem() {
        int pending = BatchManager.getInstance().getPendingCount();
        if (pending > 0) {
            currentProcess = (BatchProcess) BatchManager.getInstance().getProcesses().get(pending - 1);
            postDeferredWork();
            return;
        }
        if (batchUseCase.hasPendingBatch(getContext())
                && BatchManager.getInstance().getProcesses().isEmpty()) {
            batchUseCase.loadPendingBatch(getContext(), new BatchCallback() {
                @Override
                public void onFailure(Throwable t) {
                    resetProcessState();
                    updateProcessView(false);
                }

                @Override
                public void onLoaded(String batchPath) {
                    resumeBatchFromStart(batchPath);
                }
            });
        } else {
            resetProcessState();
            updateProcessView(false);
        }
    }

    // Receivers
    private BroadcastReceiver getActionReceiver() {
        // Created once and reused, so unregisterReceiver in stopTracking receives the same
        // instance that registerReceiver did.
        if (actionReceiver == null) createActionReceiver();
        return actionReceiver;
    }

    /**
     * Returns a value only when persisted URI access exists. The output path is cut to start at
     * "/AudioCutter" and appended to the app directory URI string, so ".../0/AudioCutter/out.mp3"
     * becomes "<dirUri>/AudioCutter/out.mp3"; a path without that marker is appended whole.
     */
    private String getOutputPath() {
        if (FileUtils.hasPersistedUriAccess(getContext())) {
            String directoryUri = AppUtils.getAppDirUri(getContext()).toString();
            String filePath = getOutputFilePath();
            int flag;

            if ((flag = filePath.indexOf("/AudioCutter")) != -1) {
                filePath = filePath.substring(flag);
            }
            if (directoryUri != null) {
                return directoryUri + filePath;
            }
        }
        return null;
    }


    /**
     * Posted through mainHandler. The completion text and icon appear only once the job status is
     * SUCCESSFUL, and they are cleared for any other status.
     */
    private void updateProgressUi(float progress, String time, String size) {
        mainHandler.post(
                new Runnable() {
                    @Override
                    public void run() {
                        getView().showProgress(progress, time, size);
                        if (isProcessFinished()) {
                            getView().setMessageWithIcon(
                                    getContext().getString(R.string.text_process_complete),
                                    R.drawable.ic_checkbox_marked_circle
                            );
                        } else {
                            getView().setMessageWithIcon(
                                    null,
                                    0
                            );
                        }
                    }
                }
        );
    }

    /**
     * Returns the output file's length in bytes, which is 0 if the file does not exist;
     * handleProcessComplete shows it as the output size.
     */
    private long getProcessingDuration() {
        return new File(getOutputFilePath()).length();
    }

    /**
     * Rotations of 0 and 180 keep width x height; any other rotation swaps them, so a 1920x1080
     * input at 90 gives "1080x1920". Any exception, such as a missing input resolution, gives "".
     */
    private String getResolution(ProcessingInfo info) {
        try {
            if (info.getRotation()==0 || info.getRotation()==180)
                return "" + info.getInputResolution().getWidth() + "x" + info.getInputResolution().getHeight();
            else
                return "" + info.getInputResolution().getHeight() + "x" + info.getInputResolution().getWidth();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Compared in finishProcessing to decide whether the retry card is shown.
     */
    private Long getRemoteLongValue() {
        return RemoteConfigManager.getInstance().getRemoteLongByKey(getContext());
    }

    /**
     * The output path of the job. Requires currentProcess to be non-null.
     */
    private String getOutputFilePath() {
        return currentProcess.getProcessingInfo().getFilePath();
    }

    /**
     * An explicit scaled resolution wins. Otherwise the output height is scaled against the
     * displayed source size, and a missing output resolution passes null, which makes
     * scaleResolution return "".
     */
    private String getOutputResolution(ProcessingInfo info) {
        if (info.getScaledResolution() == null) {
            return scaleResolution(info.getOutputResolution() == null ? null : info.getOutputResolution().getHeight(), getResolution(info));
        } else {
            return "" + info.getScaledResolution().getWidth() + "x" + info.getScaledResolution().getHeight();
        }
    }

    /**
     * Splits "AxB", divides each side by the smaller of the two, multiplies by the target and
     * truncates. For example, "1920x1080" with target "720" gives 1920/1080*720 = 1280 and 720, so
     * the result is "1280x720". A malformed string or a null target gives "".
     */
    private String scaleResolution(String targetSize, String resolution) {
        try {
            int shortSide;
            int longSide;
            shortSide = Integer.valueOf(resolution.split("x")[1]);
            longSide = Integer.valueOf(resolution.split("x")[0]);

            int scale = (int) ((float)longSide / Math.min(longSide, shortSide) * Integer.parseInt(targetSize)) ;
            // Clears the lowest bit to force an even size: 641 becomes 640 and 481 becomes 480.
            scale = scale & ~1;
            int scale2 = (int) ((float)shortSide / Math.min(longSide, shortSide) * Integer.parseInt(targetSize));
            scale2 = scale2 & ~1;
            return scale+"x"+scale2;

        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Requires currentProcess to be non-null.
     */
    private ProcessingInfo getProcessingInfo() {
        return currentProcess.getProcessingInfo();
    }

    /**
     * The null-safe way to read the type; the callers that depend on it treat null as unknown.
     */
    private ProcessorsFactory.ProcessorType getProcessorType() {
        if (currentProcess != null
                && currentProcess.getProcessingInfo() != null
                && currentProcess.getProcessingInfo().getProcessorType() != null) {
            return currentProcess.getProcessingInfo().getProcessorType();
        }
        return null;
    }

    private SingleProcessingView getView() {
        return view;
    }

    /**
     * Handles the service's broadcasts; intents without an action and actions without a case are
     * ignored.
     */
    private void createActionReceiver() {
        actionReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent == null || intent.getAction() == null) return;
                switch (intent.getAction()) {
                    case "UPDATE_PROGRESS": {
                        // A missing progress defaults to 0; missing time or size strings arrive as
                        // null.
                        float progress = intent.getFloatExtra("progress", 0f);
                        String time = intent.getStringExtra(
                                "current_processing_time");
                        String fileSize =
                                intent.getStringExtra("output_file_size");

                        updateProgressUi(progress, time, fileSize);

                        // If an ad was already shown for this job, adPending becomes true and the
                        // check below shows nothing.
                        adPending = AppPreferences.getFullScreenAdShownStatus(getContext());
                        if (RemoteConfigManager.getInstance()
                                .canShowInterstitialAfterProcessStarts(getContext())) {
                            checkAdAfterProcess();
                        }
                        // Called on every progress update; it broadcasts only once the ad interval
                        // has elapsed.
                        startAdTimer();
                        break;
                    }
                    case "NEW_CONVERSION":
                        AppPaths.previewEnabled = true;
                        adPending = false;
                        break;
                    // Clears any pending block and marks a one-shot request that
                    // showInterstitialAd serves after its delay.
                    case "SHOW_FULL_SCREEN_AD":
                        adPending = false;
                        fullScreenAdRequested = true;
                        checkAdAfterProcess();
                        break;
                    case "PROCESS_COMPLETE":
                        adPending = false;
                        // May switch currentProcess to the next pending item or reset everything
                        // before the status is handled.
                        resumeNextBatchItem();
                        handleProcessStatus();
                        break;
                }
            }
        };
    }

    /**
     * Puts all items into one BatchProcess. Order matters: preferences are reset first,
     * currentProcess is set before syncProcessState reads it, and BatchManager is cleared so the
     * new job is its only process before the service starts. Exceptions are only printed, so
     * processing stays false.
     */
    public void startBatchProcess(Context context, ProcessorsFactory.ProcessorType processorType,
                                  List<MediaItem> mediaItems, ProcessingInfo processingInfo) {

        AppPreferences.setProcessRetryCount(context, 0);

        try {
            logProcessEvent(context, "SingleProcess_",
                    processorType);
            AppPreferences.setFullScreenAdShownStatus(context, false);
            AppPreferences.setSingleProcess(context, true);
            AppPaths.previewEnabled = true;

            BatchProcess.BatchJobBuilder builder = new BatchProcess.BatchJobBuilder();
            for (MediaItem item : mediaItems) {
                builder.addItem(item);
            }

            BatchProcess finalBatch = builder.setProcessingInfo(processingInfo)
                    .setProcessorType(processorType)
                    .build(context);

            this.currentProcess = finalBatch;
            syncProcessState();
            BatchManager.getInstance().clearBatch();
            BatchManager.getInstance().addProcess(finalBatch);
            startProcessService(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void startSingleProcess(Context context, ProcessorsFactory.ProcessorType processorType, MediaItem audioItem,
                                   ProcessingInfo processingInfo) {

        AppPreferences.setProcessRetryCount(context, 0);

        try {
            logProcessEvent(context, "SingleProcess_",
                    processorType);
            AppPreferences.setFullScreenAdShownStatus(context, false);
            // This flag makes onScreenStart register the receiver and resume the job.
            AppPreferences.setSingleProcess(context, true);
            AppPaths.previewEnabled = true;

            BatchProcess.BatchJobBuilder builder = new BatchProcess.BatchJobBuilder();
            builder.addItem(audioItem);

            BatchProcess finalBatch = builder.setProcessingInfo(processingInfo)
                    .setProcessorType(processorType)
                    .build(context);

            this.currentProcess = finalBatch;
            syncProcessState();
            BatchManager.getInstance().clearBatch();
            BatchManager.getInstance().addProcess(finalBatch);
            startProcessService(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The status is handled before mainHandler exists, so on the first attach a completion skips
     * the interstitial, because checkAdAfterProcess finds no handler.
     */
    public void attachProcessView(ProcessView view) {
        processView = view;
        handleProcessStatus();
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
    }

    /**
     * The context must be a LifecycleOwner, and LiveData stops delivering when that lifecycle is
     * destroyed. Each purchase list goes to the consent manager.
     */
    private void observePurchases() {
        BillingManager.getInstance().getPurchasesLiveData(getContext())
                .observe(
                        (LifecycleOwner) getContext(),
                        purchases ->
                                onPurchasesChanged((List) purchases)
                );
    }

    /**
     * Only asks the billing client to refresh purchases.
     */
    private void showProcessingNotification() {
        BillingManager.getInstance().getBillingClient(getContext()).refreshPurchases();
    }

    /**
     * A null currentProcess throws inside the try and gives false.
     */
    private boolean isProcessFinished() {
        try {
            return currentProcess.getStatusCode() == BatchProcess.StatusCode.SUCCESSFUL;
        } catch (Exception e) {
            return false;
        }

    }

    /**
     * Returns false when currentProcess or its info is missing.
     */
    private boolean isAdAllowed() {
        try {
            return currentProcess.getProcessingInfo().isAdAllowed();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The flag prevents a second registration on repeated onScreenStart calls;
     * RECEIVER_NOT_EXPORTED keeps other apps from delivering these actions.
     */
    public void registerActionReceiver() {
        if (receiverRegistered) return;
        IntentFilter filter = new IntentFilter();
        filter.addAction("NEW_CONVERSION");
        filter.addAction("DATASET_CHANGE");
        filter.addAction("UPDATE_PROGRESS");
        filter.addAction("PROCESS_COMPLETE");
        filter.addAction("SHOW_FULL_SCREEN_AD");

        this.getContext().registerReceiver(
                this.getActionReceiver(),
                filter, Context.RECEIVER_NOT_EXPORTED);
        receiverRegistered = true;
    }

    /**
     * Requires the context to be a FragmentActivity.
     */
    private void onPurchasesChanged(List purchaseList) {
        ConsentManager.INSTANCE.saveConsent(
                (FragmentActivity) getContext(
                ), purchaseList
        );
    }

    /**
     * restoreState reads the same key; a missing key restores false, which is Bundle.getBoolean's
     * default.
     */
    void saveState(Bundle outState) {
        outState.putBoolean(
                "deep_link_handled",
                ConsentManager.INSTANCE.isDeepLinkHandled()
        );
    }


    /**
     * Passes 1 or 0 depending on whether consent exists, then records that the screen was opened.
     */
    public void openProcessScreen() {
        AppUtils.showPurchasePage(
                (AppCompatActivity) getContext(), "process_screen", ConsentManager.INSTANCE.hasConsent(
                        (FragmentActivity) getContext()
                ) ? 1 : 0
        );

        ConsentManager.INSTANCE.markScreenOpened(
                (FragmentActivity) getContext(),
                "involuntary_open_process_screen"
        );
    }

    /**
     * Clears the field whichever view is passed.
     */
    public void detachProcessView(ProcessView view) {
        processView = null;
    }

    /**
     * True when the output lies under AppPaths.TEMP_DIR, in which case handleProcessComplete
     * passes no preview path. Requires currentProcess.
     */
    boolean hasOutputFile() {
        return getOutputFilePath() != null && getOutputFilePath().contains(AppPaths.TEMP_DIR);
    }

    public void stopTracking() {
        if (!receiverRegistered) return;
        this.getContext().unregisterReceiver(this.getActionReceiver());
        receiverRegistered = false;
    }

    /**
     * Opens the permission settings dialog; the context must be an Activity.
     */
    @Override
    public void onCancel() {
        AppUtils.showPermissionSettingsDialog((Activity) getContext());
    }

    @Override
    public void onPause() {
        boolean isAudioProcess = currentProcess != null && AppUtils.isAudioProcessor(currentProcess.getProcessorType());
        String mediaType = isAudioProcess ? "audio/*" : "video/*";
        if (currentProcess != null && getProcessingInfo().getOutputUri() != null)
            AppUtils.openFileWithViewIntent(getContext(), getProcessingInfo().getOutputUri(), mediaType);
        else if (currentProcess != null && getProcessingInfo().getFilePath().contains("/storage/emulated/"))
            AppUtils.openMediaFile(getContext(), getProcessingInfo().getFilePath(), isAudioProcess);
        else
            AppUtils.showSimpleDialog(
                    getContext(), getContext().getString(R.string.app_name_short),
                    getContext().getString(R.string.text_open_file_failed), false, null);
    }

    public boolean isProcessing() {
        return processing;
    }

    public void setProcessing(boolean processing) {
        this.processing = processing;
    }

    /**
     * Hides the card and opens a support email.
     */
    @Override
    public void onRetry() {
        getView().setCardVisible(false);
        BugReporter.INSTANCE.sendSupportEmail(getContext());
    }

    @Override
    public void onShare() {
        AppUtils.shareText(this.getView().getContext(), "single_processing", null);
    }

    /**
     * Opens the purchase page with source "remove_ad" and mode 2.
     */
    @Override
    public void onRetryFromStart() {
        AppUtils.showPurchasePage((AppCompatActivity) this.getContext(), "remove_ad", 2);
    }

    /**
     * Only request code 911 is handled, and only when the result is RESULT_OK.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 911:
                if (resultCode != Activity.RESULT_OK) {
                    break;
                }

                // Safe null checks and parsing
                LanviTecType promoType = null;
                // KEY_AD_TYPE must name a LanviTecType constant. valueOf throws on an unknown or
                // null name.
                if (data != null && data.getBundleExtra("KEY_EXTRA_DATA") != null) {
                    String typeName = data.getBundleExtra("KEY_EXTRA_DATA")
                            .getString("KEY_AD_TYPE");
                    promoType = LanviTecType.valueOf(typeName);
                }

                // A returned cross interstitial ends the showing state and stamps the last ad
                // time.
                if (promoType
                        == LanviTecType.CROSS_INTERSTITIAL_AD) {
                    AdController.INSTANCE.setAdShowing(false);
                    setLastAdTimeInternal(true);
                }
        }
    }

    /**
     * Removes every pending post, including the delayed ad decision, before closing the dialog;
     * without a handler there is nothing to cancel.
     */
    public void onDestroy() {
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
            dismissProgressDialog();
        }
    }

    @Override
    public void onDelete() {
        AppUtils.showSettingsPage((AppCompatActivity) this.getContext(), android.R.id.content);
    }

    /**
     * Passing false seeds the last-shown time from AppPaths.lastEndTime instead of the current
     * time.
     */
    public void onCreate() {
        observePurchases();
        showProcessingNotification();
        setLastAdTimeInternal(false);
    }

    /**
     * Also clears the single-process preference and unregisters the receiver.
     */
    @Override
    public void onStart() {
        resetProcessState();
        updateProcessView(true);
    }

    /**
     * The cancel broadcast and the completion event are sent only while the context is alive; the
     * reset always happens.
     */
    @Override
    public void onSuccessOpen() {
        Intent cancelIntent = new Intent("CANCEL_CONVERSION");
        if (AppUtils.isContextAlive(getContext(), null)) {
            getContext().sendBroadcast(cancelIntent);
            logProcessEvent(getContext(), "SingleProcessComplete_", getProcessorType());
        }
        resetProcessState();
        updateProcessView(false);
    }

    @Override
    public void onFinish() {
        this.resetProcessState();
        updateProcessView(false);
    }

    public void clearAdCallback() {
        AppAdController.Companion.getInstance().clearCallback();
    }

    /**
     * Shares the result using the same URI-then-path fallback as onPause, with a share-failure
     * dialog as the last resort.
     */
    @Override
    public void onWait() {
        boolean isAudioProcess = currentProcess != null && AppUtils.isAudioProcessor(currentProcess.getProcessorType());
        String mediaType = isAudioProcess ? "audio/*" : "video/*";
        if (currentProcess != null && getProcessingInfo().getOutputUri() != null) {
            ArrayList<Uri> resultFileToShare = new ArrayList<>();
            resultFileToShare.add(getProcessingInfo().getOutputUri());
            AppUtils.shareFiles(getContext(), resultFileToShare, mediaType);
        } else if (currentProcess != null && getProcessingInfo().getFilePath().contains("/storage/emulated/"))
            AppUtils.shareFiles(getContext(), new ArrayList<>(Collections.singletonList(
                    AppUtils.getFileUri(getContext(), new File(getProcessingInfo().getFilePath())))), mediaType);
        else
            AppUtils.showSimpleDialog(
                    getContext(), getContext().getString(R.string.app_name_short),
                    getContext().getString(R.string.text_share_file_failed), false, null);
    }

    /**
     * Asks for confirmation, then deletes the job's input URI while marking the job as deleting
     * and showing the stopped state.
     */
    @Override
    public void onOpen() {
        AppUtils.showActionDialog(
                getContext(),
                null,
                getContext().getString(R.string.alert_delete_original_file_title_text),
                getContext().getString(R.string.alert_delete_original_file_body_text),
                new ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        currentProcess.setDeleting(true);
                        getView().showStopped();
                        AppUtils
                                .deleteOriginalFile(
                                        currentProcess.getProcessingInfo().getInputUri(),
                                        (Activity) getContext(),
                                        new FileUtils.ResultCallback() {
                                            @Override
                                            public void onResult(boolean deleted, Throwable throwable) {
                                                // Stored for updateProcessView, and the deleting
                                                // flag is cleared whatever the outcome.
                                                originalDeleted = deleted;
                                                currentProcess.setDeleting(false);
                                                if (!deleted) {
                                                    // A failed delete sets result code -1 and logs the
                                                    // throwable when present. The UI update is posted to
                                                    // uiHandler and skipped if the context is gone; a
                                                    // successful delete sets code 1 inside its post.
                                                    currentProcess.setResultCode(-1);
                                                    Bundle b = new Bundle();
                                                    if (throwable != null)
                                                        b.putSerializable("FAILED", throwable);
                                                    FirebaseAnalytics.getInstance(getContext()).logEvent("ORIGINAL_FILE_DELETE_FAIL", b
                                                    );
                                                    uiHandler.post(
                                                            new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    if (!AppUtils.isContextAlive(getContext(), null))
                                                                        return;
                                                                    AppUtils.showSimpleDialog(
                                                                            getContext(),
                                                                            getContext().getString(R.string.app_name_short), getContext().getString(R.string.alert_delete_original_file_failed_body_text),
                                                                            false, null);


                                                                    getView().showFailed(false);
                                                                }
                                                            }
                                                    );
                                                    return;
                                                }
                                                uiHandler.post(
                                                        new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                currentProcess.setResultCode(1);
                                                                if (AppUtils.isContextAlive(getContext(), null)) {
                                                                    getView().showFailed(true);
                                                                }
                                                            }
                                                        }
                                                );
                                            }
                                        }
                                );
                    }

                    @Override
                    public void onCancel() {

                    }
                }
        );
    }

    /**
     * Each resume restarts the remembered job from scratch through startProcessing.
     */
    @Override
    public void onResume() {
        startProcessing();
    }

    /**
     * Clearing started makes any pending delayed ad decision show nothing. Ad controllers are
     * paused only when ads are allowed, and the view is told to ignore callbacks from this
     * presenter.
     */
    public void onStop() {
        started = false;

        if (AppUtils.isAdsAllowed(getContext())) {
            AdHelper.INSTANCE.onPause();
            AppAdController.Companion.getInstance().onPause();
            RewardedAdController.Companion.getInstance().onPause();
        }

        getView().setCallbackIgnored(SingleProcessPresenter.this);
        stopTracking();
    }

    void restoreState(Bundle outState) {
        ConsentManager.INSTANCE.setDeepLinkHandled(
                outState.getBoolean("deep_link_handled")
        );
    }

    /**
     * Order matters. The flag and callback come first, then the ad controllers resume, then the
     * receiver and resume logic run only while a single process is marked.
     */
    public void onScreenStart() {
        started = true;
        getView().setCallback(SingleProcessPresenter.this);

        if (AppUtils.isAdsAllowed(getContext())) {
            AdHelper.INSTANCE.onResume(getContext().getApplicationContext());
            RewardedAdController.Companion.getInstance().onResume(getContext().getApplicationContext());
        }

        if (AppUtils.isAdsAllowed(getContext()) && fullScreenAdEnabled) {
            AppAdController.Companion.getInstance().onResume(getContext().getApplicationContext());
        }

        if (AppPreferences.getSingleProcess(getContext())) {
            registerActionReceiver();
            resumeNextBatchItem();
        }
        // Repeats an ad check that was left unfinished when showInterstitialAd was interrupted.
        if (!deferredAdPending) {
            checkAdAfterProcess();
        }
        // Once the interval since the last ad has passed, it forces a one-shot full-screen
        // request.
        if (isAdIntervalElapsed()) {
            adPending = false;
            fullScreenAdRequested = true;
            checkAdAfterProcess();
        }
    }

    /**
     * The flag is set before logging, so it stays set even if the log call throws.
     */
    public void markDeepLinkHandled() {
        try {
            deepLinkHandled = true;
            BugReporter.INSTANCE.logApiVersion();
        } catch (Exception e) {
            // ignore
        }
    }

    public void refreshStatus() {
        handleProcessStatus();
    }

    /**
     * SUCCESSFUL leads to completion, and FAILED or RETRYABLE to an error with the job's message;
     * both dismiss the process view first. Other statuses are left alone.
     */
    private void handleProcessStatus() {
        if(currentProcess != null){
            switch (currentProcess.getStatusCode()) {
                case SUCCESSFUL:
                    clearCurrentProcessState();
                    handleProcessComplete();
                    break;
                case FAILED:
                case RETRYABLE:
                    clearCurrentProcessState();
                    showError(currentProcess.getErrorMessage());
                    break;
            }
        }

    }

    /**
     * The flag is set before showing, so retryOrShowError never offers this dialog a second time.
     * Confirm retries the service start and cancel shows the failure.
     */
    public void showPermissionDialog() {
        permissionDialogShown = true;
        AppUtils.showActionDialog(
                getContext(), null,
                getContext().getResources().getString(2131952572),
                AppUtils.getPermissionMessage((Activity) getContext()),
                new ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        startProcessService(getContext());
                    }

                    @Override
                    public void onCancel() {
                        showError(getContext().getString(R.string.process_failed_message));
                    }
                }
        );
    }

    private void clearCurrentProcessState() {
        if (processView != null) {
            processView.dismiss();
        }
    }

    /**
     * For VIDEO_CONVERTER, an unknown input size (-1) falls back to the size of the input file.
     */
    private void handleProcessComplete() {
        if (getProcessorType() != null) {
            if (getProcessorType() == ProcessorsFactory.ProcessorType.VIDEO_CONVERTER) {
                long sourceSize = getProcessingInfo().getFileSize();
                if (sourceSize == -1 && getProcessingInfo().getInputPath() != null)
                    sourceSize = new File(getProcessingInfo().getInputPath()).length();

                // The output size comes from the byte length of the output file.
                String outputSize = AppUtils.formatFileSize(getProcessingDuration());
                String originalSize = AppUtils.formatFileSize(sourceSize);
                String sourceResolution = getResolution(getProcessingInfo());
                String outputResolution = getOutputResolution(getProcessingInfo());
                getView().showDetails(outputSize, originalSize, sourceResolution, outputResolution);
            }
        }
        String preview = hasOutputFile() ? null : getOutputFilePath();
        // originalPath is null without persisted URI access; the job's result code becomes the
        // status.
        finishProcessing(true, getOutputPath(), preview,
                currentProcess.getResultCode(), isConvertingType());

        // Marking the preference makes shouldShowInterstitial return false from then on, because
        // nothing in this class sets it back.
        if (shouldShowInterstitial()) {
            adPending = false;
            AppPreferences.setHasAdShownOnProcessEnd(getContext(), true);
            checkAdAfterProcess();
        }
    }

    /**
     * Clears processing, logs the completion once and shows the result. On failure, processedPath
     * carries the message: the retry card appears only when the remote value is at most 2000133
     * and the message is the generic failure, and an interrupted job has its partial output
     * deleted.
     */
    private void finishProcessing(boolean success, String originalPath, String processedPath,
                                  int status, boolean isConverted) {
        this.setProcessing(false);

        logProcessEvent(getContext(), "SingleProcessComplete_",
                getProcessorType());

        getView().showResult(success, originalPath, processedPath, status, isConverted);

        if (!success) {
            getView().setMessage(processedPath);
            boolean isShowRetryButton = false;

            if (getRemoteLongValue() <= 2000133L && processedPath != null &&
                    processedPath.equalsIgnoreCase(getContext().getString(R.string.process_failed_message))) {
                isShowRetryButton = true;
            }

            if (processedPath != null && processedPath.equalsIgnoreCase(
                    getContext().getString(R.string.process_interrupted_message))) {
                // Requires currentProcess to be non-null.
                AppUtils.deleteFile(currentProcess.getProcessingInfo().getFilePath());
            }
            getView().showRetrying(false);
            getView().setCardVisible(isShowRetryButton);

            if (!deepLinkHandled) {
                markDeepLinkHandled();
            }
        }
    }

    /**
     * Does nothing for a dead context or a null type. Otherwise it logs the base plus the
     * processor's name, such as "SingleProcess_" followed by that name.
     */
    private void logProcessEvent(Context context, String eventKeyBase,
                                 ProcessorsFactory.ProcessorType processorType) {
        if (!AppUtils.isContextAlive(context, null)) {
            return;
        }
        if (processorType == null) {
            return;
        }
        // The completion event is logged only once per presenter
        if (Objects.equals(eventKeyBase, "SingleProcessComplete_")) {
            if (completeEventSent) return;
            completeEventSent = true;
        }
        ScreenEventTracker
                .INSTANCE
                .logScreenVisit(
                        context,
                        eventKeyBase + ScreenEventTracker.INSTANCE.processorName(
                                processorType
                        )
                );
    }

    /**
     * Reads the stored retry count. A count of 0 restarts the service; 1 or 2 shows the permission
     * dialog once, then fails; 3 or more fails. For example, a count of 2 after the dialog was
     * shown gives the failure message.
     */
    public void retryOrShowError() {
        int retryCount = AppPreferences.getProcessRetryCount(getContext());
        if (retryCount < 3) {
            if (retryCount == 0) {
                startProcessService(getContext());
            } else if (!permissionDialogShown) {
                showPermissionDialog();
            } else {
                showError(getContext().getString(R.string.process_failed_message));
            }
        } else {
            showError(getContext().getString(R.string.process_failed_message));
        }
    }

    /**
     * Broadcasts START_TIMER_FOR_AD only while the context is alive and the ad interval has
     * elapsed.
     */
    public void startAdTimer() {
        if (isAdIntervalElapsed() && AppUtils.isContextAlive(getContext(), null))
            getContext().sendBroadcast(new Intent(
                    "START_TIMER_FOR_AD"
            ));
    }


    @Override
    public void goBack() {

    }

    /**
     * Implemented by the host screen. updateState gets true when a job starts and false when it
     * ends or resets, and dismiss is called when a job reaches a final status.
     */
    public interface ProcessView {
        void updateState(boolean resetPreference, boolean isDeleted);

        void dismiss();
    }

}
