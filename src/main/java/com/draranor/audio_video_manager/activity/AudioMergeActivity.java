/*
 * Runs an audio-merge screen: it loads the user's selected audio files, runs an AudioMergeTask
 * over them, lists the result in a RecyclerView, and merges the files into one output of the
 * format picked in the spinner. After onCreate, loadBatchData's success callback builds the views
 * and calls startMerge, whose listener fills the list, while a watchdog Runnable restarts the task
 * on timeout. A start goes through startQueuedOrProcess, which either queues a batch job via
 * mergeBatch or runs startAudioMerge, both gating free users behind an interstitial through
 * pendingAction. selectedFiles, outputFormat, sourcePath and totalDuration are shared across these
 * steps.
 */
package com.draranor.audio_video_manager.activity;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.arthenica.ffmpegkit.usecase.FFmpegKitUseCase;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.draranor.audio_video_manager.R;
import com.draranor.audio_video_manager._enum.User;
import com.draranor.audio_video_manager.adController.AdBannerView;
import com.draranor.audio_video_manager.adController.AdHelper;
import com.draranor.audio_video_manager.adController.RemoteConfigManager;
import com.draranor.audio_video_manager.batch_processing.common.BatchManager;
import com.draranor.audio_video_manager.batch_processing.common.BatchProcess;
import com.draranor.audio_video_manager.batch_processing.usecase.BatchUseCase2;
import com.draranor.audio_video_manager.model.ProcessingInfo;
import com.draranor.audio_video_manager.module.BaseProcessingActivity;
import com.draranor.audio_video_manager.module.audioMergerModule.model.MergeMediaItem;
import com.draranor.audio_video_manager.processorFactory.AudioMergeProcessor;
import com.draranor.audio_video_manager.processorFactory.ProcessingStatus;
import com.draranor.audio_video_manager.processorFactory.ProcessorsFactory;

import adapters.VideoListAdapter;
import app.analytics.ScreenEventTracker;
import app.callback.AdActionCallback;
import media.AudioItem;
import media.MediaItem;
import app.mediainfo.MediaInfo;
import merger.AudioMergeTask;
import app.ffmpeg.MediaTask;
import touch.ItemMoveCallback;
import app.util.AppPaths;
import app.util.AppPreferences;
import app.util.AppUtils;
import app.util.DialogCallback;
import app.util.FileUtils;
import app.util.ScreenNavigationStats;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements VideoListAdapter.ItemActionListener because setupRecyclerView registers this activity
 * as the adapter's listener.
 */
public class AudioMergeActivity extends BaseProcessingActivity implements VideoListAdapter.ItemActionListener {
    private Toolbar toolbar;
    private ImageButton startButton;
    private RecyclerView recyclerView;
    /**
     * Assigned only in startAudioMerge, so startProcessing, which calls stop on it, relies on a
     * merge having been started first.
     */
    private MediaTask processor;
    private ItemTouchHelper itemTouchHelper;
    private AppCompatSpinner formatSpinner;
    private LinearLayoutManager layoutManager;
    /**
     * Sum of AudioItem durations for the current merge, reset and rebuilt on each start and copied
     * into mediaDurationMillis by syncTotalDuration.
     */
    private long totalDuration;
    /**
     * Extension without the dot, set only by the format spinner listener; both output paths append
     * it, so the spinner must be set up before a merge starts.
     */
    private String outputFormat;
    /**
     * Raw list filled by BatchUseCase2; its elements are cast to MediaItem and AudioItem, and
     * entries are removed from it when their merge result has no video stream.
     */
    private ArrayList selectedFiles;
    private AudioMergeTask mergeTask;
    /**
     * True for a start-button run; startQueuedOrProcess sets it false in batch mode so mergeBatch
     * skips the badge animation.
     */
    private boolean resumeOnDone = true;
    private boolean batchRunning = false;
    private AdBannerView adController;
    private Runnable timeoutRunnable;
    /**
     * Milliseconds the watchdog waits before cancelling and restarting the merge task, 15 seconds
     * per attempt.
     */
    private long timeoutMs = 15000;
    private int timeoutCount;
    /**
     * Restart cap: with 3 the task starts at most four times, at 0, 15, 30 and 45 seconds, and the
     * run at 60 seconds returns early.
     */
    private int maxTimeoutCount = 3;
    /**
     * Set by onMergeComplete so a watchdog run still posted after completion does nothing.
     */
    private boolean mergeFinished;

    @Override
    public void showToast(String message) {
        AppUtils.showToast(this, message, Toast.LENGTH_SHORT);
    }

    @Override
    public void showErrorToast(String message) {
        // Errors use the same short toast as ordinary messages.
        showToast(message);
    }

    @Override
    protected void startQueuedOrProcess(String outputPath, boolean appendProcessSuffix) {
        showBanner(getString(R.string.processing), getString(R.string.starting_process));
        // A BatchManager pending count above zero sends this merge into the batch queue instead of
        // running it directly.
        if (BatchManager.getInstance().getPendingCount() > 0) { // batch mode
            // Cleared before mergeBatch so that call skips refreshBatchBadgeAnimated for this
            // queued job.
            resumeOnDone = false;
            mergeBatch(outputPath, appendProcessSuffix);
            // Read after the job is queued; the flag is set whenever an earlier start was deferred
            // behind an interstitial, and while it holds the gate below is skipped.
            boolean pendingToStart = AppPreferences.getProcessPendingToStart(asActivityContext());
            // The interstitial runs first only for a free user with no start already pending, when
            // remote config allows it, and unless a rewarded resume may skip it. In that case the
            // work is held in pendingAction rather than started here.
            if (User.INSTANCE.getType() == User.Type.FREE && !pendingToStart
                    && !(RemoteConfigManager.getInstance().canSkipInterstitialAdForReward(asActivityContext()) && AppPaths.resumeFlag)
                    && RemoteConfigManager.getInstance().canShowInterstitialBeforeProcessStarts(asActivityContext())) {
                Bundle bundle = new Bundle();
                bundle.putString("EVENT_STATE", "Queued");
                FirebaseAnalytics.getInstance(asActivityContext()).logEvent("PENDING_PROCESS_EVENT", bundle);
                // Persisting the flag lets a later call made while it is still set take the else
                // branch and start at once.
                AppPreferences.setProcessPendingToStart(asActivityContext(), true);
                // Stays false until pendingAction runs and sets it true.
                isProcessingStarted = false;
                pendingAction = new Runnable() {
                    @Override
                    public void run() {
                        isProcessingStarted = true;
                        startBatchProcessing(true);
                    }
                };
                // Ads are unsuppressed before the interstitial is requested; the start itself
                // waits in pendingAction.
                setAdSuppressed(false);
                tryShowInterstitialAd();
            } else {
                isProcessingStarted = true;
                pendingAction = null;
                Bundle bundle = new Bundle();
                bundle.putString("EVENT_STATE", "Started");
                // Both flags write the same AD_STATUS key, so when both are true the later put
                // wins and "Watched Rewarded" is logged.
                if (pendingToStart)
                    bundle.putString("AD_STATUS", "Shown Earlier");
                if (AppPaths.resumeFlag)
                    bundle.putString("AD_STATUS", "Watched Rewarded");
                // Only a deferred or rewarded start is logged; a plain start logs nothing.
                if (pendingToStart || AppPaths.resumeFlag) {
                    FirebaseAnalytics.getInstance(asActivityContext()).logEvent("PENDING_PROCESS_EVENT", bundle);
                }
                // resumeFlag is consumed here, so the next start cannot use the reward skip again.
                AppPaths.resumeFlag = false;

                startBatchProcessing(true);
            }

        } else {
            // Without a batch queue the name goes through onFileNameSaved into a direct
            // startAudioMerge.
            onFileNameSaved(outputPath);
        }
    }


    @Override
    public void onFileNameSaved(String outputPath) {
        // A null path starts nothing.
        if (outputPath != null) {
            startAudioMerge(outputPath);
        }
    }

    private Context asActivityContext() {
        // Returns the activity itself so anonymous callbacks get an Activity context rather than
        // the application context.
        return AudioMergeActivity.this;
    }

    @Override
    protected void onRetryExtraction() {
        // A retry reruns the whole startMerge pass, which resets the watchdog counters and builds
        // a fresh AudioMergeTask.
        startMerge();
    }

    private void startAudioMerge(String outputFileName) {
        // Native ads are turned off before processing starts.
        super.setCanShowNativeAd(false);
        showBanner(getString(R.string.processing), getString(R.string.starting_process));
        // The output name gets "." plus outputFormat, e.g. ".mp3"; without persisted URI access
        // the path is then prefixed with AppPaths.MUSIC_DIR.
        sourcePath = FileUtils.getOutputPath(ProcessorsFactory.ProcessorType.AUDIO_MERGER, outputFileName, "." + outputFormat);
        if (!FileUtils.hasPersistedUriAccess(asActivityContext())) {
            sourcePath = AppPaths.MUSIC_DIR + sourcePath;
        }
        processor = new AudioMergeProcessor(AudioMergeActivity.this, binaryResponseHandler);

        // Items are read from the list adapter, so the merge follows the list's current order;
        // with no adapter yet the list is empty.
        VideoListAdapter adapter = (VideoListAdapter) recyclerView.getAdapter();
        ArrayList videos = adapter != null ? adapter.getVideos() : new ArrayList();
        ArrayList<Uri> uris = new ArrayList<>();
        ArrayList<String> names = new ArrayList<>();
        ArrayList<String> extensions = new ArrayList<>();
        long videoDuration = 0;
        totalDuration = 0;
        // Each item adds its parsed URI, formatted name, extension and duration at the same index,
        // keeping the parallel lists aligned for ProcessingInfo.
        for (MediaItem item : (ArrayList<MediaItem>) videos) {
            uris.add(Uri.parse(item.getUri()));
            names.add(formatMediaFileName(item));
            extensions.add(FileUtils.getFileExtension(item.getPath()));
            // The cast requires every listed item to be an AudioItem; totalDuration and
            // videoDuration end with the same sum.
            totalDuration += ((AudioItem) item).getDuration();
            videoDuration += ((AudioItem) item).getDuration();
        }
        // Must follow the loop so mediaDurationMillis receives the final sum.
        syncTotalDuration();
        Log.d("MERGE_REWARD_CNT", "mergeAudio: before update : " + AppPaths.getVideoFileCount());
        // Completed count is the video file count minus the files beyond the free merge limit:
        // count 10, 5 files, limit 3 gives 10 - 2 = 8, while 2 files give max(0, -1) = 0 and leave
        // 10.
        AppPaths.setCompletedCount((int) (AppPaths.getVideoFileCount() - Math.max(0L, videos.size() - RemoteConfigManager.getInstance().getMaxAllowedFreeMerge(this))));
        Log.d("MERGE_REWARD_CNT", "mergeAudio: after update : " + AppPaths.getVideoFileCount());

        ProcessingInfo info = createProcessingInfo(uris, names,
                sourcePath, ProcessorsFactory.ProcessorType.AUDIO_MERGER,
                totalDuration, extensions);
        info.setDuration(videoDuration);

        boolean pendingToStart = AppPreferences.getProcessPendingToStart(asActivityContext());

        // Same interstitial gate as startQueuedOrProcess; the deferred Runnable captures videos
        // and info, so a later run processes exactly the list gathered here.
        if (User.INSTANCE.getType() == User.Type.FREE && !pendingToStart
                && !(RemoteConfigManager.getInstance().canSkipInterstitialAdForReward(asActivityContext()) && AppPaths.resumeFlag)
                && RemoteConfigManager.getInstance().canShowInterstitialBeforeProcessStarts(asActivityContext())) {
            Bundle bundle = new Bundle();
            bundle.putString("EVENT_STATE", "Queued");
            FirebaseAnalytics.getInstance(asActivityContext()).logEvent("PENDING_PROCESS_EVENT", bundle);
            AppPreferences.setProcessPendingToStart(asActivityContext(), true);
            isProcessingStarted = false;
            pendingAction = new Runnable() {
                @Override
                public void run() {
                    isProcessingStarted = true;
                    processList(ProcessorsFactory.ProcessorType.AUDIO_MERGER, videos, info);
                }
            };
            setAdSuppressed(false);
            tryShowInterstitialAd();
        } else {
            isProcessingStarted = true;
            pendingAction = null;
            Bundle bundle = new Bundle();
            bundle.putString("EVENT_STATE", "Started");
            if (pendingToStart)
                bundle.putString("AD_STATUS", "Shown Earlier");
            if (AppPaths.resumeFlag)
                bundle.putString("AD_STATUS", "Watched Rewarded");
            if (pendingToStart || AppPaths.resumeFlag) {
                FirebaseAnalytics.getInstance(asActivityContext()).logEvent("PENDING_PROCESS_EVENT", bundle);
            }
            AppPaths.resumeFlag = false;

            processList(ProcessorsFactory.ProcessorType.AUDIO_MERGER, videos, info);
        }
    }

    /**
     * Both merge paths build ProcessingInfo through this call, passing the three lists
     * index-aligned.
     */
    private ProcessingInfo createProcessingInfo(ArrayList<Uri> uris, ArrayList<String> names,
                                                String outputPath, ProcessorsFactory.ProcessorType processorType,
                                                long totalDuration, ArrayList<String> extensions) {
        return new ProcessingInfo(uris, names, outputPath, processorType, totalDuration, extensions);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the AdHelper onPause call in onPause.
        AdHelper.INSTANCE.onResume(this);
        ScreenNavigationStats.logScreenNavigation(asActivityContext(), "AudioMergeActivity");
        // Crash keys are set again on each resume so reports carry the current user type.
        FirebaseCrashlytics.getInstance().setCustomKey("CURRENT_ACTIVITY", "AudioMergerActivity");
        FirebaseCrashlytics.getInstance().setCustomKey("IS_SUBSCRIBED_USER", isSubscribedUser());
        FirebaseCrashlytics.getInstance().setCustomKey("IS_AD_FREE_USER", isAdFreeUser());
        // While a batch run is flagged, the progress banner is restored when the screen comes
        // back.
        if (batchRunning) {
            showBanner(getString(R.string.processing), getString(R.string.please_wait));
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Keeps the display awake from onStart onward; nothing in this class turns it off.
        AppUtils.setKeepScreenOn(this, true);
    }

    private boolean isAdFreeUser() {
        // True only for the AD_FREE type; SUBSCRIBED is reported separately by isSubscribedUser.
        if (User.INSTANCE.getType() == User.Type.AD_FREE) return true;
        return false;
    }

    private boolean isSubscribedUser() {
        if (User.INSTANCE.getType() == User.Type.SUBSCRIBED) return true;
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScreenNavigationStats.logScreenNavigation(this, "AudioMergeActivity");
        FirebaseCrashlytics.getInstance().setCustomKey("CURRENT_ACTIVITY", "AudioMergerActivity");
        FirebaseCrashlytics.getInstance().setCustomKey("IS_SUBSCRIBED_USER", isSubscribedUser());
        FirebaseCrashlytics.getInstance().setCustomKey("IS_AD_FREE_USER", isAdFreeUser());
        ScreenEventTracker.INSTANCE.logScreenVisit(this, "AudioMerger");
        // The layout must be set before setupToolbar and initTimeoutTask, which look up the
        // toolbar and the ad container.
        setContentView(R.layout.activity_audio_merge);
        setupToolbar();
        // Also picks adLayout, which the ad loading started by observeUserType needs, so it runs
        // first.
        initTimeoutTask();
        initBannerViews();
        observeUserType();
        // Views, the merge pass and the format spinner are set up only inside this loader's
        // success callback, once the files are available.
        loadBatchData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_audio_merge, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the posted watchdog stops it from cancelling or restarting the task after the
        // screen is gone; the task is then cancelled.
        getMainHandler().removeCallbacks(timeoutRunnable);
        if (mergeTask != null) {
            mergeTask.cancel();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // The help item sends a feedback email, and the item is still passed on to the superclass.
        if (id == R.id.action_help) {
            AppUtils.sendFeedbackEmailWithDeviceInfo(this);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AdHelper.INSTANCE.onPause();
    }

    protected void mergeBatch(String outputPath, boolean showDuration) {
        Log.d("MERGE_REWARD_CNT", "mergeAudio: before update : " + AppPaths.getVideoFileCount());
        // Same completed-count formula as startAudioMerge, applied to selectedFiles.
        AppPaths.setCompletedCount((int) (AppPaths.getVideoFileCount() - Math.max(0L, selectedFiles.size() - RemoteConfigManager.getInstance().getMaxAllowedFreeMerge(this))));
        Log.d("MERGE_REWARD_CNT", "mergeAudio: after update : " + AppPaths.getVideoFileCount());
        ArrayList<Uri> uris = new ArrayList<>();
        ArrayList<String> names = new ArrayList<>();
        ArrayList<String> extensions = new ArrayList<>();
        totalDuration = 0;
        long videoDuration = 0;
        BatchProcess.BatchJobBuilder builder = new BatchProcess.BatchJobBuilder();
        // Unlike startAudioMerge, this uses selectedFiles in load order rather than the adapter's
        // order, and also adds each item to the batch job builder.
        for (MediaItem item : (ArrayList<MediaItem>) selectedFiles) {
            uris.add(Uri.parse(item.getUri()));
            names.add(formatMediaFileName(item));
            extensions.add(FileUtils.getFileExtension(item.getPath()));
            totalDuration += ((AudioItem) item).getDuration();
            builder.addItem(item);
            videoDuration += ((AudioItem) item).getDuration();
        }
        // The path comes from the file_path_format resource filled with MERGED_AUDIO_DIR, the
        // given name and outputFormat, with the same MUSIC_DIR prefix rule as startAudioMerge.
        outputPath = getString(R.string.file_path_format,
                AppPaths.MERGED_AUDIO_DIR, outputPath, outputFormat);
        if (!FileUtils.hasPersistedUriAccess(asActivityContext())) {
            outputPath = AppPaths.MUSIC_DIR + outputPath;
        }
        ProcessingInfo info = createProcessingInfo(uris, names,
                outputPath, ProcessorsFactory.ProcessorType.AUDIO_MERGER,
                totalDuration, extensions);
        info.setDuration(videoDuration);
        ProcessorsFactory.ProcessorType type = ProcessorsFactory.ProcessorType.AUDIO_MERGER;
        // A failure to build or add the job is only printed; startQueuedOrProcess still goes on to
        // start batch processing.
        try {
            addBatchProcess(builder.setProcessingInfo(info).setProcessorType(type).build(this));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Only a start-button run animates the batch badge.
        if (resumeOnDone) {
            refreshBatchBadgeAnimated();
        }
    }

    @Override
    public void onProcessFinished() {
        // Opens the finished file at sourcePath, then bumps the audio file counter, marks rewarded
        // and interstitial ads as pending and records the completed merge in preferences.
        super.openFileWithChooser(sourcePath);
        AppPaths.audioFileCount++;
        showToast(getString(R.string.process_completed));
        markRewardedPending();
        markInterstitialPending();
        AppPreferences.setMergeComplete(this, true);
    }


    @Override
    public void startProcessing() {
        // Stops the processor and deletes the partial output at sourcePath before the status
        // returns to IDEAL.
        processor.stop();
        FileUtils.deleteFile(asActivityContext(), sourcePath, true);
        processingStatus = ProcessingStatus.IDEAL;
    }

    public void deleteOutput() {
        // Deletes the output at sourcePath without stopping any processor.
        FileUtils.deleteFile(asActivityContext(), sourcePath, true);
    }

    public void syncTotalDuration() {
        mediaDurationMillis = totalDuration;
    }

    private void initViews() {
        recyclerView = findViewById(R.id.list_videos);
        startButton = findViewById(R.id.btn_start);
        toolbar = findViewById(R.id.merge_toolbar);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onMergeButtonClick();
            }
        });

        formatSpinner = findViewById(R.id.spinner_merge_format);
        // The base spinner helper receives 200 dp and its negation.
        int width = AppUtils.dpToPx(200);
        super.setSpinnerSelection(formatSpinner, formatSpinner, width, -1 * width);
        // Set only after the start button listener is attached.
        isReady = true;
    }

    private void initTimeoutTask() {
        // adLayout is chosen here, before any banner ad is created.
        adLayout = getRandomAdContainer();
        // On timeout, cancel the running merge task and retry until the retry limit is reached
        timeoutRunnable = new Runnable() {
            @Override
            public void run() {
                // A finished merge or a used-up retry count turns any leftover posted run into a
                // no-op.
                if (mergeFinished || timeoutCount >= maxTimeoutCount) return;
                if (mergeTask != null) {
                    timeoutCount++;
                    mergeTask.cancel();
                    // scheduleTimeout both reposts this Runnable and restarts the task, so each
                    // timeout cycle is cancel, then start.
                    scheduleTimeout();
                }
            }
        };
    }

    private void scheduleTimeout() {
        if (mergeTask != null) {
            // Posting comes just before start, so each attempt's delay counts from its own start.
            getMainHandler().postDelayed(timeoutRunnable, timeoutMs);
            mergeTask.start();
        }
    }

    private void onMergeButtonClick() {
        // Marks a start-button run so mergeBatch later animates the batch badge.
        resumeOnDone = true;
        if (selectedFiles != null) {
            // When no further process is allowed, a promo offers a rewarded ad; the single &
            // evaluates both remote-config checks even when the first is false.
            if (!AppUtils.canProcessMore(this, 1)) {
                showPromo("AudioMerger",
                        RemoteConfigManager.getInstance().canRewardBatchProcess(this)
                                & RemoteConfigManager.getInstance().canRewardedFeature(this),
                        true, false,
                        getString(R.string.batch_limit_msg, Integer.valueOf(BatchManager.getInstance().getPendingCount())),
                        "", "batch_merging", new AdActionCallback() {
                            @Override
                            public void onCancel() {

                            }

                            @Override
                            public void onWatchAd() {
                                FirebaseAnalytics.getInstance(AudioMergeActivity.this)
                                        .logEvent("BATCH_PROCESS_REWARD_REQUESTED", new Bundle());
                                adLoader.setOnRewardEarned(new Runnable() {
                                    @Override
                                    public void run() {
                                        AppPaths.processingFlag = true;
                                        FirebaseAnalytics.getInstance(AudioMergeActivity.this)
                                                .logEvent("BATCH_PROCESS_REWARDED", new Bundle());
                                        // The reward raises the pending count to the audio file
                                        // count plus the configured factor: count 4 and factor 3
                                        // give 7.
                                        AppPaths.setPendingCount(AppPaths.getAudioFileCount()
                                                + RemoteConfigManager.getInstance().getBatchLimitIncreaseFactor(AudioMergeActivity.this));
                                    }
                                });
                                adLoader.showAd(AudioMergeActivity.this);
                            }
                        });
                // Nothing is merged in this click; the user presses again after the reward.
                return;
            }
            // With no batch access and one file or none, this branch ends in the low-file-count
            // toast.
            if (!canUseBatchProcess(this) && (selectedFiles == null || selectedFiles.size() <= 1)) {
                if (selectedFiles.size() > 1) {
                    showRenameDialog("merged_audio", "." + outputFormat, ProcessorsFactory.ProcessorType.AUDIO_MERGER);
                } else
                    showToast(getString(R.string.low_file_count_error_msg));
            } else {
                // AUDIO_MERGER.name().toLowerCase() yields "audio_merger", which is passed on to
                // processLowercasePath.
                String outputPath = ProcessorsFactory.ProcessorType.AUDIO_MERGER.name().toLowerCase();
                ScreenNavigationStats.logScreenNavigation(this, "AudioMergeActivity");
                processLowercasePath(outputPath);
            }
        } else {
            showToast(getString(R.string.low_file_count_error_msg));
        }
    }

    ///........................ Batch support ......................///
    private void loadBatchData() {
        showBanner(getString(R.string.processing), getString(R.string.please_wait));
        BatchUseCase2 batchFilesUseCase = new BatchUseCase2();
        batchFilesUseCase.setLoadFilesCallback(new BatchUseCase2.LoadFilesCallback() {
            @Override
            public void onSuccess(ArrayList files) {
                // A null result leaves selectedFiles unchanged; otherwise the first file becomes
                // mediaFile.
                if (files != null) {
                    selectedFiles = files;
                    if (!selectedFiles.isEmpty()) {
                        mediaFile = (MediaItem) selectedFiles.get(0);
                    }
                }
                // initViews must precede setupFormatSpinner, which uses the formatSpinner found
                // there.
                initViews();
                initBatchViews();
                startMerge();
                setupFormatSpinner();
            }

            @Override
            public void onError(Throwable e) {
                // Load failures are recorded and shown as a no-internet dialog whose positive
                // button closes the screen.
                FirebaseCrashlytics.getInstance().recordException(e);
                AudioMergeActivity.this.hideBanner();
                AppUtils.showSimpleDialog(AudioMergeActivity.this,
                        getString(R.string.app_name),
                        getString(R.string.no_internet_exception),
                        false, new DialogCallback() {
                            @Override
                            public void onPositive() {
                                finish();
                            }

                            @Override
                            public void onNegative() {

                            }
                        });
            }
        });
        batchFilesUseCase.loadSelectedFiles(this);

    }
    private void startMerge() {
        // Reset on every pass, including retries through onRetryExtraction, so each pass gets the
        // full restart budget.
        timeoutCount = 0;
        mergeFinished = false;
        showBanner(getString(R.string.processing), getString(R.string.please_wait));
        scheduleProgressCheck(true, adLoadTimeout);

        // A new task is built per pass with the application context and the shared
        // FFmpegKitUseCase instance.
        mergeTask = new AudioMergeTask(getApplicationContext(), FFmpegKitUseCase.getInstance());

        List<MergeMediaItem> mergeMediaItems = new ArrayList<>();
        for (MediaItem item : (ArrayList<MediaItem>) selectedFiles) {
            String name = formatMediaFileName(item);
            mergeMediaItems.add(new MergeMediaItem(item.getPath(), item.getUri(), 0L, name, FileUtils.getFileExtension(item.getName())));
        }

        mergeTask.setMediaItems(mergeMediaItems);

        mergeTask.setListener(new AudioMergeTask.MergeListener() {
            @Override
            public void onProgress(int merged, int total) {
                // Progress is shown as merged out of total, e.g. 2 of 5.
                showBanner(getString(R.string.please_wait), getString(R.string.progress_message, merged, total));
            }

            @Override
            public void onMergeComplete(List<MediaInfo> mergedMediaInfo) {
                // State is cleared and the progress check stopped first, so each outcome below
                // starts with the banner hidden.
                batchRunning = false;
                mergeFinished = true;
                stopProgressCheck();
                hideBanner();

                // A null result only shows the failure toast; the list is not rebuilt.
                if (mergedMediaInfo == null) {
                    AppUtils.showToast(AudioMergeActivity.this, getString(R.string.merge_failed_msg), Toast.LENGTH_SHORT);
                    return;
                }
                List<Integer> emptyVideoIndexes = new ArrayList<>();
                final StringBuilder emptyVideoChunk = new StringBuilder();
                StringBuilder videoCodecStatusMessage = new StringBuilder();
                for (int i = 0; i < mergedMediaInfo.size(); i++) {

                    // Entries with no video stream are collected as bullet lines of file names,
                    // and their indexes in ascending order.
                    if (mergedMediaInfo.get(i).getVideoStreams().size() == 0) {
                        emptyVideoChunk.append("\n\t\t\u2022");
                        emptyVideoChunk.append("\t\t").append(mergedMediaInfo.get(i).getFileName());
                        emptyVideoIndexes.add(i);
                        // Codec text is appended only while the total length stays within
                        // 1,000,000 characters.
                        if (videoCodecStatusMessage.toString().length() + mergedMediaInfo.get(i).getVideoCodec().length() <= 1000_000)
                            videoCodecStatusMessage.append(mergedMediaInfo.get(i).getVideoCodec());
                    } else {
                        mergedMediaInfo.get(i).setDurationSeconds((int) mergedMediaInfo.get(i).getDuration());
                        if (mergedMediaInfo.get(i).getChannels() != 0 && mergedMediaInfo.get(i).getChannels() != 180) {
                            int sampleRate = mergedMediaInfo.get(i).getSampleRate();
                            mergedMediaInfo.get(i).setSampleRate(mergedMediaInfo.get(i).getBitrate());
                            mergedMediaInfo.get(i).setBitrate(sampleRate);
                        }
                    }
                }
                if (!emptyVideoIndexes.isEmpty()) {
                    String message;
                    // If every entry lacks a video stream, the general message is used; otherwise
                    // the message lists the affected file names.
                    if (emptyVideoIndexes.size() == mergedMediaInfo.size()) {
                        message = getString(R.string.no_video_stream_msg);
                    } else {
                        message = String.format(getString(R.string.no_video_stream_msg_selective), emptyVideoChunk.toString());
                    }
                    AppUtils.showSimpleDialog(AudioMergeActivity.this, getString(R.string.app_name),
                            message, false, new DialogCallback() {
                                @Override
                                public void onPositive() {
                                    // When some but not all entries lack video, they are removed
                                    // and the list rebuilt; when all lack it, the screen closes.
                                    if (emptyVideoIndexes.size() > 0 && emptyVideoIndexes.size() != mergedMediaInfo.size()) {
                                        for (int i = 0; i < emptyVideoIndexes.size(); i++) {
                                            // Each earlier removal shifts later items down by one,
                                            // so index minus i points at the original item:
                                            // indexes [1, 3] remove position 1, then 3 - 1 = 2;
                                            // the same positions come out of selectedFiles to keep
                                            // both lists in step.
                                            mergedMediaInfo.remove(emptyVideoIndexes.get(i) - i);
                                            selectedFiles.remove(emptyVideoIndexes.get(i) - i);
                                        }
                                        if (!selectedFiles.isEmpty()) {
                                            setupRecyclerView();
                                        }
                                    } else {
                                        finish();
                                    }
                                }

                                @Override
                                public void onNegative() {

                                }
                            });
                    return;
                }
                // With no empty entries the list is shown; an empty file set instead gets the
                // low-count dialog, whose positive button closes the screen.
                if (!selectedFiles.isEmpty()) {
                    setupRecyclerView();
                } else {
                    AppUtils.showSimpleDialog(AudioMergeActivity.this, getString(R.string.app_name),
                            getString(R.string.low_file_count_error_msg), false, new DialogCallback() {
                                @Override
                                public void onPositive() {
                                    finish();
                                }

                                @Override
                                public void onNegative() {

                                }
                            });
                }
            }

            @Override
            public void onMergeStarted() {

            }

            @Override
            public void onCanceled() {
                // Cancellation only hides the banner; restarting is left to the watchdog.
                hideBanner();
            }
        });

        // Arms the watchdog and starts the first attempt.
        scheduleTimeout();
    }

    private void setupRecyclerView() {
        // Runs after each successful pass, attaching a fresh adapter bound to selectedFiles and a
        // fresh touch helper each time.
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        VideoListAdapter adapter = new VideoListAdapter(this);
        adapter.setVideos(selectedFiles);
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);
        // Touch gestures on the list go through an ItemMoveCallback built around this adapter.
        ItemTouchHelper.Callback callback =
                new ItemMoveCallback(adapter);
        itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
    }

    private void setupFormatSpinner() {
        // Position maps to extension: 0 mp3, 1 wav, 2 aac, 3 ogg, 4 ac3; with nothing selected,
        // mp3 is used.
        ArrayList<String> formats = new ArrayList<>();
        formats.add("mp3");
        formats.add("wav");
        formats.add("aac");
        formats.add("ogg");
        formats.add("ac3");
        ArrayAdapter<String> adapter = new ArrayAdapter<>(
                this,
                R.layout.item_spinner_format,
                formats
        );
        formatSpinner.setAdapter(adapter);
        formatSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                outputFormat = formats.get(i);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                outputFormat = formats.get(0);
            }
        });
    }

    private void setupToolbar() {
        // Null errors from the toolbar or action bar during setup are caught and printed.
        try {
            toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            setActionBarTitle(getResources().getString(R.string.audio_merger_title));
            // noinspection ConstantConditions
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toolbar navigation leaves through finishScreen.
                finishScreen();
            }
        });
    }

    public void setActionBarTitle(String title) {
        try {
            // noinspection ConstantConditions
            getSupportActionBar().setTitle(title);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadAdsForFreeUser() {
        // After AppPaths.UPDATE_THROTTLE_MS an existing banner is reloaded; for a free user a new
        // AdBannerView is then created in adLayout, shown with the remove-ads button, and loaded.
        getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (adController != null) {
                    adController.load();
                }
                if (User.INSTANCE.getType() != User.Type.FREE) return;
                adController = new AdBannerView(AudioMergeActivity.this.asActivityContext(),
                        adLayout, AudioMergeActivity.this);
                adLayout.setVisibility(View.VISIBLE);
                removeAdsButton.setVisibility(View.VISIBLE);
                adController.load();
            }
        }, AppPaths.UPDATE_THROTTLE_MS);
    }

    private void destroyAd() {
        try {
            // Errors, including a null adController when no banner was created, are caught and
            // printed.
            adController.destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void observeUserType() {
        // Each user type change is passed to onUserTypeChanged.
        User.INSTANCE.observeType(this,
                this::onUserTypeChanged);
    }

    private void onUserTypeChanged(User.Type type) {
        // Only FREE triggers ad loading; other types leave the current ads as they are.
        if (type == User.Type.FREE)
            loadAdsForFreeUser();
    }
}
