package com.draranor.audio_video_manager.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.LongSparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.constraintlayout.widget.Group;

import com.arthenica.ffmpegkit.usecase.ExecuteBinaryResponseHandler;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.draranor.audio_video_manager.R;
import com.draranor.audio_video_manager._enum.ColorRange;
import com.draranor.audio_video_manager._enum.FileFormat;
import com.draranor.audio_video_manager._enum.ProcessingState;
import com.draranor.audio_video_manager._enum.Resolution2;
import com.draranor.audio_video_manager._enum.User;
import com.draranor.audio_video_manager.adController.AdHelper;
import com.draranor.audio_video_manager.adController.RemoteConfigManager;
import com.draranor.audio_video_manager.batch_processing.usecase.BatchUseCase2;
import com.draranor.audio_video_manager.common.ProcessingActivity;
import com.draranor.audio_video_manager.model.ProcessingInfo;
import com.draranor.audio_video_manager.model.StreamInfo;
import com.draranor.audio_video_manager.processorFactory.ProcessorsFactory;
import com.waynell.videorangeslider.RangeSlider;

import adapters.TrackSpinnerAdapter;
import app.callback.AdActionCallback;
import app.analytics.ScreenEventTracker;
import app.billing.ui.SpeedOptionsDialog;
import app.ffmpeg.BaseCommandBuilder;
import app.ffmpeg.MediaProbeTask;
import app.ffmpeg.MediaTask;
import media.MediaItem;
import app.util.AppPaths;
import app.util.AppPreferences;
import app.util.AppUtils;
import app.util.DialogCallback;
import app.util.FileUtils;
import app.util.ScreenNavigationStats;

import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Screen that either keeps one time range of a video (trim mode) or removes it and joins the
 * remaining two pieces (cut mode), optionally changing format and resolution.
 */
public class VideoCutterActivity extends ProcessingActivity implements SpeedOptionsDialog.SettingsListener {

    private boolean cutMode = false;
    private TextView startTimeText, endTimeText, durationText, totalDurationText;
    private RangeSlider rangeSlider;
    private ProcessingState.State processingState = ProcessingState.State.IDEAL;
    private boolean useStartMarker = true;
    private boolean formatChanged = false;
    private boolean resolutionChanged = false;
    private Resolution2 currentResolution;
    private Resolution2 selectedResolution;
    private LinearLayout thumbnailsContainer;
    private ProgressBar progressBar;
    private Switch cutModeSwitch, reencodeSwitch;
    private TextView infoLabelOne, infoLabelTwo;
    private Group controlsGroup;
    private AppCompatSpinner resolutionSpinner;
    private ArrayList<StreamInfo> resolutionItems, formatItems;
    private TextView resolutionHint, formatHint;
    private String widthText;
    private String heightText;
    private int rotation;
    private String selectedFormat;
    private String originalFormat;
    private ImageButton primaryActionButton;
    private ImageButton secondaryActionButton;
    private boolean reencode;
    private int stage;
    private String outputBaseName;
    private String outputTitle;
    private String outputPath;
    private boolean trimmingFileSelected;
    private String defaultOutputName;
    private int startPosition, endPosition;
    private String colorRangeValue = ColorRange.TV.getValue();
    private boolean infoShown;
    private AppCompatSpinner formatSpinner3;
    private ThumbnailTask thumbnailTask;
    private boolean thumbnailsRunning;
    private float progressOffset;
    private float progress;

    /**
     * Returns the first case-insensitive name match. It falls back to 0 when nothing matches or on
     * any error, such as a null name.
     */
    private int findItemIndex(ArrayList streamInfo, String streamName) {
        try {
            for (int i = 0; i < streamInfo.size(); i++) {
                if (streamName.equalsIgnoreCase(((StreamInfo) streamInfo.get(i)).getName())) {
                    return i;
                }
            }
        } catch (Exception e) {
            //ignore
        }
        return 0;
    }

    private void initProcessor() {

        retryCount = 0;
        probeFailed = false;
        showProgressDialog(getString(R.string.video_sniffing), getString(R.string.loading_wait));
        setViewsEnabled(true, controlViewIds);

        processingHandler = new MediaProbeTask(this, new ExecuteBinaryResponseHandler() {

            @Override
            public void onFailure(String s) {
                super.onFailure(s);
                probeFailed = true;
                stopProgressUpdates();
                resetTimeline();
                hideProgressDialog();

                // A negative duration means the file could not be read, and the only way out is to
                // close the screen. Any duration of 0 or more continues with setup.
                if (!hasDuration()) {
                    AppUtils.showSimpleDialog(getActivityContext(), getString(R.string.error_title), getString(R.string.error_loading_file), false, new DialogCallback() {
                        @Override
                        public void onPositive() {
                            finish();
                        }

                        @Override
                        public void onNegative() {

                        }
                    });
                } else {
                    int tempRotation = processingHandler.getRotation();
                    // A probed rotation of 0 keeps whatever loadRotationAsync may already have
                    // stored.
                    rotation = tempRotation == 0 ? rotation : tempRotation;
                    // The order matters: the spinners read originalFormat and currentResolution,
                    // so format and resolution are set up before the spinners are built.
                    updateFormatFromFile();
                    computeResolution();
                    setupFormatSpinner();
                    setupResolutionSpinner();
                    startThumbnailGeneration();
                    colorRangeValue = processingHandler.getColorRange();
                }
            }
        });
        setSourceFile(inputUri, originalFormat);
        submitProcessing();
        loadRotationAsync();
    }

    private void updateFormatFromFile() {
        selectedFormat = originalFormat = extensionOf(fileName);
    }

    private void computeResolution() {
        String[] resolutionArray = processingHandler.getResolution();
        int height = Integer.valueOf(resolutionArray[0]);
        int width = Integer.valueOf(resolutionArray[1]);
        // widthText ends up holding element 0 of the array and heightText element 1. Rotation 90
        // or 270 swaps the order they are passed to Resolution2.
        heightText = String.valueOf(width);
        widthText = String.valueOf(height);

        // Quality is the smaller side. For example, 1920 by 1080 gives "1080".
        int maxResolution = Math.min(height, width);
        if (rotation == 0 || rotation == 180) {
            currentResolution = new Resolution2(widthText, heightText,
                    String.valueOf(maxResolution));
        } else {
            currentResolution = new Resolution2(heightText, widthText,
                    String.valueOf(maxResolution));
        }
        selectedResolution = currentResolution;
    }

    private boolean hasDuration() {
        return getDurationMs() >= 0;
    }

    public void applyFormat(String name) {
        if (name != null && name.equalsIgnoreCase("Original")) {
            this.selectedFormat = originalFormat;
        } else {
            this.selectedFormat = name;
        }
        revertReencode();
    }

    private void revertReencode() {
        // Re-encoding is allowed only while the format and the resolution both match the source.
        // Unchecking the switch runs its listener, which then also shows the re-encode-disabled
        // alert.
        if (!isCurrentFormatSupported() && reencode) {
            reencode = false;
            reencodeSwitch.setChecked(reencode);
        }
    }

    private boolean equalsIgnoreCaseSafe(String str, String defaultStr) {
        return str != null && defaultStr != null && str.equalsIgnoreCase(defaultStr);
    }

    private void applyResolution(String resolution) {
        // Items are named like "720P", so this keeps "720". A name without "P" would throw.
        resolution = resolution.substring(0, resolution.indexOf("P"));
        // A matching quality reuses currentResolution with its real sides. Any other choice
        // carries only the quality, with empty width and height.
        if (equalsIgnoreCaseSafe(resolution, currentResolution.getQuality())) {
            selectedResolution = currentResolution;
        } else {
            selectedResolution = new Resolution2("", "", resolution);
        }
        revertReencode();
    }

    private void setupFormatSpinner() {
        populateFormatSpinner();
        int pos = findItemIndex(formatItems, originalFormat);
        formatSpinner3.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {

                String name;
                if (formatItems.get(position).isPro()) {
                    // A locked choice snaps back to the original-format entry, which is never
                    // locked, until the reward is earned.
                    formatSpinner3.setSelection(pos);
                    name = "output_format";
                    showPromo("VideoCutter", RemoteConfigManager.getInstance()
                            .canRewardedFeature(getActivityContext()), false, true, getResources().getString(R.string.enable_features_for_format), "", name, new AdActionCallback() {
                        @Override
                        public void onCancel() {

                        }

                        @Override
                        public void onWatchAd() {
                            adLoader.setOnRewardEarned(new Runnable() {
                                @Override
                                public void run() {
                                    // Setting formatChanged before repopulating makes every format
                                    // come back unlocked, so the chosen position is selectable.
                                    formatChanged = true;
                                    populateFormatSpinner();
                                    formatSpinner3.setSelection(position);
                                    applyFormat(formatItems.get(position).getName());
                                    if (formatHint != null) {
                                        formatHint.setVisibility(View.GONE);
                                    }
                                }
                            });
                            adLoader.showAd(getActivityContext());
                        }
                    });
                } else {
                    applyFormat(formatItems.get(position).getName());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // Set after the listener so the initial selection also goes through applyFormat.
        formatSpinner3.setSelection(pos);
    }

    private void observeUserType() {
        User.INSTANCE.observeType(this, type -> onUserTypeChanged((User.Type) type));
    }

    private void onUserTypeChanged(User.Type type) {
        if (viewsReady) {
            if (isSubscribed() || formatChanged || hasEnoughCredits()) {
                if (formatHint != null)
                    formatHint.setVisibility(View.GONE);
                populateFormatSpinner();
            }
            if (isSubscribed() || resolutionChanged || hasEnoughCredits()) {
                if (resolutionHint != null) {
                    resolutionHint.setVisibility(View.GONE);
                }
                // The resolution list parses currentResolution, which stays null until probing
                // finishes.
                if (currentResolution != null) {
                    populateResolutionSpinner();
                }
            }
        }
    }

    private void setupResolutionSpinner() {
        populateResolutionSpinner();
        int pos = findItemIndex(resolutionItems, currentResolution.getQuality() + "P");
        resolutionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                String name;
                if (resolutionItems.get(position).isPro()) {
                    resolutionSpinner.setSelection(pos);
                    name = "resolution";
                    showPromo("VideoCutter", RemoteConfigManager.getInstance()
                            .canRewardedFeature(getActivityContext()), false, true, getResources().getString(R.string.enable_features_for_resolution), "", name, new AdActionCallback() {
                        @Override
                        public void onCancel() {

                        }

                        @Override
                        public void onWatchAd() {

                            adLoader.setOnRewardEarned(new Runnable() {
                                @Override
                                public void run() {
                                    // Setting resolutionChanged first unlocks all resolutions in
                                    // the rebuilt list.
                                    resolutionChanged = true;
                                    populateResolutionSpinner();
                                    resolutionSpinner.setSelection(position);
                                    applyResolution(resolutionItems.get(position).getName());
                                    if (resolutionHint != null) {
                                        resolutionHint.setVisibility(View.GONE);
                                    }
                                }
                            });

                            adLoader.showAd(getActivityContext());
                        }
                    });
                } else {
                    applyResolution(resolutionItems.get(position).getName());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        resolutionSpinner.setSelection(pos);
    }

    private boolean isOriginalFormat(String str) {
        return str.equalsIgnoreCase(originalFormat);
    }

    private void startThumbnailGeneration() {
        thumbnailsRunning = true;
        thumbnailTask = new ThumbnailTask(this);
        thumbnailTask.execute(inputUri);
    }

    private void startMerge() {
        processor = processorsFactory.getProcessor(ProcessorsFactory.ProcessorType.FILE_MERGER);
        outputFilePath = outputPath;
        processor.execute(new ProcessingInfo(buildInputList(), outputFilePath));
    }

    private void loadRotationAsync() {
        // Only when remote config sets rotation parse priority to 2 is the rotation read on a
        // separate thread.
        if (RemoteConfigManager.getInstance().getVideoRotationParsePriority(getActivityContext()) == 2L) {
            Thread rotationThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    rotation = BaseCommandBuilder.getVideoRotation(getActivityContext(), inputUri);
                }
            });
            rotationThread.setName("VCUTRotation");
            rotationThread.start();
        }
    }

    private Context getActivityContext() {
        return this;
    }

    private void populateFormatSpinner() {
        // The list is rebuilt in the same order, so the previous position still points at the same
        // entry after a refresh.
        final int selectedIndex = formatSpinner3 != null ? formatSpinner3.getSelectedItemPosition() : 0;
        formatItems = new ArrayList<>();
        ArrayList<String> videoFormatList = getVideoFormatList();
        for (String item : videoFormatList) {

            // && binds tighter than ||. The original format is always free. MP4 is free only when
            // the original is known, is not m2ts or 3gpp, and is itself absent from the list.
            // Every other format is locked unless the user is subscribed, has credits or has
            // unlocked formats.
            if (isOriginalFormat(item)
                    || item.equalsIgnoreCase(FileFormat.MP4.toString())
                    && (originalFormat != null && !originalFormat.isEmpty())
                    && (!originalFormat.equalsIgnoreCase("m2ts") && !originalFormat.equalsIgnoreCase("3gpp"))
                    && !videoFormatList.contains(originalFormat.toLowerCase(Locale.US))) {
                formatItems.add(new StreamInfo(item, false));
            } else {
                formatItems.add(new StreamInfo(item, !isSubscribed() && !hasEnoughCredits() && !formatChanged));
            }
        }

        // For m2ts and 3gpp an "Original" entry goes first, which shifts every other index by one.
        // applyFormat maps that name back to originalFormat.
        if (this.originalFormat != null &&
                (this.originalFormat.equalsIgnoreCase("m2ts") || this.originalFormat.equalsIgnoreCase("3gpp"))) {
            formatItems.add(0, new StreamInfo("Original", false));
        }

        formatSpinner3.setAdapter(new TrackSpinnerAdapter(this, 0, formatItems, this.originalFormat, true));
        formatSpinner3.setSelection(selectedIndex);
    }

    private void populateResolutionSpinner() {
        final int selectedIndex = resolutionSpinner != null ? resolutionSpinner.getSelectedItemPosition() : 0;
        resolutionItems = new ArrayList<>();
        // Candidates are walked from 1080 down. The source quality is inserted once, unlocked,
        // just above the first smaller candidate. For example, 700 gives 1080P, 960P, 720P, 700P,
        // 640P, and so on.
        final int resolutionData[] = {144, 240, 320, 360, 480, 640, 720, 960, 1080};
        boolean flag = false;
        // getQuality must hold a plain integer here. Callers check that currentResolution is set
        // before calling.
        int actualResolution = Integer.parseInt(currentResolution.getQuality());
        for (int i = resolutionData.length - 1; i >= 0; i--) {
            if (resolutionData[i] == actualResolution) {
                resolutionItems.add(new StreamInfo(resolutionData[i] + "P", false));
                flag = true;
            } else if (resolutionData[i] < actualResolution && !flag && actualResolution != 1900) {
                resolutionItems.add(new StreamInfo(String.valueOf(actualResolution) + "P", false));
                flag = true;
                resolutionItems.add(new StreamInfo(resolutionData[i] + "P", !isSubscribed() && !hasEnoughCredits() && !resolutionChanged));
            } else {
                resolutionItems.add(new StreamInfo(resolutionData[i] + "P", !isSubscribed() && !hasEnoughCredits() && !resolutionChanged));
            }
        }

        // A source below every candidate, such as 100, is appended last.
        if (!flag && actualResolution != 1900) {
            resolutionItems.add(new StreamInfo(String.valueOf(actualResolution) + "P", false));
        }

        resolutionSpinner.setAdapter(new TrackSpinnerAdapter(this,
                0, resolutionItems, currentResolution.getQuality() + "P", true));
        resolutionSpinner.setSelection(selectedIndex);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScreenNavigationStats.logScreenNavigation(this, "VideoCutterActivity");

        FirebaseCrashlytics.getInstance().setCustomKey("CURRENT_ACTIVITY", "VideoCutterActivity");
        FirebaseCrashlytics.getInstance().setCustomKey("IS_SUBSCRIBED_USER", isSubscribed());
        FirebaseCrashlytics.getInstance().setCustomKey("IS_AD_FREE_USER", isAdFree());

        ScreenEventTracker.INSTANCE.logScreenVisit(this, "VideoCutter");

        setContentView(R.layout.activity_audio_cutter);

        adLayout = getAdContainer();
        loadBannerAd();
        observeUserType();

        loadMediaInfo();
        setupBackHandler();
    }

    private void startProcessing() {
        // With the trimming file chosen the input's own name is reused, otherwise the name from
        // the settings dialog.
        if (trimmingFileSelected) {
            startSave(fileNameWithoutExtension);
        } else {
            startSave(defaultOutputName);
        }
    }

    private void showThumbnails(LongSparseArray<Bitmap> thumbnailList) {
        // Each thumbnail is a square as tall as the container.
        int thumbNailHeight = thumbnailsContainer.getHeight();
        try {
            progressBar.setVisibility(View.GONE);
            thumbnailsContainer.removeAllViews();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (thumbnailList != null) {
            for (int i = 1; i <= thumbnailList.size(); i++) {
                try {
                    Bitmap bitmap = thumbnailList.get((long) i);
                    ImageView imageView = new ImageView(this);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                            thumbNailHeight, thumbNailHeight);
                    imageView.setLayoutParams(layoutParams);
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    imageView.setImageBitmap(bitmap);
                    thumbnailsContainer.addView(imageView);
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().log("thumbnailsContainer height: " + thumbNailHeight);
                    FirebaseCrashlytics.getInstance().log("viewsReady: " + viewsReady);
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
        }
    }

    public void onStartClicked() {
        startProcessing();
    }

    public void onSaveClicked() {
        startProcessing();
    }

    /**
     * time is in microseconds, so each retry moves 1000 µs, which is 1 ms, forward, for at most 10
     * tries. It stops at duration or when thumbnails are cancelled, and returns null if no frame
     * was found.
     */
    private Bitmap extractFrame(MediaMetadataRetriever retriever, long time, int size, long duration) {
        int attempts = 0;
        Bitmap result;
        do {
            result = retriever.getFrameAtTime(time, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
            if (result != null) {
                // Frames are scaled to a square, ignoring aspect.
                result = Bitmap.createScaledBitmap(result, size, size, false);
                break;
            }
            time += 1000; // try next 1 ms
        } while (++attempts < 10 && time < duration && result == null && thumbnailsRunning);

        return result;
    }

    private void resetState() {
        stage = 0;
        progressOffset = 0;
        progress = 0;
        processingState = ProcessingState.State.IDEAL;
        processDuration = getDurationMs();
    }

    /**
     * isTemp picks the temporary directory over the cutter output directory. The extension follows
     * the selected format.
     */
    private String buildTempPath(String baseName, boolean isTemp) {
        return FileUtils.getOutputPath(isTemp ? ProcessorsFactory.ProcessorType.TEMP
                        : ProcessorsFactory.ProcessorType.VIDEO_CUTTER,
                baseName, getOutputExtension(AppPaths.UNKNOWN_FORMAT_NAME_ALT));
    }

    private void setupViews() {
        int controlHeight = AppUtils.dpToPx(200);
        findViewById(R.id.title_parent).setVisibility(View.VISIBLE);
        findViewById(R.id.button_parent).setVisibility(View.VISIBLE);

        startTimeText = findViewById(R.id.start_time_text);
        endTimeText = findViewById(R.id.end_time_text);
        durationText = findViewById(R.id.duration_text);
        totalDurationText = findViewById(R.id.total_duration_text);
        durationText.setVisibility(View.VISIBLE);
        totalDurationText.setVisibility(View.VISIBLE);
        startTimeText.setOnClickListener(this);
        endTimeText.setOnClickListener(this);

        rangeSlider = findViewById(R.id.range_slider);
        thumbnailsContainer = findViewById(R.id.thumb);
        progressBar = findViewById(R.id.progressBar);
        primaryActionButton = findViewById(R.id.button_start);
        secondaryActionButton = findViewById(R.id.button_save_as);
        controlsGroup = findViewById(R.id.group);
        resolutionSpinner = findViewById(R.id.resolution_spinner2);
        super.setDropDownOffset(resolutionSpinner, resolutionSpinner, controlHeight, -1 * controlHeight);
        resolutionHint = findViewById(R.id.resolution_hint);
        formatHint = findViewById(R.id.format_hint);
        infoLabelOne = findViewById(R.id.audio_cutter_info);
        infoLabelTwo = findViewById(R.id.time_cutter_info);

        formatSpinner3 = findViewById(R.id.format_spinner3);
        formatHint.setVisibility(!isSubscribed() && !hasEnoughCredits() ? View.VISIBLE : View.GONE);
        resolutionHint.setVisibility(isSubscribed() || hasEnoughCredits() ? View.GONE : View.VISIBLE);
        super.setDropDownOffset(formatSpinner3, formatSpinner3, controlHeight, -1 * controlHeight);

        primaryActionButton.setOnClickListener(this);
        secondaryActionButton.setOnClickListener(this);

        cutModeSwitch = findViewById(R.id.cut_mode_switch);
        cutModeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                cutMode = b;
                if (cutMode) {
                    pausePlayback();
                    seekTo(0);
                    rangeSlider.setRangeSelectionMode(222);

                } else {
                    pausePlayback();
                    seekTo(startPosition);
                    rangeSlider.setRangeSelectionMode(111);
                }
                updateDurationText();
            }
        });

        reencodeSwitch = findViewById(R.id.reencode_switch);
        reencodeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                if (isCurrentFormatSupported()) {
                    reencode = b;
                    if (reencode && AppPreferences.getFastModeDialog(VideoCutterActivity.this)) {
                        AppUtils.showFastModeDialog(VideoCutterActivity.this);
                    }
                } else {
                    reencodeSwitch.setChecked(false);
                    AppUtils.showSimpleDialog(getActivityContext(), getString(R.string.error_title),
                            getResources().getString(R.string.reencode_disabled_msg), false, null);
                }
            }
        });

        rangeSlider.setRangeChangeListener(new RangeSlider.OnRangeChangeListener() {
            @Override
            public void onTouchUp(RangeSlider slider) {
                seekTo(useStartMarker ? startPosition : endPosition);
            }

            @Override
            public void onRangeChange(RangeSlider slider, int min, int max) {
                // A start below 0 is clamped. An end past the duration drops the whole update.
                if (min < 0) {
                    min = 0;
                }
                if (max > getDurationMs()) {
                    return;
                }
                if (player != null) {
                    // Seeks to whichever marker moved, checking start first, and remembers it so a
                    // touch release seeks back to it.
                    if (startPosition != min) {
                        useStartMarker = true;
                        seekTo(min);
                    } else if (endPosition != max) {
                        useStartMarker = false;
                        seekTo(max);
                    }
                }
                startPosition = min;
                endPosition = max;
                isSeekPending = false;
                startTimeText.setText(formatTime(startPosition));
                endTimeText.setText(formatTime(endPosition));
                updateDurationText();

            }

            @Override
            public void onTap(int position) {
                // A tap inside the removed range in cut mode, or outside the kept range in trim
                // mode, jumps to the playable position instead.
                if (cutMode && position >= startPosition &&
                        position <= endPosition) {
                    seekTo(0);
                } else if (!cutMode && (position <= startPosition
                        || position >= endPosition)) {
                    seekTo(startPosition);
                } else {
                    seekTo(position);
                }
            }

            @Override
            public void onTouchDown(RangeSlider slider) {
            }
        });

        viewsReady = true;
    }


    public void updateDurationText() {
        // Cut mode shows what remains after removing the range, and trim mode shows the range
        // itself. For example, 60000 total with 10000..25000 gives 45000 or 15000.
        durationText.setText(formatTime(cutMode ?
                startPosition + getDurationMs() - endPosition :
                endPosition - startPosition));
    }

    private boolean isCurrentFormatSupported() {
        return equalsIgnoreCaseSafe(selectedFormat, originalFormat) &&
                (currentResolution != null && currentResolution.isSameAs(selectedResolution));
    }

    @Override
    public void onSettingsConfirmed(final String preset, final String bitRate,
                  String fileName, boolean autoGeneratedName, boolean saveImmediate,
                  boolean keepMetaData, boolean isHardwareEncoding) {

        outputBaseName = bitRate;
        outputTitle = preset;
        this.trimmingFileSelected = autoGeneratedName;
        this.defaultOutputName = fileName;
        // The chosen names and flags are kept for startProcessing, which the dialog's button runs.
        if (saveImmediate) {
            onSaveClicked();
        } else {
            onStartClicked();
        }
    }

    private void setupBackHandler() {
        registerBackCallback();
    }

    private void registerBackCallback() {
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                FileUtils.clearTempFiles();
                // Disabling first lets the re-dispatched back press reach the default handling
                // instead of this callback again.
                setEnabled(false);
                getOnBackPressedDispatcher().onBackPressed();
            }
        });
    }

    /**
     * Example: 3723456 ms gives "01:02:03:456", and 5 ms prints "005".
     */
    private String formatTime(long timeMillis) {
        long hours = TimeUnit.MILLISECONDS.toHours(timeMillis);
        long minutes = TimeUnit.MILLISECONDS.toMinutes(timeMillis) - TimeUnit.HOURS.toMinutes(hours);
        long seconds = TimeUnit.MILLISECONDS.toSeconds(timeMillis) - (TimeUnit.HOURS.toSeconds(hours) + TimeUnit.MINUTES.toSeconds(minutes));
        long millis = TimeUnit.MILLISECONDS.toMillis(timeMillis) - (TimeUnit.HOURS.toMillis(hours) + TimeUnit.MINUTES.toMillis(minutes) + TimeUnit.SECONDS.toMillis(seconds));
        return String.format("%02d:%02d:%02d:%03d", hours, minutes, seconds, millis);
    }

    private MediaTask obtainProcessor() {
        if (processorsFactory == null)
            processorsFactory = new ProcessorsFactory(this, processingCallback);
        return processorsFactory.getProcessor(r3());
    }

    private MediaItem getCurrentMedia() {
        return currentItem;
    }

    private class ThumbnailTask extends AsyncTask<Uri, Integer, LongSparseArray<Bitmap>> {

        private Context context;

        public ThumbnailTask(Context context) {
            this.context = context;
        }

        @Override
        protected LongSparseArray<Bitmap> doInBackground(Uri... uris) {
            Thread.currentThread().setName("VCutThumbGen");

            LongSparseArray<Bitmap> thumbnailList = new LongSparseArray<Bitmap>();
            Uri videoUri = uris[0];
            float thumbnailSize = AppUtils.dpToPx(50);
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            float screenWidth = displayMetrics.widthPixels;

            // One thumbnail per 50 dp of screen width. For example, a 1080 px screen at density 3
            // (150 px each) gives ceil(7.2) = 8.
            int requiredThumbNailCount = (int) Math.ceil((float) screenWidth / (float) thumbnailSize);
            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
            // A failed data source is ignored here. Each frame then fails or comes back null on
            // its own and is caught per frame.
            try {
                mediaMetadataRetriever.setDataSource(context, videoUri);
            } catch (Exception e) {
                //ignore
            }
            // Retrieve media data use microsecond
            long duration = processDuration * 1000L;
            // Frame i is taken at i times the step, so the first is one step in and the last lands
            // on the end. For example, 60 s over 8 gives frames at 7.5 s, 15 s, and so on up to 60
            // s.
            long timePerThumbNail = duration / requiredThumbNailCount;
            int i = 1;
            // Checking thumbnailsRunning lets onDestroy stop the loop between frames.
            while (i <= requiredThumbNailCount && thumbnailsRunning) {
                try {
                    Bitmap bitmap = extractFrame(mediaMetadataRetriever,
                            (long) i * timePerThumbNail, (int) thumbnailSize, duration);
                    // Keys start at 1, matching the 1..size read in showThumbnails. A null bitmap
                    // is stored as is.
                    thumbnailList.put((long) i, bitmap);
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().log("thumbnailsContainer width: " + screenWidth);
                    FirebaseCrashlytics.getInstance().log("thumbnailsContainer height: " + thumbnailSize);
                    FirebaseCrashlytics.getInstance().log("viewsReady: " + viewsReady);
                    FirebaseCrashlytics.getInstance().recordException(e);

                }

                i++;
            }
            try {
                mediaMetadataRetriever.release();
            } catch (Exception e) {
                e.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(e);
            }
            return thumbnailList;
        }

        @Override
        protected void onPostExecute(LongSparseArray<Bitmap> bitmaps) {
            super.onPostExecute(bitmaps);
            showThumbnails(bitmaps);
        }
    }

    private ArrayList buildInputList() {
        ArrayList inputList = new ArrayList<>();
        // The merge input is always these two temporary pieces, in this order. The same list is
        // used to delete them after success.
        inputList.add(buildTempPath("video_trimmer_1", true));
        inputList.add(buildTempPath("video_trimmer_2", true));
        return inputList;
    }

    private void startSave(String finalFilename) {
        showProgressDialog(getString(R.string.video_sniffing), getString(R.string.progress_save_msg));
        if (inputUri != null) {
            isSubscribed();
            // In cut mode a removed range that starts at 0 is the same as keeping end..duration,
            // so it becomes a single-range CUTTING_FILE job. For example, with 60000 ms total and
            // 0..20000 removed, the job keeps 20000..60000.
            if (cutMode && startPosition <= 0) {
                startPosition = endPosition;
                endPosition = (int) getDurationMs();
                processingState = ProcessingState.State.CUTTING_FILE;
            } else if (cutMode && (getDurationMs() - endPosition) <= 0) {
                endPosition = startPosition;
                startPosition = 0;
                processingState = ProcessingState.State.CUTTING_FILE;
            }

            if (processingState == ProcessingState.State.SAVING_FILE
                    || processingState == ProcessingState.State.CUTTING_FILE) {

                outputFilePath = buildTempPath(finalFilename, false);

                boolean hasPersistedUriAccess = FileUtils.hasPersistedUriAccess(getActivityContext());
                String extension = getOutputExtension(AppPaths.UNKNOWN_FORMAT_NAME_ALT);
                String formatName = extension.
                        substring(extension.lastIndexOf(".") + 1);

                // Without persisted URI access, the final path is prefixed with the movies
                // directory. For VOB output on Android 11 (API 30) and above, the downloads
                // directory is used instead.
                if (!hasPersistedUriAccess &&
                        formatName.equalsIgnoreCase(FileFormat.VOB.name()) &&
                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    outputFilePath = AppPaths.DOWNLOADS_DIR + outputFilePath;
                } else if (!hasPersistedUriAccess) {
                    outputFilePath = AppPaths.MOVIES_DIR + outputFilePath;
                }

            } else if (processingState == ProcessingState.State.TRIMMING_FILE) {
                outputPath = buildTempPath(finalFilename, false);
                outputFilePath = buildTempPath("video_trimmer_", true);

                boolean hasPersistedUriAccess = FileUtils.hasPersistedUriAccess(getActivityContext());
                String extension = getOutputExtension(AppPaths.UNKNOWN_FORMAT_NAME_ALT);
                String formatName = extension.
                        substring(extension.lastIndexOf(".") + 1);

                if (!hasPersistedUriAccess &&
                        formatName.equalsIgnoreCase(FileFormat.VOB.name()) &&
                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    outputPath = AppPaths.DOWNLOADS_DIR + outputPath;
                } else if (!hasPersistedUriAccess) {
                    outputPath = AppPaths.MOVIES_DIR + outputPath;
                }
            } else {
                outputFilePath = buildTempPath(finalFilename, true);

                boolean hasPersistedUriAccess = FileUtils.hasPersistedUriAccess(getActivityContext());
                String extension = getOutputExtension(AppPaths.UNKNOWN_FORMAT_NAME_ALT);
                String formatName = extension.
                        substring(extension.lastIndexOf(".") + 1);

                if (!hasPersistedUriAccess &&
                        formatName.equalsIgnoreCase(FileFormat.VOB.name()) &&
                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    outputFilePath = AppPaths.DOWNLOADS_DIR + outputFilePath;
                } else if (!hasPersistedUriAccess) {
                    outputFilePath = AppPaths.MOVIES_DIR + outputFilePath;
                }
            }
            prepareForStart();
            processor = obtainProcessor();
            // Length of the selected range in ms.
            int diffStartPos = endPosition - startPosition;
            try {
                // processDuration is the length of the output: the whole file for SAVING_FILE, the
                // kept range for CUTTING_FILE, and total minus the removed range otherwise. For
                // example, 60000 with 10000..25000 removed gives 45000.
                if (processingState == ProcessingState.State.SAVING_FILE) {
                    processDuration = getDurationMs();
                } else if (processingState == ProcessingState.State.CUTTING_FILE) {
                    // A single extraction is reported as a one-step process.
                    super.setMultiStepProcess(false);
                    processDuration = endPosition - startPosition;
                } else {
                    processDuration = Long.parseLong(String.valueOf(endPosition - startPosition));
                    processDuration = getDurationMs() - processDuration;
                }
                final Bundle logParameters = new Bundle();
                logParameters.putString("INPUT", AppUtils.getExtensionUpperCase(getCurrentMedia().getPath()));
                logParameters.putString("OUTPUT", AppUtils.getExtensionUpperCase(outputFilePath));
                if (cutMode) {
                    FirebaseAnalytics.getInstance(getActivityContext()).logEvent("FORMAT_STAT_VIDEO_CUTTER", logParameters);
                } else {
                    FirebaseAnalytics.getInstance(getActivityContext()).logEvent("FORMAT_STAT_VIDEO_TRIMMER", logParameters);
                }


                final ProcessingInfo info =
                        new ProcessingInfo(inputUri, outputFilePath, startPosition, diffStartPos, endPosition,
                                getDurationMs(), processingState, processingHandler.getLogOutput(), reencode,
                                String.valueOf(processingHandler.getAudioBitrate()), outputBaseName,
                                processingHandler.getVideoBitrate(), outputTitle, currentResolution,
                                selectedResolution, !selectedFiles.isEmpty() ? FileUtils.getFileExtension(((MediaItem) selectedFiles.get(0)).getPath()) : null);
                info.setDisplayName(getDisplayName((MediaItem) getSelectedFiles().get(0)));
                info.setProcessorType(r3());
                info.setRotation(rotation);
                info.setFinalOutputPath(outputPath);
                info.setColorRange(colorRangeValue);
                if (processingHandler != null) {
                    info.setVideoStreamId(processingHandler.getVideoStreamId());
                    info.setAudioStreams(processingHandler.getAudioStreams());
                    info.setStreamOperationType(ProcessingInfo.StreamOperationType.TYPE_ADDALL_STREAM);
                    info.setAudioChannel(processingHandler.getAudioChannel());
                }
                boolean isPendingToStart = AppPreferences.getProcessPendingToStart(getActivityContext());
                // Free users whose start is not already pending and who have no reward resume to
                // use get an interstitial first, when remote config allows it. The start is then
                // parked in pendingStartAction and marked pending in preferences.
                if ((User.INSTANCE.getType() == User.Type.FREE) && (!isPendingToStart &&
                        (!RemoteConfigManager.getInstance().canSkipInterstitialAdForReward(getActivityContext()) ||
                                !AppPaths.resumeFlag)) &&
                        RemoteConfigManager.getInstance().canShowInterstitialBeforeProcessStarts(getActivityContext())) {

                    final Bundle AnalyticsBundle = new Bundle();

                    AnalyticsBundle.putString("EVENT_STATE", "Queued");
                    FirebaseAnalytics.getInstance(getActivityContext()).logEvent("PENDING_PROCESS_EVENT", AnalyticsBundle);

                    AppPreferences.setProcessPendingToStart(getActivityContext(), true);
                    canStartProcess = false;

                    pendingStartAction = new Runnable() {
                        @Override
                        public void run() {
                            canStartProcess = true;
                            executeProcessor(ProcessorsFactory.ProcessorType.VIDEO_CUTTER,
                                    getCurrentMedia(), info);
                        }
                    };
                    showProcessingStarted();
                    showInterstitialAd();

                } else {
                    canStartProcess = true;
                    pendingStartAction = null;

                    final Bundle AnalyticsBundle = new Bundle();

                    AnalyticsBundle.putString("EVENT_STATE", "Started");
                    if (isPendingToStart) {
                        AnalyticsBundle.putString("AD_STATUS", "Shown Earlier");
                    }
                    // When both apply, "Watched Rewarded" overwrites "Shown Earlier".
                    if (AppPaths.resumeFlag) {
                        AnalyticsBundle.putString("AD_STATUS", "Watched Rewarded");
                    }
                    if (isPendingToStart || AppPaths.resumeFlag) {
                        FirebaseAnalytics.getInstance(getActivityContext()).logEvent("PENDING_PROCESS_EVENT", AnalyticsBundle);
                    }

                    // The reward resume flag is consumed here, so it lets only one start skip the
                    // interstitial.
                    AppPaths.resumeFlag = false;

                    executeProcessor(ProcessorsFactory.ProcessorType.VIDEO_CUTTER,
                            getCurrentMedia(), info);
                }

            } catch (Exception | NoClassDefFoundError | UnsatisfiedLinkError e) {
                if (!isFinishing()) {
                    hideProgressDialog();
                    showErrorDialog(getResources().getString(R.string.ffmpeg_not_initialized_msg));
                }
            }
        } else {
            hideProgressDialog();
            showToast(getString(R.string.err_created_url));
        }
    }

    /**
     * Each extracted piece adds 33 to the progress offset. Once the second piece is done (stage
     * 2), the merge starts, so the merge reports within 66..99.
     */
    @Override
    public void onProcessingSucceeded() {
        switch (processingState) {
            case TRIMMING_FILE:
                progressOffset += 33.0f;
                ++stage;

                if (stage == 2) {
                    processingState = ProcessingState.State.MERGING_FILES;
                    super.setMultiStepProcess(true);
                    startMerge();
                }
                break;
            case MERGING_FILES:
            case CUTTING_FILE:
            case SAVING_FILE:
                super.onProcessingSucceeded();
                processingState = ProcessingState.State.IDEAL;
                // The two temporary pieces are deleted once the final step ends. processDuration
                // goes back to the full length for the next run.
                AppUtils.deleteFileList(buildInputList());
                processDuration = getDurationMs();
                break;
        }
    }

    @Override
    public void updateProgress(float perc, String str, String time) {
        switch (processingState) {
            case TRIMMING_FILE:
            case MERGING_FILES:
                // Maps step-local percent onto the whole job. For example, the first piece at 50%
                // gives 16.5, and the merge at 50% gives 66 + 16.5 = 82.5. Math.max keeps the bar
                // from moving back when a new step starts at 0%.
                progress = Math.max(progress,
                        (progressOffset + (((float) perc / 100) * 33.0f)));
                super.updateProgress(progress, str, time);
                break;
            default:
                super.updateProgress(perc, str, time);
        }
    }


    @Override
    public void onProcessingStarted() {
        super.onProcessingStarted();
        // Steps of a multi-step job each start processing again. The flag, reset in
        // onReadyToProcess, keeps the dialog to once per run.
        if (!infoShown) {
            infoShown = true;
            showInfoDialog();
        }
    }

    public void resetTimeline() {

        processDuration = getDurationMs();
        try {
            // One slider tick per millisecond.
            rangeSlider.setTickCount((int) getDurationMs());
        } catch (Exception e) {
            e.printStackTrace();
            pausePlayback();
        }
        startPosition = 0;
        endPosition = (int) getDurationMs();
        startTimeText.setText(formatTime(startPosition));
        endTimeText.setText(formatTime(endPosition));
        updateDurationText();
    }

    @Override
    public void onReadyToProcess() {
        // Removing the whole file would leave nothing, so the user is told instead.
        if (startPosition == 0 && endPosition == getDurationMs() && cutMode) {
            showToast(getResources().getString(R.string.uncut_msg));
        } else {
            infoShown = false;

            // The dialog option is offered only without re-encoding and outside these formats.
            boolean canShowDialog = !reencode
                    && selectedFormat != null
                    && !selectedFormat.equalsIgnoreCase("flv")
                    && !selectedFormat.equalsIgnoreCase("mpeg")
                    && !selectedFormat.equalsIgnoreCase("mpg")
                    && !selectedFormat.equalsIgnoreCase("vob")
                    && !selectedFormat.equalsIgnoreCase("wmv")
                    && !selectedFormat.equalsIgnoreCase("webm");

            showControllerDialog(fileNameWithoutExtension == null ?
                            ((MediaItem) getSelectedFiles().get(0)).getPath().substring(0, ((MediaItem) getSelectedFiles().get(0)).getPath().lastIndexOf('.')) :
                            fileNameWithoutExtension, "." + selectedFormat,
                    ProcessorsFactory.ProcessorType.VIDEO_CUTTER, processingHandler.getAudioBitrate(),
                    canShowDialog, 1, false, false, false, false);
        }
    }

    @Override
    public void updatePlaybackState(boolean notify) {
        // While a job runs, notify-driven playback updates are ignored.
        if (notify)
            if (processingState != ProcessingState.State.IDEAL) return;
        super.updatePlaybackState(notify);
    }

    @Override
    public void setupProcessingDialog() {
        super.setupProcessingDialog();
        super.setProcessingMessage(getString(R.string.processingDialogMessage3));
        if (processingHandler != null) {
            // The probed duration must fit in an int.
            int duration = Integer.parseInt(String.valueOf(processingHandler.getDuration()));
            setProcessingDuration(duration);
        }
        super.setOpenOutputClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.openFile(getActivityContext(), outputFilePath, false);
            }
        });
    }

    @Override
    public void showPlaybackHint() {
        if (!cutMode) {
            super.showPlaybackHint();
        }
    }

    @Override
    public void onFileDeleteError() {
        super.onFileDeleteError();
        super.cancelProcessing();
        super.setProcessingStatus(false, "");
        resetState();
    }

    @Override
    public void onPlaybackCompleted() {
        super.onPlaybackCompleted();
        pausePlayback();
        if (cutMode) {
            seekTo(0);
        } else {
            seekTo(startPosition);
        }
    }

    @Override
    public void onPlaybackProgress(int position) {
        super.onPlaybackProgress(position);
        // Playback skips over the removed range in cut mode. In trim mode it stops at the end
        // marker and rewinds. An end of 0 means no range has been set yet.
        if (cutMode && position >= startPosition && position <= endPosition) {
            seekTo(endPosition + 1);
        } else if (!cutMode && endPosition != 0 && position >= endPosition) {
            pausePlayback();
            seekTo(startPosition);
        }
        updateSliderProgress(position);
    }

    private void updateSliderProgress(int position) {
        try {
            rangeSlider.setProgress(position);
        } catch (Exception e) {
            //do nothing
        }
    }

    @Override
    public void setupSpinner() {

    }

    @Override
    public void onTimeEdited(long newTime, boolean isStartTime) {
        if (isStartTime) {
            // The slider gets the new pair before the field changes. Both edits then seek to the
            // start marker.
            rangeSlider.setRangeIndex((int) newTime, endPosition);
            startPosition = Integer.parseInt(String.valueOf(newTime));
            startTimeText.setText(formatTime(newTime));
        } else {
            rangeSlider.setRangeIndex(startPosition, (int) newTime);
            endPosition = Integer.parseInt(String.valueOf(newTime));
            endTimeText.setText(formatTime(newTime));
        }
        seekTo(startPosition);
    }

    @Override
    public void onAdUnlocked() {

    }

    @Override
    public void onClick(View view) {
        pausePlayback();
        // Clears stage, offset and progress from any earlier run before a new processing state is
        // chosen.
        resetState();
        switch (view.getId()) {
            case R.id.button_start:
            case R.id.button_save_as:
                // cutMode removes the range, which means extracting two pieces and merging them
                // (TRIMMING_FILE). Trim mode keeps one range, which is a single extraction
                // (CUTTING_FILE).
                processingState = cutMode ? ProcessingState.State.TRIMMING_FILE
                        : ProcessingState.State.CUTTING_FILE;
                onReadyToProcess();
                break;
            case R.id.start_time_text:
                showTimePickerDialog(VideoCutterActivity.this, startPosition, endPosition, processDuration, true);
                break;
            case R.id.end_time_text:
                showTimePickerDialog(VideoCutterActivity.this, startPosition, endPosition, processDuration, false);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AdHelper.INSTANCE.onResume(this);
        ScreenNavigationStats.logScreenNavigation(getActivityContext(), "VideoCutterActivity");

        FirebaseCrashlytics.getInstance().setCustomKey("CURRENT_ACTIVITY", "VideoCutterActivity");
        FirebaseCrashlytics.getInstance().setCustomKey("IS_SUBSCRIBED_USER", isSubscribed());
        FirebaseCrashlytics.getInstance().setCustomKey("IS_AD_FREE_USER", isAdFree());
        if (viewsReady) {
            if (isSubscribed() || formatChanged || hasEnoughCredits()) {
                if (formatHint != null)
                    formatHint.setVisibility(View.GONE);
                populateFormatSpinner();
            }
            if (isSubscribed() || resolutionChanged || hasEnoughCredits()) {
                if (resolutionHint != null) {
                    resolutionHint.setVisibility(View.GONE);
                }
                if (currentResolution != null) {
                    populateResolutionSpinner();
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        AdHelper.INSTANCE.onPause();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_audio_cutter, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_audio_cutter_settings) {
            AppUtils.showSettingsPage(this, android.R.id.content);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
        AppUtils.setKeepScreenOn(this, true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (thumbnailTask != null) {
            // Clearing the flag stops both the frame loop and the retry loop.
            thumbnailsRunning = false;
            thumbnailTask.cancel(true);
        }
    }

    public void onFileNameSelected(String fileName) {
        startSave(fileName);
    }

    private void loadMediaInfo() {
        showProgressDialog(getString(R.string.video_sniffing), getString(R.string.loading_wait));
        BatchUseCase2 useCase = new BatchUseCase2();
        useCase.setLoadFilesCallback(new BatchUseCase2.LoadFilesCallback() {
            @Override
            public void onError(Throwable throwable) { //handling media loading error
                FirebaseCrashlytics.getInstance().recordException(throwable);
                hideProgressDialog();
                AppUtils.showSimpleDialog(getActivityContext(), getString(R.string.error_title),
                        getString(R.string.invalid_file_msg), false, new DialogCallback() {
                    @Override
                    public void onPositive() {
                        finish();
                    }

                    @Override
                    public void onNegative() {

                    }
                });
            }

            @Override
            public void onSuccess(ArrayList<MediaItem> mediaItems) { //handling success
                if (mediaItems != null) {
                    selectedFiles = mediaItems;
                    if (!mediaItems.isEmpty()) {
                        currentItem = mediaItems.get(0);
                    }
                }
                // initView and setupViews must run before initProcessor, whose callbacks update
                // these views. An empty list leaves currentItem unchanged.
                VideoCutterActivity.super.initViews();
                setupViews();
                initProcessor();
            }
        });
        useCase.loadSelectedFiles(this);
    }

    @Override
    public String getOutputExtension(String coverUrl) {
        // The parameter serves as the fallback extension when no format is selected yet.
        return selectedFormat != null ? "." + selectedFormat : "." + coverUrl;
    }

    private ProcessorsFactory.ProcessorType r3() {
        return ProcessorsFactory.ProcessorType.VIDEO_CUTTER;
    }

    @Override
    protected void reloadInput() {
        initProcessor();
    }

    @Override
    protected void onPlaybackTimeUpdate(long totalTime) {
        updatePlaybackTime(totalTime, getDurationMs());
    }

    @Override
    protected void seekWithinRange(long newTime) {
        // Trim mode clamps seeks into start..end.
        if (!cutMode && newTime < startPosition) {
            newTime = startPosition;
            seekTo((int) newTime);
            return;
        }
        if (!cutMode && newTime > endPosition) {
            newTime = endPosition;
            seekTo((int) newTime);
            return;
        }
        // A seek into the removed range snaps by the midpoint. For example, with range
        // 10000..30000, 15000 goes to 0 and 25000 goes to 30000.
        if (cutMode && newTime > startPosition && newTime < endPosition) {
            int diffStartPos = endPosition - startPosition;
            if (startPosition + (diffStartPos / 2) >= newTime) {
                newTime = 0;
            } else {
                newTime = endPosition;
            }
        }
        seekTo((int) newTime);
    }

    @Override
    public void seekTo(int position) {
        super.seekTo(position);
        // Keeps the slider in step with every seek.
        updateSliderProgress(position);
    }

}
