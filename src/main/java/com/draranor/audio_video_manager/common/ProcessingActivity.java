/*
 * Base activity for the media processing screens: it holds the selected files, offers the output
 * format lists, gates a processing request, then hands the job to a subclass and reports its
 * progress and result. onCreate must run before initViews, because it builds the ffmpeg callback
 * that createProcessorsFactory passes on and the retry runnable that submitProcessing posts. A
 * start request goes through startProcessing, which checks a cooldown, an empty selection and the
 * batch limit, sets duration, then calls onReadyToProcess. Jobs run through executeProcessor, and
 * the callback turns ffmpeg progress, success and failure into dialog updates, the saved-output
 * report or cleanup of the partial file. It also drives an optional VideoView preview with a 100
 * ms ticker, a time entry dialog and a banner for free users.
 */
package com.draranor.audio_video_manager.common;

import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.arthenica.ffmpegkit.usecase.ExecuteBinaryResponseHandler;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.draranor.audio_video_manager.R;
import com.draranor.audio_video_manager._enum.FileFormat;
import com.draranor.audio_video_manager._enum.User;
import com.draranor.audio_video_manager.adController.AdBannerView;
import com.draranor.audio_video_manager.adController.AdController;
import com.draranor.audio_video_manager.adController.RemoteConfigManager;
import com.draranor.audio_video_manager.adController.RewardedAdController;
import com.draranor.audio_video_manager.batch_processing.common.BatchManager;
import com.draranor.audio_video_manager.batch_processing.common.BatchProcess;
import com.draranor.audio_video_manager.model.ProcessingInfo;
import com.draranor.audio_video_manager.processorFactory.EncodingType;
import com.draranor.audio_video_manager.processorFactory.ProcessingStatus;
import com.draranor.audio_video_manager.processorFactory.ProcessorsFactory;

import adapters.VideoListAdapter;
import app.analytics.ScreenEventTracker;
import base.BaseActivity;
import app.billing.ui.SpeedOptionsDialog;
import touch.ItemMoveCallback;
import app.callback.AdActionCallback;
import media.MediaItem;
import app.ffmpeg.MediaProbeTask;
import app.ffmpeg.MediaTask;
import app.util.AppPaths;
import app.util.AppPreferences;
import app.util.AppUtils;
import app.util.FileUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Subclasses must implement onReadyToProcess and may override the empty hooks (onFileSaved,
 * onTimeEdited, onPlaybackProgress, onCheckedChanged) and seekWithinRange. Fields used here but
 * not declared here, such as inputUri, outputFilePath, duration, processingStatus, retryCount and
 * adLayout, are inherited state shared with the base class.
 */
public abstract class ProcessingActivity extends BaseActivity
        implements RadioGroup.OnCheckedChangeListener, View.OnClickListener,
        VideoListAdapter.ItemActionListener {
    public int currentIndex = 0;
    public String outputFormat = FileFormat.MP4.name();
    protected final int defaultModeIndex = 0;
    protected final int secondModeIndex = 1;
    protected final int thirdModeIndex = 2;
    protected final String defaultCrf = "3";
    protected final String defaultEncodePreset = "fast";
    protected final String hevcCodecLabel = "x265 (hevc)";
    protected final String defaultFrameRate = "25";
    protected final String maxFrameRate = "30";
    protected final int minLengthSeconds = 7;
    protected final int minSelectionCount = 10;
    protected final int defaultBitRateA = 18;
    protected final int defaultBitRateB = 20;
    protected final int defaultBitRateC = 14;
    protected final int defaultBitRateD = 20;
    public ImageButton processButton;
    public String fileNameWithoutExtension;
    public String fileName;
    public String selectedOutputFormat;
    public ProcessorsFactory processorsFactory;
    /**
     * The job runner used by executeProcessor; cancelProcessing dereferences it, so it must be set
     * before a cancel can arrive.
     */
    public MediaTask processor;
    /**
     * The probe task: submitProcessing runs it, the retry runnable restarts it, onDestroy stops
     * it, and getDurationMs and startProcessing read its duration when it exists.
     */
    public MediaProbeTask processingHandler;
    public EncodingType encodingType;
    /**
     * Holds MediaItem entries, cast on each read; go through getSelectedFiles, which creates the
     * list and refreshes the single-file fields.
     */
    protected ArrayList selectedFiles;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    protected ItemTouchHelper itemTouchHelper;
    private AppCompatSpinner formatSpinner;
    /**
     * Set by setSourceFile; while it is null, submitProcessing does nothing.
     */
    protected Uri sourceUri;
    private String sourceFileName;
    /**
     * Replaced on each scheduled run of scheduleFreeUserAd, which destroys the previous instance
     * first.
     */
    private AdBannerView interstitialAd;
    protected Toolbar toolbar;
    /**
     * While null, getAudioFormatList marks no entry as fastest.
     */
    private String selectedAudioFormat;
    /**
     * Spinner order for video output; it also decides whether "Original" is offered for a
     * multi-file selection.
     */
    private final String[] videoFormats = new String[]
            {"mp4", "3gp", "mov", "flv", "mkv", "avi", "mpg", "mpeg", "ts", "mts", "m4v", "vob",
                    "f4v", "webm", "wmv"};
    private final String[] audioFormats = new String[]
            {"m4a", "mp3", "aac", "ac3", "wav", "ogg", "opus", "flac"};
    /**
     * Extensions for which "Original" is offered only to subscribed users.
     */
    protected List unsupportedFormats = Arrays.asList("webm", "wmv", "f4v");

    /**
     * Runs after AppPaths.UPDATE_THROTTLE_MS on the main handler. The old banner is destroyed
     * before the type check, so a user who is no longer FREE loses it, and the type is checked
     * again because it can change during the delay.
     */
    private void scheduleFreeUserAd() {
        getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (interstitialAd != null) {
                    interstitialAd.destroy();
                }
                if (User.INSTANCE.getType() != User.Type.FREE) {
                    return;
                }
                // loadBannerAd binds adLayout and removeAdsButton; both are dereferenced on the
                // next lines.
                if (adLayout == null) loadBannerAd();
                interstitialAd = new AdBannerView(ProcessingActivity.this, adLayout, ProcessingActivity.this);
                adLayout.setVisibility(View.VISIBLE);
                removeAdsButton.setVisibility(View.VISIBLE);
                showAd();
            }
        }, AppPaths.UPDATE_THROTTLE_MS);
    }

    /**
     * Every reported type goes to onUserTypeChanged, and only FREE leads to a banner.
     */
    private void observeUserType() {
        User.INSTANCE.observeType(this, type -> onUserTypeChanged((User.Type) type));
    }

    private void setupViews() {
        setupSpinner();
        recyclerView = findViewById(R.id.video_list_view);
        processButton = findViewById(R.id.process_bt);
        createProcessorsFactory();
        if (getSelectedFiles().size() <= 1) {
            getSupportActionBar().setTitle(fileName);
        }
    }

    private void createProgressTicker() {
        // Restarts the probe a limited number of times and submits processing again
        retryRunnable = new Runnable() {
            @Override
            public void run() {
                // The restart is skipped while an ad is showing or once retryCount reaches
                // maxRetryCount; since the repost happens inside submitProcessing, a skipped run
                // ends the retries. With a limit of 3, the probe runs once plus at most three
                // restarts.
                if (!AdController.INSTANCE.isAdShowing() &&
                        retryCount < maxRetryCount &&
                        processingHandler != null) {
                    retryCount++;
                    processingHandler.stop();
                    submitProcessing();
                }
            }
        };
    }

    private void onUserTypeChanged(User.Type userType) {
        if (userType == User.Type.FREE) {
            scheduleFreeUserAd();
        }
    }

    /**
     * The cooldown starts before the selection is checked, so repeated taps inside the cooldown
     * are dropped even when they would only show the empty-selection toast.
     */
    private void startProcessing() {
        if (AppUtils.isAdCooldownActive()) return;
        AppUtils.startAdCooldown();
        super.prepareForStart();
        if (getSelectedFiles().isEmpty()) {
            showToast(getString(R.string.select_some_items));
        } else if (!AppUtils.canProcessMore(this, getSelectedFiles().size())) {
            BatchProcess batch1 = BatchManager.getInstance().getCurrentBatch();
            // The promo's screen name comes from the current batch's processor, or "Unknown" when
            // there is no batch.
            String rewardScreen = batch1 != null ? ScreenEventTracker.INSTANCE.processorName(batch1.getProcessorType()) : "Unknown";
            // Rewarded only when both remote flags are true; the non-short-circuit & calls both
            // checks every time.
            final boolean isRewarded =
                    RemoteConfigManager.getInstance().canRewardedFeature(this) &
                            RemoteConfigManager.getInstance().canRewardBatchProcess(this);
            showPromo(rewardScreen,
                    isRewarded,
                    true, false,
                            getString(R.string.maximum_limit_reached,
                            BatchManager.getInstance().getPendingCount()),
                    "",
                    "batch_processing",
                    new AdActionCallback() {
                        @Override
                        public void onCancel() {
                        }

                        @Override
                        public void onWatchAd() {
                            FirebaseAnalytics.getInstance(ProcessingActivity.this)
                                    .logEvent("BATCH_PROCESS_REWARD_REQUESTED", new Bundle());
                            // The reward handler is registered before the ad is shown. On reward
                            // it sets the pending count to the current file count plus the remote
                            // increase, e.g. 5 + 10 = 15; it does not start processing, so the
                            // user taps again.
                            adLoader.setOnRewardEarned(() -> {
                                AppPaths.processingFlag = true;
                                AppPaths.setPendingCount(AppPaths.getAudioFileCount() +
                                        RemoteConfigManager.getInstance()
                                                .getBatchLimitIncreaseFactor(ProcessingActivity.this));
                                FirebaseAnalytics.getInstance(ProcessingActivity.this)
                                        .logEvent("BATCH_PROCESS_REWARDED", new Bundle());
                            });
                            adLoader.showAd(ProcessingActivity.this);
                        }
                    });
        } else {
            // duration becomes the larger of the probe's duration and either mediaInfo's duration
            // or the intent's "duration" extra. For example, with no probe and an extra of 120000,
            // duration is 120000; a missing extra counts as 0.
            long streamDuration = 0L;
            if (this.processingHandler != null) {
                streamDuration = this.processingHandler.getDuration();
            }
            if (mediaInfo != null) {
                duration = Math.max(mediaInfo.getDuration(), streamDuration);
            } else {
                duration = Math.max(Long.parseLong(getIntent()
                        .getIntExtra("duration", 0) + ""), streamDuration);
            }
            onReadyToProcess();
        }
    }

    /**
     * Each call builds a new adapter and touch helper over the current selection, so calling
     * showResultsList twice replaces both.
     */
    private void setupRecyclerView() {
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        VideoListAdapter adapter = new VideoListAdapter(this);
        adapter.setVideos(getSelectedFiles());
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);
        ItemMoveCallback callback = new ItemMoveCallback(adapter);
        itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
    }

    /**
     * Load failures are printed and swallowed so a banner problem does not interrupt the screen.
     */
    private void showAd() {
        try {
            interstitialAd.load();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Order matters: the base class records the output, the counter rises, the subclass hook runs,
     * the progress dialog closes, and only then does the saved report open, which reads
     * outputFilePath and openOutputListener.
     */
    public void onProcessingSucceeded() {
        super.onOutputSaved(outputFilePath);
        // This counter is compared in hasEnoughCredits and persisted in onDestroy.
        AppPaths.audioFileCount++;
        showToast(getString(R.string.file_saved));
        onFileSaved();
        Log.e("PROCESSING_START", "file saved shared");
        hideProgressDialog();
        showSavedOptions();
    }

    /**
     * Removes whatever partial output sits at outputFilePath; onComplete calls this after every
     * failure or cancel report.
     */
    public void onFileDeleteError() {
        Log.d("debugging", "error  deleting file ");
        FileUtils.deleteFile(this, outputFilePath, false);
    }

    protected void submitProcessing() {
        if (sourceUri != null) {
            // The restart is armed before the probe starts, so a probe that never answers is
            // retried after retryDelay unless stopProgressUpdates cancels it first.
            getMainHandler().postDelayed(retryRunnable, retryDelay);
            processingHandler.execute(new ProcessingInfo(sourceUri, getMediaDuration(), getOutputFileName()));
        }
    }

    /**
     * Whenever a probe exists its duration wins, even if it reports 0; otherwise the media
     * duration is used.
     */
    protected long getDurationMs() {
        if (this.processingHandler != null) {
            return this.processingHandler.getDuration();
        }
        return getMediaDuration();
    }

    /**
     * Passes fileName, which getSelectedFiles refreshes only for a one-item selection, through
     * AppUtils.getFileExtension.
     */
    protected String getOutputFileName() {
        return AppUtils.getFileExtension(fileName);
    }

    /**
     * Built once and given processingCallback, so it must run after onCreate; setupViews calls it
     * from initViews.
     */
    public void createProcessorsFactory() {
        if (processorsFactory == null) {
            processorsFactory = new ProcessorsFactory(this, processingCallback);
        }
    }

    protected ArrayList getSelectedFiles() {
        // Creates the list lazily. With exactly one item, each call also refreshes inputUri,
        // fileName and fileNameWithoutExtension, so callers can rely on these after any call. With
        // zero or several items they keep their previous values.
        if (selectedFiles == null) {
            this.selectedFiles = new ArrayList();
        }
        if (this.selectedFiles.size() == 1) {
            this.inputUri = Uri.parse(((MediaItem) this.selectedFiles.get(0)).getUri());
            fileName = ((MediaItem) this.selectedFiles.get(0)).getName();
            // Cuts at the last dot: "clip.mp4" gives "clip", "a.b.mp4" gives "a.b", and "README"
            // has no dot and stays whole.
            int dotIndex = fileName.lastIndexOf('.');
            if (dotIndex == -1) {
                dotIndex = fileName.length();
            }

            fileNameWithoutExtension = fileName.substring(0, dotIndex);
        }
        return selectedFiles;
    }

    /**
     * Entries matching selectedAudioFormat get "\n(Fastest)" appended, and "aac" also marks "m4a".
     * With "aac" selected, the list holds "m4a\n(Fastest)" and "aac\n(Fastest)" and the other six
     * unchanged.
     */
    public ArrayList getAudioFormatList() {
        ArrayList arrayList = new ArrayList<>();
        for (String format : audioFormats) {
            if (selectedAudioFormat != null) {
                if (format.equalsIgnoreCase(selectedAudioFormat)
                        || (selectedAudioFormat.equalsIgnoreCase("aac")
                        && format.equalsIgnoreCase("m4a"))) {
                    format = format + "\n(Fastest)";
                }
            }
            arrayList.add(format);
        }
        return arrayList;
    }

    /**
     * "Original" is prepended only for more than one file, and only when each file's extension is
     * in videoFormats and, for users who are not subscribed, none is webm, wmv or f4v. Names for
     * which extensionOf returns null do not block it. Example: mp4 and mkv give "Original" first,
     * while mp4 and webm for a free user do not. Offering it also makes it the selected format.
     */
    public ArrayList getVideoFormatList() {
        ArrayList arrayList = new ArrayList<>(Arrays.asList(videoFormats));
        boolean showOriginalFormat = true;
        for (int i = 0; i < getSelectedFiles().size(); i++) {
            String format = extensionOf(((MediaItem) selectedFiles.get(i)).getName());
            if (format != null) {
                if (!arrayList.contains(format.toLowerCase(Locale.US))
                        || unsupportedFormats.contains(format.toLowerCase(Locale.US)) && !isSubscribed()) {
                    showOriginalFormat = false;
                }
            }

        }
        if (getSelectedFiles().size() > 1 && showOriginalFormat) {
            arrayList.add(0, "Original");
            // Set Default format to Original
            selectedOutputFormat = "Original";
        }
        return arrayList;
    }

    /**
     * True when the pending count plus the selection fits within the file count. With pending 3
     * and a count of 5, two files pass and three fail.
     */
    protected boolean hasEnoughCredits() {
        int limit = BatchManager.getInstance().getPendingCount();
        return limit + getSelectedFiles().size() <= AppPaths.getAudioFileCount();
    }

    protected void hideBanner() {
        findViewById(R.id.ad_container).setVisibility(View.GONE);
    }

    /**
     * Called by startProcessing once every gate passes and duration is set; the subclass starts
     * its job here.
     */
    public abstract void onReadyToProcess();

    /**
     * Runs after the toast and before the progress dialog closes.
     */
    public void onFileSaved() {
    }

    public boolean isAdFree() {
        return User.INSTANCE.getType() == User.Type.AD_FREE;
    }

    protected boolean hasMultipleFiles() {
        return getSelectedFiles().size() > 1;
    }

    /**
     * Setting IDEAL here makes the callback's onFailure skip onComplete for a failure that follows
     * the cancel.
     */
    @Override
    public void cancelProcessing() {
        this.processor.stop();
        FileUtils.deleteFile(this, this.outputFilePath, false);
        this.processingStatus = ProcessingStatus.IDEAL;
    }

    /**
     * Also true for an empty selection, so exactly one of hasSingleFile and hasMultipleFiles
     * holds.
     */
    protected boolean hasSingleFile() {
        return getSelectedFiles().size() <= 1;
    }

    @Override
    public void showToast(String msg) {
        // On API 25 the message goes to AppUtils.showToast. Elsewhere the text is centred, and any
        // exception from reaching into the toast's view, such as a null view, is ignored so the
        // toast still shows uncentred.
        if (android.os.Build.VERSION.SDK_INT != android.os.Build.VERSION_CODES.N_MR1) {
            Toast toast = Toast.makeText(ProcessingActivity.this, msg, Toast.LENGTH_SHORT);
            try {
                TextView v = toast.getView().findViewById(android.R.id.message);
                if (v != null) v.setGravity(Gravity.CENTER);
            } catch (Exception e) {
                // Ignore any exception
            }
            toast.show();
        } else {
            AppUtils.showToast(this, msg, Toast.LENGTH_SHORT);
        }
    }

    public void setupSpinner() {
        try {
            formatSpinner = findViewById(R.id.video_format_spinner);
            formatSpinner.setVisibility(View.VISIBLE);
            // Passes 200 dp and its negative as the offsets; exceptions, such as a layout without
            // the spinner, are printed and ignored.
            int dp200 = AppUtils.dpToPx(200);
            super.setDropDownOffset(formatSpinner, formatSpinner, dp200, dp200 * -1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Supplies the URI that submitProcessing needs before it runs the probe.
     */
    public void setSourceFile(Uri fileUri, String fileName) {
        this.sourceUri = fileUri;
        this.sourceFileName = fileName;
    }

    /**
     * The toolbar comes first because setupViews may set the action bar title. The call to
     * getSelectedFiles here also refreshes inputUri for a single file before setupPlayer reads it.
     */
    public void initViews() {
        setupToolbar();
        if (getSelectedFiles().size() <= 1) {
            showSingleFileViews();
        }
        setupViews();
        setupPlayer();
        if (processButton != null) {
            processButton.setOnClickListener(this);
        }
    }

    /**
     * Any failure or cancel report removes the partial output before the base class handles the
     * message.
     */
    public void onComplete(boolean isCancelled, String message) {
        Log.d("debugging", "error message " + message);
        onFileDeleteError();
        super.onProcessingFinished(isCancelled, message);
    }

    public void setupToolbar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The title starts blank; setupViews puts fileName there for a single file.
        getSupportActionBar().setTitle("");

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProcessingActivity.this.finishScreen();
            }
        });
    }

    public void showResultsList() {
        recyclerView.setVisibility(View.VISIBLE);
        setupRecyclerView();
    }

    public void showControllerDialog(String originalFileName, String selectedFormat,
                                     ProcessorsFactory.ProcessorType processorType,
                                     int currentBitRateIndex, boolean canShowSpeedOption,
                                     int selectedFileCount,
                                     boolean canKeepMetadata, boolean isStandAlone, boolean canShowHardwareEncoding,
                                     boolean isFastestSpeedUnlocked) {
        final String captionGenerateDialogTag = "controllerDialog";
        FragmentManager fragmentManager = getSupportFragmentManager();
        SpeedOptionsDialog speedOptionsDialog = new SpeedOptionsDialog();
        Bundle bundle = new Bundle();
        bundle.putString("AUTO_GENERATED_FILE_NAME", processorType.name().toLowerCase(Locale.US) + "_");
        bundle.putString("ORIGINAL_FILE_NAME", originalFileName);
        bundle.putInt("CURRENT_AUDIO_BIT_RATE", currentBitRateIndex);
        bundle.putInt("SELECTED_FILE_COUNT", selectedFileCount);
        bundle.putBoolean("CAN_SHOW_SPEED_OPTION", canShowSpeedOption);
        bundle.putBoolean("CAN_KEEP_METADATA", canKeepMetadata);
        bundle.putBoolean("CAN_SHOW_GENERATED_FILE_NAME", isStandAlone);
        bundle.putBoolean("CAN_SHOW_HARDWARE_ENCODING", canShowHardwareEncoding);
        bundle.putSerializable("PROCESSOR_TYPE", processorType);
        bundle.putString("SELECTED_FORMAT", selectedFormat);
        bundle.putBoolean("IS_FASTEST_SPEED_UNLOCKED", isFastestSpeedUnlocked);
        speedOptionsDialog.setArguments(bundle);
        // Once state is saved, the dialog is dropped instead of shown, because a commit after that
        // point throws.
        if (!fragmentManager.isStateSaved()) {
            speedOptionsDialog.show(fragmentManager, captionGenerateDialogTag);
        }
    }

    public void setTitleText(String text) {
        ((TextView) findViewById(R.id.selected_file_name)).setText(text);
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int optionId) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        processingCallback = createProcessingCallback();
        createProgressTicker();
        observeUserType();
    }

    /**
     * Help opens the FAQ. The screens open Settings themselves, so it goes no further.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_help)
            AppUtils.showFaqPage(this);
        return item.getItemId() == R.id.action_settings || super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        // Only process_bt is handled; any other view using this listener is ignored.
        switch (view.getId()) {
            case R.id.process_bt:
                startProcessing();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the probe, then persists the file counter so it survives the next launch.
        if (processingHandler != null) processingHandler.stop();
        AppPreferences.setCounter(this, AppPaths.audioFileCount);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The rewarded ad controller is paused and resumed only when ads are allowed.
        if(AppUtils.isAdsAllowed(this)) RewardedAdController.Companion.getInstance().onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(AppUtils.isAdsAllowed(this)) RewardedAdController.Companion.getInstance().onResume(getApplicationContext());
    }

    public boolean isSubscribed() {
        return User.INSTANCE.getType() == User.Type.SUBSCRIBED;
    }

    // ---- shared by the video tools (cutter, video to audio, converter) ----

    /** The selection's first item is the input. */
    protected void onMediaLoaded() {
        // With no current item, the input and source stay as they were.
        if (currentItem != null) {
            inputUri = Uri.parse(currentItem.getUri());
            setSourceFile(inputUri, currentItem.getName());
        }
    }

    protected void hideFileList() {
        if (recyclerView != null) recyclerView.setVisibility(View.GONE);
    }

    /** The probe answered: its restart is no longer needed. */
    protected void stopProgressUpdates() {
        // Cancels the pending restart; retryCount is not reset, so later restarts share the same
        // limit.
        getMainHandler().removeCallbacks(retryRunnable);
        View progressGroup = findViewById(R.id.progress_group);
        if (progressGroup != null) progressGroup.setVisibility(View.GONE);
    }

    /** Binds the banner container and its remove-ads button; scheduleFreeUserAd fills it. */
    protected void loadBannerAd() {
        adLayout = getAdContainer();
        removeAdsButton = findViewById(R.id.remove_ads_button);
        // Opens the purchase page with the "remove_ads" source.
        removeAdsButton.setOnClickListener(v -> AppUtils.showPurchasePage(this, "remove_ads", 0));
    }

    protected void enableBackNavigation() {
        // Registered with this activity as owner, so back presses reach onToolbarBack only while
        // it is active.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                onToolbarBack();
            }
        });
    }

    protected String getDisplayName(MediaItem item) {
        return item.getName();
    }

    public String getOutputExtension(String fallbackExtension) {
        // A null selection falls back, e.g. null with "mp3" gives ".mp3"; a selected "mkv" gives
        // ".mkv".
        return "." + (selectedOutputFormat != null ? selectedOutputFormat : fallbackExtension);
    }

    /** Runs one job; the processor reports through processingCallback or MediaProcessor.Callback. */
    protected void executeProcessor(ProcessorsFactory.ProcessorType type, MediaItem item, ProcessingInfo info) {
        // outputFilePath is set first so that cancel and failure delete this job's file. A
        // processor type already in info is kept, and the given type fills in only a missing one.
        outputFilePath = info.getOutputPath();
        info.setProcessorType(info.getProcessorType() == null ? type : info.getProcessorType());
        // In multi-step mode, once the status is PROCESSING the later steps reuse the open dialog
        // instead of starting it again.
        if (!multiStepProcess || processingStatus != ProcessingStatus.PROCESSING) {
            showProcessingStarted();
            setupProcessingDialog();
        }
        processor.execute(info);
    }

    protected void setMultiStepProcess(boolean multiStepProcess) {
        this.multiStepProcess = multiStepProcess;
    }

    /** Lets the screen word the progress dialog before the job runs. */
    public void setupProcessingDialog() {
        // Clears the previous job's open action; executeProcessor calls this before a job starts,
        // so a listener must be set after it.
        openOutputListener = null;
    }

    protected void setProcessingMessage(String message) {
        if (loadingLabel != null) loadingLabel.setText(message);
    }

    protected void setProcessingDuration(int durationMs) {
        duration = durationMs;
    }

    protected void setOpenOutputClickListener(View.OnClickListener listener) {
        openOutputListener = listener;
    }

    protected void setProcessingStatus(boolean running, String message) {
        // Also decides whether a later failure report reaches onComplete.
        processingStatus = running ? ProcessingStatus.PROCESSING : ProcessingStatus.IDEAL;
        setProcessingMessage(message);
    }

    /** The saved-output report; a screen's own open action replaces the default one. */
    @Override
    protected void showSavedOptions() {
        if (openOutputListener == null) {
            super.showSavedOptions();
            return;
        }
        // Nothing is shown once the activity is no longer alive.
        if (!AppUtils.isContextAlive(this, null)) return;
        new AlertDialog.Builder(this)
                .setTitle(R.string.file_saved)
                .setMessage(outputFilePath)
                .setPositiveButton(R.string.open_output, (d, w) -> openOutputListener.onClick(null))
                .setNegativeButton(R.string.ok, null)
                .show();
    }

    public void onProcessingStarted() {
        processingStatus = ProcessingStatus.PROCESSING;
    }

    protected void showInfoDialog() {
        showToast(getString(R.string.processing_info));
    }

    /** Turns the ffmpeg run's reports into the screen's callbacks (jobs a screen runs directly). */
    private ExecuteBinaryResponseHandler createProcessingCallback() {
        return new ExecuteBinaryResponseHandler() {
            @Override
            public void onStart() {
                onProcessingStarted();
            }

            @Override
            public void onProgress(String message) {
                // "<time ms> <size bytes> <bitrate> <speed>"
                String[] parts = message.split(" ");
                long timeMs = Long.parseLong(parts[0]);
                // Progress is measured against processDuration and capped at 100. For example,
                // 15000 ms of 60000 gives 25; with processDuration at 0 it stays at 0.
                float percent = processDuration > 0 ? Math.min(100f, timeMs * 100f / processDuration) : 0f;
                // The size part is formatted only when the message carries one.
                updateProgress(percent, AppUtils.formatDurationWithMillis(timeMs),
                        parts.length > 1 ? AppUtils.formatFileSize(Long.parseLong(parts[1])) : "");
            }

            @Override
            public void onSuccess(String message) {
                onProcessingSucceeded();
            }

            @Override
            public void onFailure(String message) {
                // Only a running job reports failure, so a failure arriving after cancelProcessing
                // set IDEAL is ignored.
                if (processingStatus == ProcessingStatus.PROCESSING) onComplete(false, message);
            }
        };
    }

    // ---- time entry ----

    /** Asks for a start or end time (hh:mm:ss.mmm); a valid one goes to onTimeEdited. */
    protected void showTimePickerDialog(android.content.Context context, int startMs, int endMs, long durationMs, boolean isStart) {
        EditText input = new EditText(context);
        input.setHint(R.string.time_format_hint);
        // The field is prefilled with the current start or end time.
        input.setText(AppUtils.formatDurationPrecise(isStart ? startMs : endMs, true));
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(isStart ? R.string.start : R.string.end)
                .setView(input)
                .setPositiveButton(R.string.ok, null)
                .setNegativeButton(R.string.cancel, null)
                .create();
        // The positive button gets its listener after the dialog shows, so invalid input keeps it
        // open; the default listener would dismiss.
        dialog.setOnShowListener(d -> dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            long time;
            try {
                time = AppUtils.parseTimeToMillis(input.getText().toString().trim());
            } catch (Exception e) {
                time = -1;
            }
            // Unparseable text counts as -1. With a duration of 60000 and an end of 30000, a start
            // of 30000 is rejected because it is not before the end, while 10000 is accepted.
            if (time < 0 || time > durationMs || (isStart ? time >= endMs : time <= startMs)) {
                input.setError(getString(R.string.invalid_time));
                return;
            }
            dialog.dismiss();
            onTimeEdited(time, isStart);
        }));
        // The dialog is shown only while the context is alive.
        if (AppUtils.isContextAlive(context, null)) dialog.show();
    }

    public void onTimeEdited(long newTime, boolean isStartTime) {
    }

    /**
     * Ids missing from the layout are skipped; controlViewIds is one ready-made list for this.
     */
    protected void setViewsEnabled(boolean enabled, int[] viewIds) {
        for (int id : viewIds) {
            View view = findViewById(id);
            if (view != null) view.setEnabled(enabled);
        }
    }

    // ---- preview player ----

    private final Runnable playbackTicker = new Runnable() {
        @Override
        public void run() {
            if (player != null && player.isPlaying()) {
                isSeekPending = false;
                onPlaybackProgress(player.getCurrentPosition());
                onPlaybackTimeUpdate(player.getCurrentPosition());
                getMainHandler().postDelayed(this, 100);
            }
        }
    };

    /** A screen with a video_view gets a preview of the input, played with play_button. */
    protected void setupPlayer() {
        player = findViewById(R.id.video_view);
        // Without a video_view or an input URI, the screen gets no preview.
        if (player == null || inputUri == null) return;
        player.setVideoURI(inputUri);
        player.setOnCompletionListener(mp -> onPlaybackCompleted());
        View playButton = findViewById(R.id.play_button);
        if (playButton != null) playButton.setOnClickListener(v -> {
            if (player.isPlaying()) {
                pausePlayback();
            } else {
                // The current position passes through seekWithinRange before playback starts, so a
                // subclass can pull it into its range.
                seekWithinRange(player.getCurrentPosition());
                player.start();
                showPlaybackHint();
                getMainHandler().post(playbackTicker);
                updatePlaybackState(true);
            }
        });
    }

    public void seekTo(int position) {
        if (player == null) return;
        // The time label updates at once instead of waiting for the next ticker run.
        isSeekPending = true;
        player.seekTo(position);
        onPlaybackTimeUpdate(position);
    }

    protected void pausePlayback() {
        if (player == null) return;
        player.pause();
        // Pausing also removes the ticker so it stops reporting positions.
        getMainHandler().removeCallbacks(playbackTicker);
        updatePlaybackState(false);
    }

    /** Shows play or pause on play_button as the player stands. */
    public void updatePlaybackState(boolean notify) {
        View playButton = findViewById(R.id.play_button);
        if (player != null && playButton instanceof ImageButton)
            ((ImageButton) playButton).setImageResource(player.isPlaying()
                    ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
    }

    public void showPlaybackHint() {
        showToast(getString(R.string.playback_hint));
    }

    public void onPlaybackCompleted() {
        // When playback completes, the ticker stops and the button returns to the play icon.
        getMainHandler().removeCallbacks(playbackTicker);
        updatePlaybackState(true);
    }

    /**
     * Receives the player position on each 100 ms tick while playing.
     */
    public void onPlaybackProgress(int position) {
    }

    protected void onPlaybackTimeUpdate(long time) {
        // The total comes from getDurationMs, so the probe's duration is shown when a probe
        // exists.
        updatePlaybackTime(time, getDurationMs());
    }

    protected void updatePlaybackTime(long time, long total) {
        TextView timeText = findViewById(R.id.playback_time);
        // Shown as "position / total", both in formatDurationPrecise's short form.
        if (timeText != null)
            timeText.setText(AppUtils.formatDurationPrecise(time, false) + " / " + AppUtils.formatDurationPrecise(total, false));
    }

    /** Keeps a seek inside the part being previewed; the cutter narrows it. */
    protected void seekWithinRange(long time) {
        seekTo((int) time);
    }

    /**
     * Null when the layout has no video_view; each player method checks for that.
     */
    protected VideoView player;
    protected boolean isSeekPending;
    /** Length of the output being made, in ms; progress is measured against it. */
    protected long processDuration;
    /**
     * The controls that setViewsEnabled is meant to toggle while a job runs.
     */
    protected int[] controlViewIds = {R.id.process_bt, R.id.button_start, R.id.button_save_as};
    private boolean multiStepProcess;
    /**
     * When null, showSavedOptions falls back to the base class report.
     */
    private View.OnClickListener openOutputListener;
}
