/*
 * Loads the first audio item from a batch loader, copies it into a local copy directory (or
 * converts it through the cutter processor when the copy fails), then reads its waveform and
 * stream details through a ConversionSession. In the mode where isCutMode is true, the audio
 * before and after the selection is extracted as part files and merged into a temp file; that file
 * becomes the new input and the previous path goes on an undo stack. Otherwise the selection is
 * written straight to an output file after the output settings dialog. The processingState field
 * is shared by every callback and decides what each completion, progress update and dialog result
 * does, so it must be set before each operation starts.
 */
package com.draranor.audio_video_manager.activity.audioCutter;

import processing.ConversionSession;
import processing.MediaProcessor;

import utils.AppConstants;
import utils.AppUtils;
import utils.ConfirmCallback;
import utils.FileUtils;
import utils.PrefsUtils;

import dialog.OutputSettingsDialog;
import media.AudioItem;
import stats.ProcessTracker;
import tracking.ScreenTracker;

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
import com.draranor.audio_video_manager.batch_processing.usecase.BatchLoader;
import com.draranor.audio_video_manager.model.ProcessingInfo;
import com.draranor.audio_video_manager.module.AudioCutterModule;
import com.draranor.audio_video_manager.processorFactory.ActivityProcessor;
import com.draranor.audio_video_manager.processorFactory.ProcessingCallbacks;
import com.draranor.audio_video_manager.processorFactory.ProcessingStatus;
import com.draranor.audio_video_manager.processorFactory.ProcessorsFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Stack;
import java.util.UUID;

/**
 * Activity for cutting or trimming audio files.
 * Handles file loading, processing, and UI interactions.
 */
public class AudioCutterActivity extends AudioCutterModule implements View.OnClickListener,
                                                                      ProcessingCallbacks.ProcessingListener,
                                                                      OutputSettingsDialog.Callback {
    /*************************************************************************
     *                              Properties                               *
     *************************************************************************/
    // UI Components
    private Toolbar toolbar;
    /**
     * Routed in onClick: in cut mode it starts the save of the working file, otherwise it starts
     * the single-range output flow through the settings dialog.
     */
    private ImageButton saveButton;
    /**
     * Clicking it calls switchMode(true), which sets isCutMode and shows the cut controls.
     */
    private Button trimModeButton;
    /**
     * Clicking it calls switchMode(false) and re-enables the process button.
     */
    private Button cutModeButton;
    private TextView trimLabel;
    private TextView undoLabel;
    /**
     * Shares its click branch with trimLabel; both run the part extraction and merge for the
     * current selection.
     */
    private ImageButton trimButton;
    /**
     * Enabled only by enableUndo after a merge and disabled again by any undo or finished save.
     */
    private ImageButton undoButton;
    /**
     * Visible only while isCutMode is true.
     */
    private Group cutControlsGroup;

    // Ad Management
    private com.draranor.audio_video_manager.adController.AdBannerController adManager;

    // Processing Tasks
    private MediaProcessor processingTask;
    /**
     * Built in initProcessors with the inherited processorCallback, so its processors report back
     * into this activity's callbacks; the copy fallback and every enqueued process take their
     * processor from it.
     */
    ProcessorsFactory processorsFactory;
    /**
     * Session that reads the waveform; applySettings, getOutputExtension and the settings dialog
     * read its detected stream info, bitrate, channel, extension and sample rate. A new one
     * replaces it on every loadWaveform call.
     */
    private ConversionSession processor;

    // File Information
    private String inputName;
    /**
     * These values, with inputName, are filled from the settings dialog in
     * onOutputSettingsSelected and replayed later by onProcessConfirmed and onProcessResumed.
     */
    private String outputFormat;
    private String audioBitRate;
    private String sampleRate;
    /**
     * Set from the media item name in reloadCurrentFile; used for the dialog's base name and for
     * the input format sent with the format statistics.
     */
    private String originalFileName;
    /**
     * Milliseconds of audio left after the operation, computed in validateAndProcess for the
     * active mode.
     */
    private long selectedDuration;
    /**
     * Highest progress shown during the multi-step trim; updateProgress only raises it, and
     * resetProgress returns it to 0 before a new run.
     */
    private float progressPercent;

    /**
     * Assigned only in saveCutFile; startCutOperation uses it as the destination.
     */
    private String outputPath; // Path of the cut file
    private String pendingFilePath; // Path of the file being loaded currently (can be temp or output file)
    /**
     * Part paths in submission order, leading part first; its size tells onPartTrimmed when every
     * part is done and the merge can start.
     */
    private ArrayList<String> partFiles;
    private ScreenTracker analytics;
    /**
     * Grows by 33 per finished part, so each step of the trim fills one third of the progress bar.
     */
    private int progressOffset;
    /**
     * Number of parts finished in the current run, compared against partFiles.size().
     */
    private int partIndex;
    /**
     * Appended to the temp merge name and incremented after each merge, so successive merges write
     * "output_0", "output_1" and so on instead of reusing the file held on the undo stack.
     */
    private int fileIndex;
    private String outputNamePrefix = "output";

    // Undo Stack
    private Stack<String> undoStack;
    /**
     * Gate for undo(); only a finished merge sets it, and undo pops the stack only while it is
     * true.
     */
    private boolean undoEnabled;
    /**
     * Path of the local copy of the source; onDestroy deletes it.
     */
    private String tempFilePath;

    // Processing State
    private boolean saveCompleted = false;
    /**
     * Set by cancelProcessing and cleared at the start of validateAndProcess; onProcessingFailed
     * uses it to tell a user cancel from a real failure.
     */
    private boolean cancelled = false;
    /**
     * Shared state that selects the branch in onProcessingSucceeded, updateProgress,
     * onProcessConfirmed, onOutputSettingsSelected and the progress view overrides.
     */
    private ProcessingState.State processingState = ProcessingState.State.IDEAL;
    /**
     * Stereo until applySettings reads the channel layout from the waveform session; part
     * extraction and enqueueProcessing pass it on.
     */
    private AudioChannel audioChannel = AudioChannel.STEREO;

    // Controller Dialog
    private OutputSettingsDialog controllerDialog;


    /*************************************************************************
     *                              Lifecycle Methods                        *
     *************************************************************************/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        analytics = new ScreenTracker(this);
        analytics.init("AudioCutterActivity");

        // The layout must be set before setupToolbar and initProcessors look up their views.
        setContentView(2131558429);

        setupToolbar();
        // Runs before loadAudioInfo because the copy fallback needs processorsFactory and
        // loadWaveform posts waveRetryRunnable.
        initProcessors();
        setupBaseViews();
        observeUserType();
        // The remaining views are bound later, in reloadCurrentFile, once the source file has been
        // copied.
        loadAudioInfo();
        initBackPress();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true makes the inflated menu visible.
        getMenuInflater().inflate(2131689476, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item, including this one, is still passed to super afterwards.
        if (item.getItemId() == R.id.action_settings) {
            AppUtils.openSettings(this);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        analytics.resume("AudioCutterActivity");

        // viewsInitialized is set at the end of bindViews; if a source copy is still running when
        // the screen returns, its progress dialog is shown again.
        if (viewsInitialized && isCopyingFile) {
            showProgressDialog(getString(2131952470), getString(2131952068));
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        analytics.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Stops a waveform read that is still running so it does not go on after the screen is
        // destroyed.
        if (processor != null) {
            processor.cancel();
        }

        // The pre-increment raises the shared counter before storing when a save finished, e.g. a
        // count of 4 is stored and kept as 5; otherwise the current count is stored unchanged.
        PrefsUtils.saveProcessedFileCount(asContext(),
                     saveCompleted ? ++AppConstants.processedFileCount : AppConstants.processedFileCount);

        // Removes the local copy of the source, then the general temp files.
        FileUtils.deleteFile(asContext(), tempFilePath, true);
        FileUtils.clearTempFiles();
    }

    @Override
    protected void onPause() {
        super.onPause();

        analytics.pause();
    }

    /**
     * Gives anonymous classes and lambdas the activity as a Context.
     */
    private Context asContext() {
        return this;
    }


    /*************************************************************************
     *                              Initialization Methods                   *
     *************************************************************************/

    private void setupToolbar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The title stays empty until reloadCurrentFile sets the file name.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toolbar arrow goes to handleBackNavigation rather than through the back
                // dispatcher.
                handleBackNavigation();
            }
        });
    }

    private void initProcessors() {
        processorsFactory = new ProcessorsFactory(this, processorCallback);

        // Looked up here so showFreeAd can place the banner in it later.
        adContainer = findAdContainer();

        // Watchdog posted by startProcessing after waveRetryDelay: if the read has not failed and
        // retries remain, it cancels the session and starts it again on pendingFilePath. onFailure
        // removes it, and loadWaveform resets the count, so with maxWaveRetries of 2 a file is
        // restarted at most twice.
        waveRetryRunnable = new Runnable() {
            @Override
            public void run() {
                if (!waveLoadFailed && waveRetryCount < maxWaveRetries) {
                    if (processor != null) {
                        waveRetryCount++;
                        processor.cancel();

                        startProcessing();
                    }
                }
            }
        };
    }

    private void observeUserType() {
        // Every user type change reaches onUserTypeChanged; only the FREE type leads to a banner.
        User.INSTANCE.observeType(this, type -> AudioCutterActivity.this.onUserTypeChanged(type));
    }

    private void onUserTypeChanged(User.Type type) {
        if (type == User.Type.FREE) {
            showFreeAd();
        }
    }

    private void loadAudioInfo() {
        // The dialog stays up until the copy in copySourceFile finishes or the load fails.
        showProgressDialog(getString(2131952470), getString(2131952068));

        BatchLoader loader = new BatchLoader();

        loader.setCallback(new BatchLoader.BatchLoadCallback() {
            @Override
            public void onError(Throwable throwable) {
                // On a load error the exception is recorded and an alert is shown whose confirm
                // button closes the activity.
                FirebaseCrashlytics.getInstance().recordException(throwable);
                hideProgressDialog();

                AppUtils.showAlertDialog(AudioCutterActivity.this, getString(2131951730),
                            getString(2131952381), false,
                            new ConfirmCallback() {
                                @Override
                                public void onConfirm() {
                                    finish();
                                }

                                @Override
                                public void onCancel() {
                                }
                            });
            }

            @Override
            public void onLoaded(ArrayList<AudioItem> formats) {
                // Only the first loaded item is used; a null or empty list leaves mediaItem as it
                // was and the copy still starts.
                if (formats != null && !formats.isEmpty()) {
                    mediaItem = formats.get(0);
                }

                copySourceFile();
            }
        });

        loader.load(this);
    }

    private void bindViews() {
        // Called from reloadCurrentFile after every load of a source, so listeners and the undo
        // stack are set up again for each new file.
        super.initViews();
        // Buttons
        saveButton = findViewById(R.id.saveButton);
        saveButton.setOnClickListener(this);

        trimModeButton = findViewById(R.id.trimModeButton);
        trimModeButton.setOnClickListener(this);

        cutModeButton = findViewById(R.id.cutModeButton);
        cutModeButton.setOnClickListener(this);

        trimLabel = findViewById(R.id.trimLabel);
        trimLabel.setOnClickListener(this);

        trimButton = findViewById(R.id.trimButton);
        trimButton.setOnClickListener(this);

        undoLabel = findViewById(R.id.undoLabel);
        undoLabel.setOnClickListener(this);

        undoButton = findViewById(R.id.undoButton);
        undoButton.setOnClickListener(this);

        cutControlsGroup = findViewById(R.id.cutControlsGroup);

        // The fresh stack is seeded with the current input as its base entry; startSave refuses to
        // run until a merge has pushed a second entry.
        undoStack = new Stack<>();

        resetUndoStack();

        // Read by onResume to decide whether the copy dialog can be shown again.
        viewsInitialized = true;
    }

    private void initBackPress() {
        registerBackCallback();
    }

    private void registerBackCallback() {
        // Enabled when registered; on the first back press it disables itself and re-dispatches,
        // so that press and every later one go to the next handler in the dispatcher.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                setEnabled(false);
                AudioCutterActivity.this.getOnBackPressedDispatcher().onBackPressed();
            }
        });
    }

    /*************************************************************************
     *                             *Processor                                 *
     *************************************************************************/
    private void loadWaveform(String filePath) {
        // Retry state is per file: the counter starts at zero and a new read may be retried again.
        waveRetryCount = 0;
        waveLoadFailed = false;

        // Each call builds a new session; its failure handler works with whatever stream details
        // the session collected before it failed.
        processor = new ConversionSession(this, new ExecuteBinaryResponseHandler() {
            @Override
            public void onFailure(String s) {
                super.onFailure(s);
                // Setting this stops the retry watchdog from restarting the read.
                waveLoadFailed = true;
                getUiHandler().removeCallbacks(waveRetryRunnable);

                // Apply the audio info read so far
                applySettings();

                // A file shorter than 550 ms at this point gets an error dialog whose confirm
                // closes the screen; longer files log their path, codec extension and duration to
                // the crash log and only refresh the audio view.
                if (durationMs < 550L) {
                    showErrorDialog(getString(2131952105));

                } else {
                    FirebaseCrashlytics.getInstance().log(
                            "FilePathForWave: " + filePath);
                    FirebaseCrashlytics.getInstance().log(
                            "FileCodecForWave: " + processor.getExtension());
                    FirebaseCrashlytics.getInstance().log(
                            "FileDurationForWave: " + durationMs + "");

                    restoreState();
                }
            }

        });

        // startProcessing does nothing while pendingFilePath is null, so it is set first.
        this.pendingFilePath = filePath;

        startProcessing();
    }

    /*************************************************************************
     *                             Audio Processing Methods                  *
     *************************************************************************/

    private void pushAndReload() {
        // Used after a merge: the previous input is pushed, the merged temp file becomes the input
        // and its waveform is read. Starting from stack [orig] with input orig and output
        // output_0, the stack becomes [orig, orig] and the input output_0.
        undoStack.push(inputFilePath);
        syncCurrentFile();
        loadWaveform(inputFilePath);
    }

    private void pushUndoState() {
        // Like pushAndReload, but it refreshes the audio view and loads the audio instead of
        // reading the waveform; it is used after a support conversion.
        undoStack.push(inputFilePath);
        inputFilePath = outputFilePath;

        refreshState();
        loadAudio(inputFilePath);
    }

    private void syncCurrentFile() {
        // Makes the last output the current input; outputFilePath is left unchanged.
        inputFilePath = outputFilePath;
    }

    private void refreshState() {
        refreshAudioView();
    }

    private void restoreState() {
        refreshAudioView();
    }

    /**
     * Sets both controls, the icon and the label color, and opens the gate that undo() checks.
     */
    private void enableUndo() {
        undoButton.setEnabled(true);
        undoLabel.setEnabled(true);

        undoButton.setImageResource(2131230971);
        undoLabel.setTextColor(getResources().getColor(2131100579));

        undoEnabled = true;
    }

    private void disableUndo() {
        undoButton.setEnabled(false);
        undoLabel.setEnabled(false);

        undoButton.setImageResource(2131230970);
        undoLabel.setTextColor(getResources().getColor(2131099824));

        undoEnabled = false;
    }

    /**
     * Does nothing until bindViews has created the stack; afterwards exactly one entry remains,
     * the current input, so undo cannot go past this file.
     */
    private void resetUndoStack() {
        if (undoStack != null) {
            undoStack.clear();
            undoStack.add(inputFilePath);
        }
    }

    /**
     * The watchdog is posted before the read starts so a stalled read can be restarted; the
     * extension comes from the media item's name, not from pendingFilePath.
     */
    private void startProcessing() {
        if (pendingFilePath != null) {
            getUiHandler().postDelayed(waveRetryRunnable, waveRetryDelay);
            processor.process(new ProcessingInfo(
                    pendingFilePath, 0L,
                    FileUtils.getExtension(getMediaItem().getName())));
        }
    }

    /**
     * Reached on the UI thread through postCutOperation. With an existing outputFilePath that file
     * is processed into outputPath; otherwise outputPath becomes outputFilePath and the current
     * input is processed into it. The null times and the false flag process the whole file without
     * a time range.
     */
    private void startCutOperation(String currentAudioBitRate, String sampleRate,
                                   String outputFormat) {
        hideProgressDialog();
        processingState = ProcessingState.State.CUTTING_FILE;

        if (outputFilePath != null) {
            enqueueProcessing(
                    outputFilePath,
                    outputPath,
                    null,
                    null,
                    currentAudioBitRate,
                    sampleRate,
                    outputFormat,
                    false
            );
        } else {
            outputFilePath = outputPath;

            enqueueProcessing(
                    inputFilePath, // original file
                    outputFilePath, // output file
                    null,
                    null,
                    currentAudioBitRate,
                    sampleRate,
                    outputFormat,
                    false
            );
        }
    }

    /**
     * The copy lands at COPY_DIR plus the item's name; both outcomes of the callback adopt that
     * path as input and temp file, so onDestroy removes it either way.
     */
    private void copySourceFile() {
        String copiedFilePath = AppConstants.COPY_DIR + "/" + getMediaItem().getName();
        showProgressDialog(getString(2131952470), getString(2131952068));

        try {
            isCopyingFile = true;

            FileUtils.copyFile(this, Uri.parse(getMediaItem().getUri()), copiedFilePath,
                        new FileUtils.CopyCallback() {
                            @Override
                            public void onCopyFinished(boolean success, Throwable throwable) {
                                tempFilePath = inputFilePath = copiedFilePath;

                                if (success) {
                                    hideProgressDialog();
                                    // The reload is skipped when the activity is already finishing
                                    // or destroyed.
                                    isCopyingFile = false;

                                    if (!isFinishing() && !isDestroyed()) {
                                        reloadCurrentFile();
                                    }

                                } else {
                                    // When the plain copy fails, the cutter processor writes the
                                    // content Uri into the same path in the stored output format;
                                    // its success reaches the FILE_COPYING branch of
                                    // onProcessingSucceeded, and its failure the error dialog in
                                    // onProcessingFailed.
                                    processingState = ProcessingState.State.FILE_COPYING;
                                    processingTask = processorsFactory.getProcessor(ProcessorsFactory.ProcessorType.AUDIO_CUTTER);

                                    ProcessingInfo processingInfo =
                                            new ProcessingInfo(
                                                    Uri.parse(getMediaItem().getUri()),
                                                    copiedFilePath,
                                                    getOutputFormat());

                                    processingTask.process(processingInfo);
                                }
                            }
                        });

        } catch (IOException e) {
            // An IOException from starting the copy shows the default error and closes the screen
            // on confirm.
            showErrorDialog(null);
        }
    }

    /**
     * durationMs is cleared before the new file's audio and waveform load; bindViews runs last and
     * reseeds the undo stack with this input.
     */
    private void reloadCurrentFile() {
        originalFileName = mediaItem.getName();
        durationMs = 0L;

        loadAudio(inputFilePath);
        loadWaveform(inputFilePath);
        getSupportActionBar().v(originalFileName);

        bindViews();
    }

    /**
     * Applies an SRC_IN filter to each compound drawable of the button, skipping empty slots; any
     * exception leaves the icons as they were.
     */
    private void tintButton(Button button, int colorResId) {
        try {
            int color = ContextCompat.getColor(this, colorResId);
            for (Drawable drawable : button.getCompoundDrawables()) {
                if (drawable != null) {
                    drawable.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * The two buttons swap the same two text color and background pairs depending on the mode.
     */
    private void updateModeButtons(boolean cutMode) {
        if (cutMode) {
            styleButton(trimModeButton, 2131100576, 2131231527);
            styleButton(cutModeButton, 2131100579, 2131231525);
        } else {
            styleButton(cutModeButton, 2131100576, 2131231527);
            styleButton(trimModeButton, 2131100579, 2131231525);
        }
    }

    private void styleButton(Button button, int colorRes, int backgroundRes) {
        button.setTextColor(ContextCompat.getColor(this, colorRes));
        button.setBackground(ContextCompat.getDrawable(this, backgroundRes));
    }

    /**
     * Run before each part extraction so offsets and the counter start from zero.
     */
    private void resetProgress() {
        progressOffset = 0;
        progressPercent = 0;
        partIndex = 0;
    }

    /**
     * Does nothing without a session; otherwise copies stream info and bitrate into the base
     * module and the fields, then lets the base apply them.
     */
    private void applySettings() {
        if (processor == null) {
            return;
        }

        setStreamInfo(processor.getStreamInfo());
        setAudioBitRate(processor.getBitRate());

        audioBitRate = processor.getBitRate();
        audioChannel = processor.getAudioChannel();

        applyAudioInfo();
    }

    /**
     * True only when all four conditions hold; a null bitrate gives false, and saveCutFile then
     * processes inputFilePath directly.
     */
    private boolean canReuseOutput(String currentAudioBitRate, String sampleRate, String outputFormat) {
        return currentAudioBitRate != null
                && currentAudioBitRate.equalsIgnoreCase(sampleRate)
                && isSameIgnoreCase(getOutputFormat(), outputFormat)
                && FileUtils.hasStoragePermission(this);
    }

    /**
     * Playback stops first so the file about to be deleted is not in use.
     */
    private void undo() {
        super.stopPlayback();

        FirebaseAnalytics.getInstance(this).logEvent("AUDIO_CUTTER_UNDO_CLICK", new Bundle());

        if (undoStack == null) {
            undoStack = new Stack<>();
            undoStack.push(inputFilePath);
        }

        // The current file is deleted and both paths point at the popped one; e.g. stack [orig,
        // orig] with input output_0 leaves stack [orig], input orig. Undo is then disabled, so one
        // step can be undone per merge.
        if (undoEnabled && !undoStack.isEmpty()) {
            String oldFile = inputFilePath;
            inputFilePath = undoStack.pop();
            outputFilePath = inputFilePath;

            FileUtils.deleteFile(asContext(), oldFile, true);
            refreshState();
        }

        disableUndo();
    }

    /*************************************************************************
     *                            Helpers                           *
     *************************************************************************/

    private boolean isSameIgnoreCase(String a, String b) {
        // A null on either side gives false.
        if (a == null || b == null) return false;

        if (a.equalsIgnoreCase("")) {
            a = "";
        }

        return a.equalsIgnoreCase(b);
    }

    /**
     * Rejects ranges shorter than 0.009 s and any text that does not parse: "1.5" to "1.505"
     * differs by 0.005 and gives false.
     */
    private boolean isDurationValid(String fromInSeconds, String toInSeconds) {
        try {
            double from = Double.parseDouble(fromInSeconds);
            double to = Double.parseDouble(toInSeconds);
            return !((to - from) < 0.009);
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private AudioItem getMediaItem() {
        return mediaItem;
    }

    /**
     * Prefers the extension the waveform session detected and falls back to the item's name,
     * always with a leading dot: "song.mp3" without a session extension gives ".mp3".
     */
    private String getOutputExtension() {
        if (processor != null && processor.getExtension() != null) {
            return "." + processor.getExtension();
        }
        return "." + FileUtils.getExtension(mediaItem.getName());
    }

    private String getOutputExtensionNoDot() {
        String s = getOutputExtension();
        return new StringBuilder(s).deleteCharAt(0).toString(); // remove the first character
    }

    /**
     * Strips the first character of the stored format, so ".mp3" becomes "mp3"; the stored value
     * must not be empty, since deleteCharAt(0) throws on an empty string.
     */
    private String getOutputFormat() {
        String s = getStoredFormat(AppConstants.OUTPUT_FORMAT_KEY);
        return new StringBuilder(s).deleteCharAt(0).toString(); // remove the first character
    }

    /**
     * Posting to the UI handler lets startCutOperation touch dialogs even when called from the
     * background thread below.
     */
    private void postCutOperation(String audioBitRate, String sampleRate,
                                  String outputFormat) {
        getUiHandler().post(() -> startCutOperation(audioBitRate, sampleRate, outputFormat));
    }

    /**
     * The thread only posts the cut back to the UI thread and is not started here; saveCutFile
     * starts it.
     */
    private Thread newProcessThread(String outputFormat, String audioBitRate, String sampleRate) {
        Thread th = new Thread(() -> postCutOperation(audioBitRate, sampleRate, outputFormat));
        th.setName("");

        return th;
    }

    /*************************************************************************
     *                            View Handlers                         *
     *************************************************************************/

    @Override
    public void onClick(View view) {
        int viewId = view.getId();

        if (viewId == R.id.saveButton) {
            // In cut mode the save button saves the working file instead of running validation.
            if (isCutMode) {
                onSaveRequested();
                return;
            }

            // The state is set before validation so the dialog result takes the CUTTING_FILE
            // branch in onOutputSettingsSelected.
            this.processingState = ProcessingState.State.CUTTING_FILE;
            validateAndProcess();

        } else if (viewId == R.id.trimModeButton) {
            // This button enters the mode where isCutMode is true.
            processingState = ProcessingState.State.TRIMMING_FILE;
            switchMode(true);

        } else if (viewId == R.id.cutModeButton) {
            // Re-enables the process button that enqueueProcessing disables while a process waits
            // for an ad.
            updateProcessButton(true);
            processingState = ProcessingState.State.CUTTING_FILE;

            switchMode(false);

        } else if (viewId == R.id.trimButton || viewId == R.id.trimLabel) {
            // TRIMMING_FILE sends each part's completion to onPartTrimmed.
            processingState = ProcessingState.State.TRIMMING_FILE;
            validateAndProcess();

        } else if (viewId == R.id.undoButton || viewId == R.id.undoLabel) {
            undo();
        }
    }

    private void switchMode(boolean cutMode) {
        // Mode changes are refused until the player is ready.
        if (!audioPlayer.isReady()) {
            showMessage(getString(2131952784));
            return;
        }

        if (cutMode == isCutMode) { // already in desired mode
            return;
        }

        isCutMode = cutMode;
        updateModeButtons(cutMode);

        cutControlsGroup.setVisibility(cutMode ? View.VISIBLE : View.GONE);

        // Tint the icons of the selected mode button
        tintButton(trimModeButton, cutMode ? 2131099692 : 2131100579);
        tintButton(cutModeButton, !cutMode ? 2131099692 : 2131100579);

        // Playback stops and the base class is told about the new mode only when the mode actually
        // changed.
        stopPlayback();
        onModeChanged(cutMode);
    }

    /**
     * Performs validation and initiates trimming process based on user-selected options and trim duration.
     */
    public void validateAndProcess() {
        // Playback is stopped and the player deactivated before any check, and an earlier cancel
        // is forgotten.
        stopPlayback();
        setPlayerActive(false);

        cancelled = false;

        if (!audioPlayer.isReady()) {
            showMessage(getString(2131952784));
            return;
        }

        FirebaseAnalytics.getInstance(this).logEvent(isCutMode ? "AUDIO_CUTTER_CUT_PROCESS" :
                                                             "AUDIO_CUTTER_TRIM_PROCESS", new Bundle());

        // Selections are in milliseconds: with a 60000 ms file, 0 to 60000 selects everything and
        // is rejected like an empty or reversed range.
        boolean isTrimAll = selectionStartMs == 0 && selectionEndMs == durationMs;
        boolean durationOkay = (selectionEndMs - selectionStartMs) > 0;

        if (!isTrimAll && durationOkay) {
            // Handle based on the cut/trim mode
            if (isCutMode) {
                // Example: 60000 ms file, selection 10000 to 50000 keeps 10000 + 10000 = 20000 ms.
                selectedDuration =
                        selectionStartMs + (durationMs - selectionEndMs); // Kept audio before the start and after the end

                // A cut with start 3 ms fails because each kept side needs at least 5 ms.
                boolean isValidCutDuration = selectedDuration >= 5 &&
                        selectionStartMs >= 5 && (durationMs - selectionEndMs) >= 5; // Each side at least 5

                if (isValidCutDuration) {
                    startTrim();
                } else {
                    showMessage(getString(2131951816));
                }

            } else {
                // Handle trimming mode
                selectedDuration = selectionEndMs - selectionStartMs;

                // Example: 10000 to 50000 keeps 40000 ms, well above the 5 ms minimum.
                boolean isValidTrimDuration = selectedDuration >= 5; // Minimum selectedDuration

                if (isValidTrimDuration) {
                    String baseFileName;

                    // The base name drops the last extension, "song.mp3" gives "song"; dotIndex >
                    // 0 keeps a name like ".hidden" whole, and null or empty is passed on as is.
                    if (originalFileName != null && !originalFileName.isEmpty()) {
                        int dotIndex = originalFileName.lastIndexOf('.');
                        baseFileName = (dotIndex > 0) ? originalFileName.substring(0, dotIndex)
                                : originalFileName;
                    } else {
                        baseFileName = originalFileName;
                    }

                    showOutputSettingsDialog(baseFileName, getOutputFormat(), ProcessorsFactory.ProcessorType.AUDIO_CUTTER, audioBitRate);

                } else {
                    showMessage(getString(2131951816));
                }
            }

        } else {
            showMessage(getString(2131952243));
        }
    }

    /**
     * Initiates trimming the audio file by splitting the content and applying specified parameters.
     */
    private void startTrim() {

        if (inputFilePath == null) {
            showMessage(getString(2131952464));
            return;
        }

        // Double.toString gives seconds such as "12.345" for 12345 ms.
        String startTimeInSeconds = String.valueOf(selectionStartMs / 1000.0);
        String endTimeInSeconds = String.valueOf(selectionEndMs / 1000.0);

        if (!isDurationValid(startTimeInSeconds, endTimeInSeconds)) {
            showMessage(getResources().getString(2131951816));
            return;
        }

        if (startTimeInSeconds.equals("0.00") || startTimeInSeconds.equals("0")) {
            startTimeInSeconds = "";
        }

        try {
            if (processorsFactory == null) {
                bindViews();
            }

            // The merge target is a temp file named from the prefix and fileIndex, e.g. "output_2"
            // with the current extension.
            processingTask = processorsFactory.getProcessor(ProcessorsFactory.ProcessorType.AUDIO_CUTTER);
            outputFilePath = FileUtils.buildOutputPath(
                    ProcessorsFactory.ProcessorType.TEMP,
                    outputNamePrefix + "_" + fileIndex,
                    getOutputExtension());

            resetProgress();

            partFiles = new ArrayList<>();

            splitAndTrim(inputFilePath, startTimeInSeconds, endTimeInSeconds);

        } catch (Exception | NoClassDefFoundError | UnsatisfiedLinkError e) {
            if (!isFinishing()) {
                showErrorMessage(getString(2131952719));
            }
        }
    }

    private void splitAndTrim(String inputPath, String trimStart, String trimEnd) {
        // The random UUID identifies this run as the process id, and the tracker is reset and
        // typed as a trimmer run.
        String outputAudioSplitName = UUID.randomUUID().toString();
        processId = outputAudioSplitName;

        ProcessTracker.INSTANCE.reset();
        ProcessTracker.INSTANCE.setProcessType(ProcessorsFactory.ProcessorType.AUDIO_TRIMMER.name());

        String extension = getOutputExtension();
        String fileName = FileUtils.getExtension(mediaItem.getName());

        // The leading part is skipped only when the start is exactly "0.01".
        boolean hasLeadingPart = !"0.01".equals(trimStart);
        // The trailing part is skipped when the end equals the duration string, e.g. 60000 ms on
        // both gives "60.0".
        boolean hasTrailingPart = !trimEnd.equals(String.valueOf(durationMs / 1000.0));

        // Leading part: beginning to trim start
        if (hasLeadingPart) {
            // Part files have fixed names in PARTS_DIR, so each run overwrites the previous run's
            // parts.
            String outPath1 = AppConstants.PARTS_DIR + "part_1" + extension;
            partFiles.add(outPath1);
            processingTask.process(
                    new ProcessingInfo(
                            inputPath,
                            outPath1,
                            "0.01",
                            trimStart,
                            fileName,
                            audioChannel,
                            true
                    ));
        }

        // Trailing part: trim end to total duration
        if (hasTrailingPart) {
            String outPath2 = AppConstants.PARTS_DIR + "part_2" + extension;
            partFiles.add(outPath2);
            processingTask.process(
                    new ProcessingInfo(
                            inputPath,
                            outPath2,
                            trimEnd,
                            String.valueOf(durationMs / 1000.0),
                            fileName,
                            audioChannel,
                            true
                    ));
        }

        // If either part is used, show processing UI
        if (hasLeadingPart || hasTrailingPart) {
            // The super call is needed because this class's showProgressView shows nothing in
            // TRIMMING_FILE.
            super.showProgressView();
        }
    }

    /*************************************************************************
     *                       *Processing and Event Callbacks                 *
     *************************************************************************/
    /*************************************************************************
     *                     *Message and Event Handling                       *
     *************************************************************************/

    /**
     * Sends a toast message.
     *
     * @param msg The message to display.
     */
    @Override
    public void showMessage(String msg) {
        AppUtils.showToast(this, msg, Toast.LENGTH_SHORT);
    }

    /*******************************************
     *  Progress listener matching           *
     *******************************************/
    @Override
    public void onProgressUpdate(float progress, String nm, String formatedProgress) {
        // Goes to the base method directly, so progress arriving here is shown unscaled, bypassing
        // the override below.
        super.updateProgress(progress, nm, formatedProgress);
    }

    @Override
    public void updateProgress(float progress, String currentFileName, String formatedProgress) {
        // During trim and merge each step maps 0-100 onto 33 points above progressOffset; e.g.
        // offset 33 and step progress 50 gives 49.5, and the max keeps the bar from moving back.
        switch (processingState) {
            case MERGING_FILES:
            case TRIMMING_FILE:

                float perSpaceProgress = 33f;
                float spaceProgress = perSpaceProgress * (progress / 100f);
                float displayProgress = progressOffset + spaceProgress;

                progressPercent = Math.max(progressPercent, displayProgress);
                super.updateProgress(progressPercent, currentFileName, formatedProgress);

                break;
            case CUTTING_FILE:
            case FILE_COPYING:
            default:
                super.updateProgress(progress, currentFileName, formatedProgress);
                break;
        }
    }

    @Override
    public void cancelProcessing() {
        // The flag is set before the task is cancelled so the failure callback sees a user cancel;
        // the partial output is deleted and the status returns to IDEAL. A task must have been
        // started.
        cancelled = true;
        processingTask.cancel();

        FileUtils.deleteFile(asContext(), outputFilePath, true);
        this.processingStatus = ProcessingStatus.IDEAL;
    }

    /*******************************************
     *  Failure / cancel                       *
     *******************************************/
    @Override
    public void onProcessingError(boolean fromApp, String reason) {
        // Cleanup runs before the base class shows the failure.
        onProcessingFailed();

        super.showFailure(fromApp, reason);
    }

    @Override
    public void onProcessingFailed() {
        // Every failure deletes the current output; a cancel ends processing without success, a
        // failed copy fallback shows the closing error dialog, and other failures are left to the
        // base class.
        FileUtils.deleteFile(asContext(), outputFilePath, true);

        if (cancelled) {
            super.finishProcessing(false, "");
        } else {
            if (processingState == ProcessingState.State.FILE_COPYING) {
                showErrorDialog(null);
            }
        }
    }

    @Override
    public void onStatusChanged(ProcessingStatus currentState) {
        this.processingStatus = currentState;
    }

    /*******************************************
     *  Process start callbacks               *
     *******************************************/
    @Override
    public void onProcessConfirmed() {
        // Replays the stored dialog values for the state that opened the dialog; other states are
        // ignored.
        switch (processingState) {
            case SAVING_FILE:
                saveCutFile(inputName, outputFormat, audioBitRate, sampleRate);
                break;
            case CUTTING_FILE:
                startTrimSave(inputName, outputFormat, audioBitRate, sampleRate);
                break;
        }
    }

    @Override
    public void onProcessResumed() {
        switch (processingState) {
            case SAVING_FILE:
                saveCutFile(inputName, outputFormat, audioBitRate, sampleRate);
                break;
            case CUTTING_FILE:
                startTrimSave(inputName, outputFormat, audioBitRate, sampleRate);
                break;
        }
    }

    @Override
    public void onProcessingIdle() {
    }

    @Override
    public void onProcessingStarted() {
        // Calls the base method directly, bypassing the state filter in this class's override.
        super.showProgressView();
    }

    @Override
    public void onProcessingInterrupted() {
        super.hideProgressView(false);
    }

    @Override
    public void onProcessingComplete() {
        // The base view is hidden with the success flag before the state-specific completion work
        // runs.
        super.hideProgressView(true);
        onProcessingSucceeded();
    }

    @Override
    public void onSaveRequested() {
        // SAVING_FILE must be set before the dialog opens so its result reaches saveCutFile.
        processingState = ProcessingState.State.SAVING_FILE;
        startSave();
    }

    /*******************************************
     *  Async flow: part → merge/cut          *
     *******************************************/
    @Override
    public void onProcessingSucceeded() {
        // A null state ends here, since a switch on null would throw.
        if (processingState == null) {
            return;
        }

        switch (processingState) {
            case TRIMMING_FILE:
                onPartTrimmed();

                break;
            case SAVING_FILE:
                syncCurrentFile();
                String out = outputPath;
                // The title becomes the last path segment, e.g. ".../song.mp3" gives "song.mp3".
                String savedName = out.substring(out.lastIndexOf('/') + 1);

                if (getSupportActionBar() != null) {
                    getSupportActionBar().v(savedName);
                }

                onTrimFinished();
                onSaveFinished();

                break;

            case MERGING_FILES:
                // The index is raised before the reload so the next merge writes a new temp file.
                fileIndex++;

                enableUndo();
                pushAndReload();

                // Returning to IDEAL lets later hide requests close the progress view.
                processingState = ProcessingState.State.IDEAL;
                break;

            case FILE_COPYING:
                // The copy fallback finished; the converted copy is loaded like a normal copy.
                isCopyingFile = false;

                reloadCurrentFile();
                hideProgressDialog();

                break;

            case CUTTING_FILE:
                super.registerOutputFile(outputFilePath);

                onTrimFinished();
                break;

            case MAKING_SUPPORT_CONVERSION:
                // Push the current file and switch to the converted one
                pushUndoState();

                // The reset leaves only the converted file on the stack, so undo cannot return to
                // the file before conversion.
                resetUndoStack();

                break;
        }
    }

    /**
     * Marks the save as done for onDestroy, reseeds the undo stack with the current input, raises
     * the processed count, disables undo and returns to IDEAL.
     */
    private void onTrimFinished() {
        super.registerOutputFile(outputFilePath);

        showMessage(getString(2131952113));
        saveCompleted = true;

        resetUndoStack();

        AppConstants.processedFileCount++;
        updateSavedState();
        showSaveFeedback();

        disableUndo();
        processingState = ProcessingState.State.IDEAL;
    }

    /**
     * With two parts, the first success gives index 1 and offset 33; the second gives 2 == size
     * and offset 66, and the merge starts. With one part the merge starts after the first.
     */
    private void onPartTrimmed() {
        partIndex++;
        progressOffset += 33;

        if (partIndex == partFiles.size()) {
            processingState = ProcessingState.State.MERGING_FILES;
            // The state is switched before the merge is submitted so its completion takes the
            // MERGING_FILES branch.
            processingTask = new ActivityProcessor(this, processorCallback);
            processingTask.process(new ProcessingInfo(partFiles, outputFilePath));
        }
    }

    /*******************************************
     *  Error handling                        *
     *******************************************/
    private void showErrorDialog(String errorMessage) {
        // Clears the copy flag so onResume does not reopen the copy dialog; a null message shows
        // the default error, and confirm closes the screen.
        isCopyingFile = false;
        hideProgressDialog();

        AppUtils.showAlertDialog(this, getString(2131951730),
                    errorMessage == null ? getString(2131952719) : errorMessage, false,
                    new ConfirmCallback() {
                        @Override
                        public void onConfirm() {
                            finish();
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
    }

    /*************************************************************************
     *                   *File save task                                     *
     *************************************************************************/

    public void startSave() {
        // Saving needs a merge since the last reset: the base entry alone gives size 1 and a
        // message.
        if (undoStack.size() <= 1 || inputFilePath == null) {
            showMessage(getString(2131951897));
            return;
        }
        try {
            // A name without a dot makes substring throw, and the catch passes the full name
            // instead; a null name also ends in the catch.
            String name = originalFileName.substring(0, originalFileName.lastIndexOf('.'));
            showOutputSettingsDialog(name, getOutputFormat(), ProcessorsFactory.ProcessorType.AUDIO_CUTTER, audioBitRate);
        } catch (Exception e) {
            showOutputSettingsDialog(originalFileName, getOutputFormat(), ProcessorsFactory.ProcessorType.AUDIO_CUTTER, audioBitRate);
        }
    }

    private void startTrimSave(String inputName, String outputFormat,
                               String currentAudioBitRate, String sampleRate) {
        // The tracker is typed as a cutter run before any early return.
        ProcessTracker.INSTANCE.setProcessType(ProcessorsFactory.ProcessorType.AUDIO_CUTTER.name());

        if (inputFilePath == null) {
            showMessage(getString(2131952464));
            return;
        }

        String saveFilePath = "";
        String fullOutputPath = saveFilePath +
                FileUtils.buildOutputPath(
                        ProcessorsFactory.ProcessorType.AUDIO_CUTTER,
                        inputName,
                        "." + outputFormat);

        boolean hasStoragePermission = FileUtils.hasStoragePermission(asContext());

        // Without storage permission the path is placed under the video output directory for MP4
        // and the audio output directory otherwise.
        if (!hasStoragePermission) {
            if (outputFormat.equalsIgnoreCase(FileFormat.MP4.name())) {
                fullOutputPath = AppConstants.VIDEO_OUTPUT_DIR + fullOutputPath;
            } else {
                fullOutputPath = AppConstants.AUDIO_OUTPUT_DIR + fullOutputPath;
            }
        }

        outputFilePath = fullOutputPath;

        // The selection times go to the processor as seconds, and isTrimProcess asks for only that
        // range.
        String startTrim = String.valueOf(selectionStartMs / 1000.0);
        String endTrim = String.valueOf(selectionEndMs / 1000.0);

        if (!isDurationValid(startTrim, endTrim)) {
            showMessage(getString(2131951816));
            return;
        }

        final boolean isTrimProcess = true;

        enqueueProcessing(inputFilePath, outputFilePath, startTrim, endTrim, currentAudioBitRate, sampleRate, outputFormat, isTrimProcess);
    }

    /**
     * Saves the modified audio with specified name, format, and optional bitrate.
     */
    private void saveCutFile(String fileName, String selectedFormat,
                             String selectedBitrate, String selectedSampleRate) {

        // The flag is passed negated, so the whole working file is processed without a time range.
        final boolean isCut = true;

        outputPath = FileUtils.buildOutputPath(
                ProcessorsFactory.ProcessorType.AUDIO_CUTTER,
                fileName,
                "." + selectedFormat);

        // Same directory rule as startTrimSave, checked the other way round.
        if (!FileUtils.hasStoragePermission(asContext())) {
            if (!selectedFormat.equalsIgnoreCase(FileFormat.MP4.name())) {
                outputPath = AppConstants.AUDIO_OUTPUT_DIR + outputPath;
            } else {
                outputPath = AppConstants.VIDEO_OUTPUT_DIR + outputPath;
            }
        }

        try {
            // The reuse path shows a progress dialog and runs startCutOperation through a
            // background thread that posts back to the UI thread.
            if (canReuseOutput(selectedBitrate, selectedSampleRate, selectedFormat)) {
                showProgressDialog(getString(2131952470), getString(2131952501));

                newProcessThread(selectedFormat, selectedBitrate, selectedSampleRate).start();
            } else if (inputFilePath != null) {
                // CUTTING_FILE makes the completion register the output and finish the save.
                processingState = ProcessingState.State.CUTTING_FILE;

                outputFilePath = outputPath;  // final save path

                enqueueProcessing(inputFilePath, outputFilePath, null, null, selectedBitrate, selectedSampleRate, selectedFormat, !isCut);

            } else {
                showMessage(getString(2131952464));
            }
        } catch (Exception | NoClassDefFoundError | UnsatisfiedLinkError e) {
            if (!isFinishing()) {
                showErrorMessage(getString(2131952719));
            }
        }
    }

    /*************************************************************************
     *                        *Ads & User-type                                *
     *************************************************************************/
    private void showFreeAd() {
        // Runs after AD_LOAD_DELAY; any previous banner is destroyed first, and the user type is
        // checked again because it can change during the delay.
        getUiHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (adManager != null) {
                    adManager.destroy();
                }

                if (User.INSTANCE.getType() != User.Type.FREE) {
                    return;
                }

                adManager = new com.draranor.audio_video_manager.adController.AdBannerController(asContext(), adContainer, AudioCutterActivity.this);

                adContainer.setVisibility(View.VISIBLE);
                adSection.setVisibility(View.VISIBLE);

                releaseAd();
            }
        }, AppConstants.AD_LOAD_DELAY);
    }

    /**
     * Builds one ProcessingInfo for every cutter run; outputExtension is the source's extension
     * without a dot, while outputFormat is the chosen target.
     */
    private void enqueueProcessing(
            String inputName,
            String outputName,
            String fromTime,
            String toTime,
            String currentAudioBitRate,
            String sampleRate,
            String outputFormat,
            boolean isTrim) {

        showProgressDialog(getString(2131952470), getString(2131952491));

        try {

            // The factory must exist before a processor is taken from it.
            if (processorsFactory == null) {
                bindViews();
            }

            final ProcessorsFactory.ProcessorType processType = ProcessorsFactory.ProcessorType.AUDIO_CUTTER;
            processingTask = processorsFactory.getProcessor(processType);

            final String outputExtension = getOutputExtensionNoDot();

            ProcessingInfo processingInfo = new ProcessingInfo(
                    inputName,
                    outputName,
                    fromTime,
                    toTime,
                    currentAudioBitRate,
                    sampleRate,
                    outputExtension,
                    outputFormat,
                    isTrim
            );

            processingInfo.setDuration(durationMs);
            processingInfo.setProcessorType(processType);
            processingInfo.setAudioChannel(audioChannel);

            boolean adShownEarlier = PrefsUtils.isAdShownEarlier(asContext());

            // A free user who has not seen the ad and has no watched rewarded ad gets the process
            // queued instead: the ad is marked as shown, start is blocked, the process button
            // disabled, and the runnable submits it later.
            if (User.INSTANCE.getType() == User.Type.FREE && !adShownEarlier && (!com.draranor.audio_video_manager.adController.AdManager.getInstance().isRewardedAdLoaded(asContext()) || !AppConstants.rewardedAdWatched) && com.draranor.audio_video_manager.adController.AdManager.getInstance().shouldShowAd(asContext())) {

                Bundle params = new Bundle();
                params.putString("EVENT_STATE", "Queued");

                FirebaseAnalytics.getInstance(asContext()).logEvent("PENDING_PROCESS_EVENT", params);

                PrefsUtils.setAdShownEarlier(asContext(), true);

                canStartProcess = false;

                pendingProcessTask = new Runnable() {
                    @Override
                    public void run() {
                        // Unblocks starting before the queued process is submitted.
                        canStartProcess = true;
                        submitProcess(ProcessorsFactory.ProcessorType.AUDIO_CUTTER, getMediaItem(), processingInfo);
                    }
                };

                updateProcessButton(false);
                showPendingProcessPrompt();

            } else {
                canStartProcess = true;
                pendingProcessTask = null;

                Bundle params = new Bundle();
                params.putString("EVENT_STATE", "Started");

                // When both flags hold, the rewarded status overwrites the earlier one; the event
                // is logged only when one of them applies.
                if (adShownEarlier) {
                    params.putString("AD_STATUS", "Shown Earlier");
                }

                if (AppConstants.rewardedAdWatched) {
                    params.putString("AD_STATUS", "Watched Rewarded");
                }

                if (adShownEarlier || AppConstants.rewardedAdWatched) {
                    FirebaseAnalytics.getInstance(asContext()).logEvent("PENDING_PROCESS_EVENT", params);
                }

                // Cleared so a watched reward covers only this one process.
                AppConstants.rewardedAdWatched = false;

                submitProcess(processType, getMediaItem(), processingInfo);
            }

        } catch (Exception | NoClassDefFoundError | UnsatisfiedLinkError e) {
            if (!isFinishing()) {
                // The progress dialog opened above is closed before the error is shown.
                hideProgressDialog();
                showErrorMessage(getResources().getString(2131952719));
            }
        }
    }

    /**
     * Loads the banner when one exists; any exception is ignored and the ad stays unloaded.
     */
    private void releaseAd() {
        try {
            if (adManager != null) {
                adManager.loadAd();
            }
        } catch (Exception e) {
        }
    }

    public void showOutputSettingsDialog(String fileName, String format, ProcessorsFactory.ProcessorType processorType, String audioBitRate) {
        FragmentManager fm = getSupportFragmentManager();
        controllerDialog = new OutputSettingsDialog();

        Bundle bundle = new Bundle();
        bundle.putString("ORIGINAL_FILE_NAME", fileName);
        bundle.putString("CURRENT_AUDIO_BIT_RATE", audioBitRate);
        bundle.putSerializable("PROCESSOR_TYPE", processorType);
        bundle.putString("SELECTED_FORMAT", format);
        // The dialog gets the sample rate detected by the waveform session, or null when no
        // session exists.
        bundle.putString("SAMPLE_RATE", processor != null ? processor.getSampleRate() : null);
        bundle.putBoolean(analytics.getFirstHintKey(), analytics.isFirstHintShown());
        bundle.putBoolean(analytics.getSecondHintKey(), analytics.isSecondHintShown());

        controllerDialog.setArguments(bundle);

        // Marks hints as shown: the first key, the second key, or both for any other name.
        controllerDialog.setOptionListener(new OutputSettingsDialog.OptionListener() {
            @Override
            public void onOptionShown(String name) {
                if (AppUtils.isSameText(name, analytics.getFirstHintKey())) {
                    analytics.setFirstHintShown(true);
                } else if (AppUtils.isSameText(name, analytics.getSecondHintKey())) {
                    analytics.setSecondHintShown(true);
                } else {
                    analytics.setSecondHintShown(true);
                    analytics.setFirstHintShown(true);
                }
            }
        });

        // The chosen values come back through onOutputSettingsSelected.
        controllerDialog.show(fm, "controllerDialog");
    }

    /*************************************************************************
     *                   *Progress / cancel / back                           *
     *************************************************************************/
    @Override
    public void hideProgressView(boolean hide) {
        // A null state counts as IDEAL; hide requests reaching this override are ignored while any
        // operation is running, so a finished part does not close the view, and non-hide requests
        // always pass.
        if (processingState == null) {
            processingState = ProcessingState.State.IDEAL;
        }
        if (hide && processingState != ProcessingState.State.IDEAL) {
            return;
        }
        super.hideProgressView(hide);
    }

    @Override
    public void showProgressView() {
        // Nothing is shown here in these states; the trim run shows the base view itself and the
        // copy uses a progress dialog.
        switch (processingState) {
            case TRIMMING_FILE:
            case SAVING_FILE:
            case MERGING_FILES:
            case FILE_COPYING:
                // Do nothing
                break;
            default:
                super.showProgressView();
                break;
        }
    }

    @Override
    protected void retryWaveform() {
        // Reads the waveform of the current input again with the retry state reset.
        loadWaveform(inputFilePath);
    }

    /*************************************************************************
     *                   *Settings result                                   *
     *************************************************************************/
    @Override
    public void onOutputSettingsSelected(String outName, String outFmt, String br, String sr) {
        // Values are stored first so onProcessConfirmed and onProcessResumed can replay them.
        this.inputName = outName;
        this.outputFormat = outFmt;
        this.audioBitRate = br;
        this.sampleRate = sr;

        // Extract input format from original file name
        String inputFormat = "UNKNOWN";
        // The statistics use the upper-cased extension, "song.mp3" gives "MP3", or "UNKNOWN" when
        // there is no dot.
        int lastDotIndex = originalFileName.lastIndexOf('.');
        if (lastDotIndex != -1) {
            inputFormat = originalFileName.substring(lastDotIndex + 1).toUpperCase(Locale.US);
        }

        Bundle bundle = new Bundle();
        bundle.putString("INPUT", inputFormat);
        bundle.putString("OUTPUT", outFmt.toLowerCase(Locale.US));

        // Only SAVING_FILE and CUTTING_FILE start a process; any other state ignores the
        // selection.
        switch (processingState) {
            case SAVING_FILE:
                FirebaseAnalytics.getInstance(asContext()).logEvent("FORMAT_STAT_AUDIO_CUTTER", bundle);
                processStarter.start(this, true);
                break;

            case CUTTING_FILE:
                FirebaseAnalytics.getInstance(asContext()).logEvent("FORMAT_STAT_AUDIO_TRIMMER", bundle);
                processStarter.start(this, true);
                break;
        }
    }
}
