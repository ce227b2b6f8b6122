/*
 * Shows the files chosen on an earlier screen in a list that can be reordered and trimmed, then
 * passes the final selection to the processing screen that matches the requested processor type.
 * On creation it reads the intent extras. For users who are not subscribed, it cuts the selection
 * down to free limits taken from remote config and shows a purchase prompt whenever it cuts.
 * Tapping the completion button starts the next screen for a result. If a user who is not
 * subscribed has selected a file with one of several listed extensions, that launch is first held
 * behind a rewarded ad. The held launch is stored in pendingTask and runs only once
 * canExecutePendingTask is set, either by a reward or by a 20-second fallback timer kept in
 * adThresholdHandler.
 */
package com.draranor.audio_video_manager.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import touch.ItemMoveCallback;
import com.draranor.audio_video_manager.R;
import com.draranor.audio_video_manager._enum.User;
import com.draranor.audio_video_manager.adController.RemoteConfigManager;
import app.util.NetworkUtils;
import com.draranor.audio_video_manager.adController.RewardedVideoAdController;
import com.draranor.audio_video_manager.adapter.MRRecyclerAdapter;
import com.draranor.audio_video_manager.batch_processing.common.BatchManager;
import com.draranor.audio_video_manager.customDialog.ProgressDialogue;
import com.draranor.audio_video_manager.interfaces.PurchaseOrRewardedDialogListener;
import com.draranor.audio_video_manager.model.MediaFile;
import com.draranor.audio_video_manager.activity.AudioCutterActivity;
import com.draranor.audio_video_manager.processorFactory.ProcessorsFactory;
import android.util.Log;
import com.draranor.audio_video_manager.utilities.Utilities;

import java.util.ArrayList;

public class SelectedfileListViewerActivity extends BaseActivity implements View.OnClickListener, RewardedVideoAdController.Listener, MRRecyclerAdapter.OnStartDragListener, MRRecyclerAdapter.ItemRemovedListener {
    Toolbar toolbar;
    private MRRecyclerAdapter adapter;
    private ItemTouchHelper mItemTouchHelper;
    RecyclerView recyclerView;
    Button selectionButton;
    String path;
    String name;
    long duration;
    String fileUri;
    ProcessorsFactory.ProcessorType processorType;
    /**
     * Starts as the filtered list from the intent and is replaced by adapter.getSelectedFiles() in
     * startNextIntent.
     */
    private ArrayList<MediaFile> selectedFiles;
    /**
     * Launch held behind a rewarded ad; executePendingTask drops it when the gate is closed, and
     * dismissing the progress dialog drops it as well.
     */
    private Runnable pendingTask;
    private ProgressDialogue progressDialogue;
    private RewardedVideoAdController rewardAdController;
    /**
     * Gate for pendingTask: false when an ad is requested, and true after a reward or when the
     * 20-second fallback fires.
     */
    private Boolean canExecutePendingTask = false;
    /**
     * Holds the fallback timer. startHandler cancels the old one before creating a new one, so at
     * most one such timer is queued.
     */
    private Handler adThresholdHandler;

    /**
     * Detaches this activity from the ad controller so later ad callbacks no longer reach it.
     */
    private void cancelAdShowing() {
        if (rewardAdController != null) {
            rewardAdController.setListener(null);
        }
    }

    /**
     * Removes every runnable queued on the fallback handler, which stops the 20-second timer if it
     * has not fired yet; with no handler it does nothing.
     */
    private void cancelAdThreshold() {
        if (adThresholdHandler != null) {
            adThresholdHandler.removeCallbacksAndMessages(null);
        }
    }

    private void checkNetworkAndShowRewardedAd() {
        if (NetworkUtils.isNetworkAvailable(SelectedfileListViewerActivity.this)) {
            // The fallback timer starts only when no ad is ready at tap time, so an ad that is
            // already loaded is shown with no time limit.
            if (!rewardAdController.isAdLoaded()) {
                startHandler();
            }
            // Reset before showing so that a reward from an earlier ad cannot unlock this task.
            // The listener is set before show so the callbacks below arrive here.
            canExecutePendingTask = false;
            rewardAdController.setListener(SelectedfileListViewerActivity.this);
            rewardAdController.showRewardedVideoAd();
        } else {
            Utilities.showGeneralDialog(this, getResources().
                            getString(R.string.attention),
                    getResources().getString(R.string.no_internet_connection_error), false,
                    null);
        }


    }

    private void dissmissProgressDialog() {
        Log.d("REWARDED_AD", "dissmissProgressDialog: ");
        try {
            if (progressDialogue != null && progressDialogue.isShowing()) {
                progressDialogue.dismiss();
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * A total equal to the limit is still allowed: with a limit of 5, a total of 5 gives false and
     * 6 gives true.
     */
    private boolean freeSelectionLimitExceed(int selectedSize) {
        if (isMergingAudio() && selectedSize > getMaxAllowedFreeMerge(this)) {
            return true;
        } else if (!isMergingAudio() && selectedSize > getMaxAllowedBatchProcess(this)) {
            return true;
        }
        return false;
    }

    private ArrayList<MediaFile> getFilteredSelectedFile() {

        ArrayList<MediaFile> mediaFiles = (ArrayList<MediaFile>) getIntent().getSerializableExtra("SELECTED_FILES");

        // Files already pending in BatchManager count together with the new ones. For example, 6
        // selected plus 2 pending against a batch limit of 5 gives 8 > 5.
        if (!isSubscribedUser() && freeSelectionLimitExceed(mediaFiles.size() + BatchManager.getInstance().getPendingCount())) {
            // The ternary binds more loosely than subtraction, so pending files are subtracted
            // only from the batch limit. Continuing the example, 5 - 2 = 3 files are kept. When
            // merging, up to the free merge limit is kept as is.
            long remainingSize = isMergingAudio() ? getMaxAllowedFreeMerge(this) :
                    getMaxAllowedBatchProcess(this) - BatchManager.getInstance().getPendingCount();

            mediaFiles = getSelectedFilesForFree(mediaFiles, remainingSize);
            showPrePurchaseDialog();
        }

        return mediaFiles;
    }

    private long getMaxAllowedBatchProcess(Context context) {
        return RemoteConfigManager.getInstance().getMaxAllowedBatchProcess(context);
    }

    private long getMaxAllowedFreeMerge(Context context) {
        return RemoteConfigManager.getInstance().getMaxAllowedFreeMerge(context);
    }

    /**
     * Creates the dialog once on first use and reuses it afterwards.
     */
    private ProgressDialogue getProgressDialog() {
        if (progressDialogue == null) {
            progressDialogue = new ProgressDialogue(
                    this,
                    null,
                    null);
        }
        return progressDialogue;
    }

    /**
     * Copies the first min(remainingSize, size) items in order. A zero or negative remainingSize,
     * as when pending files already exceed the limit, gives an empty list.
     */
    private ArrayList<MediaFile> getSelectedFilesForFree(ArrayList<MediaFile> mediaFiles, long remainingSize) {

        ArrayList<MediaFile> freeSelectedFiles = new ArrayList<>();

        for (int i = 0; i < remainingSize && i < mediaFiles.size(); i++) {
            freeSelectedFiles.add(mediaFiles.get(i));
        }


        return freeSelectedFiles;
    }

    private boolean isAdFreeUser() {
        return User.INSTANCE.getType() == User.Type.AD_FREE;
    }

    private boolean isMergingAudio() {
        return processorType == ProcessorsFactory.ProcessorType.AUDIO_MERGER;
    }

    private boolean isSubscribedUser() {
        return User.INSTANCE.getType() == User.Type.SUBSCRIBED;
    }

    /**
     * Must run before the button and list setup, which read selectedFiles and processorType.
     */
    private void retriveDatfromIntent() {
        path = getIntent().getStringExtra("path");
        name = getIntent().getStringExtra("name");
        duration = getIntent().getLongExtra("duration", 0);

        // The processor type arrives as an enum extra under requested_for and decides both the
        // next screen and whether merge limits apply.
        processorType = (ProcessorsFactory.ProcessorType) getIntent().getExtras().get("requested_for");


        selectedFiles = getFilteredSelectedFile();
        fileUri = getIntent().getStringExtra("file_uri");

    }

    /**
     * Binds the adapter to getFileList, which here returns the already filtered selectedFiles, and
     * attaches an ItemTouchHelper built from ItemMoveCallback so rows can be dragged.
     */
    private void setUprecyclerView() {

        recyclerView = findViewById(R.id.file_list_recyclerview);
        recyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new MRRecyclerAdapter(this);
        adapter.setFiles(getFileList());
        adapter.registerListener(this);
        adapter.setPlayVideo(true);
        adapter.setRemoveCallback(true);
        adapter.setRemovedListener(this);
        recyclerView.setAdapter(adapter);

        ItemTouchHelper.Callback callback =
                new ItemMoveCallback(adapter);
        mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(recyclerView);

        if (Utilities.canShowGuideDialog(this)) {
            Utilities.showGuideDialog(this);
        }

        // Needs selectionButton to be found already, which is why onCreate sets up the button
        // first. With three files, the label is the merge or convert string followed by (3).
        selectionButton.setText(new StringBuilder(isMergingAudio() ? getResources().getString(R.string.merge) : getResources().getString(R.string.convert)).append("(").append(getFileList().size()).append(")").toString());


    }

    private void setupSelectionCompleteButton() {
        selectionButton = findViewById(R.id.selectioncompletebutton);
        if (selectionButton != null) {

            selectionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // free users need a purchase or a rewarded ad to process premium formats
                    if (!Utilities.isSubscribedUser(SelectedfileListViewerActivity.this)) {
                        // The checks below use String.endsWith, so they are case-sensitive. The
                        // first matching file shows the dialog and returns, so at most one dialog
                        // opens per tap.
                        int selectedSize = selectedFiles.size();
                        for (int index = 0; index < selectedSize; index++) {
                            String fileNameWithExtension = selectedFiles.get(index).getFileNameWithExtension();
                            if (fileNameWithExtension.endsWith(".dav") || fileNameWithExtension.endsWith(".dat") || fileNameWithExtension.endsWith(".f4v") || fileNameWithExtension.endsWith(".mod")
                                    || fileNameWithExtension.endsWith(".movie") || fileNameWithExtension.endsWith(".lvf") || fileNameWithExtension.endsWith(".mxf")) {


                                String premiumMessage = getResources().getString(R.string.premium_format_message);
                                Utilities.createAndShowPrePurchaseDialog(SelectedfileListViewerActivity.this,
                                        getRootViewId(), RemoteConfigManager.getInstance().canRewardedFeature(getContext()),
                                        premiumMessage, new PurchaseOrRewardedDialogListener() {
                                            @Override
                                            public void onWatchAdClick() {
                                                // Wraps the launch so the ad callbacks or the
                                                // fallback timer can run it later. The wrapper
                                                // closes the progress dialog first.
                                                pendingTask = new Runnable() {
                                                    @Override
                                                    public void run() {

                                                        dissmissProgressDialog();
                                                        startActivityForResult(startNextIntent(),999);

                                                    }
                                                };
                                                checkNetworkAndShowRewardedAd();

                                            }

                                            @Override
                                            public void onCancelClick() {

                                            }

                                            @Override
                                            public void onPurchaseClick() {

                                            }
                                        });

                                return;
                            }
                        }


                    }

                    // Subscribed users, and selections with no listed extension, launch straight
                    // away with the same request code as the ad path.
                    startActivityForResult(startNextIntent(),999);

                }
            });
        }

    }

    private void setupToolbar() {

        toolbar = findViewById(R.id.toolbar_fileselect);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getResources().getString(R.string.confirm_selection));

        }
    }

    /**
     * Picks the merge message only when merging and the batch queue is still under the batch
     * limit. Otherwise it fills the general message with the batch limit cast to int.
     */
    private void showPrePurchaseDialog() {
        String prePurchaseMsg;
        if (BatchManager.getInstance().getPendingCount() <
                getMaxAllowedBatchProcess(this) && isMergingAudio()) {
            prePurchaseMsg = getString(R.string.pre_purchase_dialog_merge_msg);
        } else {
            prePurchaseMsg =
                    getString(R.string.pre_purchase_dialog_msg,
                            ((int) getMaxAllowedBatchProcess(this)));
        }
        Utilities.createAndShowPrePurchaseDialog(this, getRootViewId(), prePurchaseMsg);
    }

    /**
     * Opens the shared dialog only if it is closed, then switches it to its success view.
     */
    private void showPremiumActivated() {
        if (!getProgressDialog().isShowing())
            getProgressDialog().show();
        getProgressDialog().showSuccessGroup();
    }

    /**
     * Used when the ad is not loaded. The dismiss listener stops the fallback timer, detaches from
     * the ad controller and drops the pending task, so closing the dialog cancels the launch.
     */
    private void showProgressDialogue() {

        getProgressDialog().show();
        getProgressDialog().showProgressGroup();
        getProgressDialog().setListener(new ProgressDialogue.DismissListener() {
            @Override
            public void onDisMissed() {
                try {
                    cancelAdThreshold();
                    cancelAdShowing();
                    canExecutePendingTask = false;
                    pendingTask = null;
                } catch (Exception ignored) {
                }
            }
        });
        // The field is non-null here because getProgressDialog created it above. The 20000 ms
        // timer matches the fallback delay in startHandler.
        progressDialogue.startTimer(20000);
    }

    /**
     * After 20 seconds with no loaded ad, the runnable detaches from the ad, closes the dialog and
     * opens the gate, so the pending task runs without a reward.
     */
    private void startHandler() {
        cancelAdThreshold();
        adThresholdHandler = new Handler();
        adThresholdHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    cancelAdShowing();
                    dissmissProgressDialog();

                } catch (Exception ignored) {
                }
                canExecutePendingTask = true;
                executePendingTask();

            }
        }, 20000);
    }

    public void executePendingTask() {
        Log.d("REWARDED_AD", "executePendingTask: " + canExecutePendingTask);
        // If there is no task or the gate is closed, the task is discarded. So an ad closed
        // without a reward cancels the launch.
        if (pendingTask == null || !canExecutePendingTask) {
            dissmissProgressDialog();
            pendingTask = null;

            return;
        }
        // Posting puts the launch on this thread's message queue instead of running it inside the
        // current callback.
        Handler handler = new Handler();
        handler.post(pendingTask);
    }

    /**
     * Maps each processor type to its screen; any other type gives an empty Intent with no target.
     */
    public Intent getNextIntent() {
        switch (processorType) {

            case AUDIO_CONVERTER:
                return new Intent(this, AudioConverterActivity.class);
            case VIDEO_CONVERTER:
                return new Intent(this, VideoConverterActivity.class);
            case AUDIO_CUTTER:
                return new Intent(this, AudioCutterActivity.class);
            case AUDIO_MERGER:
                return new Intent(this, AudioMergeActivity.class);
            case VIDEO_CUTTER:
                return new Intent(this, VideoCutterActivity.class);
            case VIDEO_TO_AUDIO:
                return new Intent(this, VideoToAudioActivity.class);
            default:
                return new Intent();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
    }

    /**
     * Crashlytics keys record the screen and the user type before the layout is set.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // for firebase crashlytics
        FirebaseCrashlytics.getInstance().setCustomKey("CURRENT_ACTIVITY", "SelectedfileListViewerActivity");
        FirebaseCrashlytics.getInstance().setCustomKey("IS_SUBSCRIBED_USER", isSubscribedUser());
        FirebaseCrashlytics.getInstance().setCustomKey("IS_AD_FREE_USER", isAdFreeUser());

        setContentView(R.layout.activity_selectedfile_list_viewer);

        retriveDatfromIntent();

        setupToolbar();

        setupSelectionCompleteButton();

        setUprecyclerView();

        // Fetched last; it is first used when the button is tapped, after onCreate returns.
        rewardAdController = RewardedVideoAdController.getInstance(this);


    }


    /**
     * Returns false even after handling the up arrow, so the event is reported as not consumed.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return false;
    }


    /**
     * Relabels the button with the adapter's count, so removing one of four rows gives (3).
     */
    @Override
    public void onRemoved(int position) {
        if (adapter != null && selectionButton != null) {

            selectionButton.setText(new StringBuilder(isMergingAudio() ? getResources().getString(R.string.merge) : getResources().getString(R.string.convert)).append("(").append(adapter.getItemCount()).append(")").toString());
        }
    }

    /**
     * Closing the ad tries the pending task, which runs only if onRewardedFromVideoAd has opened
     * the gate.
     */
    @Override
    public void onRewardAdClosed() {
        executePendingTask();
    }

    @Override
    public void onRewardedAdLoadFailed() {
        Log.d("REWARDED_AD", "onRewardedAdLoadFailed: ");
    }

    @Override
    public void onRewardedFromVideoAd() {
        canExecutePendingTask = true;

    }

    /**
     * A late load stops the fallback timer before showing, so the timer cannot launch the task
     * while the ad is on screen.
     */
    @Override
    public void onRewardedVideoAdLoaded() {
        cancelAdThreshold();
        rewardAdController.showRewardedVideoAd();
    }

    @Override
    public void onRewardedVideoAdNotLoaded() {
        showProgressDialogue();

    }

    /**
     * The subtitle count comes from getFileList, not from the adapter, for example "3 file".
     */
    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        mItemTouchHelper.startDrag(viewHolder);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setSubtitle(getFileList().size() + " file");
        }

    }

    /**
     * Builds the launch intent from the adapter's current list. For exactly one file, path, name,
     * duration and URI come from that file. For more than one, the values read from the incoming
     * intent are passed on unchanged.
     */
    public Intent startNextIntent() {
        Intent intent = getNextIntent();
        selectedFiles = adapter.getSelectedFiles();
        if (selectedFiles.size() == 1) {
            fileUri = selectedFiles.get(0).getFileUri().toString();
            path = selectedFiles.get(0).getFilePath();
            name = selectedFiles.get(0).getFileName();
            duration = selectedFiles.get(0).getDurationInMillis();
        }

        intent.putExtra("path", path);
        intent.putExtra("name", name);
        intent.putExtra("duration", duration);
        intent.putExtra("requested_for", processorType);
        intent.putExtra("SELECTED_FILES", adapter.getSelectedFiles());
        intent.putExtra("file_uri", fileUri);
        return intent;
    }



    /**
     * Reads the intent list only while selectedFiles is null and falls back to an empty list, so
     * callers never get null.
     */
    protected ArrayList<MediaFile> getFileList() {

        if (selectedFiles == null) {
            selectedFiles = (ArrayList<MediaFile>) getIntent().getSerializableExtra("SELECTED_FILES");
            if (selectedFiles == null) {
                selectedFiles = new ArrayList<MediaFile>();
            }
        }
        return selectedFiles;
    }

    private Context getContext(){
        return this;
    }

    /**
     * Stops the fallback timer and detaches from the ad controller so neither calls back into this
     * activity after it is destroyed.
     */
    @Override
    protected void onDestroy() {
        cancelAdThreshold();
        cancelAdShowing();
        super.onDestroy();
    }


}
