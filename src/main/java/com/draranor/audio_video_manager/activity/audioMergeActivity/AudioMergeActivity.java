/*
 * Loads the audio files chosen for a batch, inspects each with AudioMerger, and then merges them
 * into one file in a format the user picks. BatchLoader delivers the items. startMerge inspects
 * them, and after the user confirms, entries without streams are dropped before the rest fill a
 * draggable RecyclerView. The merge button opens an output-name dialog; onOutputNameSelected then
 * either merges at once through ActivityProcessor or, when batch jobs are already pending, adds
 * this merge to the batch queue. For free users without a recent or rewarded ad, the work is
 * wrapped in pendingProcess behind an interstitial. The format spinner may require a rewarded ad
 * before some formats can be chosen.
 */
package com.draranor.audio_video_manager.activity.audioMergeActivity;

import processing.MediaProcessor;

import utils.AppConstants;
import utils.AppUtils;
import utils.ConfirmCallback;
import utils.OutputFileUtils;
import utils.PrefsUtils;

import adapters.AudioListAdapter;
import adapters.OutputFormatAdapter;
import ads.RewardAdListener;
import audiomerge.AudioMerger;
import itemtouch.DragSwipeCallback;
import mediafile.AudioItem;
import mediafile.DetailedAudioItem;
import mediainfo.MergeResult;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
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
import com.draranor.audio_video_manager.adController.AdBannerController;
import com.draranor.audio_video_manager.adController.AdManager;
import com.draranor.audio_video_manager.batch_processing.common.BatchProcess;
import com.draranor.audio_video_manager.batch_processing.common.BatchManager;
import com.draranor.audio_video_manager.batch_processing.usecase.BatchLoader;
import com.draranor.audio_video_manager.model.FormatOption;
import com.draranor.audio_video_manager.model.ProcessingInfo;
import com.draranor.audio_video_manager.module.BaseToolActivity;
import com.draranor.audio_video_manager.module.audioMergerModule.model.MergeInput;
import com.draranor.audio_video_manager.processorFactory.ActivityProcessor;
import com.draranor.audio_video_manager.processorFactory.ProcessingStatus;
import com.draranor.audio_video_manager.processorFactory.ProcessorsFactory;

import java.util.ArrayList;
import java.util.List;

import tracking.SessionTracker;

/**
 * Relies on the BaseToolActivity parent for the progress dialog, ad helpers, batch entry points,
 * output naming and the shared flags used below. It also receives list callbacks from
 * AudioListAdapter.
 */
public class AudioMergeActivity extends BaseToolActivity implements
        AudioListAdapter.ProcessingCallback {

    /**
     * Items in the order they were loaded. Index i here must match index i of the inspection
     * results, because failed entries are removed from both lists by the same position.
     */
    private ArrayList<AudioItem> audioItems = new ArrayList<>();
    /**
     * Extension without a leading dot; callers add "." themselves. It stays null until the spinner
     * reports a selection.
     */
    private String outputFormat;
    private ImageButton mergeButton;
    private RecyclerView recyclerView;
    private Toolbar toolbar;
    private AppCompatSpinner formatSpinner;
    /**
     * When true, addToBatch opens the batch screen after queuing. onOutputNameSelected clears it
     * so that it can start the batch itself instead.
     */
    private boolean closeAfterBatch = true;

    private LinearLayoutManager layoutManager;
    private ItemTouchHelper itemTouchHelper;

    private MediaProcessor processor;
    private AudioMerger merger;
    /**
     * Checked in onResume to re-show the loading dialog. It is cleared once inspection completes.
     */
    private boolean progressShown = false;

    private AdBannerController adController;

    /**
     * Sum of the item durations, rebuilt from zero on every merge or batch submission and handed
     * to the base class through updateTotalDuration.
     */
    private long totalDuration;
    private SessionTracker sessionTracker;

    /**
     * Rebuilt by each loadOutputFormats call, so the ad flags follow sessionTracker. A spinner
     * position indexes into this list.
     */
    ArrayList<FormatOption> formatOptions;

    private Context asContext() {
        return AudioMergeActivity.this;
    }

    private void observeUserType() {
        User.INSTANCE.observeType(this, this::onUserTypeChanged);
    }

    /**
     * Must run before showDelayedAd can fire, because it assigns bannerContainer, which the
     * delayed banner code uses.
     */
    private void initProgressRunnable() {
        bannerContainer = findBannerContainer();

        // Restarts the merger while it has not reported a result, up to the allowed number of checks
        progressCheckRunnable = new Runnable() {
            @Override
            public void run() {
                // Does nothing once onComplete has set inputsAnalyzed, once maxProgressChecks
                // restarts have been used, or when there is no merger. For example, with a max of
                // 3, a stuck inspection is cancelled and restarted at most three times.
                if (!inputsAnalyzed
                        && progressCheckCount < maxProgressChecks
                        && merger != null) {
                    progressCheckCount++;
                    merger.cancel();
                    scheduleProgressCheck();
                }
            }
        };
    }

    /**
     * Posts the watchdog before starting the merger, so each start gets a full progressCheckDelay
     * before the next check. The runnable and this method call each other to form the retry loop.
     */
    private void scheduleProgressCheck() {
        if (merger != null) {
            getUiHandler().postDelayed(progressCheckRunnable, progressCheckDelay);
            merger.start();
        }
    }

    /**
     * Invoked by the User observer registered in observeUserType. Only the FREE type schedules a
     * banner; other types leave the current banner alone here.
     */
    private void onUserTypeChanged(User.Type type) {
        if (type == User.Type.FREE) {
            showDelayedAd();
        }
    }

    private void initViews() {
        recyclerView = findViewById(R.id.recycler_view_audio_list);

        mergeButton = findViewById(R.id.imgResume);
        mergeButton.setOnClickListener(view -> onMergeRequested());

        toolbar = findViewById(R.id.tool_bar);

        formatSpinner = findViewById(R.id.spinnerOSFormat);
        // The hint is offset 200 dp one way and 200 dp back, converted to pixels for this screen's
        // density.
        int distance = AppUtils.dpToPx(200);
        super.showSpinnerHint(
                formatSpinner,
                formatSpinner,
                distance,
                distance * (-1)
        );

        // Marks that the list, button and spinner have been looked up; onLoaded calls this before
        // anything that touches those views.
        viewsReady = true;
    }

    private void setupToolbar() {
        // A null support action bar raises NullPointerException, which is caught so the screen
        // still opens. The navigation listener below is set outside the try.
        try {
            toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            setToolbarTitle(getResources().getString(R.string.audio_merger_caption));
            getSupportActionBar().r(true);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        toolbar.setNavigationOnClickListener((v) -> onNavigateBack());
    }

    /**
     * Re-running inspection is how the base class refreshes the inputs on this screen.
     */
    @Override
    protected void reloadInputs() {
        startMerge();
    }

    /**
     * Inspects every current item and then builds the list from the results. Resetting the counter
     * and the flag first gives each call a fresh set of watchdog retries.
     */
    private void startMerge() {
        progressCheckCount = 0;
        inputsAnalyzed = false;
        showProgressDialog(getString(R.string.pd_loading_title),
                getString(R.string.please_wait));
        // Lets the user cancel the loading dialog through the base class's progressCancelListener.
        setProgressDialogCancelable(true, progressCancelListener);
        merger = new AudioMerger(getApplicationContext(), FFmpegKitUseCase.getInstance());
        ArrayList<MergeInput> mergerInputs = new ArrayList<>();
        MergeInput mergeInput;
        String directory;
        // Each item becomes a MergeInput with a start offset of 0 and a MIME type guessed from its
        // file name.
        for (AudioItem audioItem : audioItems) {
            directory = getInputPath(audioItem);

            mergeInput = new MergeInput(directory,
                    audioItem.getUri(),
                    0L,
                    audioItem.getFileName(),
                    OutputFileUtils.getMimeType(audioItem.getFileName()));
            mergerInputs.add(mergeInput);
        }
        merger.setInputs(mergerInputs);
        merger.setListener(new AudioMerger.MergeListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onProgress(int value, int max) {
                // Replaces the dialog text with a count such as "3 of 7", formatted from value and
                // max.
                showProgressDialog(getString(R.string.please_wait),
                        getString(R.string.processing_status,
                                value, max));
            }

            @Override
            public void onComplete(List<MergeResult> result) {
                // Setting inputsAnalyzed makes any watchdog check still queued a no-op, so a
                // finished inspection is not restarted.
                progressShown = false;
                inputsAnalyzed = true;
                stopProgressUpdates();
                dismissProgressDialog();
                // A null result means the inspection as a whole failed. Only a toast is shown, and
                // the list is never set up.
                if (result == null) {
                    AppUtils.showToast(AudioMergeActivity.this,
                            getString(R.string.general_error), Toast.LENGTH_SHORT);
                } else {
                    List<Integer> failedIndex = new ArrayList<>();
                    StringBuilder failedFilesNames = new StringBuilder();
                    StringBuilder failedFilesPath = new StringBuilder();
                    for (int i = 0; i < result.size(); i++) {
                        // An entry with no streams counts as unreadable. Its name is added to a
                        // bulleted list for the dialog, and its position is recorded for removal.
                        if (result.get(i).getStreams().size() == 0) {
                            failedFilesNames.append("\n\t\t").append("\u2022").append("\t\t")
                                    .append(result.get(i).getFileName());
                            failedIndex.add(i);
                            // File paths are appended only while the combined length stays at or
                            // below 1,000,000 characters; a path that would exceed the cap is
                            // skipped.
                            if (failedFilesPath.toString().length() + result.get(i).getFilePath().length() <= 1000000) {
                                failedFilesPath.append(result.get(i).getFilePath());
                            }
                        } else {
                            // Narrows the duration to an int value before it is stored back on the
                            // result.
                            result.get(i).setDuration((int) result.get(i).getDuration());
                            // Rotated media: swap width and height
                            if (result.get(i).getRotation() != 0 && result.get(i).getRotation() != 180) {
                                int temp = result.get(i).getWidth();
                                result.get(i).setWidth(result.get(i).getHeight());
                                result.get(i).setHeight(temp);
                            }
                        }
                    }

                    if (!failedIndex.isEmpty()) {
                        String msg;
                        // If every entry failed, the message says no valid audio was found.
                        // Otherwise it lists the failed names.
                        if (failedIndex.size() == result.size() ) {
                            msg = getString(R.string.no_valid_audio_found);
                        } else {
                            msg = String.format(getString(R.string.merge_process_failed), failedFilesNames.toString());
                        }

                        AppUtils.showAlertDialog(AudioMergeActivity.this, getString(R.string.error),
                                msg, false, new ConfirmCallback() {
                                    @Override
                                    public void onConfirm() {
                                        // When only some entries failed, they are removed and the
                                        // survivors are shown; when all failed, the screen closes.
                                        // The size check is always true here, because this dialog
                                        // opens only when failedIndex is not empty.
                                        if (failedIndex.size() > 0 && failedIndex.size() != result.size()) {
                                            for (int i = 0; i < failedIndex.size(); i++) {
                                                // failedIndex is in ascending order, and each
                                                // removal shifts later positions down by one, so the
                                                // i-th index is reduced by i. With failures at 1 and
                                                // 3, position 1 is removed first, and then the old
                                                // position 3, which is now 2.
                                                result.remove(failedIndex.get(i) - i);
                                                audioItems.remove(failedIndex.get(i) - i);
                                            }
                                            if (!audioItems.isEmpty()) {
                                                setupRecyclerView();
                                            }
                                        } else {
                                            finish();
                                        }
                                    }

                                    @Override
                                    public void onCancel() {

                                    }
                                });
                    } else {
                        // With no failures the list is shown. An empty item list, for example when
                        // the loader returned nothing, leads instead to an error dialog whose
                        // confirm closes the screen.
                        if (!audioItems.isEmpty()){
                            setupRecyclerView();
                        } else {
                            AppUtils.showAlertDialog( AudioMergeActivity.this , getString(R.string.error)   , getString(R.string.files_error),false,new ConfirmCallback() {
                                @Override
                                public void onConfirm() {
                                    finish();
                                }

                                @Override
                                public void onCancel() {
                                }
                            });
                        }
                    }
                }
            }

            @Override
            public void onCanceled() {
                dismissProgressDialog();
            }
        });
        // Starts the merger and arms the watchdog together.
        scheduleProgressCheck();
    }

    private ProcessingInfo createProcessingInfo(ArrayList<Uri> uris, ArrayList<String> names, String outputPath,
            ProcessorsFactory.ProcessorType type, long duration, ArrayList<String> mimes) {
        return new ProcessingInfo(uris, names, outputPath, type, duration, mimes);
    }

    /**
     * Runs a single merge right away, or queues it behind an ad. Clearing the base class's
     * cancelled flag first keeps a previous cancel from affecting this run.
     */
    private void startMergeProcessing(String outFileName) {
        super.setCancelled(false);
        showProgressDialog(getString(R.string.pd_loading_title),
                getString(R.string.merging_audios));
        outputFilePath = OutputFileUtils.buildOutputPath(ProcessorsFactory.ProcessorType.AUDIO_MERGER,
                outFileName, "." + outputFormat);
        // Unless the user chose custom storage, the path gets the shared output-directory prefix.
        if (!OutputFileUtils.isCustomStorage(asContext())) {
            outputFilePath = AppConstants.outputDirPrefix + outputFilePath;
        }
        processor = new ActivityProcessor(AudioMergeActivity.this, processorCallback);

        // Reads the items from the list adapter rather than from audioItems, so the merge uses
        // what the list holds. Before any adapter exists, the list is empty.
        AudioListAdapter audioListAdapter = (AudioListAdapter) recyclerView.getAdapter();
        ArrayList<AudioItem> audioItemArrayList;
        if (audioListAdapter == null) {
            audioItemArrayList = new ArrayList<>();
        } else {
            audioItemArrayList = audioListAdapter.getItems();
        }
        ArrayList<Uri> uris = new ArrayList<Uri>();
        ArrayList<String> names = new ArrayList<String>();
        ArrayList<String> mimes = new ArrayList<String>();
        totalDuration = 0;
        long totalSize = 0;
        for (AudioItem audioItem : audioItemArrayList) {
            uris.add(Uri.parse(audioItem.getUri()));
            names.add(getInputPath(audioItem));
            mimes.add(OutputFileUtils.getMimeType(audioItem.getFileName()));
            // Every item must be a DetailedAudioItem for its duration; a plain AudioItem would
            // throw ClassCastException here.
            DetailedAudioItem item = (DetailedAudioItem) audioItem;
            totalDuration += item.getDuration();
            totalSize += audioItem.getSize();
        }
        updateTotalDuration();
        ProcessingInfo processingInfo = createProcessingInfo(uris, names,
                outputFilePath, ProcessorsFactory.ProcessorType.AUDIO_MERGER, totalDuration, mimes);
        processingInfo.setTotalSize(totalSize);
        boolean showedAdWithinOneDay = PrefsUtils.isAdShownRecently(asContext());
        // Free users without a recent ad or reward wait for an ad before the process starts
        if (User.INSTANCE.getType() == User.Type.FREE &&
                !showedAdWithinOneDay &&
                !(AdManager.getInstance().isRewardedProcessEnabled(asContext()) && AppConstants.rewardedAdWatched) &&
                AdManager.getInstance().isInterstitialEnabled(asContext())
        ) {
            final ArrayList<AudioItem> audioList = audioItemArrayList;
            Bundle bundle = new Bundle();
            bundle.putString("EVENT_STATE", "Queued");
            FirebaseAnalytics.getInstance(asContext())
                    .logEvent("PENDING_PROCESS_EVENT", bundle);
            PrefsUtils.setPendingProcess(asContext(), true);
            processAllowed = false;
            // The deferred work is stored in the base class's pendingProcess with processAllowed
            // false. Running it sets processAllowed back to true before handing off to
            // optionsGroup.
            pendingProcess = new Runnable() {
                @Override
                public void run() {
                    processAllowed = true;
                    optionsGroup(ProcessorsFactory.ProcessorType.AUDIO_MERGER,
                            audioList, processingInfo);
                }
            };
            showProcessAd(false);
            showQueuedDialog();
        } else {
            processAllowed = true;
            pendingProcess = null;
            Bundle bundle = new Bundle();
            bundle.putString("EVENT_STATE", "Started");
            // If both a recent ad and a rewarded watch apply, AD_STATUS ends as "Watched
            // Rewarded", because the second put overwrites the first. The event is logged only
            // when one of these explains why no ad was shown.
            if (showedAdWithinOneDay) {
                bundle.putString("AD_STATUS", "Shown Earlier");
            }
            if (AppConstants.rewardedAdWatched) {
                bundle.putString("AD_STATUS", "Watched Rewarded");
            }

            if (showedAdWithinOneDay || AppConstants.rewardedAdWatched) {
                FirebaseAnalytics.getInstance(asContext())
                        .logEvent("PENDING_PROCESS_EVENT", bundle);
            }

            // Consumes the reward, so one rewarded watch covers only this process.
            AppConstants.rewardedAdWatched = false;
            optionsGroup(ProcessorsFactory.ProcessorType.AUDIO_MERGER, audioItemArrayList, processingInfo);
        }
    }

    /**
     * Registers the output with the base class, counts the success in the app-wide counter, and
     * resets processing state before recording completion in preferences.
     */
    @Override
    public void onProcessSuccess() {
        super.onOutputCreated(outputFilePath);
        AppConstants.processSuccessCount++;
        showMessage(getString(R.string.success));

        updateProcessCounter();

        resetProcessingState();

        PrefsUtils.setProcessCompleted(this, true);

    }

    /**
     * Removes any partial output file at outputFilePath after a failed merge.
     */
    @Override
    public void onProcessFailure() {
        OutputFileUtils.deleteFile(asContext(), outputFilePath, true);
    }

    /**
     * Builds one batch job from all of audioItems, not from the adapter, using the same path rules
     * as a direct merge. The output name comes from a string resource filled with the output
     * folder, the chosen name and the format.
     */
    @Override
    protected void addToBatch(String outputFileName, boolean fromOutputNamingDialog) {
        ArrayList<Uri> uris = new ArrayList<>();
        ArrayList<String> names = new ArrayList<String>();
        ArrayList<String> mimes = new ArrayList<String>();
        totalDuration = 0;
        BatchProcess.BatchJobBuilder batchProcessBuilder = new BatchProcess.BatchJobBuilder();
        String outFile;
        long totalSize = 0;
        for (AudioItem audioItem : audioItems) {
            uris.add(Uri.parse(audioItem.getUri()));
            names.add(getInputPath(audioItem));
            mimes.add(OutputFileUtils.getMimeType(audioItem.getFileName()));
            DetailedAudioItem item = (DetailedAudioItem) audioItem;
            totalDuration += item.getDuration();
            batchProcessBuilder.addItem(audioItem);
            totalSize += audioItem.getSize();
        }

        outFile = getString(R.string.merged_output_file_name,
                AppConstants.outputFolderName,
                outputFileName,
                outputFormat);

        if (!OutputFileUtils.isCustomStorage(asContext())) {
            outFile = AppConstants.outputDirPrefix + outFile;
        }

        ProcessingInfo processingInfo = createProcessingInfo(uris, names,
                outFile, ProcessorsFactory.ProcessorType.AUDIO_MERGER, totalDuration, mimes);
        processingInfo.setTotalSize(totalSize);

        BatchProcess batchProcess = null;
        // A failure while building or adding the job is only printed, so nothing is queued. The
        // batch screen may still open below.
        try {
            batchProcess = batchProcessBuilder
                    .setProcessingInfo(processingInfo)
                    .setProcessorType(ProcessorsFactory.ProcessorType.AUDIO_MERGER)
                    .build(this);
            addBatchProcess(batchProcess);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (closeAfterBatch) {
            openBatchScreen();
        }
    }

    @Override
    public void showMessage(String message) {
        AppUtils.showToast(this, message, Toast.LENGTH_SHORT);
    }

    @Override
    protected void onOutputNameSelected(String outputFileName, boolean fromOutputNamingDialog) {
        showProgressDialog(getString(R.string.pd_loading_title),
                getString(R.string.merging_audios));
        // When other batch jobs are pending, this merge joins the queue, and the whole batch is
        // started, behind the same ad gate as a single merge. Clearing closeAfterBatch keeps
        // addToBatch from opening the batch screen itself.
        if (BatchManager.getInstance().getPendingCount() > 0) {
            closeAfterBatch = false;
            addToBatch(outputFileName, fromOutputNamingDialog);
            boolean showedAdWithinOneDay = PrefsUtils.isAdShownRecently(asContext());
            if (User.INSTANCE.getType() == User.Type.FREE &&
                    !showedAdWithinOneDay &&
                    !(AdManager.getInstance().isRewardedProcessEnabled(asContext()) && AppConstants.rewardedAdWatched) &&
                    AdManager.getInstance().isInterstitialEnabled(asContext())
            ) {
                Bundle bundle = new Bundle();
                bundle.putString("EVENT_STATE", "Queued");
                FirebaseAnalytics.getInstance(asContext())
                        .logEvent("PENDING_PROCESS_EVENT", bundle);
                PrefsUtils.setPendingProcess(asContext(), true);
                processAllowed = false;
                pendingProcess = new Runnable() {
                    @Override
                    public void run() {
                        processAllowed = true;
                        // Runs the pending batch once the queued ad flow allows it.
                        startBatchProcessing(true);
                    }
                };
                showProcessAd(false);
                showQueuedDialog();
            } else {
                processAllowed = true;
                pendingProcess = null;
                Bundle bundle = new Bundle();
                bundle.putString("EVENT_STATE", "Started");
                if (showedAdWithinOneDay) {
                    bundle.putString("AD_STATUS", "Shown Earlier");
                }
                if (AppConstants.rewardedAdWatched) {
                    bundle.putString("AD_STATUS", "Watched Rewarded");
                }

                if (showedAdWithinOneDay || AppConstants.rewardedAdWatched) {
                    FirebaseAnalytics.getInstance(asContext())
                            .logEvent("PENDING_PROCESS_EVENT", bundle);
                }

                AppConstants.rewardedAdWatched = false;
                startBatchProcessing(true);
            }
        } else {
            startProcess(outputFileName);
        }
    }

    @Override
    public void startProcess(String outputFileName) {
        // A null name, for example from a dismissed dialog, starts nothing.
        if (outputFileName != null) {
            startMergeProcessing(outputFileName);
        }
    }

    /**
     * Depends on processor, which only startMergeProcessing creates. It then deletes the partial
     * output and returns the status to IDEAL.
     */
    @Override
    public void cancelProcess() {
        processor.cancel();
        OutputFileUtils.deleteFile(asContext(), outputFilePath, true);
        processingStatus = ProcessingStatus.IDEAL;
    }

    /**
     * Without batch access for one job, the user is offered a rewarded ad and nothing else
     * happens. A reward sets the app-wide batchRewardGranted flag. With access, the name dialog
     * opens when batch processing is allowed or there are at least two items; a single item
     * without batch permission gets an error message.
     */
    private void onMergeRequested() {
        closeAfterBatch = true;
        if (audioItems != null) {
            if (!AppUtils.hasBatchAccess(this, 1)) {
                showRewardedAdDialog(
                        "AudioMerger",
                        AdManager.getInstance().isRewardedAdEnabled(this) & AdManager.getInstance().isBatchRewardEnabled(this),
                        true,
                        false,
                        getString(R.string.batch_rewarding_ad_info,
                                BatchManager.getInstance().getPendingCount()),
                        "",
                        "batch_merging",
                        new RewardAdListener() {
                            @Override
                            public void onAdClosed() {

                            }

                            @Override
                            public void onRewarded() {
                                FirebaseAnalytics.getInstance(asContext())
                                        .logEvent("BATCH_PROCESS_REWARD_REQUESTED", new Bundle());
                                rewardedAdHelper.setOnRewardListener(new Runnable() {
                                    @Override
                                    public void run() {
                                        AppConstants.batchRewardGranted = true;
                                        FirebaseAnalytics.getInstance(asContext())
                                                .logEvent("BATCH_PROCESS_REWARDED", new Bundle());
                                    }
                                });
                                rewardedAdHelper.showAd(asContext());
                            }
                        });

                return;
            } else if (isBatchAllowed(this) || audioItems.size() > 1) {
                featureTracker.trackFeature("AudioMergeActivity");
                super.showOutputNameDialog(ProcessorsFactory.ProcessorType.AUDIO_MERGER.name().toLowerCase());
            }
            else if(audioItems.size() > 1)
                showSaveAsDialog("merged_audio", "." + outputFormat, ProcessorsFactory.ProcessorType.AUDIO_MERGER);
            else showMessage(getString(R.string.files_error));
        } else {
            showMessage(getString(R.string.files_error));
        }
    }


    /**
     * Asks sessionTracker for each format and whether it currently needs an ad, then replaces the
     * spinner adapter. This is called again on every tap, so the flags stay current.
     */
    private void loadOutputFormats() {
        formatOptions = new ArrayList<>();

        for (String format: sessionTracker.getOutputFormats()) {
            boolean isAdEnabled = sessionTracker.isAdRequired(format);
            formatOptions.add(new FormatOption(format, isAdEnabled));
        }
        OutputFormatAdapter outputFormatAdapter = createFormatAdapter(this,
                formatOptions, null, true);
        formatSpinner.setAdapter(outputFormatAdapter);
    }

    /**
     * Passes 0 as the layout resource and the given default value and ad flag to
     * OutputFormatAdapter.
     */
    public OutputFormatAdapter createFormatAdapter(Context me, ArrayList<FormatOption> objects, String dfltVal, boolean showAd) {

      return   new OutputFormatAdapter(me, 0,
                objects, dfltVal, showAd);

    }

    /**
     * Rebuilds the whole list setup on each call. This happens after inspection and again after
     * failed entries are removed, so the adapter always wraps the current audioItems.
     */
    private void setupRecyclerView() {
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        AudioListAdapter adapter = new AudioListAdapter(this);
        adapter.setItems(audioItems);
        adapter.setCallback(this);
        recyclerView.setAdapter(adapter);

        // Drag and swipe gestures on the list are handled by DragSwipeCallback, which operates on
        // the adapter.
        DragSwipeCallback callback = new DragSwipeCallback(adapter);
        itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
    }
    /**
     * Copies the latest sum into the base class field used for progress.
     */
    public void updateTotalDuration() {
        totalProcessingDuration = totalDuration;
    }


    public void setToolbarTitle(final String title) {
        try {
            getSupportActionBar().v(title);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * sessionTracker must exist before the format list is loaded. The layout must be set before
     * setupToolbar looks up views. initProgressRunnable assigns bannerContainer before the user
     * observer can schedule a banner.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        sessionTracker = new SessionTracker(this);
        sessionTracker.init("AudioMergeActivity");

        setContentView(R.layout.activity_audio_merger);
        setupToolbar();
        initProgressRunnable();
        initBannerViews();
        observeUserType();
        loadAudioFiles();
    }

    /**
     * Loading is asynchronous. Views, inspection and the spinner are set up only in onLoaded,
     * after the items exist, and a load error leads to a dialog that closes the screen.
     */
    private void loadAudioFiles() {
        showProgressDialog(getString(R.string.pd_loading_title),
                getString(R.string.please_wait));

        final BatchLoader batchLoader = new BatchLoader();
        batchLoader.setCallback(new BatchLoader.BatchLoadCallback() {
            @Override
            public void onError(Throwable t) {
                FirebaseCrashlytics.getInstance().recordException(t);
                AudioMergeActivity.this.dismissProgressDialog();
                AppUtils.showAlertDialog(AudioMergeActivity.this
                        , getString(R.string.error)
                        , getString(R.string.audio_loading_failed)
                        , false,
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
            public void onLoaded(ArrayList<AudioItem> items) {
                // A null list keeps the existing empty audioItems. The first item becomes the base
                // class's selected media file.
                if (items != null) {
                    AudioMergeActivity.this.audioItems = items;
                    if (items.size() > 0) {
                        AudioMergeActivity.this.selectedMediaFile = items.get(0);
                    }
                }
                AudioMergeActivity.this.initViews();
                AudioMergeActivity.this.onMediaLoaded();
                AudioMergeActivity.this.startMerge();
                AudioMergeActivity.this.setupFormatSpinner();
            }
        });
        batchLoader.load(this);
    }

    /**
     * Waits AppConstants.adLoadDelay before acting, then destroys any previous banner controller
     * so only one is live. The user type is checked again because it can change during the delay.
     */
    private void showDelayedAd() {
        getUiHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (adController != null) {
                    adController.destroy();
                }
                if (User.INSTANCE.getType() != User.Type.FREE)
                    return;
                adController = new AdBannerController(asContext(),
                        bannerContainer, AudioMergeActivity.this);
                bannerContainer.setVisibility(View.VISIBLE);
                bannerLayout.setVisibility(View.VISIBLE);
                loadAdBanner();
            }
        }, AppConstants.adLoadDelay);

    }

    /**
     * Returning false from the touch listener lets the spinner still open its dropdown after the
     * formats are reloaded.
     */
    private void setupFormatSpinner() {
        loadOutputFormats();
        formatSpinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    v.performClick();
                    loadOutputFormats();
                }
                return false;
            }
        });
        formatSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // A format that needs an ad is not applied yet. The spinner jumps back to the
                // current outputFormat, and only a completed reward updates the formats, marks the
                // session as rewarded and applies the chosen position.
                if (formatOptions.get(position).requiresAd()) {
                    showAdThenRun("output_format", true, new Runnable() {
                        @Override
                        public void run() {
                            sessionTracker.updateFormats(formatOptions, false);
                            sessionTracker.setRewarded(true);
                            formatSpinner.setSelection(position);
                            outputFormat = formatOptions.get(position).getFormat();
                        }
                    }, null);
                    formatSpinner.setSelection(sessionTracker.getFormatIndex(formatOptions, outputFormat));
                } else {
                    outputFormat = formatOptions.get(position).getFormat();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                // Falls back to the first format, which requires formatOptions to be non-empty.
                outputFormat = formatOptions.get(0).getFormat();
            }
        });
    }

    /**
     * The dialog's onRewarded callback only registers onRewarded with rewardedAdHelper and shows
     * the ad. A closed dialog posts onSkipped, when one is given, through a new Handler.
     */
    private void showAdThenRun(String placement, boolean isPremium, Runnable onRewarded, Runnable onSkipped) {
        showRewardedAdDialog("AudioMerger", isPremium, false,
                false, "",
                sessionTracker.getAdMessage(), placement, new RewardAdListener() {
            @Override
            public void onAdClosed() {
                if (onSkipped != null) {
                    new Handler().post(onSkipped);
                }
            }

            @Override
            public void onRewarded() {
                rewardedAdHelper.setOnRewardListener(onRewarded);
                rewardedAdHelper.showAd(asContext());
            }

        });
    }

    /**
     * Any exception from loading the banner is printed rather than thrown, so a failed banner does
     * not close the screen.
     */
    private void loadAdBanner() {
        try {
            adController.loadBanner();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.settings, menu);
        return true;
    }

    /**
     * Opens settings for the settings item but still defers to the parent, whose return value is
     * passed back.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            AppUtils.openSettings(this);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();

        sessionTracker.onActivityStart();
    }

    @Override
    protected void onResume() {
        super.onResume();

        sessionTracker.onActivityResume("AudioMergeActivity");
        // Re-shows the loading dialog on return while progressShown is set.
        if (progressShown) {
            showProgressDialog(getString(R.string.pd_loading_title),
                    getString(R.string.please_wait));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        sessionTracker.onActivityPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels a running inspection so that the merger stops when the activity is destroyed.
        if (merger != null) {
            merger.cancel();
        }
    }
}
