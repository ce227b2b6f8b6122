/*
 * Loads one selected audio file, copies it into app storage, probes it to draw a waveform, and
 * lets the user either remove the selected range or keep only that range, then save the result in
 * a chosen format. Loading runs onCreate, loadProcessingData, copyInputFile, onFileCopied and
 * loadWaveform in that order. Before each request the click handler sets the shared
 * processingState field, and onProcessFinished picks its follow-up step by that value. Removing a
 * range writes the audio before and after it as temporary parts and merges them. Each merge pushes
 * the previous working path onto undoStack, and filePath and sourcePath hold the current working
 * file and the target of the step in progress.
 */
package com.draranor.audio_video_manager.activity;

import static com.draranor.audio_video_manager.processorFactory.ProcessorsFactory.ProcessorType.AUDIO_CUTTER;
import static com.draranor.audio_video_manager.processorFactory.ProcessorsFactory.ProcessorType.AUDIO_TRIMMER;
import static com.draranor.audio_video_manager.processorFactory.ProcessorsFactory.ProcessorType.TEMP;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.Group;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import com.arthenica.ffmpegkit.usecase.ExecuteBinaryResponseHandler;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.draranor.audio_video_manager.R;
import com.draranor.audio_video_manager._enum.AudioChannel;
import com.draranor.audio_video_manager._enum.FileFormat;
import com.draranor.audio_video_manager._enum.ProcessingState;
import com.draranor.audio_video_manager._enum.User;
import com.draranor.audio_video_manager.adController.AdBannerView;
import com.draranor.audio_video_manager.adController.AdHelper;
import com.draranor.audio_video_manager.adController.RemoteConfigManager;
import com.draranor.audio_video_manager.batch_processing.usecase.BatchUseCase2;
import com.draranor.audio_video_manager.model.ProcessingInfo;
import com.draranor.audio_video_manager.module.AudioCutterModule;
import com.draranor.audio_video_manager.processorFactory.AudioMergeProcessor;
import com.draranor.audio_video_manager.processorFactory.MediaProcessor;
import com.draranor.audio_video_manager.processorFactory.ProcessingStatus;
import com.draranor.audio_video_manager.processorFactory.ProcessorsFactory;
import app.analytics.ScreenEventTracker;
import app.billing.ui.OutputFormatDialog;
import app.ffmpeg.MediaProbeTask;
import app.ffmpeg.MediaTask;
import media.MediaItem;
import app.report.BugReporter;
import app.util.AppPaths;
import app.util.AppPreferences;
import app.util.AppUtils;
import app.util.DialogCallback;
import app.util.FileUtils;
import app.util.ScreenNavigationStats;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Stack;
import java.util.UUID;

public class AudioCutterActivity extends AudioCutterModule implements View.OnClickListener, MediaProcessor.Callback, OutputFormatDialog.SaveListener {
    /**
     * Path most recently handed to the waveform probe; requestWaveform reads it again on every
     * retry, so it must be set before the first request.
     */
    private String inputPath;
    /**
     * Destination chosen by saveAudio; cutSelection writes to it when the save reuses an already
     * processed file.
     */
    private String outputPath;
    private MediaTask fileProcessor;
    private OutputFormatDialog controllerDialog;
    /**
     * Set by onSaveComplete and read in onDestroy to decide whether to bump the stored file
     * counter once more.
     */
    private boolean saveCompleted = false;
    /**
     * Highest overall progress reported so far during a multi-step removal; updateProgressValues
     * never lets it move backwards.
     */
    private float progressPercent;
    /**
     * Percentage already covered by finished steps; each finished part adds 33.
     */
    private int progressOffset;
    private String defaultBaseName = "output";
    /**
     * Number of completed merges, used to give each merge output a distinct temporary name.
     */
    private int mergeCount;
    private Button trimModeButton;
    private Button cutModeButton;
    private Toolbar toolbar;
    /**
     * Temporary part files produced by trimInParts, merged in order once all of them are finished.
     */
    private ArrayList partFiles;
    private Group trimOptionsGroup;
    private TextView trimLabel;
    private ImageButton trimButton;
    private TextView undoLabel;
    private ImageButton undoButton;
    /**
     * History of working file paths; the bottom entry is the base file set by resetUndoStack, and
     * each merge pushes the path it replaces.
     */
    private Stack undoStack;
    /**
     * Only true right after a merge; undoLastEdit clears it, so one step can be undone per merge.
     */
    private boolean canUndo;
    private ImageButton saveButton;
    /**
     * Starts as the bitrate label from the probe and is replaced by the bitrate chosen in the
     * format dialog.
     */
    private String outputBitRate;

    // processing related
    private boolean cancelRequested = false;
    private AudioChannel audioChannel = AudioChannel.STEREO;
    /**
     * Which operation the next processor callback belongs to; IDEAL means nothing is pending.
     */
    private ProcessingState.State processingState = ProcessingState.State.IDEAL;

    /**
     * Length in milliseconds of the audio that will remain, computed in onProcessRequested.
     */
    private long selectionLengthMs;
    ProcessorsFactory processorsFactory;

    private MediaProbeTask audioEditor;

    private String originalFileName;

    /**
     * Choices from the format dialog, kept here until the permission check answers through
     * onGranted or onRefused.
     */
    private String outputName, outputFormat, outputTargetBitrate;

    /**
     * Becomes true once the format dialog reports completion and is passed back to later dialogs.
     */
    private boolean rewardedForFormat = false;

    private AdBannerView bannerAd;

    /**
     * Copy made by copyInputFile; onDestroy deletes it.
     */
    private String copiedFilePath;

    /**
     * Turns the undo controls on and allows undoLastEdit to pop one entry.
     */
    private void enableUndo() {
        undoButton.setEnabled(true);
        undoLabel.setEnabled(true);
        undoButton.setImageResource(R.drawable.ic_round_undo_24);
        undoLabel.setTextColor(getResources().getColor(R.color.textPrimary));
        canUndo = true;
    }

    /**
     * Schedules retryRunnable to fire after retryDelay before starting the probe, so a probe that
     * hangs is stopped and restarted; the shown failure handler cancels that retry.
     */
    private void requestWaveform() {
        if (inputPath == null) return;
        getMainHandler().postDelayed(retryRunnable, retryDelay);
        audioEditor.execute(new ProcessingInfo(inputPath, 0L, FileUtils.getFileExtension(getMediaInfo().getName())));
    }

    /**
     * Uses the codec reported by the probe as the extension when it is known, otherwise the
     * extension of the source file, e.g. "song.mp3" with no codec gives ".mp3".
     */
    private String getOutputExtension() {
        if (audioEditor == null || audioEditor.getAudioCodec() == null)
            return "." + FileUtils.getFileExtension(mediaFile.getName());
        return "." + audioEditor.getAudioCodec();
    }

    private Context asActivityContext() {
        return this;
    }

    /**
     * Creates a fresh probe for the given path with retry counters cleared, then starts it.
     */
    private void loadWaveform(String path) {
        retryCount = 0;
        probeFailed = false;

        audioEditor = new MediaProbeTask(this, new ExecuteBinaryResponseHandler() {
            @Override
            public void onFailure(final String message) {
                // On failure the retry is cancelled and whatever the probe learned is applied
                // before deciding what to show.
                super.onFailure(message);
                probeFailed = true;
                getMainHandler().removeCallbacks(retryRunnable);
                updateWaveformInfo();
                // Files shorter than 550 ms end in an error dialog; longer files are logged to
                // Crashlytics and the view is reloaded without the probe result.
                if (mediaDurationMillis < 550L) {
                    showFileError(getString(R.string.message_file_import_error_500));
                    return;
                }
                FirebaseCrashlytics.getInstance().log("FilePathForWave: " + path);
                FirebaseCrashlytics.getInstance().log("FileCodecForWave: " + audioEditor.getAudioCodec());
                FirebaseCrashlytics.getInstance().log("FileDurationForWave: " + mediaDurationMillis + "");
                resetWaveformView();
            }
        });

        // Must be assigned before requestWaveform, which returns early when inputPath is null.
        inputPath = path;
        requestWaveform();
    }

    /**
     * Drops the first character, the dot, from the value returned by getFileExtension.
     */
    private String getOutputFormatName() {
        String formatWithDot = getFileExtension(AppPaths.UNKNOWN_FORMAT_NAME);
        StringBuilder sb = new StringBuilder(formatWithDot);
        sb.deleteCharAt(0);
        return sb.toString();
    }


    /**
     * Same as getOutputExtension without its leading dot, e.g. ".mp3" becomes "mp3".
     */
    private String getExtensionWithoutDot() {
        String formatWithDot = getOutputExtension();
        StringBuilder sb = new StringBuilder(formatWithDot);
        sb.deleteCharAt(0);
        return sb.toString();
    }

    /**
     * The thread does no processing itself; it only posts cutSelection back to the main handler
     * with the chosen settings.
     */
    private Thread newWorkerThread(final String format, final String bitRate, final String targetBitrate) {
        Thread t = new Thread(() -> AudioCutterActivity.this.postCut(bitRate, targetBitrate, format));
        t.setName("");
        return t;
    }

    private MediaItem getMediaInfo() {
        return mediaFile;
    }

    /**
     * Runs after UPDATE_THROTTLE_MS; any existing banner is destroyed first, and a new one is
     * created, shown and loaded only for FREE users.
     */
    private void showAdBanner() {
        getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (bannerAd != null)
                    bannerAd.destroy();
                User.Type userType = User.INSTANCE.getType();
                if (userType != User.Type.FREE) {
                    return;
                }
                bannerAd = new AdBannerView(asActivityContext(), adLayout, AudioCutterActivity.this);
                adLayout.setVisibility(View.VISIBLE);
                removeAdsButton.setVisibility(View.VISIBLE);
                releaseAd();
            }
        }, AppPaths.UPDATE_THROTTLE_MS);
    }

    /**
     * Re-evaluates the banner whenever the user type changes; only a change to FREE has an effect.
     */
    private void observeUserType() {
        User userObj = User.INSTANCE;
        userObj.observeType(this, userType -> AudioCutterActivity.this.onUserTypeChanged(userType));
    }

    /**
     * Runs once the source is in app storage: the duration is cleared before the new probe runs,
     * and setupViews comes last, so the undo base is the copied file.
     */
    private void onFileCopied() {
        originalFileName = mediaFile.getName();
        mediaDurationMillis = 0L;
        startFileProcessing(filePath);
        loadWaveform(filePath);
        getSupportActionBar().setTitle(originalFileName);
        setupViews();
    }

    /**
     * Must run before loadProcessingData, because the fallback copy path in copyInputFile uses
     * processorsFactory and loadWaveform schedules retryRunnable.
     */
    private void initProcessing() {
        processorsFactory = new ProcessorsFactory(this, processorCallback);
        adLayout = getRandomAdContainer();

        retryRunnable = new Runnable() {
            @Override
            public void run() {
                // A retry only happens while the probe has not failed, retryCount is below
                // maxRetryCount and a probe exists; the current probe is stopped before it is
                // asked again.
                if (probeFailed) return;
                if (retryCount >= maxRetryCount) return;
                if (audioEditor == null) return;

                retryCount++;

                audioEditor.stop();
                requestWaveform();
            }
        };
    }

    private void registerBackHandler() {
        registerBackPressedCallback();
    }

    /**
     * Binds the controls and seeds the undo stack with the current filePath; setting isReady lets
     * onResume continue past its early return.
     */
    private void setupViews() {
        super.bindViews();
        saveButton = findViewById(R.id.btn_save);
        saveButton.setOnClickListener(this);

        trimModeButton = findViewById(R.id.btn_trim_mode);
        trimModeButton.setOnClickListener(this);
        cutModeButton = findViewById(R.id.btn_cut_mode);
        cutModeButton.setOnClickListener(this);
        trimLabel = findViewById(R.id.trim_text);
        trimLabel.setOnClickListener(this);
        trimButton = findViewById(R.id.btn_trim);
        trimButton.setOnClickListener(this);
        undoLabel = findViewById(R.id.undo_text);
        undoLabel.setOnClickListener(this);
        undoButton = findViewById(R.id.btn_undo);
        undoButton.setOnClickListener(this);
        trimOptionsGroup = findViewById(R.id.trim_options);

        undoStack = new Stack();
        resetUndoStack();

        isReady = true;
    }

    private boolean isAdFreeUser() {
        return User.INSTANCE.getType() == User.Type.AD_FREE;
    }

    /**
     * The callback disables itself before dispatching again, so the same press falls through to
     * the next enabled handler or the default back action.
     */
    private void registerBackPressedCallback() {
        getOnBackPressedDispatcher().addCallback(
                this,
                new OnBackPressedCallback(true) {
                    @Override
                    public void handleOnBackPressed() {
                        setEnabled(false);
                        getOnBackPressedDispatcher().onBackPressed();
                    }
                });
    }

    /**
     * Returns false when either argument is null, otherwise compares the two strings ignoring
     * case.
     */
    private boolean equalsIgnoreCaseSafe(String first, String other) {
        if (first == null || other == null) return false;
        String base = (first != null && first.equalsIgnoreCase("")) ? "" : first;
        return base.equalsIgnoreCase(other);
    }

    /**
     * Both arguments are seconds as text; a range shorter than 0.009 s, or any text that does not
     * parse, is rejected, e.g. "1.0" to "1.005" gives 0.005 and fails.
     */
    private boolean isDurationValid(String startTime, String endTime) {
        try {
            double start = Double.parseDouble(startTime);
            double end = Double.parseDouble(endTime);
            double epsilon = 0.009;
            return !(end - start < epsilon);
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * When sourcePath is already set, that file is written to outputPath; otherwise outputPath
     * becomes sourcePath and the working file is written there, with no start or end time in
     * either case.
     */
    private void cutSelection(String bitrate, String targetBitrate, String format) {
        hideBanner();
        processingState = ProcessingState.State.CUTTING_FILE;
        if (sourcePath != null) {
            processAudio(sourcePath, outputPath, null, null, bitrate, targetBitrate, format, false);
            return;
        }
        sourcePath = outputPath;
        processAudio(filePath, sourcePath, null, null, bitrate, targetBitrate, format, false);
    }

    /**
     * Keeps the processing call on the main thread even when it is started from the worker thread.
     */
    private void postCut(String bitrate, String targetBitrate, String format) {
        AudioCutterActivity.this.getMainHandler().post(() -> AudioCutterActivity.this.cutSelection(bitrate, targetBitrate, format));
    }

    private void onUserTypeChanged(User.Type type) {
        if (type == User.Type.FREE) {
            showAdBanner();
        }
    }

    /**
     * Refused until the waveform is ready, and does nothing when the mode is unchanged; when
     * cutMode is true the extra trim controls are shown and the trim button gets the highlight
     * colour.
     */
    private void changeCutMode(boolean cutMode) {
        if (!waveView.isWaveformReady()) {
            showErrorToast(getString(R.string.msg_wait_while_waveform_load));
            return;
        }
        if (cutMode == this.cutMode) return;
        this.cutMode = cutMode;

        setModeButtons(cutMode);
        trimOptionsGroup.setVisibility(cutMode ? View.VISIBLE : View.GONE);
        tintButton(trimModeButton, cutMode ? R.color.primaryColor : R.color.textPrimary);
        tintButton(cutModeButton, !cutMode ? R.color.primaryColor : R.color.textPrimary);

        // Playback is paused before the module switches selection behaviour through setCutMode.
        pauseAudio();
        setCutMode(cutMode);
    }

    /**
     * Opens the saved file, resets the undo history to the current file, counts the save, and
     * decrements the queued count.
     */
    private void onSaveComplete() {
        super.openFileWithChooser(sourcePath);
        showErrorToast(getString(R.string.msg_file_save_complete));
        saveCompleted = true;
        resetUndoStack();
        AppPaths.audioFileCount++;
        markRewardedPending();
        markInterstitialPending();
        disableUndo();
        processingState = ProcessingState.State.IDEAL;
        AppPaths.setQueuedCount(AppPaths.getQueuedCount() - 1, true, this);
    }

    /**
     * Saving after removals needs at least one merge, i.e. more than the base entry on the undo
     * stack.
     */
    public void onCutRequested() {
        if (undoStack.size() > 1 && filePath != null) {
            try {
                // A name without a dot makes lastIndexOf return -1, so substring throws and the
                // catch passes the full name instead, e.g. "track" stays "track".
                String nameWithoutExt = originalFileName.substring(0, originalFileName.lastIndexOf('.'));
                showOutputFormatDialog(
                        nameWithoutExt,
                        getOutputFormatName(),
                        AUDIO_CUTTER,
                        outputBitRate
                );
            } catch (Exception ex) {
                showOutputFormatDialog(
                        originalFileName,
                        getOutputFormatName(),
                        AUDIO_CUTTER,
                        outputBitRate
                );
            }
        } else {
            // nothing to cut/save
            showErrorToast(getString(R.string.message_undo_first_to_proceed_import));
        }
    }

    /**
     * Pops the previous working path, deletes the file being discarded and reloads the view; undo
     * is then disabled until the next merge turns it back on.
     */
    private void undoLastEdit() {
        pauseAudio();
        FirebaseAnalytics.getInstance(AudioCutterActivity.this).logEvent("AUDIO_CUTTER_UNDO_CLICK", new Bundle());

        // When no stack exists yet, it is created with the current path so there is something to
        // pop.
        if (undoStack == null) {
            undoStack = new Stack();
            undoStack.push(filePath);
        }
        if (canUndo && !undoStack.isEmpty()) {
            String current = filePath;
            filePath = (String) undoStack.pop();
            sourcePath = filePath;
            FileUtils.deleteFile(asActivityContext(), current, true);
            refreshWaveformView();
        }
        disableUndo();
    }

    private void refreshWaveformView() {
        loadAudio();
    }

    /**
     * Loads the selected item through BatchUseCase2; on success the first item becomes mediaFile,
     * and the copy is started even when the list is empty.
     */
    private void loadProcessingData() {
        showBanner(getString(R.string.message_please_wait), getString(R.string.progress_message_loading_file));
        BatchUseCase2 useCase = new BatchUseCase2();
        useCase.setLoadFilesCallback(new BatchUseCase2.LoadFilesCallback() {
            @Override
            public void onSuccess(ArrayList files) {
                if (files != null && !files.isEmpty()) {
                    AudioCutterActivity.this.mediaFile = (MediaItem) files.get(0);
                }
                AudioCutterActivity.this.copyInputFile();
            }

            @Override
            public void onError(Throwable error) {
                // A load error is recorded and shown in a dialog whose OK button closes the
                // screen.
                FirebaseCrashlytics.getInstance().recordException(error);
                AudioCutterActivity.this.hideBanner();
                AppUtils.showSimpleDialog(AudioCutterActivity.this,
                        AudioCutterActivity.this.getString(R.string.message_failed_to_load_file),
                        AudioCutterActivity.this.getString(R.string.ok),
                        false,
                        new DialogCallback() {
                            @Override
                            public void onPositive() {
                                AudioCutterActivity.this.finish();
                            }

                            @Override
                            public void onNegative() {
                            }
                        });
            }
        });
        useCase.loadSelectedFiles(this);

    }

    /**
     * Without persisted URI access the path is placed under MUSIC_DIR, or MOVIES_DIR when the
     * extension is MP4 in any case.
     */
    private void saveAudio(String fileName, String extension, String bitrate, String targetBitrate) {
        outputPath = FileUtils.getOutputPath(AUDIO_CUTTER, fileName, "." + extension);
        boolean canSafeWriteToUri = FileUtils.hasPersistedUriAccess(asActivityContext());
        if (!canSafeWriteToUri) {
            if (!extension.equalsIgnoreCase(FileFormat.MP4.name())) {
                outputPath = AppPaths.MUSIC_DIR + outputPath;
            } else {
                outputPath = AppPaths.MOVIES_DIR + outputPath;
            }
        }
        try {
            // When the bitrate and format already match and URI access is persisted, the work is
            // handed to cutSelection through a worker thread; otherwise the working file is
            // processed straight into outputPath.
            boolean alreadyProcessed = isAlreadyProcessed(bitrate, targetBitrate, extension);
            if (alreadyProcessed) {
                showBanner(getString(R.string.message_please_wait), getString(R.string.message_apply_new_fiter));
                newWorkerThread(extension, bitrate, targetBitrate).start();
            } else {
                if (filePath != null) {
                    processingState = ProcessingState.State.CUTTING_FILE;
                    // sourcePath is also set to outputPath so onSaveComplete opens the file just
                    // written.
                    processAudio(filePath, sourcePath = outputPath, null, null, bitrate, targetBitrate, extension, false);
                } else {
                    showErrorToast(getString(R.string.msg_waveform_not_loaded));
                }
            }
        } catch (Exception | NoClassDefFoundError | UnsatisfiedLinkError e) {
            if (!isFinishing())
                showErrorMessage(getString(R.string.msg_processing_failed));
        }
    }

    private void setButtonStyle(Button button, int textColorResId, int backgroundResId) {
        button.setTextColor(ContextCompat.getColor(this, textColorResId));
        button.setBackground(ContextCompat.getDrawable(this, backgroundResId));
    }

    private void resetWaveformView() {

        loadAudio();
    }

    /**
     * Navigating up goes through finishScreen instead of the back dispatcher.
     */
    private void setupToolbar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AudioCutterActivity.this.finishScreen();
            }
        });
    }

    /**
     * Loads the current banner if there is one; any exception leaves the banner unloaded.
     */
    private void releaseAd() {
        try {
            AdBannerView adBannerView = AudioCutterActivity.this.bannerAd;
            if (adBannerView != null) {
                adBannerView.load();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Clears exporting so onResume stops showing the loading banner, then shows a dialog whose OK
     * button closes the screen.
     */
    private void showFileError(final String message) {
        exporting = false;
        hideBanner();
        AppUtils.showSimpleDialog(
                this,
                getString(R.string.message_failed_to_load_file),
                message != null ? message : getString(R.string.msg_processing_failed),
                false,
                new DialogCallback() {
                    @Override
                    public void onPositive() {
                        AudioCutterActivity.this.finish();
                    }

                    @Override
                    public void onNegative() {
                    }
                });
    }

    /**
     * Converts the selection from milliseconds to seconds text, e.g. 1500 gives "1.5", checks the
     * length, then splits the file into parts on the cut processor.
     */
    private void startTrim() {
        if (filePath == null) {
            showErrorToast(getString(R.string.msg_waveform_not_loaded));
        } else {
            String startSeconds = String.valueOf(selectionStart / 1000.0);
            String endSeconds = String.valueOf(this.selectionEnd / 1000.0);
            if (!isDurationValid(startSeconds, endSeconds)) {
                showErrorToast(getResources().getString(R.string.msg_duration_too_short));
                return;
            }
            if (startSeconds.equals("0.00") || startSeconds.equals("0")) {
                startSeconds = "";
            }
            try {
                if (processorsFactory == null) {
                    setupViews();
                }
                fileProcessor = processorsFactory.createProcessor(AUDIO_CUTTER);
                // The merge target name includes mergeCount, e.g. "output_1", so a new merge does
                // not overwrite the file an undo would restore.
                sourcePath = FileUtils.getOutputPath(TEMP, defaultBaseName + "_" + mergeCount, getOutputExtension());
                // Progress and part counters restart for every removal.
                resetProgress();
                partFiles = new ArrayList();
                trimInParts(filePath, startSeconds, endSeconds);
            } catch (Exception | NoClassDefFoundError | UnsatisfiedLinkError e) {
                if (!isFinishing())
                    showErrorMessage(getString(R.string.msg_processing_failed));
            }
        }

    }

    /**
     * Shows the progress banner, builds one ProcessingInfo for the cut processor, and either
     * starts it now or stores it in pendingAction to run after an interstitial.
     */
    private void processAudio(final String input, final String output,
                              final String startTime, final String endTime, final String bitrate,
                              final String targetBitrate, final String extension, final boolean isNewFile) {
        String title = getString(R.string.message_please_wait);
        String msg = getString(R.string.progress_message_processing);
        showBanner(title, msg);
        try {
            if (processorsFactory == null) {
                setupViews();
            }
            fileProcessor = processorsFactory.createProcessor(AUDIO_CUTTER);
            ProcessingInfo processingInfo = new ProcessingInfo(
                    input,
                    output,
                    startTime,
                    endTime,
                    bitrate,
                    targetBitrate,
                    getExtensionWithoutDot(),
                    extension,
                    isNewFile
            );
            // Duration, processor type and channel layout are attached after construction.
            processingInfo.setDurationMillis(mediaDurationMillis);
            processingInfo.setProcessorType(AUDIO_CUTTER);
            processingInfo.setAudioChannel(audioChannel);

            boolean pendingProcessExist = AppPreferences.getProcessPendingToStart(asActivityContext());
            boolean canShowPending = !pendingProcessExist;
            // The interstitial goes first only for FREE users with no pending job, when remote
            // config allows it before processing and either skipping for a reward is disallowed or
            // resumeFlag is not set.
            if (User.INSTANCE.getType() == User.Type.FREE && canShowPending && (!RemoteConfigManager.getInstance().canSkipInterstitialAdForReward(asActivityContext()) || !AppPaths.resumeFlag) && RemoteConfigManager.getInstance().canShowInterstitialBeforeProcessStarts(asActivityContext())) {
                Bundle bundle = new Bundle();
                bundle.putString("EVENT_STATE", "Queued");
                FirebaseAnalytics.getInstance(asActivityContext()).logEvent("PENDING_PROCESS_EVENT", bundle);
                // The pending flag is saved, so the next call sees pendingProcessExist and starts
                // immediately.
                AppPreferences.setProcessPendingToStart(asActivityContext(), true);
                isProcessingStarted = false;
                // pendingAction stores the deferred start; it marks processing as started and
                // calls processSingle with the same info.
                pendingAction = new Runnable() {
                    @Override
                    public void run() {
                        AudioCutterActivity.this.isProcessingStarted = true;
                        AudioCutterActivity.this.processSingle(AUDIO_CUTTER, getMediaInfo(), processingInfo);
                    }
                };
                setAdSuppressed(false);
                tryShowInterstitialAd();
                return;
            }
            isProcessingStarted = true;
            pendingAction = null;
            Bundle bundle = new Bundle();
            bundle.putString("EVENT_STATE", "Started");
            // When both cases apply, "Watched Rewarded" overwrites "Shown Earlier", since
            // resumeFlag is checked second.
            if (pendingProcessExist) {
                bundle.putString("AD_STATUS", "Shown Earlier");
            }
            if (AppPaths.resumeFlag) {
                bundle.putString("AD_STATUS", "Watched Rewarded");
            }
            if (pendingProcessExist || AppPaths.resumeFlag) {
                FirebaseAnalytics.getInstance(asActivityContext()).logEvent("PENDING_PROCESS_EVENT", bundle);
            }
            // resumeFlag is cleared every time processing starts, so a reward counts for one job
            // only.
            AppPaths.resumeFlag = false;
            processSingle(AUDIO_CUTTER, getMediaInfo(), processingInfo);
        } catch (Exception | NoClassDefFoundError | UnsatisfiedLinkError e2) {
            if (!isFinishing()) {
                hideBanner();
                showErrorMessage(getResources().getString(R.string.msg_processing_failed));
            }
        }
    }

    /**
     * Keeps only the selected range: the output path is built with the same MUSIC_DIR or
     * MOVIES_DIR rule as saveAudio, and the selection is sent as start and end seconds with
     * isNewFile set.
     */
    private void saveCutAudio(String fileName, String extension, String bitrate, String targetBitrate) {
        BugReporter bugReporter = BugReporter.INSTANCE;
        bugReporter.logProcessType(AUDIO_CUTTER.name());
        if (this.filePath == null) {
            showErrorToast(getString(R.string.msg_waveform_not_loaded));
            return;
        }
        String extensionWithDot = "." + extension;
        String fileDir = "";
        if (!FileUtils.hasPersistedUriAccess(asActivityContext())) {
            fileDir = extension.equalsIgnoreCase(FileFormat.MP4.name()) ? AppPaths.MOVIES_DIR : AppPaths.MUSIC_DIR;
        }
        sourcePath = fileDir + FileUtils.getOutputPath(AUDIO_CUTTER, fileName, extensionWithDot);
        String startSeconds = String.valueOf(selectionStart / 1000.0);
        String endSeconds = String.valueOf(selectionEnd / 1000.0);
        if (!isDurationValid(startSeconds, endSeconds)) {
            showErrorToast(getString(R.string.msg_duration_too_short));
        } else {
            processAudio(filePath, sourcePath, startSeconds, endSeconds, bitrate, targetBitrate, extension, true);
        }
    }

    /**
     * The active mode button gets white text on bg_aosd_button, and the other gets the primary
     * text colour on bg_light_button.
     */
    private void setModeButtons(boolean cutMode) {
        if (cutMode) {
            setButtonStyle(trimModeButton, R.color.white, R.drawable.bg_aosd_button);
            setButtonStyle(cutModeButton, R.color.textPrimary, R.drawable.bg_light_button);
        } else {
            setButtonStyle(cutModeButton, R.color.white, R.drawable.bg_aosd_button);
            setButtonStyle(trimModeButton, R.color.textPrimary, R.drawable.bg_light_button);
        }
    }

    /**
     * Tints every compound drawable of the button with SRC_IN; an exception leaves the button as
     * it is.
     */
    private void tintButton(Button button, int textColorResId) {
        try {
            Context context = this;
            int tintResId = textColorResId;
            int color = ContextCompat.getColor(context, tintResId);
            Drawable[] compoundDrawables = button.getCompoundDrawables();
            for (int i = 0; i < compoundDrawables.length; i++) {
                Drawable drawable = compoundDrawables[i];
                if (drawable != null) {
                    drawable.setColorFilter(
                            new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN)
                    );
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * The replaced path is pushed before filePath moves to the merged output, so undo can go back
     * to it; the probe is then rerun on the new file.
     */
    private void onMergeDone() {
        undoStack.push(filePath);
        commitOutputPath();
        loadWaveform(filePath);
    }

    private void commitOutputPath() {
        filePath = sourcePath;
    }

    /**
     * Copies duration, bitrate label and channel layout from the probe; the bitrate label becomes
     * the default for the format dialog.
     */
    private void updateWaveformInfo() {
        if (audioEditor == null) {
            return;
        }
        this.setDuration(audioEditor.getDuration());
        String bitRateLabel = audioEditor.getAudioBitrateLabel();
        this.setSourceName(bitRateLabel);
        outputBitRate = bitRateLabel;
        audioChannel = audioEditor.getAudioChannel();
        refreshTimeLabels();
    }

    /**
     * True only when a bitrate is given, it equals the target bitrate, the format matches
     * getOutputFormatName ignoring case, and persisted URI access exists.
     */
    private boolean isAlreadyProcessed(String currentBitrate, String targetBitrate, String currentExtension) {

        if (currentBitrate != null) {
            return currentBitrate.equalsIgnoreCase(targetBitrate)
                    && this.equalsIgnoreCaseSafe(getOutputFormatName(), currentExtension)
                    && FileUtils.hasPersistedUriAccess(asActivityContext());
        }
        return false;
    }

    /**
     * Leaves exactly one entry, the current filePath, which counts as the base for the size check
     * in onCutRequested.
     */
    private void resetUndoStack() {
        if (undoStack != null) {
            undoStack.clear();
            undoStack.add(filePath);
        }
    }

    /**
     * Copies the selected URI to EXTERNAL_ROOT plus the file name; filePath and copiedFilePath
     * point there whether or not the copy worked.
     */
    private void copyInputFile() {
        String destination = AppPaths.EXTERNAL_ROOT + "/" + getMediaInfo().getName();
        showBanner(getString(R.string.message_please_wait), getString(R.string.progress_message_loading_file));
        try {
            exporting = true;
            FileUtils.copyUriToFile(this, Uri.parse(getMediaInfo().getPath()), destination, new FileUtils.CopyCallback() {
                @Override
                public void onCompleted(boolean success, Throwable error) {
                    filePath = destination;
                    copiedFilePath = destination;
                    if (success) {
                        AudioCutterActivity.this.hideBanner();
                        AudioCutterActivity.this.exporting = false;
                        if (!AudioCutterActivity.this.isFinishing() && !AudioCutterActivity.this.isDestroyed())
                            AudioCutterActivity.this.onFileCopied();
                    } else {
                        // When the direct copy fails, a cut processor copies the URI instead, and
                        // onProcessFinished continues through the FILE_COPYING case.
                        processingState = ProcessingState.State.FILE_COPYING;
                        fileProcessor = processorsFactory.createProcessor(AUDIO_CUTTER);
                        ProcessingInfo processingInfo = new ProcessingInfo(Uri.parse(getMediaInfo().getPath()), destination, getOutputFormatName());
                        fileProcessor.execute(processingInfo);
                    }
                }
            });
        } catch (Exception e) {
            showFileError(null);
        }
    }

    /**
     * Writes the audio before the selection and the audio after it as separate parts on the same
     * processor, e.g. 10000 ms with a 2000–4000 ms selection gives 0.01–2.0 and 4.0–10.0.
     */
    private void trimInParts(final String input, final String startTime, final String endTime) {

        adLoadingCallback = UUID.randomUUID().toString();
        BugReporter bugReporter = BugReporter.INSTANCE;
        bugReporter.populateReport();
        bugReporter.logProcessType(AUDIO_TRIMMER.name());
        String extension = getOutputExtension();
        String fileExtension = FileUtils.getFileExtension(mediaFile.getName());
        int partCount = 0;
        // The first part starts at 0.01 s, so it is skipped when the selection already starts
        // there.
        if (!"0.01".equals(startTime)) {
            String firstPartPath = AppPaths.TEMP_DIR + "part_1" + extension;
            partFiles.add(firstPartPath);
            fileProcessor.execute(new ProcessingInfo(input, firstPartPath, "0.01", startTime, fileExtension, audioChannel, true));
            partCount = 1;
        }
        String endSeconds = String.valueOf((((double) mediaDurationMillis.longValue()) / 1000.0d));
        // The second part is skipped when the selection ends exactly at the duration text.
        if (!endTime.equals(endSeconds)) {
            String secondPartPath = AppPaths.TEMP_DIR + "part_2" + extension;
            partFiles.add(secondPartPath);
            fileProcessor.execute(new ProcessingInfo(input, secondPartPath, endTime, endSeconds, fileExtension, audioChannel, true));
            partCount++;
        }
        // The module's begin handling runs once here, because onProcessBegin ignores it while
        // trimming and merging.
        if (partCount != 0) {
            super.onProcessBegin();
        }
    }


    private boolean isSubscribedUser() {
        return User.INSTANCE.getType() == User.Type.SUBSCRIBED;
    }

    private void disableUndo() {
        undoButton.setEnabled(false);
        undoLabel.setEnabled(false);
        undoButton.setImageResource(R.drawable.ic_round_undo_disable_24);
        undoLabel.setTextColor(getResources().getColor(R.color.textSecondary));
        canUndo = false;
    }

    /**
     * A manual call is only passed on when nothing is processing, so a job in progress is not torn
     * down by it.
     */
    @Override
    public void finishProcessing(boolean manualInvoked) {
        if (processingState == null) {
            processingState = ProcessingState.State.IDEAL;
        }
        if (manualInvoked) {
            if (processingState == ProcessingState.State.IDEAL) {
                super.finishProcessing(manualInvoked);
                return;
            }
            return;
        }
        super.finishProcessing(manualInvoked);
    }

    /**
     * Always passes a non-manual finish to the module, bypassing the state check in
     * finishProcessing.
     */
    @Override
    public void onFinishing() {
        super.finishProcessing(false);

    }

    /**
     * Picks the follow-up by the operation that just ended; an unlisted state, or null, does
     * nothing.
     */
    @Override
    public void onProcessFinished() {
        if (processingState != null) {
            switch (processingState) {
                case CUTTING_FILE:
                    onSaveComplete();
                    return;
                case FILE_COPYING:
                    exporting = false;
                    onFileCopied();
                    hideBanner();
                    return;
                // mergeCount is raised before onMergeDone so the next merge target gets a new
                // name.
                case MERGING_FILES:
                    mergeCount++;
                    enableUndo();
                    onMergeDone();
                    processingState = ProcessingState.State.IDEAL;
                    return;
                case SAVING_FILE:
                    commitOutputPath();
                    // The title shows the last path segment of outputPath, e.g. "/x/Music/a.mp3"
                    // gives "a.mp3".
                    String newFileName = outputPath.substring(outputPath.lastIndexOf('/') + 1);
                    if (getSupportActionBar() != null) {
                        getSupportActionBar().setTitle(newFileName);
                    }
                    onSaveComplete();
                    hideBanner();
                    return;
                case TRIMMING_FILE:
                    onPartTrimmed();
                    return;
                // The converted file is pushed and made the working file, then the stack is reset
                // so the converted file becomes the only undo base.
                case MAKING_SUPPORT_CONVERSION:
                    pushUndoState();
                    resetUndoStack();
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * The partial output at sourcePath is deleted first; a cancellation is reported through the
     * module, and only a failed copy shows the error dialog.
     */
    @Override
    public void onProcessFailedUi() {
        FileUtils.deleteFile(asActivityContext(), sourcePath, true);
        if (cancelRequested) {
            super.onProcessCancelled(false, "");
            return;
        }
        if (processingState == ProcessingState.State.FILE_COPYING) {
            showFileError(null);
        }
    }

    /**
     * Each finished part adds 33 to the progress offset; when the count matches partFiles, the
     * parts are merged in order into sourcePath.
     */
    private void onPartTrimmed() {
        partIndex++;
        progressOffset += 33;
        if (partIndex == partFiles.size()) {
            processingState = ProcessingState.State.MERGING_FILES;
            AudioMergeProcessor audioMergeProcessorCallback = new AudioMergeProcessor(this, processorCallback);
            fileProcessor = audioMergeProcessorCallback;
            ProcessingInfo info = new ProcessingInfo(partFiles, sourcePath);
            fileProcessor.execute(info);
        }
    }

    private void resetProgress() {
        progressOffset = 0;
        progressPercent = 0.0f;
        partIndex = 0;
    }

    /**
     * Count of finished parts in the current removal, reset by resetProgress.
     */
    private int partIndex;

    /**
     * Makes sourcePath the working file after saving the old one, then redraws and starts file
     * processing on the new path.
     */
    private void pushUndoState() {
        this.undoStack.push(this.filePath);
        this.filePath = this.sourcePath;
        refreshWaveformView();
        startFileProcessing(this.filePath);
    }

    /**
     * The state is set before onCutRequested so the dialog result is later handled as a save.
     */
    public void onSaveRequested() {
        this.processingState = ProcessingState.State.SAVING_FILE;
        onCutRequested();
    }

    /**
     * The module is finished with manualInvoked true before the state-specific follow-up runs.
     */
    @Override
    public void onSuccess() {
        super.finishProcessing(true);
        onProcessFinished();
    }

    @Override
    public void onProgress(float progress, String time, String size) {
        super.updateProgressValues(progress, time, size);
    }

    /**
     * Multi-step operations skip the module's begin handling here so it does not restart for every
     * step; trimInParts calls it once instead.
     */
    @Override
    public void onProcessBegin() {
        switch (processingState) {
            case SAVING_FILE:
            case FILE_COPYING:
            case MERGING_FILES:
            case TRIMMING_FILE:
                return;
            default:
                super.onProcessBegin();
                return;
        }
    }

    @Override
    public void onPrepared() {
        super.onProcessBegin();
    }

    /**
     * Checks the selection before any work: an empty or full-file selection has nothing to do, and
     * the remaining length must be at least 5 ms.
     */
    public void onProcessRequested() {
        pauseAudio();
        setCanShowNativeAd(false);
        cancelRequested = false;

        if (!waveView.isWaveformReady()) {
            showErrorToast(getString(R.string.msg_wait_while_waveform_load));
            return;
        }
        String eventName = this.cutMode ? "AUDIO_CUTTER_CUT_PROCESS" : "AUDIO_CUTTER_TRIM_PROCESS";
        FirebaseAnalytics.getInstance(this).logEvent(eventName, new Bundle());
        // fullRange means the selection runs from 0 to the full duration.
        boolean fullRange = this.selectionStart == 0 && this.selectionEnd == mediaDurationMillis.longValue();
        if ((this.selectionEnd - this.selectionStart) <= 0 || fullRange) {
            showErrorToast(getString(R.string.msg_nothing_to_do));
        } else if (this.cutMode) {
            // In cut mode the audio kept is everything outside the selection, e.g. duration 10000
            // with 2000–4000 keeps 2000 + 6000 = 8000 ms; each side must also be at least 5 ms.
            selectionLengthMs = this.selectionStart + (mediaDurationMillis - this.selectionEnd);
            if (selectionLengthMs < 5 || this.selectionStart < 5 || mediaDurationMillis - this.selectionEnd < 5) {
                showErrorToast(getString(R.string.msg_duration_too_short));
            } else {
                startTrim();
            }
        } else {
            selectionLengthMs = this.selectionEnd - this.selectionStart;
            if (selectionLengthMs < 5L) {
                showErrorToast(getString(R.string.msg_duration_too_short));
            } else {
                String nameWithoutExt = originalFileName;
                if (nameWithoutExt != null && !nameWithoutExt.isEmpty()) {
                    // Only a dot after the first character is stripped, so "song.final.mp3" gives
                    // "song.final" and ".hidden" stays unchanged.
                    int dotIndex = nameWithoutExt.lastIndexOf('.');
                    if (dotIndex > 0) {
                        nameWithoutExt = nameWithoutExt.substring(0, dotIndex);
                    }
                }
                showOutputFormatDialog(
                        nameWithoutExt,
                        getOutputFormatName(),
                        AUDIO_CUTTER,
                        outputBitRate
                );
            }
        }
    }

    /**
     * A refused permission still continues with the same save or cut as a grant would.
     */
    @Override
    public void onRefused() {
        switch (processingState) {
            case SAVING_FILE:
                saveAudio(outputName, outputFormat, outputBitRate, outputTargetBitrate);
                return;
            case CUTTING_FILE:
                saveCutAudio(outputName, outputFormat, outputBitRate, outputTargetBitrate);
                return;
            default:
        }
    }

    @Override
    public void onReady() {
    }

    @Override
    public void showErrorToast(String message) {
        AppUtils.showToast(this, message, Toast.LENGTH_SHORT);
    }

    /**
     * Reruns the waveform probe on the current working file.
     */
    @Override
    protected void onRetryExtraction() {
        loadWaveform(filePath);
    }

    /**
     * While trimming or merging, each step fills a 33 % slice, e.g. 50 % of the second part with
     * offset 33 gives 16.5 + 33 = 49.5, and Math.max keeps the bar from moving backwards.
     */
    @Override
    public void updateProgressValues(float progress, String title, String message) {
        float currentProgressPercent;
        switch (processingState) {
            case MERGING_FILES:
            case TRIMMING_FILE:
                currentProgressPercent = ((progress / 100.0f) * 33.0f) + progressOffset;
                progressPercent = Math.max(progressPercent, currentProgressPercent);
                super.updateProgressValues(progressPercent, title, message);
                return;
            default:
                super.updateProgressValues(progress, title, message);
        }
    }

    @Override
    public void onStatusChanged(ProcessingStatus status) {
        processingStatus = status;
    }

    /**
     * Marks the stop as user-requested, stops the running processor, deletes its partial output
     * and sets the status back to IDEAL.
     */
    @Override
    public void startProcessing() {
        cancelRequested = true;
        fileProcessor.stop();
        FileUtils.deleteFile(asActivityContext(), sourcePath, true);
        processingStatus = ProcessingStatus.IDEAL;
    }

    /**
     * Passes name, format, source bitrate, sample rate and processor type to the dialog; the
     * reward flag is true once the dialog has completed before or while jobs are queued.
     */
    public void showOutputFormatDialog(String originalFileName, String outputFormat, ProcessorsFactory.ProcessorType processorType, String sourceBitrate) {

        FragmentManager fm = getSupportFragmentManager();
        controllerDialog = new OutputFormatDialog();
        Bundle args = new Bundle();
        args.putString("ORIGINAL_FILE_NAME", originalFileName);
        args.putString("CURRENT_AUDIO_BIT_RATE", sourceBitrate);
        args.putSerializable("PROCESSOR_TYPE", processorType);
        args.putString("SELECTED_FORMAT", outputFormat);
        args.putString("SAMPLE_RATE", audioEditor != null ? audioEditor.getAudioSampleRate() : null);
        args.putBoolean("REWARDED_FOR_FORMAT", this.rewardedForFormat || AppPaths.getQueuedCount() > 0);
        controllerDialog.setArguments(args);
        controllerDialog.setCompletionListener(new OutputFormatDialog.CompletionListener() {
            @Override
            public void onCompleted() {
                AudioCutterActivity.this.rewardedForFormat = true;
            }
        });
        controllerDialog.show(fm, "controllerDialog");
    }

    /**
     * Cleans up the partial output before the module handles the failure or cancellation.
     */
    @Override
    public void onComplete(boolean isCancelled, String message) {
        onProcessFailedUi();
        super.handleProcessFailure(isCancelled, message);
    }

    /**
     * Stores the choices for onGranted and onRefused; the input format is the original name's
     * extension in upper case, e.g. "song.mp3" gives "MP3", or "UNKNOWN" without a dot.
     */
    @Override
    public void onSave(String fileName, String extension, String bitrate, String targetBitrate) {
        outputName = fileName;
        outputFormat = extension;
        outputBitRate = bitrate;
        outputTargetBitrate = targetBitrate;
        String oldExtension = "UNKNOWN";
        int matchPosition = originalFileName.lastIndexOf('.');
        if (matchPosition != -1) {
            oldExtension = originalFileName.substring(matchPosition + 1).toUpperCase(Locale.US);
        }
        Bundle extras = new Bundle();
        extras.putString("INPUT", oldExtension);
        extras.putString("OUTPUT", extension.toLowerCase(Locale.US));

        // A cut and a save log different analytics events and then both ask for permissions; other
        // states ignore the dialog result.
        switch (processingState) {
            case CUTTING_FILE:
                FirebaseAnalytics.getInstance(asActivityContext()).logEvent("FORMAT_STAT_AUDIO_TRIMMER", extras);
                permissionHelper.checkPermissions(this, true);
                return;
            case SAVING_FILE:
                FirebaseAnalytics.getInstance(asActivityContext()).logEvent("FORMAT_STAT_AUDIO_CUTTER", extras);
                permissionHelper.checkPermissions(this, true);
                return;
            default:
        }
    }

    @Override
    public void onGranted() {
        switch (processingState) {
            case SAVING_FILE:
                this.saveAudio(outputName, outputFormat, outputBitRate, outputTargetBitrate);
                break;
            case CUTTING_FILE:
                this.saveCutAudio(outputName, outputFormat, outputBitRate, outputTargetBitrate);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Each button sets processingState before starting its flow, because later callbacks
        // choose their step by it.
        switch (v.getId()) {
            case R.id.btn_cut_mode:
                setAdSuppressed(true);
                processingState = ProcessingState.State.CUTTING_FILE;
                changeCutMode(false);
                return;
            case R.id.btn_save:
                // In cut mode Save stores the merged result; otherwise it starts the flow that
                // keeps only the selected range.
                if (cutMode) {
                    onSaveRequested();
                    return;
                } else {
                    processingState = ProcessingState.State.CUTTING_FILE;
                    onProcessRequested();
                    return;
                }
            case R.id.btn_trim_mode:
                processingState = ProcessingState.State.TRIMMING_FILE;
                changeCutMode(true);
                return;
            case R.id.btn_trim:
            case R.id.trim_text:
                processingState = ProcessingState.State.TRIMMING_FILE;
                onProcessRequested();
                return;
            case R.id.btn_undo:
            case R.id.undo_text:
                undoLastEdit();
                return;
            default:
        }
    }

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        ScreenNavigationStats.logScreenNavigation(this, "AudioCutterActivity");
        FirebaseCrashlytics.getInstance().setCustomKey("CURRENT_ACTIVITY", "AudioCutterActivity");
        FirebaseCrashlytics.getInstance().setCustomKey("IS_SUBSCRIBED_USER", isSubscribedUser());
        FirebaseCrashlytics.getInstance().setCustomKey("IS_AD_FREE_USER", isAdFreeUser());

        ScreenEventTracker.INSTANCE.logScreenVisit(this, "AudioCutter");

        // The layout must be set before setupToolbar and the later steps look up their views.
        setContentView(R.layout.layout_audio_cutter);

        setupToolbar();

        initProcessing();

        initBannerViews();

        observeUserType();

        loadProcessingData();

        registerBackHandler();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_processor_module, menu);
        return true;
    }

    /**
     * Stops the probe, stores the processed-file counter, then removes the copied source and the
     * temporary files.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (audioEditor != null) {
            audioEditor.stop();
        }

        int fileProcessedCount;
        // After a completed save the shared counter is raised once more before it is stored.
        if (saveCompleted) {
            fileProcessedCount = AppPaths.audioFileCount + 1;
            AppPaths.audioFileCount = fileProcessedCount;
        } else {
            fileProcessedCount = AppPaths.audioFileCount;
        }
        AppPreferences.setCounter(asActivityContext(), fileProcessedCount);

        FileUtils.deleteFile(asActivityContext(), copiedFilePath, true);
        FileUtils.clearTempFiles();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The support item sends a feedback email, and the event is still passed on to the
        // superclass.
        if (id == R.id.support_menu_item) {
            AppUtils.sendFeedbackEmailWithDeviceInfo(AudioCutterActivity.this);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AdHelper.INSTANCE.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AdHelper.INSTANCE.onResume(AudioCutterActivity.this);
        ScreenNavigationStats.logScreenNavigation(asActivityContext(), "AudioCutterActivity");
        // Nothing past this runs until setupViews has finished; during a copy the loading banner
        // is shown again.
        if (!isReady) return;
        if (exporting) {
            showBanner(getString(R.string.message_please_wait), getString(R.string.progress_message_loading_file));
        }

        FirebaseCrashlytics.getInstance().setCustomKey("CURRENT_ACTIVITY", "AudioCutterActivity");
        FirebaseCrashlytics.getInstance().setCustomKey("IS_SUBSCRIBED_USER", isSubscribedUser());
        FirebaseCrashlytics.getInstance().setCustomKey("IS_AD_FREE_USER", isAdFreeUser());

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Keeps the screen on while this screen is started.
        AppUtils.setKeepScreenOn(this, true);
    }
}
