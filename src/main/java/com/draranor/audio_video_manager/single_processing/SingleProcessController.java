/*
 * Runs one media-processing job from the result dialog through a background service.
 * startProcessing builds a BatchProcess, makes it the only entry in BatchManager, sets the
 * single-process flag in SharedPref and starts BatchProcessingService. Progress and completion
 * come back as local broadcasts to a receiver that onResume registers. On completion the
 * controller takes the last pending process and shows a success or failure state. When nothing is
 * in memory, a pending batch saved as JSON is reloaded through BatchListUseCase. setRootView must
 * be called before anything that calls getContext, and registerListener must run before the
 * Handler is used.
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
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.draranor.audio_video_manager.R;
import com.draranor.audio_video_manager.SingleProcess.SingleProcessViewMvc;
import com.draranor.audio_video_manager._enum.User;
import com.draranor.audio_video_manager.adController.AppAdController;
import com.draranor.audio_video_manager.adController.RemoteConfigManager;
import com.draranor.audio_video_manager.batch_processing.common.BatchProcess;
import com.draranor.audio_video_manager.batch_processing.common.BatchManager;
import com.draranor.audio_video_manager.batch_processing.service.BatchProcessingService;
import com.draranor.audio_video_manager.batch_processing.usecase.BatchListUseCase;
import com.draranor.audio_video_manager.batch_processing.usecase.BatchCallback;
import app.report.BugReporter;
import com.draranor.audio_video_manager.feedback.FeedbackActivity;
import com.draranor.audio_video_manager.model.ProcessingInfo;
import com.draranor.audio_video_manager.processorFactory.EncodingType;
import com.draranor.audio_video_manager.processorFactory.ProcessorsFactory;
import com.draranor.audio_video_manager.utilities.MetaData;
import com.draranor.audio_video_manager.utilities.SharedPref;
import com.draranor.audio_video_manager.utilities.Utilities;
import media.MediaItem;
import app.util.AppPaths;

import java.util.ArrayList;
import java.util.List;

public class SingleProcessController implements SingleProcessViewMvc.Listener {
    private static final String TAG = "SINGLE_PROCESS";
    private static final String PROGRESS_DIALOG_TAG = "progressDialog";
    /**
     * Wait dialog shown while an interstitial loads; while it is showing, checkAndShowFullScreenAd
     * does not start another ad.
     */
    protected ProgressDialog loadingDialog;
    /**
     * Set true by setRootView and cleared by cleanUp; while false, startService also opens
     * ProgressActivity.
     */
    private boolean dialogVisible = false;
    /**
     * Current job; most getters below dereference it without a null check.
     */
    private BatchProcess batchProcess;
    private SingleProcessViewMvc mRootView;
    private Listener listener;
    private boolean isStarted;
    /**
     * Created lazily in registerListener, so the posting methods need that call first.
     */
    private Handler mHandler;
    private AppAdController fullScreenAdLoader;
    /**
     * Suppresses repeat ads; reloaded from SharedPref on each progress update and reset on
     * completion, new conversion or an explicit ad request.
     */
    private boolean fullScreenAdShown;
    /**
     * Set by SHOW_FULL_SCREEN_AD so that the next ad shown also logs an analytics event.
     */
    private boolean fullScreenAdForLongRunningProcess;
    private boolean finishedWaiting;
    private BatchListUseCase batchListUseCase;
    private BroadcastReceiver mMessageReceiver;

    /**
     * Posts through the handler so onProcessComplete runs on the looper of the thread that created
     * mHandler; fails if registerListener has not run yet.
     */
    private void checkAndShowDialog() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                showSavingProgressDialog();
            }
        });
    }

    private void checkAndShowFullScreenAd() {
        // A retried process counts as having shown its ad, so a retry never triggers a second one.
        if (isRetryingProcess()) fullScreenAdShown = true;
        if (!fullScreenAdShown && mHandler != null && User.INSTANCE.getType() == User.Type.FREE) {
            if (loadingDialog == null || !loadingDialog.isShowing()) {
                if (getProcessorType() == ProcessorsFactory.ProcessorType.AUDIO_CONVERTER
                        || getProcessorType() == ProcessorsFactory.ProcessorType.AUDIO_MERGER
                        || getProcessorType() == ProcessorsFactory.ProcessorType.AUDIO_CUTTER
                        || getProcessorType() == ProcessorsFactory.ProcessorType.AUDIO_TRIMMER
                ) {
                    // Audio jobs show an ad only every N files; for example, with a remote
                    // frequency of 3, a stored counter of 5 and audioFileCount 7, the gap is 2,
                    // and 2 >= 3 - 1 shows the ad and stores 7.
                    long counterGap = AppPaths.audioFileCount - SharedPref.getFullScreenAdFreqCounterAudio(getContext());
                    if (counterGap >= RemoteConfigManager.getInstance().getInterstitialAdFreqAudio(getContext()) - 1)
                    {
                        showFullScreenAd();
                        SharedPref.updateFullScreenAdFreqCounterAudio(getContext(), AppPaths.audioFileCount);// updating full screen ad counter
                    }
                } else {
                    // Other processor types bump the stored audio counter by one and show the ad
                    // whenever it is not suppressed.
                    SharedPref.updateFullScreenAdFreqCounterAudio(getContext(), SharedPref.getFullScreenAdFreqCounterAudio(getContext()) + 1);
                    showFullScreenAd();
                }
            }
        }
    }

    /**
     * Resets shared state after a job ends: in-memory and persisted batches are cleared, the
     * receiver is unregistered and the single-process flag is cleared, so onResume will not
     * re-register or reload.
     */
    private void cleanUp() {
        dialogVisible = false;
        AppPaths.previewEnabled = false;
        BatchManager.getInstance().clearBatch();
        batchListUseCase.reset(getContext());
        unregisterReceiver();
        SharedPref.updateSingleProcessStatus(getContext(), false);
    }

    private void closeDialog(boolean result) {
        if (listener != null) {
            listener.closeDialog(result);
        }
    }

    private void closeLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Three cases: an in-memory pending process (the last one, index size - 1) is adopted and the
     * dialog is refreshed; otherwise a persisted batch is loaded asynchronously and passed to
     * retrieveProcess; if neither exists, or loading fails, state is cleared and the dialog is
     * closed with false.
     */
    private void getAndFetchBatchProcess() {
        int size = BatchManager.getInstance().getPendingCount();
        if (size > 0) {
            batchProcess = BatchManager.getInstance().getProcesses().get(size - 1);
            checkAndShowDialog();
        } else if (batchListUseCase.hasPendingBatch(getContext()) && BatchManager.getInstance().getProcesses().isEmpty()) {
            batchListUseCase.loadPendingBatch(getContext(), new BatchCallback() {
                @Override
                public void onLoaded(String jsonString) {
                    retrieveProcess(jsonString);
                }

                @Override
                public void onFailure(Throwable t) {
                    cleanUp();
                    closeDialog(false);
                }
            });
        } else {
            cleanUp();
            closeDialog(false);
        }
    }

    private LocalBroadcastManager getBroadcastManager() {
        return LocalBroadcastManager.getInstance(getContext());
    }

    private BroadcastReceiver getBroadcastReceiver() {
        if (mMessageReceiver == null) {
            initBroadcastReceiver();
        }
        return mMessageReceiver;
    }

    private Context getContext() {
        return mRootView.getContext();
    }

    private EncodingType getEncoding() {
        return batchProcess.getProcessingInfo().getEncodingType();
    }

    private String getExecutedCommand() {
        if (batchProcess == null) {
            return null;
        }
        return batchProcess.getProcessingInfo().getCommand();
    }

    private String getFileInfoMsg() {
        if (batchProcess == null) {
            return null;
        }
        return batchProcess.getProcessingInfo().getInputInfo();
    }

    private String getInputFilePath() {
        return batchProcess.getProcessingInfo().getInputFilePath();
    }

    private long getInputFileSize() {
        return batchProcess.getProcessingInfo().getFileSize();
    }

    /**
     * Width and height are swapped for any rotation other than 0 or 180, so a 1920x1080 source at
     * rotation 90 gives "1080x1920"; missing or non-numeric values give "".
     */
    private String getInputResolution(ProcessingInfo processingInfo) {
        try {
            int aw = 0;
            int ah = 0;
            if (processingInfo.getRotation() == 0 || processingInfo.getRotation() == 180) {
                aw = Integer.parseInt(processingInfo.getInputResolution().getWidth());
                ah = Integer.parseInt(processingInfo.getInputResolution().getHeight());
            } else {
                aw = Integer.parseInt(processingInfo.getInputResolution().getHeight());
                ah = Integer.parseInt(processingInfo.getInputResolution().getWidth());
            }
            return aw + "x" + ah;
        } catch (Exception e) {
            return "";
        }

    }

    private Long getLimitBugReportToV() {
        return RemoteConfigManager.getInstance().getRemoteLongByKey(getContext());
    }

    /**
     * The final output path takes precedence once it is set; otherwise the working output path is
     * returned.
     */
    private String getOutputFilePath() {
        if (batchProcess.getProcessingInfo().getFinalOutputPath() == null) {
            return batchProcess.getProcessingInfo().getOutputFilePath();
        } else {
            return batchProcess.getProcessingInfo().getFinalOutputPath();
        }
    }

    /**
     * An explicit scaled resolution wins; otherwise the output height is taken as the target
     * length of the shorter side and applied to the rotation-adjusted input size.
     */
    private String getOutputResolution(ProcessingInfo processingInfo) {
        if (processingInfo.getScaledResolution() == null) {
            return getOutputResolution(processingInfo.getOutputResolution() == null ? null : processingInfo.getOutputResolution().getHeight(), getInputResolution(processingInfo));
        }
        return processingInfo.getScaledResolution().getWidth() + "x" + processingInfo.getScaledResolution().getHeight();

    }

    private BatchProcess.StatusCode getProcessStatus(Context context) {
        return this.batchProcess.getStatusCode();
    }

    private ProcessingInfo getProcessingInfo() {
        return batchProcess.getProcessingInfo();
    }

    private ProcessorsFactory.ProcessorType getProcessorType() {
        return batchProcess.getProcessingInfo().getProcessorType();
    }

    private SingleProcessViewMvc getRootView() {
        return mRootView;
    }

    /**
     * Built lazily by getBroadcastReceiver so that registering and unregistering both use the same
     * instance.
     */
    private void initBroadcastReceiver() {
        mMessageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (null != intent && null != intent.getAction()) {
                    String broadCastAction = intent.getAction();
                    switch (broadCastAction) {
                        case "UPDATE_PROGRESS":
                            int progress = intent.getIntExtra("progress", 0);
                            String elapedTime = intent.getStringExtra("current_processing_time");
                            String outPutSize = intent.getStringExtra("output_file_size");
                            updateProgress(progress, elapedTime, outPutSize);
                            // The flag is reread because showFullScreenAd persists it, so an ad
                            // already shown stops further ads on later progress ticks.
                            fullScreenAdShown = SharedPref.getFullScreenAdShownStatus(getContext());
                            checkAndShowFullScreenAd();
                            break;
                        case "PROCESS_COMPLETE":
                            // Resetting before the fetch lets the next job show an ad;
                            // getAndFetchBatchProcess also posts a dialog refresh, so the result
                            // is rendered now and again from the posted runnable.
                            fullScreenAdShown = false;
                            getAndFetchBatchProcess();
                            onProcessComplete();
                            break;
                        case "NEW_CONVERSION":
                            AppPaths.previewEnabled = true;
                            fullScreenAdShown = false;
                            break;
                        case "SHOW_FULL_SCREEN_AD":
                            fullScreenAdShown = false;
                            fullScreenAdForLongRunningProcess = true;
                            checkAndShowFullScreenAd();
                            break;


                    }
                }
            }
        };
    }

    /**
     * Any exception, including a null batchProcess, is treated as not retried.
     */
    private boolean isRetryingProcess() {
        try {
            return batchProcess.getProcessingInfo().isRetried();
        } catch (Exception e) {
            return false;
        }

    }

    private void onFail(String errorMsg) {
        onProcessFinished(false, errorMsg);
    }

    /**
     * Acts only on a terminal status; any other status, or no process, does nothing. That lets
     * registerListener, onDialogCreated and showSavingProgressDialog call it at any time.
     */
    private void onProcessComplete() {
        if (batchProcess == null) return;
        switch (batchProcess.getStatusCode()) {
            case SUCCESSFUL:
                removeNotification();
                onSuccess();
                break;
            case FAILED:
            case RETRYABLE:
                removeNotification();
                onFail(batchProcess.getErrorMessage());
                break;
        }
    }

    /**
     * The view always gets the result and message; on failure it also decides which recovery
     * buttons are visible.
     */
    private void onProcessFinished(boolean result, String msg) {
        getRootView().onProcessFinished(result, msg);

        if (!result) {
            getRootView().setMessage(msg);
            long authorizedVCodeForReportShow = getLimitBugReportToV();
            boolean showTryAgain = false; //failure causing interrupt will be retried

            // The feedback button needs both the remote-config value at or below 60 and a message
            // equal to the generic processing-failed string.
            boolean showFeedBackBtn = 60 >= authorizedVCodeForReportShow && msg != null
                    && msg.equalsIgnoreCase(getContext().getString(R.string.processing_failed));
            // Only an interrupt offers Try again, and the partial output is deleted first so the
            // retry does not leave a truncated file behind.
            if (msg != null && msg.equalsIgnoreCase(getContext().getString(R.string.process_interrupted_message))) {
                //delete the partial output file after an interrupt
                Utilities.deleteFile(batchProcess.getProcessingInfo().getOutputFilePath());
                showTryAgain = true;
            }
            getRootView().updateTryAgainBtnVisibility(showTryAgain);

            getRootView().updateReportIssueVisibility(showFeedBackBtn);
        }
    }

    /**
     * For video conversion, sizes and resolutions before and after are published, with the output
     * size read from the file on disk. The output location is passed only when it is outside the
     * temp directory; otherwise it is null.
     */
    private void onSuccess() {
        if (getProcessorType() == ProcessorsFactory.ProcessorType.VIDEO_CONVERTER) {
            long outputFileSize = new java.io.File(getOutputFilePath()).length();
            String sizeBeforeCompression = Utilities.getFileSize(getInputFileSize());
            String sizeAfterCompression = Utilities.getFileSize(outputFileSize);
            String resolutionBeforeCompression = getInputResolution(getProcessingInfo());
            String resolutionAfterCompression = getOutputResolution(getProcessingInfo());
            getRootView().onPublishCompressionResult(sizeBeforeCompression,
                    sizeAfterCompression, resolutionBeforeCompression, resolutionAfterCompression);
        }
        String outputLoc = isOutputInTempDir() ? null : getOutputFilePath();
        onProcessFinished(true, outputLoc);
    }

    private void removeNotification() {
        if (listener != null)
            listener.removeResultNotification();
    }

    /**
     * After loading, the persisted list is reset so it is not reloaded on the next resume. The
     * last pending process is adopted, and the service starts only when the loader reports
     * shouldStart.
     */
    private void retrieveProcess(String jsonString) {
        BatchManager.getInstance().loadBatch(getContext(),
                jsonString,
                new BatchManager.LoadListener() {
                    @Override
                    public void onLoaded(boolean shouldStart) {
                        batchListUseCase.reset(getContext());
                        int size = BatchManager.getInstance().getPendingCount();
                        if (size == 0) {
                            cleanUp();
                            closeDialog(false);
                        } else {
                            batchProcess = BatchManager.getInstance().getProcesses().get(size - 1);
                            AppPaths.previewEnabled = true;
                            checkAndShowDialog();
                            if (shouldStart)
                                startService(getContext());
                        }

                    }
                });
    }

    /**
     * cleanUp does not null batchProcess, so the old job is still available to rebuild a new one.
     * Only its first media item and the same ProcessingInfo are passed back to startProcessing.
     */
    private void retryProcess() {
        closeDialog(true);
        cleanUp();

        if (batchProcess == null) return;

        startProcessing(getContext(), batchProcess.getProcessorType(), batchProcess.getMediaItems().get(0), batchProcess.getProcessingInfo());
    }

    /**
     * Shows a wait dialog, then shows the interstitial after 1000 ms. The cast requires the view's
     * context to be an Activity.
     */
    private void showFullScreenAd() {
        finishedWaiting = false;
        loadingDialog = Utilities.getWaitDialog(getContext(), getContext().getResources().getString(R.string.loading_ad));
        loadingDialog.show();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (fullScreenAdForLongRunningProcess) {
                    fullScreenAdForLongRunningProcess = false;

                    Bundle bundle = new Bundle();
                    FirebaseAnalytics.getInstance(getContext()).logEvent("FULL_SCREEN_AD_SHOWN", bundle);
                }

                finishedWaiting = true;
                fullScreenAdShown = true;
                fullScreenAdLoader.showInterstitial((Activity) getContext());
                closeLoadingDialog();
                // Persisting the flag lets the next UPDATE_PROGRESS broadcast read true, which
                // blocks another ad during this job.
                SharedPref.setFullScreenAdShownStatus(getContext(), true);
            }
        }, 1000);
    }

    private void startService(Context context) {
        if (isStarted) {
            return;
        }
        try {
            Intent intent1 = new Intent(context, BatchProcessingService.class);
            // API 26 and above need startForegroundService for a service started from the
            // background; older versions use startService.
            if (Build.VERSION.SDK_INT >= 26) {
                context.startForegroundService(intent1);
            } else {
                context.startService(intent1);
            }
            isStarted = false;
            // ProgressActivity is opened only when no dialog view is attached; any exception here
            // is printed and swallowed.
            if (!dialogVisible) {
                Intent progressIntent = new Intent(context, ProgressActivity.class);
                context.startActivity(progressIntent);
            }

        } catch (Exception err) {
            err.printStackTrace();
        }
    }


    /**
     * Forwards progress to the view through the handler with the values captured from the
     * broadcast.
     */
    private void updateProgress(int progress, String currentProcessingTime, String outputFileSize) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                getRootView().updateProgress(progress, currentProcessingTime, outputFileSize);
            }
        });
    }

    /**
     * Dropping all callbacks also cancels a delayed ad that has not fired yet, and the wait dialog
     * is closed with it.
     */
    public void onActivityStop() {
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            closeLoadingDialog();
        }
    }

    @Override
    public void onCancelBtnPressed() {
        // CANCEL_CONVERSION is sent on the same local broadcast manager, then state is cleared and
        // the dialog closes with false.
        Intent cancelAll = new Intent("CANCEL_CONVERSION");
        getBroadcastManager().sendBroadcast(cancelAll);

        cleanUp();
        closeDialog(false);
    }

    /**
     * The bug report is populated after cleanUp, so the batch has already been cleared when it
     * runs.
     */
    @Override
    public void onDialogCloseAfterFail() {
        cleanUp();
        BugReporter.INSTANCE.populateReport();
        closeDialog(false);
    }

    @Override
    public void onDialogCloseAfterSuccess() {
        cleanUp();
        closeDialog(true);
    }

    /**
     * Covers a job that finished before the dialog existed by rendering its result as soon as the
     * dialog is created.
     */
    @Override
    public void onDialogCreated() {
        onProcessComplete();
    }

    @Override
    public void onFaqBtnPressed() {
        Utilities.openFAQScreen((AppCompatActivity) getRootView().getContext());
    }

    /**
     * The file info and command are null when there is no process, but getOutputFilePath still
     * dereferences batchProcess.
     */
    @Override
    public void onFeedbackBtnPressed() {
        String fileInfoMsg = getFileInfoMsg();
        String executedCommand = getExecutedCommand();

        Intent intent = new Intent((AppCompatActivity) getContext(), FeedbackActivity.class);
        intent.putExtra("file_info_msg_for_feedback", fileInfoMsg);
        intent.putExtra("executed_command_for_feedback", executedCommand);
        intent.putExtra("output_file_path_for_feedback", getOutputFilePath());
        getContext().startActivity(intent);
    }

    @Override
    public void onFileBugReport() {
        BugReporter.INSTANCE.shareReport(getContext());
    }

    @Override
    public void onRemoveAdBtnPressed() {
        Utilities.openRemoveAdPurchaseScreen((AppCompatActivity) getContext());
    }

    @Override
    public void onTryAgainBtnPressed() {
        retryProcess();
    }

    @Override
    public void showOutput() {

    }

    @Override
    public void goBack() {

    }

    /**
     * The MIME type is chosen from the processor type, and the output URI is wrapped in a
     * one-element list for the share helper.
     */
    @Override
    public void onShareOutputFile() {
        if (batchProcess == null || getProcessingInfo().getOutputUri() == null) {
            Utilities.showGeneralDialog(getContext(),
                    getContext().getString(R.string.attention),
                    getContext().getString(R.string.text_share_file_failed), null);
            return;
        }
        String mimeType = Utilities.isAudioFile(batchProcess.getProcessorType()) ? "audio/*" : "video/*";
        ArrayList<Uri> uris = new ArrayList<>();
        uris.add(getProcessingInfo().getOutputUri());
        Utilities.shareFileUsingUri(getContext(), uris, mimeType);
    }

    /**
     * Same guard as sharing: with no process or no output URI, a dialog is shown instead.
     */
    @Override
    public void playOutputFile() {
        if (batchProcess == null || getProcessingInfo().getOutputUri() == null) {
            Utilities.showGeneralDialog(getContext(),
                    getContext().getString(R.string.attention),
                    getContext().getString(R.string.text_open_file_failed), null);
            return;
        }
        String mimeType = Utilities.isAudioFile(batchProcess.getProcessorType()) ? "audio/*" : "video/*";
        Utilities.playTheFileUsingUri(getContext(),
                getProcessingInfo().getOutputUri(),
                mimeType);
    }

    /**
     * Preloads the interstitial so it can be ready when showFullScreenAd fires during processing.
     */
    public void onCreate() {
        fullScreenAdLoader = AppAdController.Companion.getInstance();
        fullScreenAdLoader.loadInterstitial(getContext());
    }

    public void onDestroy() {
        if (fullScreenAdLoader != null)
            fullScreenAdLoader.clearCallback();
    }

    public void onPause() {
        // Pausing detaches both the view callbacks and the broadcast receiver, so progress sent
        // while paused is not received.
        getRootView().unRegisterListener(this);
        unregisterReceiver();
    }

    public void onResume() {
        getRootView().registerListener(this);
        // The receiver is re-registered and state re-fetched only while the single-process flag is
        // set; cleanUp and startProcessing control that flag.
        if (SharedPref.isSingleProcessInitiated(getContext())) {
            registerReceiver();
            getAndFetchBatchProcess();
        }
    }

    /**
     * Renders any finished result immediately; the Handler is bound to the calling thread's looper
     * the first time only.
     */
    public void registerListener(Listener listener) {
        this.listener = listener;
        onProcessComplete();
        if (mHandler == null)
            mHandler = new Handler();
    }

    /**
     * Registers DATASET_CHANGE along with the other actions, but the receiver's switch has no case
     * for it.
     */
    public void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("NEW_CONVERSION");
        intentFilter.addAction("DATASET_CHANGE");
        intentFilter.addAction("UPDATE_PROGRESS");
        intentFilter.addAction("PROCESS_COMPLETE");
        intentFilter.addAction("SHOW_FULL_SCREEN_AD");
        getBroadcastManager().registerReceiver(getBroadcastReceiver(), intentFilter);
    }

    /**
     * Must precede any call that uses getContext. It also marks the dialog as visible, so
     * startService does not open ProgressActivity.
     */
    public void setRootView(SingleProcessViewMvc mRootView) {
        this.mRootView = mRootView;
        dialogVisible = true;
        batchListUseCase = new BatchListUseCase();
    }

    /**
     * Synchronized entry point that shows the result if the process has already reached a terminal
     * status.
     */
    public synchronized void showSavingProgressDialog() {
        onProcessComplete();
    }

    /**
     * Flags are set before the job is built. The batch is cleared so the new process is its only
     * entry, and later lookups by last index find it. Exceptions are printed and swallowed.
     */
    public void startProcessing(final Context context, final ProcessorsFactory.ProcessorType processorType, MediaItem selectedFile, ProcessingInfo selectedConfiguration) {
        try {
            SharedPref.setFullScreenAdShownStatus(context, false);
            SharedPref.updateSingleProcessStatus(context, true);
            AppPaths.previewEnabled = true;
            batchProcess = new BatchProcess.BatchJobBuilder().addItem(selectedFile).setProcessingInfo(selectedConfiguration).setProcessorType(processorType).build(context);
            showSavingProgressDialog();
            BatchManager.getInstance().clearBatch();
            BatchManager.getInstance().addProcess(batchProcess);
            startService(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A plain substring match on the temp directory name; false when there is no output path.
     */
    boolean isOutputInTempDir() {
        return getOutputFilePath() != null && getOutputFilePath().contains(AppPaths.TEMP_DIR);
    }

    /**
     * Clears whatever listener is set, regardless of the argument passed.
     */
    public void unregisterListener(Listener listener) {
        this.listener = null;
    }

    public void unregisterReceiver() {
        getBroadcastManager().unregisterReceiver(getBroadcastReceiver());
    }

    /**
     * vScale is the target length of the shorter side. For "1920x1080" and "720", the minimum is
     * 1080, giving 1080/1080*720 = 720 high and 1920/1080*720 = 1280 wide, so the result is
     * "1280x720".
     */
    private String getOutputResolution(String vScale,String inputRes)
    {
        try{


            int aspectRatioHeight = Integer.valueOf(inputRes.split("x")[1]);
            int aspectRatioWidth = Integer.valueOf(inputRes.split("x")[0]);
            // Casting to float before dividing keeps the aspect ratio; integer division would turn
            // 1920/1080 into 1.
            int outputHeight = (int)((float)aspectRatioHeight / Math.min(aspectRatioWidth,aspectRatioHeight)*Integer.parseInt(vScale));
            int outputWidth = (int) ((float)aspectRatioWidth / Math.min(aspectRatioWidth,aspectRatioHeight)*Integer.parseInt(vScale));

            // Clearing the lowest bit rounds each side down to an even number, so 853 becomes 852;
            // a malformed input or null scale returns "".
            return (outputWidth & ~1) + "x" + (outputHeight & ~1);

        }
        catch (Exception exception)
        {
            exception.printStackTrace();
            return "";
        }
    }

    /**
     * Same flow as the single-item variant, except every selected file is added to the job in list
     * order.
     */
    public void startProcessing(Context context, ProcessorsFactory.ProcessorType processorType, List<MediaItem> selectedFiles, ProcessingInfo selectedConfiguration) {
        try {
            SharedPref.setFullScreenAdShownStatus(context,false);
            SharedPref.updateSingleProcessStatus(context, true);
            AppPaths.previewEnabled = true;
            BatchProcess.BatchJobBuilder builder = new BatchProcess.BatchJobBuilder();
            for (MediaItem file : selectedFiles) {
                builder.addItem(file);
            }
            batchProcess = builder.setProcessingInfo(selectedConfiguration).setProcessorType(processorType).build(context);
            showSavingProgressDialog();
            BatchManager.getInstance().clearBatch();
            BatchManager.getInstance().addProcess(batchProcess);
            startService(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Host callbacks: closeDialog receives true after success or a retry, and false after cancel,
     * failure or an empty batch.
     */
    public interface Listener {
        void closeDialog(boolean result);

        void removeResultNotification();

        void showNativeAd(LinearLayout adContainer);
    }
}
