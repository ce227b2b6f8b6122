package base;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.arthenica.ffmpegkit.usecase.ExecuteBinaryResponseHandler;
import com.draranor.adhelper.util.AdType;
import com.draranor.audio_video_manager.R;
import com.draranor.audio_video_manager.adController.AdHelper;
import com.draranor.audio_video_manager.adController.AdStateListener;
import com.draranor.audio_video_manager.adController.RewardedAdManager;
import com.draranor.audio_video_manager.batch_processing.batchlistscreen.BatchListActivity;
import com.draranor.audio_video_manager.batch_processing.common.BatchManager;
import com.draranor.audio_video_manager.batch_processing.common.BatchProcess;
import com.draranor.audio_video_manager.batch_processing.service.BatchProcessingService;
import com.draranor.audio_video_manager.batch_processing.usecase.ConfirmCallback;
import com.draranor.audio_video_manager.processorFactory.ProcessingStatus;
import com.draranor.audio_video_manager.processorFactory.ProcessorsFactory;

import org.draranor.cross_promo.helpers.LanviTecType;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import app.analytics.AppEventTracker;
import app.callback.AdActionCallback;
import app.mediainfo.MediaInfo;
import app.report.BugReporter;
import app.util.AppPreferences;
import app.util.AppUtils;
import media.MediaItem;

/**
 * Base of the tool screens that run a job: the job's input and output, the progress dialog, the
 * output-name dialog, the interstitial that may come before a start, the batch queue, the
 * "limit reached" prompt with its rewarded ad, and the saved / failed reports.
 * <p>
 * The start flow: showOutputNameDialog → onOutputNameSelected (screen) → convertSingleFile or
 * queueBatchJobs + startBatchProcessing. A job reports through onProcessingEnded,
 * onProcessingFinished (failed or cancelled) and onOutputSaved.
 */
public abstract class BaseActivity extends AppCompatActivity {
    protected final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * The banner container and its remove-ads button; the screen binds them.
     */
    protected LinearLayout adLayout;
    protected View removeAdsButton;
    protected RewardedAdManager adLoader = new RewardedAdManager();
    protected final AppEventTracker sessionTracker = AppEventTracker.getInstance();
    /**
     * Handler given to the processors; the jobs report through the screen's callbacks.
     */
    protected ExecuteBinaryResponseHandler processingCallback = new ExecuteBinaryResponseHandler();

    /**
     * The tool this screen works for (extra "requested_for").
     */
    protected ProcessorsFactory.ProcessorType processorType;
    protected Uri inputUri;
    protected MediaItem currentItem;
    protected MediaInfo mediaInfo;
    protected long duration;
    protected String outputFilePath;
    protected String lastInputPath;
    protected ProcessingStatus processingStatus = ProcessingStatus.IDEAL;
    protected boolean viewsReady;
    /**
     * False while an interstitial shown before a start is up; pendingStartAction runs when it
     * goes away.
     */
    public boolean canStartProcess = true;
    protected Runnable pendingStartAction;

    /**
     * Probe retries: retryRunnable is posted retryDelay ms after a probe starts and restarts it,
     * at most maxRetryCount times, unless the probe has failed.
     */
    protected Runnable retryRunnable;
    protected int retryCount;
    protected int maxRetryCount = 2;
    protected long retryDelay = 30000;
    protected boolean probeFailed;

    protected TextView loadingLabel;
    private TextView tickerLabel;
    private AlertDialog progressDialog;
    private TextView progressTitle;
    private ProgressBar progressBar;
    private TextView progressDetail;
    private View progressCancel;
    private final Runnable loadingTicker = new Runnable() {
        private int dots;

        @Override
        public void run() {
            dots = (dots + 1) % 4;
            tickerLabel.setText(getString(R.string.loading) + "...".substring(0, dots));
            mainHandler.postDelayed(this, 400);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        processorType = (ProcessorsFactory.ProcessorType) getIntent().getSerializableExtra("requested_for");
        adLoader.attach(this, null, this);
    }

    @Override
    protected void onDestroy() {
        mainHandler.removeCallbacks(loadingTicker);
        if (progressDialog != null) progressDialog.dismiss();
        adLoader.detach(this);
        super.onDestroy();
    }

    /**
     * Settings of the tool screens' menu (menu_settings); the screens handle their other items.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_settings)
            AppUtils.showSettingsPage(this, android.R.id.content);
        return super.onOptionsItemSelected(item);
    }

    public Handler getMainHandler() {
        return mainHandler;
    }

    protected LinearLayout getAdContainer() {
        return findViewById(R.id.ad_container);
    }

    /**
     * Builds the progress dialog's views; loadingLabel is its message line.
     */
    protected void initBaseViews() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_processing_progress, null, false);
        progressTitle = view.findViewById(R.id.progress_title);
        loadingLabel = view.findViewById(R.id.progress_message);
        progressBar = view.findViewById(R.id.progress_bar);
        progressDetail = view.findViewById(R.id.progress_detail);
        progressCancel = view.findViewById(R.id.progress_cancel);
        progressCancel.setOnClickListener(v -> confirmCancel());
        progressDialog = new AlertDialog.Builder(this).setView(view).setCancelable(false).create();
    }

    /**
     * Called once the screen's views are bound.
     */
    protected void onViewsBound() {
        viewsReady = true;
    }

    /**
     * One input: its name is the screen's title.
     */
    protected void showSingleFileViews() {
        if (currentItem != null && getSupportActionBar() != null)
            getSupportActionBar().setTitle(currentItem.getName());
    }

    /**
     * Path of the current input as the media store names it (folder + name).
     */
    protected String getInputPath() {
        if (currentItem == null) return null;
        return currentItem.getFolder() == null ? currentItem.getName()
                : currentItem.getFolder() + currentItem.getName();
    }

    /**
     * Lower-case extension of a file name, e.g. "song.MP3" gives "mp3".
     */
    protected String extensionOf(String fileName) {
        return AppUtils.getFileExtension(fileName).toLowerCase(Locale.US);
    }

    public long getMediaDuration() {
        return mediaInfo != null ? mediaInfo.getDuration() : duration;
    }

    protected void setDropDownOffset(Spinner horizontal, Spinner vertical, int horizontalOffset,
                                     int verticalOffset) {
        horizontal.setDropDownHorizontalOffset(horizontalOffset);
        vertical.setDropDownVerticalOffset(verticalOffset);
    }

    public void showToast(String message) {
        AppUtils.showToast(this, message, Toast.LENGTH_SHORT);
    }

    public void showErrorDialog(String message) {
        AppUtils.showSimpleDialog(this, getString(R.string.error), message, false, null);
    }

    // ---- progress dialog ----

    protected void showProgressDialog(String title, String message) {
        if (progressDialog == null) initBaseViews();
        progressTitle.setText(title);
        loadingLabel.setText(message);
        progressBar.setIndeterminate(true);
        progressDetail.setText("");
        progressCancel.setVisibility(View.GONE);
        setProgressVisible(true);
    }

    protected void hideProgressDialog() {
        stopProgressAnimation();
        if (progressDialog != null) progressDialog.dismiss();
    }

    /**
     * Shows or hides the dialog without changing its state, e.g. while an ad is on screen.
     */
    protected void setProgressVisible(boolean visible) {
        if (progressDialog == null) return;
        if (visible && !progressDialog.isShowing() && AppUtils.isContextAlive(this, null))
            progressDialog.show();
        else if (!visible)
            progressDialog.hide();
    }

    /**
     * Animates "Loading..." on label while show is true.
     */
    protected void showLoading(boolean show, TextView label) {
        mainHandler.removeCallbacks(loadingTicker);
        tickerLabel = label;
        if (show) mainHandler.post(loadingTicker);
    }

    protected void stopProgressAnimation() {
        mainHandler.removeCallbacks(loadingTicker);
    }

    /**
     * The job started: the dialog shows its progress and can cancel it.
     */
    protected void showProcessingStarted() {
        if (progressDialog == null) initBaseViews();
        stopProgressAnimation();
        progressTitle.setText(R.string.processing);
        loadingLabel.setText(R.string.preparing);
        progressBar.setIndeterminate(true);
        progressCancel.setVisibility(View.VISIBLE);
        processingStatus = ProcessingStatus.PROCESSING;
        setProgressVisible(canStartProcess);
    }

    /**
     * The job reached its main step; from now on progress is reported.
     */
    protected void setReadyState(boolean ready) {
        if (progressBar == null) return;
        progressBar.setIndeterminate(!ready);
        if (ready) loadingLabel.setText(R.string.processing);
    }

    /**
     * percent is 0 to 100; time and size describe the output so far.
     */
    protected void updateProgress(float percent, String time, String size) {
        if (progressBar == null) return;
        progressBar.setIndeterminate(false);
        progressBar.setProgress((int) percent);
        loadingLabel.setText(String.format(Locale.US, "%d%%", (int) percent));
        progressDetail.setText(time == null || time.isEmpty() ? "" : time + "  " + size);
    }

    private void confirmCancel() {
        AppUtils.showActionDialog(this, getString(R.string.processing),
                getString(R.string.stop_processing_message), new ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        cancelProcessing();
                    }

                    @Override
                    public void onCancel() {
                    }
                });
    }

    // ---- starting a job ----

    /**
     * Called before a start is checked against the limits.
     */
    protected void prepareForStart() {
        AppUtils.hideKeyboard(this, getWindow().getDecorView().getWindowToken());
    }

    /**
     * Asks for the output name; suggestedName gets the date and time appended. With several
     * inputs the user may keep their names instead (isFromList).
     */
    protected void showOutputNameDialog(String suggestedName) {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_output_name, null, false);
        EditText input = view.findViewById(R.id.output_name_input);
        CheckBox keepNames = view.findViewById(R.id.keep_names_check);
        input.setText(suggestedName + "_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()));
        input.setSelection(input.getText().length());
        keepNames.setOnCheckedChangeListener((button, checked) -> input.setEnabled(!checked));
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.output_name_title)
                .setView(view)
                .setPositiveButton(R.string.ok, null)
                .setNegativeButton(R.string.cancel, null)
                .create();
        dialog.setOnShowListener(d -> dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            String name = input.getText().toString().trim();
            if (!keepNames.isChecked() && (name.isEmpty() || name.matches(".*[/\\\\?*:\"<>|].*"))) {
                input.setError(getString(R.string.name_has_invalid_chars));
                return;
            }
            AppUtils.hideKeyboard(this, input.getWindowToken());
            dialog.dismiss();
            onOutputNameSelected(name, keepNames.isChecked());
        }));
        if (AppUtils.isContextAlive(this, null)) dialog.show();
    }

    /**
     * The screen starts its job here.
     */
    protected void onOutputNameSelected(String outputName, boolean isFromList) {
        convertSingleFile(outputName);
    }

    /**
     * Runs the job on the current input, writing outputName.
     */
    public void convertSingleFile(String outputName) {
    }

    /**
     * Adds one job per input to the batch queue.
     */
    protected void queueBatchJobs(String outputName, boolean isFromList) {
    }

    protected void addBatchProcess(BatchProcess process) {
        BatchManager.getInstance().addProcess(process);
    }

    /**
     * Saves the queue and opens it; with startNow the queued jobs start running.
     */
    public void startBatchProcessing(boolean startNow) {
        BatchManager.getInstance().saveBatch(this);
        hideProgressDialog();
        if (startNow)
            ContextCompat.startForegroundService(this, new Intent(this, BatchProcessingService.class));
        openBatchQueue();
    }

    protected void openBatchQueue() {
        startActivity(new Intent(this, BatchListActivity.class));
    }

    /**
     * Shows the interstitial; when it is gone (or none could be shown) a start that waited for it
     * runs.
     */
    protected void showInterstitialAd() {
        AdHelper.INSTANCE.showInterstitialAd(this, new AdStateListener() {
            @Override
            public void onAdShown(AdType adType) {
            }

            @Override
            public void onAdClosed(AdType adType) {
                runPendingStart();
            }

            @Override
            public void onAdNotShown(AdType adType) {
                runPendingStart();
            }

            @Override
            public void onLanviTecShown(LanviTecType lanviTecType) {
            }

            @Override
            public void onLanviTecClosed(LanviTecType lanviTecType) {
                runPendingStart();
            }

            @Override
            public void onLanviTecNotShown(LanviTecType lanviTecType) {
                runPendingStart();
            }
        });
    }

    private void runPendingStart() {
        if (canStartProcess || pendingStartAction == null) return;
        Runnable action = pendingStartAction;
        pendingStartAction = null;
        setProgressVisible(true);
        action.run();
    }

    /**
     * The "limit reached" / pro-feature prompt: buy, or watch a rewarded ad when rewarded
     * (callback.onWatchAd), or close (callback.onCancel). key names the offer, screen the tool.
     */
    protected void showPromo(String screen, boolean rewarded, boolean showShare, boolean altLabel,
                             String message, String extraText, String key, AdActionCallback callback) {
        Bundle params = new Bundle();
        params.putString("screen", screen);
        params.putString("offer", key);
        com.google.firebase.analytics.FirebaseAnalytics.getInstance(this).logEvent("PROMO_SHOWN", params);
        AppUtils.showRewardDialog(this, key, rewarded, altLabel, showShare, message, extraText, callback);
    }

    // ---- end of a job ----

    /**
     * The job stopped running; success is reported separately through onOutputSaved.
     */
    protected void onProcessingEnded(boolean success) {
        hideProgressDialog();
        AppPreferences.setProcessPendingToStart(this, false);
        processingStatus = success ? ProcessingStatus.SUCCESSFUL : ProcessingStatus.IDEAL;
    }

    /**
     * The job failed, or was cancelled by the user. A failure is recorded and uploaded as a bug
     * report, which the user may also send by mail.
     */
    protected void onProcessingFinished(boolean cancelled, String message) {
        hideProgressDialog();
        resetProcessState();
        if (cancelled) {
            showToast(getString(R.string.processing_cancelled));
            return;
        }
        BugReporter.INSTANCE.logErrorMessage(message);
        BugReporter.INSTANCE.submitLog();
        BugReporter.INSTANCE.shareReport(this);
        if (AppUtils.isContextAlive(this, null))
            new AlertDialog.Builder(this)
                    .setTitle(R.string.error)
                    .setMessage(getString(R.string.processing_failed)
                            + (message == null || message.isEmpty() ? "" : "\n" + message))
                    .setPositiveButton(R.string.ok, null)
                    .setNeutralButton(R.string.report_problem, (d, w) -> BugReporter.INSTANCE.sendSupportEmail(this))
                    .show();
    }

    /**
     * The output is complete: it is made known to the media store and remembered as the last job.
     */
    protected void onOutputSaved(String path) {
        if (path != null && new File(path).exists())
            AppUtils.scanMediaFile(this, path);
        if (processorType != null)
            AppPreferences.setRecentProcessor(this, processorType);
    }

    public void onFileSaved() {
    }

    /**
     * Reports the saved output with open and share.
     */
    protected void showSavedOptions() {
        if (outputFilePath == null || !AppUtils.isContextAlive(this, null)) return;
        boolean isAudio = processorType == null || AppUtils.isAudioProcessor(processorType);
        new AlertDialog.Builder(this)
                .setTitle(R.string.file_saved_title)
                .setMessage(getString(R.string.file_saved_message, outputFilePath))
                .setPositiveButton(R.string.open, (d, w) -> AppUtils.openFile(this, outputFilePath, isAudio))
                .setNeutralButton(R.string.share, (d, w) -> {
                    ArrayList<Uri> uris = new ArrayList<>();
                    uris.add(AppUtils.getFileUri(this, new File(outputFilePath)));
                    AppUtils.shareFiles(this, uris, isAudio ? "audio/*" : "video/*");
                })
                .setNegativeButton(R.string.ok, null)
                .show();
    }

    protected void resetProcessState() {
        processingStatus = ProcessingStatus.IDEAL;
        canStartProcess = true;
        pendingStartAction = null;
        AppPreferences.setProcessPendingToStart(this, false);
    }

    public void deleteOutputFile() {
        if (outputFilePath != null) app.util.FileUtils.deleteFile(this, outputFilePath, true);
    }

    /**
     * The user stopped the job; the screen stops its processor, here the output goes.
     */
    public void cancelProcessing() {
        deleteOutputFile();
        processingStatus = ProcessingStatus.IDEAL;
    }

    /**
     * Reads the input again, e.g. after it failed to load.
     */
    protected void reloadInput() {
    }

    /**
     * Toolbar back: a running job is stopped first, after the user agrees.
     */
    protected void onToolbarBack() {
        if (processingStatus != ProcessingStatus.PROCESSING) {
            finishScreen();
            return;
        }
        AppUtils.showActionDialog(this, getString(R.string.processing),
                getString(R.string.stop_processing_message), new ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        cancelProcessing();
                        finishScreen();
                    }

                    @Override
                    public void onCancel() {
                    }
                });
    }

    public void finishScreen() {
        finish();
    }
}
