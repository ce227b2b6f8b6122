/*
 * Offers an audio or video picker, chosen by the processor type from the launching intent or saved
 * state, and routes picked files to that processor's screen. Files come from picker callbacks or
 * shared clip data; URIs become media items on worker threads and pass through onItemPicked or
 * onItemsPicked, which hold back restricted extensions and over-limit counts unless the user is
 * subscribed or rewarded. Held items wait in pendingItems behind a prompt offering purchase or a
 * rewarded ad, and an earned reward replays them. Accepted files go to BatchUseCase2 and the next
 * screen, or, for the video merger, through media-info extraction and MergeInfoCallback.
 */
package com.draranor.audio_video_manager.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.arthenica.ffmpegkit.usecase.FFmpegKitUseCase;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.draranor.audio_video_manager.R;
import com.draranor.audio_video_manager._enum.User;
import com.draranor.audio_video_manager.adController.AdController;
import com.draranor.audio_video_manager.adController.AdHelper;
import com.draranor.audio_video_manager.adController.AppAdController;
import com.draranor.audio_video_manager.adController.RemoteConfigManager;
import com.draranor.audio_video_manager.adController.RewardedAdController;
import com.draranor.audio_video_manager.adController.RewardedAdManager;
import com.draranor.audio_video_manager.batch_processing.common.BatchManager;
import com.draranor.audio_video_manager.batch_processing.usecase.BatchUseCase2;
import com.draranor.audio_video_manager.module.newVideoMergerModule.screen.videoMergerScreen.VideoMergerScreenActivity;
import com.draranor.audio_video_manager.processorFactory.ProcessorsFactory;
import com.brarazo.mediapicker.domain.enums.LayoutMode;
import com.brarazo.mediapicker.domain.enums.MediaType;
import com.brarazo.mediapicker.domain.enums.PermissionStatus;
import com.brarazo.mediapicker.presentation.activity.MediaFilePickerActivity;

import app.analytics.Analytics;
import app.analytics.ScreenEventTracker;
import app.callback.ActionListener;
import media.AudioItem;
import media.MediaFolders;
import media.MediaItem;
import merger.MediaInfoExtractionTask;
import app.share.PermissionHelper;
import app.callback.AdActionCallback;
import resource.Resource;
import scan.ScanDataSource;
import scan.ScanRepository;
import usecase.MediaScanUseCase;
import app.util.AppPaths;
import app.util.AppPreferences;
import app.util.AppUtils;
import app.util.DialogCallback;
import app.util.FileUtils;
import app.util.ScreenNavigationStats;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Lets the user pick audio or video files and hands them to the screen of the requested processor.
 */
@SuppressWarnings("Convert2Lambda")
public class MediaPickerActivity extends MediaFilePickerActivity implements ActionListener {
    /**
     * Extensions treated as restricted formats: for a non-subscriber without a reward, addUriItem,
     * onItemPicked and onItemsPicked hold such items back. Matching is against lowercase text,
     * since getExtension and isVideoFile lowercase with Locale.US.
     */
    private final List videoExtensions =
            Arrays.asList("dav", "dat", "f4v", "mod", "movie", "lvf", "mxf",
                    "h264");
    private final List audioExtensions =
            Arrays.asList("flac", "ogg", "aac", "mp3", "mp2", "wma", "amr", "wav", "m4a", "opus", "ac3");
    /**
     * Drives the whole screen: audio or video mode, batch capability, merge mode and the next
     * screen. Null means video mode, no batch features and no next screen.
     */
    private ProcessorsFactory.ProcessorType processorType;
    private Handler mainHandler;
    private ProgressDialog progressDialog;
    protected ProgressDialog loadingDialog;
    /**
     * Put before each file name in the selected-files dialog: a newline, two tabs and a bullet.
     */
    protected String itemPrefix = "\n\t\t•";
    /**
     * Set for items that arrived as shared intent data, so onItemPicked and onItemsPicked hand
     * them straight to processing with no ad; processSingleItem and processItemsWithoutAd clear it
     * again.
     */
    protected boolean forceBatchMode = false;
    /**
     * Rebuilt empty on each processSelectedItems run; its entries become the lines of the
     * selected-files dialog.
     */
    private ArrayList fileNameList;
    private RewardedAdManager rewardAdLoader;
    /**
     * Items from the current processSelectedItems run that passed the format check in addUriItem.
     */
    private ArrayList selectedItems;
    /**
     * Items held back by a format or count gate, kept so a granted reward can replay them through
     * onItemPicked or onItemsPicked; cancelling a prompt replaces it with an empty list.
     */
    private ArrayList pendingItems;
    /**
     * Once true for this activity instance, the restricted-format checks let every item through.
     */
    private boolean rewardGranted = false;
    /**
     * True between onResume and onPause, and also set early in initAdsAndUser; showAdThenClose
     * shows the interstitial only while it holds.
     */
    private boolean resumed = false;
    /**
     * Package-visible so MergeInfoCallback can clear it; while set, onResume shows the progress
     * dialog again.
     */
    boolean mergeInProgress = false;
    /**
     * Marks that permission has been reported granted once, after which onResume stops calling
     * onPermissionGranted or onPermissionDenied.
     */
    private boolean initialized = false;
    /**
     * Lifts the count limits in canProcessMore and canAddItems; read from the launching intent and
     * passed on to the merger screen and in the add-more result.
     */
    private boolean multipleFileRewarded = false;
    /**
     * When the caller sets it, finishWithResult returns the extracted items as a result instead of
     * opening the merger screen.
     */
    private boolean addMoreFiles = false;
    private ConstraintLayout dialogContainer;
    private TextView dialogTitle;
    private TextView dialogSubtitle;
    private TextView dialogActionText;
    private ConstraintLayout purchaseLayout;
    private ConstraintLayout watchAdLayout;
    private ImageButton closeButton;
    private PermissionHelper permissionHelper;
    /**
     * Remote prompt variant; 3 selects the second dialog container, and the value is logged with
     * every prompt shown.
     */
    private int adStyle;
    private MediaInfoExtractionTask mergerTask;
    /**
     * Number of files the caller already holds, from key_total_file_size; getSelectedCount adds it
     * to the current selection so the limits count both.
     */
    private int totalFileSize = 0;
    /**
     * Created eagerly on the main looper, unlike mainHandler, and handed to MergeInfoCallback
     * through getUiHandler.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper());
    /**
     * Static, so the one-second tap guard in processItems is shared by every instance of this
     * activity.
     */
    private static boolean clickDebounce;
    /**
     * Makes sure the launching intent is handled only once, however often permission is reported
     * granted.
     */
    private boolean intentHandled = false;


    /**
     * Order matters. processorType must be restored before anything that calls isAudioMode
     * (tracking, the permission key, getLayoutMode()). The permission helper must exist before initAdsAndUser
     * reads its state.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Init firebase
        if (FirebaseApp.getApps(this).isEmpty()) {
            FirebaseApp.initializeApp(this);
        }

        reportCrashContext();

        //Remote Config
        RemoteConfigManager.getInstance().initRemoteConfigAsync(this);

        showInterstitialIfNeeded();
        restoreProcessorType(savedInstanceState);
        trackScreenVisit();
        initPermissionHelper();

        LayoutMode layoutMode = getLayoutMode();
        setLayoutMode(layoutMode);

        initAdsAndUser(savedInstanceState);
        initViews();
        readIntentExtras();
        setupBackHandler();
    }


    @Override
    protected void onStart() {
        super.onStart();
        AppUtils.setKeepScreenOn(this, true);
    }

    /**
     * Records the screen in navigation stats and tags Crashlytics reports with the screen name and
     * whether the user is subscribed or ad-free.
     */
    private void reportCrashContext() {
        ScreenNavigationStats.logScreenNavigation(this, "MediaPickerActivity");
        FirebaseCrashlytics.getInstance().setCustomKey("CURRENT_ACTIVITY", "MediaPickerActivity");
        FirebaseCrashlytics.getInstance().setCustomKey("IS_SUBSCRIBED_USER", isSubscribedUser());
        FirebaseCrashlytics.getInstance().setCustomKey("IS_AD_FREE_USER", isAdFreeUser());
    }

    /**
     * Shows the app-open ad through AdHelper, with no callback, only when ads are allowed for this
     * user.
     */
    private void showInterstitialIfNeeded() {
        if (AppUtils.isAdsAllowed(this)) {
            AdHelper.INSTANCE.showAppOpenAd(this, null);
        }
    }

    /**
     * Event names carry the processor name taken from processorType, so this has to run after
     * restoreProcessorType.
     */
    private void trackScreenVisit() {
        ScreenEventTracker tracker = ScreenEventTracker.INSTANCE;
        String processorName = tracker.processorName(processorType);
        tracker.logScreenVisit(this, "MediaPicker_" + processorName);
        tracker.logEvent(this, "media_picker_screen_visit_event_" + processorName);
    }

    private void setupBackHandler() {
        registerBackPressCallback();
    }


    /**
     * adStyle comes from remote config: variant 3 uses dialogContainer2, any other value the
     * default container, and the prompt's child views are then bound from whichever was chosen.
     */
    private void initViews() {
        adStyle = RemoteConfigManager.getInstance().getPrePurchasePromptVariant(this);
        if (adStyle == 3) {
            dialogContainer = findViewById(R.id.dialogContainer2);
        } else {
            dialogContainer = findViewById(R.id.dialogContainer);
        }
        bindDialogViews(dialogContainer);
    }

    /**
     * Back first closes an open prompt. Otherwise, if OptionSelectorActivity is not running it is
     * started and this screen finishes; if it is, this callback disables itself and re-dispatches,
     * so the next handler or the default finish takes the press instead of re-entering this one.
     */
    private void registerBackPressCallback() {
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (dialogContainer != null && dialogContainer.getVisibility() == View.VISIBLE) {
                    dialogContainer.setVisibility(View.GONE);
                    return;
                }

                if (!AppUtils.isActivityRunning(MediaPickerActivity.this, OptionSelectorActivity.class)) {
                    navigateToOptionSelector();
                } else {
                    setEnabled(false);
                    getOnBackPressedDispatcher().onBackPressed();
                }
            }
        });
    }

    /**
     * Asks the helper to re-check access; its answer arrives through onGranted or onRefused.
     */
    private void refreshPermissions() {
        if (permissionHelper != null) {
            permissionHelper.checkPermissions(this, true);
        }
    }

    /**
     * The permission key follows isAudioMode, so processorType must already be set; the helper is
     * attached with this activity as listener before the first check.
     */
    private void initPermissionHelper() {
        String permissionKey = isAudioMode()
                ? "NEED_AUDIO_PERMISSION"
                : "NEED_VIDEO_PERMISSION";
        permissionHelper = new PermissionHelper(this, permissionKey, "MediaPickerActivity");
        permissionHelper.attach(this);
        refreshPermissions();
    }

    /**
     * Creates the ad loading dialog and attaches the rewarded ad manager. Only on a fresh launch
     * with no saved state, for a free user with access already granted and remote config allowing
     * it, resumed is set early, because onResume has not run yet and showAdThenClose would
     * otherwise skip the ad.
     */
    private void initAdsAndUser(Bundle savedInstanceState) {
        loadingDialog = AppUtils.createProgressDialog(getSelfContext(), getSelfContext().getResources().getString(R.string.loading_ad));
        rewardAdLoader = new RewardedAdManager();
        rewardAdLoader.attach(this, null, this);

        if (savedInstanceState == null
                && permissionHelper.getPermissionState().isGranted(this)
                && User.INSTANCE.getType() == User.Type.FREE
                && RemoteConfigManager.getInstance().canShowInterstitialBeforeFileSelection(this)) {
            resumed = true;
            showRewardedAdIfNeeded();
        }
    }

    /**
     * Saved state wins over the intent: on re-creation the type comes from key requested_for,
     * otherwise from the REQUESTED_FOR extra, whose key differs in case. With neither present the
     * type stays null.
     */
    private void restoreProcessorType(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            processorType = (ProcessorsFactory.ProcessorType)
                    savedInstanceState.getSerializable("requested_for");
            return;
        }

        BaseBundle extras = getIntent().getExtras();
        if (extras != null && extras.get("REQUESTED_FOR") != null) {
            processorType = (ProcessorsFactory.ProcessorType) extras.get("REQUESTED_FOR");
        }
    }

    /**
     * Reads caller extras; missing keys default to false and 0. multipleFileRewarded is OR-ed in,
     * so a reward already held is never cleared here.
     */
    private void readIntentExtras() {
        BaseBundle extras = getIntent() != null ? getIntent().getExtras() : null;
        if (extras == null) {
            return;
        }

        addMoreFiles = extras.getBoolean("key_add_more_file", false);
        multipleFileRewarded = multipleFileRewarded
                || extras.getBoolean("key_rewarded_for_multiple_file", false);
        totalFileSize = extras.getInt("key_total_file_size", 0);
    }


    /**
     * Audio mode covers the audio cutter, trimmer, converter and merger; every other type, and
     * null, is video mode.
     */
    protected boolean isAudioMode() {
        if (processorType == null) {
            return false;
        }
        return switch (processorType) {
            case AUDIO_CUTTER, AUDIO_TRIMMER, AUDIO_CONVERTER -> true;
            case AUDIO_MERGER -> true;
            default -> false;
        };
    }

    /**
     * Batch-capable types get multi-select and the count limits; for the rest canProcessMore
     * returns true and each pick is processed alone.
     */
    private boolean isBatchCapable() {
        if (processorType == null) {
            return false;
        }
        return switch (processorType) {
            case AUDIO_CONVERTER, AUDIO_MERGER, VIDEO_CONVERTER, VIDEO_TO_AUDIO, VIDEO_MERGER ->
                    true;
            default -> false;
        };
    }

    public boolean isMergeMode() {
        if (processorType == null) return false;
        return (processorType == ProcessorsFactory.ProcessorType.AUDIO_MERGER) ||
                (processorType == ProcessorsFactory.ProcessorType.VIDEO_MERGER);
    }

    /**
     * Whether one more single pick may go on. Subscribers, the global processingFlag, non-batch
     * types and a multiple-file reward always pass. Outside merge mode the queued count plus the
     * selection must stay below the batch limit: pending 2, selected 3, limit 5 gives 5 >= 5, so
     * false. In merge mode only the queue is checked against the batch limit, and the selection
     * against the merge limit.
     */
    public boolean canProcessMore() {
        boolean isSubscribed = User.INSTANCE.getType() == User.Type.SUBSCRIBED;


        if (isSubscribed || AppPaths.processingFlag) {
            return true;
        }

        if (!isBatchCapable()) {
            return true;
        }
        if (!isRewardedForMultiple()) {
            long batchCount = isMergeMode() ? 0 : getSelectedCount();
            long totalCount = BatchManager.getInstance().getPendingCount() + batchCount;
            if (totalCount >= getBatchLimit(this) || (isMergeMode() && getSelectedCount() >= getMergeLimit(this))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Checks a multi-item pick of size items. Here reaching the limit exactly passes: pending 2,
     * selected 1, size 2, limit 5 gives 5 <= 5, so true. Merge mode leaves the selection out of
     * the batch total and instead needs selected plus size within the merge limit. Non-batch types
     * get no exemption in this check.
     */
    public boolean canAddItems(int size) {
        boolean isSubscribed = User.INSTANCE.getType() == User.Type.SUBSCRIBED;


        if (isSubscribed || AppPaths.processingFlag
                || isRewardedForMultiple()) {
            return true;
        }

        long totalCount = BatchManager.getInstance().getPendingCount() + (isMergeMode() ? 0 : getSelectedCount() + size);

        return totalCount <= getBatchLimit(this) && !(isMergeMode() && getSelectedCount() + size > getMergeLimit(this));
    }

    /**
     * The picker's current selection plus totalFileSize; with no selection value it is
     * totalFileSize alone.
     */
    private int getSelectedCount() {
        if (getMediaItems().getValue() == null) {
            return totalFileSize;
        } else {
            List selectedFiles = (List) getMediaItems().getValue();
            return selectedFiles.size() + totalFileSize;
        }

    }

    private boolean isRewardedForMultiple() {
        return multipleFileRewarded;
    }

    /**
     * Converts the picked items into merger models and starts info extraction; the result arrives
     * in MergeInfoCallback, which clears mergeInProgress and dismisses the progress dialog.
     */
    private void startVideoMerge(List items) {
        showProgress();
        mergerTask = new MediaInfoExtractionTask(FFmpegKitUseCase.getInstance());

        List<com.draranor.audio_video_manager.module.newVideoMergerModule.mergerModule.model.MediaItem> mergeMediaItems = new ArrayList<>();
        for (Object selectedItem : items) {
            MediaItem mediaItem = (MediaItem) selectedItem;
            String path = mediaItem.getFolder();
            String getFileExtension = FileUtils.getFileExtension(mediaItem.getName());
            // Below Android Q the merger gets a full path, folder plus name; from Q on it gets the
            // folder value unchanged, alongside the content URI string.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                path = mediaItem.getFolder() + "/" + mediaItem.getName();
            }

            // Size is passed as 0 and a missing URI as null.
            mergeMediaItems.add(new com.draranor.audio_video_manager.module.newVideoMergerModule.mergerModule.model.MediaItem(
                    mediaItem.getName(), path, mediaItem.getUri() == null ? null : mediaItem.getUri().toString(),
                    0L, getFileExtension));
        }

        mergerTask.setMediaItems(mergeMediaItems);
        mergeInProgress = true;
        mergerTask.setListener(new MergeInfoCallback(MediaPickerActivity.this));

        mergerTask.start();
    }

    /**
     * Nothing is shown for an activity that is finishing or destroyed.
     */
    private void showProgress() {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        getProgressDialog().show();
    }

    /**
     * Any exception from dismiss is swallowed, so a late dismiss posted from a worker thread or
     * callback does not throw to its caller.
     */
    private void dismissProgress() {
        try {
            getProgressDialog().dismiss();
        } catch (Exception ignored) {
        }
    }

    /**
     * Created on first use and reused, so show and dismiss always act on the same dialog.
     */
    private ProgressDialog getProgressDialog() {
        if (progressDialog == null) {
            progressDialog = AppUtils.createDefaultProgressDialog(this);
        }
        return progressDialog;
    }

    /**
     * Created on first use on the main looper, so anything posted through it runs on the UI thread
     * whichever thread posts.
     */
    private Handler getMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    /**
     * True while any of the stored single, batch or merge process flags is set;
     * handleIncomingIntent then refuses shared items with a dialog.
     */
    private boolean requiresStorageAccess() {
        return AppPreferences.getSingleProcess(this)
                || AppPreferences.getBatchProcessingActive(this)
                || AppPreferences.getVideoMergerProcessActive(this);
    }

    /**
     * Shows the picker UI, then handles the launching intent once; both onGranted and onResume
     * call here, and intentHandled keeps the intent from being handled twice.
     */
    @Override
    public void onPermissionGranted() {
        setPermissionStatus(PermissionStatus.GRANTED); // Show UI when permission is granted
        if (!intentHandled) {
            intentHandled = true;
            handleIncomingIntent(getIntent());
        }
    }

    @Override
    public void requestPermission() {
        if (permissionHelper != null) {
            permissionHelper.requestAccess(this);
        }
    } // Request permission

    @Override
    public void onPermissionDenied() {
        setPermissionStatus(PermissionStatus.DENIED);
    }

    /**
     * Audio picker for audio processor types, video picker for all other types and for null.
     */
    @Override
    public MediaType getMediaType() {
        return isAudioMode() ? MediaType.AUDIO : MediaType.VIDEO;
    }

    /**
     * Shows progress on the calling thread, then resolves the URIs on a worker thread named
     * MPListProcess; returns true at once, before any item is processed.
     */
    @Override
    public boolean onUrisPicked(List list) {
        showProgress();
        Thread processThread = new Thread(() -> processSelectedList(list));
        processThread.setName("MPListProcess");
        processThread.start();
        return true;
    }

    /**
     * Null or empty input only dismisses the progress; otherwise a copy is processed, so later
     * changes to the caller's list do not reach it.
     */
    private void processSelectedList(List list) {
        if (list == null || list.isEmpty()) {
            getMainHandler().post(this::dismissProgress);
            return;
        }
        processSelectedItems(new ArrayList(list));
    }

    /**
     * Single-item gate. A restricted-format file for a non-subscriber without reward is parked and
     * the format prompt shown. If the count allows, non-batch types and shared items go straight
     * to processSingleItem, while batch types join the superclass selection. A count failure parks
     * the file and shows the batch prompt. UI work is posted because this can run on the worker
     * thread from processSelectedItems.
     */
    @Override
    public void onItemPicked(MediaItem file) {
        if (!isSubscribedUser() && isVideoFile(file) && !rewardGranted) {
            pendingItems = new ArrayList();
            pendingItems.add(file);
            getMainHandler().post(() -> showUnsupportedFormatPrompt(file));
            return;
        }
        if (canProcessMore()) {
            if (!isBatchCapable() || forceBatchMode) {
                getMainHandler().post(() -> processSingleItem(file));
                return;
            }
            super.onItemPicked(file);
            return;
        }
        pendingItems = new ArrayList();
        pendingItems.add(file);
        getMainHandler().post(this::showBatchLimitPrompt);
    }

    /**
     * Same as onUrisPicked for a single URI, on a thread named MPSingleProcess.
     */
    @Override
    public boolean onUriPicked(Uri uri) {
        showProgress();
        Thread singleFileThread = new Thread(() -> processSingleUri(uri));
        singleFileThread.setName("MPSingleProcess");
        singleFileThread.start();
        return true;
    }

    /**
     * A null URI only dismisses the progress; otherwise it is wrapped in a one-item list.
     */
    private void processSingleUri(Uri uri) {
        if (uri != null) {
            ArrayList temList = new ArrayList();
            temList.add(uri);
            processSelectedItems(temList);
        } else {
            getMainHandler().post(this::dismissProgress);
        }
    }

    /**
     * Runs on a worker thread: rebuilds the three lists, resolves each URI into selectedItems or
     * pendingItems, and posts progress dismissal and dialogs to the main thread. A null list posts
     * the no-files dialog and carries on with empty lists, so nothing is picked.
     */
    private void processSelectedItems(ArrayList listItems) {
        fileNameList = new ArrayList<>();
        selectedItems = new ArrayList<>();
        pendingItems = new ArrayList<>();
        if (listItems != null) {
            for (Uri uri : (ArrayList<Uri>) listItems) {
                addUriItem(uri);
            }
        } else {
            getMainHandler().post(this::showNoFilesDialog);
        }
        getMainHandler().post(this::dismissProgress);

        // One bulleted line per file name is built for the selected-files dialog; nothing is shown
        // while the list is empty.
        if (!fileNameList.isEmpty()) {
            StringBuilder builder = new StringBuilder();
            for (String item : (ArrayList<String>) fileNameList) {
                builder.append(itemPrefix)
                        .append(" ").append(item).append("\n");
            }
            getMainHandler().post(() -> showSelectedFilesDialog(builder));
        }
        // Held items are put back into the selection so that onItemPicked or onItemsPicked below meet them again and
        // raise the prompt for them.
        if (!pendingItems.isEmpty()) {
            selectedItems.addAll(pendingItems);
        }

        if (!selectedItems.isEmpty()) {
            // One item goes through onItemPicked; two or more go through onItemsPicked, which checks both limits and
            // formats.
            if (selectedItems.size() == 1) {
                onItemPicked((MediaItem) selectedItems.get(0));
            } else {
                onItemsPicked(selectedItems);
            }
        }
    }

    /**
     * Processes one file on its own and clears forceBatchMode so later picks meet the normal
     * gates.
     */
    private void processSingleItem(MediaItem file) {
        ArrayList temList = new ArrayList();
        temList.add(file);
        forceBatchMode = false;
        processItems(temList);
    }

    /**
     * Reached for shared items that passed onItemsPicked's checks; clears forceBatchMode before
     * processing.
     */
    private void processItemsWithoutAd(List list) {
        forceBatchMode = false;
        processItems(list);
    }

    /**
     * Tries to keep read and write access to the URI across restarts; if that is refused it falls
     * back to a read grant for this package, and if that fails too it continues without any.
     */
    private void addUriItem(Uri uri) {
        if (uri == null) {
            return;
        }
        try {
            getContentResolver().takePersistableUriPermission(uri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } catch (Exception ex) {
            try {
                grantUriPermission(getPackageName(), uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } catch (Exception ignored) {
            }
        }

        // A lookup that does not return Resource.Success is dropped, so that URI lands in neither
        // list.
        if (isAudioMode()) {
            Resource itemMeta = getAudioRepository().findByUri(uri);
            if (itemMeta instanceof Resource.Success) {
                AudioItem rawItem = (AudioItem) ((Resource.Success) itemMeta).getData();
                // The item is rebuilt around the picked URI string, keeping the repository's name,
                // duration, folder and size.
                AudioItem item = new AudioItem(rawItem.getName(), uri.toString(), rawItem.getDuration(),
                        rawItem.getFolder(), rawItem.getSize());
                String extension = getExtension(item.getName());

                // Restricted extensions for a non-subscriber without reward are parked in
                // pendingItems; a null extension matches nothing and the item is selected.
                if (videoExtensions.contains(extension) && !isSubscribedUser()
                        && !rewardGranted) {
                    pendingItems.add(item);
                } else {
                    selectedItems.add(item);
                }
            }
            return;
        }

        // Video mode does the same through the video repository, also keeping width and height.
        Resource itemMeta = getVideoRepository().findByUri(uri);
        if (itemMeta instanceof Resource.Success) {
            MediaFolders rawItem = (MediaFolders) ((Resource.Success) itemMeta).getData();
            MediaFolders item = new MediaFolders(rawItem.getName(), uri.toString(),
                    rawItem.getDuration(), rawItem.getFolder(), rawItem.getWidth(),
                    rawItem.getHeight(), rawItem.getSize());
            String extension = getExtension(item.getName());

            if (videoExtensions.contains(extension) && !isSubscribedUser()
                    && !rewardGranted) {
                pendingItems.add(item);
            } else {
                selectedItems.add(item);
            }
        }
    }

    /**
     * The positive answer finishes this activity; the negative does nothing.
     */
    private void showUnsupportedDialog() {
        AppUtils.showSimpleDialog(this,
                getString(R.string.permission),
                getString(R.string.high_api_toast),
                false,
                new DialogCallback() {
                    @Override
                    public void onPositive() {
                        finish();
                    }

                    @Override
                    public void onNegative() {
                    }
                });
    }

    private void showNoFilesDialog() {
        AppUtils.showAlertDialog(getSelfContext(), getString(R.string.permission),
                getString(R.string.no_file_selected), getString(R.string.got_it), null, false, null);
    }

    private void showSelectedFilesDialog(StringBuilder selectedFileName) {
        AppUtils.showAlertDialog(getSelfContext(), getString(R.string.permission),
                String.format(getString(R.string.file_selected),
                        selectedFileName.toString()), getString(R.string.got_it), null, false, null);
    }

    /**
     * Only intents with a type and clip data are acted on. While a process flag is set the
     * unsupported dialog is shown instead; otherwise items are collected off the main thread.
     */
    protected void handleIncomingIntent(Intent intent) {
        if (intent != null && intent.getType() != null) {
            if (intent.getClipData() != null) {
                if (requiresStorageAccess()) {
                    showUnsupportedDialog();
                    return;
                }
                String type = intent.getType();
                new Thread(() -> collectSharedItems(type, intent)).start();
            }
        }
    }

    /**
     * For shared video, maps each clip URI to a file path through the DATA column, then looks that
     * path up in the external video table to build a content URI from its _ID. A failed query or a
     * missing row drops that item.
     */
    private ArrayList resolveVideoUris(Intent intent) {
        ContentResolver contentResolver = this.getContentResolver();
        ArrayList uriList = new ArrayList<>();

        String[] projection = new String[]{
                MediaStore.Video.Media.DATA,
        };
        ArrayList paths = new ArrayList<>();

        int totalFile = 0;
        if (intent.getClipData() != null) {
            totalFile = intent.getClipData().getItemCount();
        }

        if (intent.getClipData() != null) {
            int totalItem = intent.getClipData().getItemCount();
            for (int i = 0; i < totalItem; i++) {
                String path = null;
                try (Cursor cursor = this.getContentResolver().query(intent.getClipData().getItemAt(i).getUri(), projection, null,
                            null, null)) {

                    if (cursor != null && cursor.moveToFirst()) {
                        int idx = cursor.getColumnIndex(MediaStore.Video.Media.DATA);

                        if (idx >= 0) {
                            path = cursor.getString(idx);
                        }
                    }
                } catch (Exception ignored) {

                }

                if (path != null) {
                    paths.add(path);
                }
            }
        }

        String[] projection2 = new String[]{
                MediaStore.Video.Media._ID,
        };
        int totalPath = paths.size();
        for (int i = 0; i < totalPath; i++) {
            String selection = MediaStore.Video.Media.DATA + " = " + "?";
            String[] selectionArgs = new String[]{(String) paths.get(i)};

            Uri contentUri = android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

            try (Cursor cursor = contentResolver.query(contentUri, projection2, selection, selectionArgs, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    int idx = cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID);

                    if (idx >= 0) {
                        long id = cursor.getLong(idx);
                        Uri finalUri = Uri.withAppendedPath(contentUri, Long.toString(id));

                        uriList.add(finalUri);
                    }
                }

            } catch (Exception ignored) {

            }
        }

        // All or nothing: if any item failed, the raw clip URIs are used for all. With three items
        // and one missing path at most two URIs result, so all three raw URIs are returned
        // instead.
        if (uriList.size() != totalFile) {
            uriList.clear();
            for (int i = 0; i < totalFile; i++) {
                uriList.add(intent.getClipData().getItemAt(i).getUri());
            }
        }
        return uriList;
    }

    /**
     * Same two-step lookup as resolveVideoUris, against the audio tables and columns.
     */
    private ArrayList resolveAudioUris(Intent intent) {
        ContentResolver contentResolver = this.getContentResolver();
        ArrayList audioUriList = new ArrayList<>();

        String[] projection = new String[]{
                MediaStore.Audio.Media.DATA,
        };
        ArrayList paths = new ArrayList<>();
        int totalFile = 0;

        if (intent.getClipData() != null) {
            totalFile = intent.getClipData().getItemCount();
        }

        if (intent.getClipData() != null) {
            int totalItem = intent.getClipData().getItemCount();
            for (int i = 0; i < totalItem; i++) {
                String path = null;
                try (Cursor cursor = this.getContentResolver().query(intent.getClipData().getItemAt(i).getUri(), projection, null,
                            null, null)) {

                    if (cursor != null && cursor.moveToFirst()) {
                        int idx = cursor.getColumnIndex(MediaStore.Audio.Media.DATA);
                        if (idx >= 0) {
                            path = cursor.getString(idx);
                        }
                    }
                } catch (Exception ignored) {

                }
                if (path != null) {
                    paths.add(path);
                }
            }
        }

        String[] projection2 = new String[]{
                MediaStore.Audio.Media._ID,
        };
        int totalPath = paths.size();
        for (int i = 0; i < totalPath; i++) {
            String selection = MediaStore.Audio.Media.DATA + " = " + "?";

            String[] selectionArgs = new String[]{(String) paths.get(i)};

            Uri contentUri = android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

            try (Cursor cursor = contentResolver.query(contentUri, projection2, selection, selectionArgs, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    int idx = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID);
                    if (idx >= 0) {
                        long id = cursor.getLong(idx);
                        Uri finalUri = Uri.withAppendedPath(contentUri, Long.toString(id));
                        audioUriList.add(finalUri);
                    }
                }
            } catch (Exception ignored) {

            }
        }

        // Falls back to the raw clip URIs for every item when any lookup failed, as in
        // resolveVideoUris.
        if (audioUriList.size() != totalFile) {
            audioUriList.clear();
            for (int i = 0; i < totalFile; i++) {
                audioUriList.add(intent.getClipData().getItemAt(i).getUri());
            }
        }
        return audioUriList;
    }

    /**
     * A type that is neither video/ nor audio/ yields an empty list, which onUrisPicked turns into a plain
     * progress dismissal.
     */
    private void collectSharedItems(String mimeType, Intent intent) {
        // Runs on a worker thread; handleIncomingIntent has already checked that clip data exists.
        // Share-started intents get their URIs rebuilt as media-store URIs, other intents use the
        // clip URIs as given.
        ArrayList itemList = new ArrayList<>();
        if (mimeType.startsWith("video/")) {
            if (intent.getBooleanExtra("start_via_share", false)) {
                itemList = resolveVideoUris(intent);
            } else {
                for (int i = 0; i < intent.getClipData().getItemCount(); i++) {
                    itemList.add(intent.getClipData().getItemAt(i).getUri());
                }
            }
        } else if (mimeType.startsWith("audio/")) {
            if (intent.getBooleanExtra("start_via_share", false)) {
                itemList = resolveAudioUris(intent);
            } else {
                for (int i = 0; i < intent.getClipData().getItemCount(); i++) {
                    itemList.add(intent.getClipData().getItemAt(i).getUri());
                }
            }
        }
        ArrayList finalItemList = itemList;
        // Posted to the main thread because onUrisPicked shows the progress dialog.
        uiHandler.post(() -> processSelectedItemsBatch(finalItemList));
    }

    private void processSelectedItemsBatch(ArrayList list) {
        // Forces shared items through the no-ad paths in onItemPicked and onItemsPicked.
        forceBatchMode = true;
        onUrisPicked(list);
    }

    /**
     * Raises the shared flag and clears it one second later on the main handler.
     */
    private void startClickDebounce() {
        clickDebounce = true;
        getMainHandler().postDelayed(() -> clickDebounce = false, 1000);
    }

    /**
     * Processing entry. Taps within a second of the last one are ignored and an empty list shows a
     * toast. The video merger goes to info extraction; every other type saves the files through
     * BatchUseCase2 and, on success, clears the selection and opens the screen from
     * buildNextIntent. An error only dismisses the progress.
     */
    @Override
    public void processItems(List list) {
        if (clickDebounce) return;
        startClickDebounce();

        if (list == null || list.isEmpty()) {
            AppUtils.showToast(getSelfContext(), getString(R.string.select_two_file_toast), Toast.LENGTH_SHORT);
            return;
        }
        if (processorType != null && processorType == ProcessorsFactory.ProcessorType.VIDEO_MERGER) {
            startVideoMerge(list);
            return;
        }

        BatchUseCase2 batchUseCase = new BatchUseCase2();
        batchUseCase.setSaveCallback(new BatchUseCase2.SaveCallback() {
            @Override
            public void onSuccess() {
                clearSelection();
                dismissProgressFromActivity(MediaPickerActivity.this);
                Intent nextIntent = createResultIntent(MediaPickerActivity.this);
                // An empty Intent from buildNextIntent has no component, so for a null or unmapped
                // type the user stays on this screen.
                if (nextIntent.getComponent() != null) {
                    startActivity(nextIntent);
                }
            }

            @Override
            public void onError(Throwable throwable) {
                dismissProgressFromActivity(MediaPickerActivity.this);
            }
        });

        showProgress();
        batchUseCase.saveSelectedFiles(getSelfContext(), new ArrayList(list));
    }

    /**
     * Maps the processor type to its screen, passing the type under requested_for. Null and
     * unmapped types, the audio trimmer among them, give an empty Intent.
     */
    private Intent buildNextIntent() {
        if (processorType == null) {
            return new Intent();
        }
        return switch (processorType) {
            case AUDIO_CUTTER -> new Intent(this, AudioCutterActivity.class)
                    .putExtra("requested_for",
                            ProcessorsFactory.ProcessorType.AUDIO_CUTTER);
            case AUDIO_CONVERTER -> new Intent(this, AudioConverterActivity.class)
                    .putExtra("requested_for",
                            ProcessorsFactory.ProcessorType.AUDIO_CONVERTER);
            case AUDIO_MERGER -> new Intent(this, AudioMergeActivity.class)
                    .putExtra("requested_for",
                            ProcessorsFactory.ProcessorType.AUDIO_MERGER);
            case VIDEO_CONVERTER -> new Intent(this, VideoConverterActivity.class)
                    .putExtra("requested_for",
                            ProcessorsFactory.ProcessorType.VIDEO_CONVERTER);
            case VIDEO_TO_AUDIO -> new Intent(this, VideoToAudioActivity.class)
                    .putExtra("requested_for",
                            ProcessorsFactory.ProcessorType.VIDEO_TO_AUDIO);
            case VIDEO_MERGER -> {
                Intent videoMergeIntent = new Intent(this, VideoMergerScreenActivity.class);
                videoMergeIntent.putExtra("requested_for",
                        ProcessorsFactory.ProcessorType.VIDEO_MERGER);
                videoMergeIntent.putExtra("key_rewarded_for_multiple_file", multipleFileRewarded);
                // This case also sets the activity result to the same intent.
                setResult(RESULT_OK, videoMergeIntent);
                yield videoMergeIntent;
            }
            case VIDEO_CUTTER -> new Intent(this, VideoCutterActivity.class)
                    .putExtra("requested_for",
                            ProcessorsFactory.ProcessorType.VIDEO_CUTTER);
            default -> new Intent();
        };
    }

    /**
     * Multi-item gate, in order: the count limits, then restricted formats for a non-subscriber
     * without reward, each parking the whole list behind a prompt; then shared items skip ads
     * through processItemsWithoutAd; otherwise the superclass takes the list. Null entries are
     * skipped in the format scan but still counted in the size.
     */
    @Override
    public void onItemsPicked(List list) {
        boolean containsVideo = false;
        for (Object selectedItem : list) {
            MediaItem item = (MediaItem) selectedItem;
            if (item == null) {
                continue;
            }
            if (isVideoFile(item)) {
                containsVideo = true;
                break;
            }
        }

        if (!canAddItems(list.size())) {
            pendingItems = new ArrayList<>();
            pendingItems.addAll(list);
            getMainHandler().post(this::showBatchPrompt);
        } else if (!isSubscribedUser() && containsVideo &&
                !rewardGranted) {
            pendingItems = new ArrayList<>();
            pendingItems.addAll(list);
            getMainHandler().post(this::showGenericFormatPrompt);
        } else if (forceBatchMode) {
            getMainHandler().post(() -> processItemsWithoutAd(list));
        } else {
            super.onItemsPicked(list);
        }
    }

    /**
     * The extension is lowercased before matching, so clip.MOD counts as restricted.
     */
    private boolean isVideoFile(MediaItem file) {
        String extension = getFileExtension(file);
        return videoExtensions.contains(extension.toLowerCase(Locale.US));
    }

    /**
     * Text after the last dot with its case kept; a name without a dot returns the whole name.
     */
    private String getFileExtension(MediaItem file) {
        String fileName = file.getName();
        return fileName.substring(fileName.lastIndexOf('.') + 1);
    }

    /**
     * Loads the interstitial with the application context.
     */
    private void loadInterstitialAd() {
        AppAdController.Companion.getInstance().loadInterstitial(getApplicationContext());
    }

    /**
     * Shows the loaded interstitial only while the screen is resumed, and closes the loading
     * dialog either way.
     */
    private void showAdThenClose() {
        if (resumed) {
            AppAdController.Companion.getInstance()
                    .showInterstitialOrLanviTec((Activity) getSelfContext(), null);
        }
        dismissLoadingDialog();
    }

    private void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * The title names the file's extension in upper case, for example MOD for clip.mod.
     */
    private void showUnsupportedFormatPrompt(MediaItem file) {
        showFormatAdPrompt(
                getString(R.string.unsupported_pro_format,
                        getFileExtension(file).toUpperCase(Locale.US))
        );
    }

    /**
     * A tap on the dim background counts as cancel: it hides the prompt and runs the callback's
     * onCancel, which drops the parked items.
     */
    private void onCancelClicked(AdActionCallback callback, View v) {
        Analytics.getInstance().logEvent(getSelfContext(), "cancel_button_clicked");
        dialogContainer.setVisibility(View.GONE);
        if (callback != null) {
            callback.onCancel();
        }
    }

    private void showGenericFormatPrompt() {
        showFormatAdPrompt(getString(R.string.format_not_supported));
    }

    /**
     * Format prompt: the watch-ad option and subtitle appear only when rewarded features are
     * enabled remotely. An earned reward sets rewardGranted and replays the parked items, which
     * then pass the format check.
     */
    private void showFormatAdPrompt(String title) {
        showPromptView(RemoteConfigManager.getInstance().canRewardedFeature(getSelfContext()),
                false,
                false,
                title,
                getResources().getString(R.string.prompt_body_format),
                "input_format",
                new AdActionCallback() {
                    @Override
                    public void onWatchAd() {
                        // The reward hook is set before showAd so it is in place when the reward
                        // is earned.
                        getRewardAdLoader(MediaPickerActivity.this).setOnRewardEarned(() -> grantReward());
                        getRewardAdLoader(MediaPickerActivity.this).showAd(getActivityContext(MediaPickerActivity.this));
                    }

                    @Override
                    public void onCancel() {
                        pendingItems = new ArrayList<>();
                    }

                    private void grantReward() {
                        rewardGranted = true;
                        // One parked item goes back through onItemPicked and any other count
                        // through onItemsPicked, the same split processSelectedItems uses.
                        if (pendingItems.size() == 1) {
                            onItemPicked((MediaItem) pendingItems.get(0));
                        } else {
                            onItemsPicked(pendingItems);
                        }
                    }
                });
    }

    /**
     * Both limits add a stored AppPaths count to the remote allowance; with an allowance of 3 and
     * a stored count of 2 the limit is 5.
     */
    private long getMergeLimit(Context context) {
        return RemoteConfigManager.getInstance().getMaxAllowedFreeMerge(context) + AppPaths.getVideoFileCount();
    }

    private long getBatchLimit(Context context) {
        return RemoteConfigManager.getInstance().getMaxAllowedBatchProcess(context) + AppPaths.getAudioFileCount();
    }

    /**
     * Both prompt entries choose the analytics key by merge mode.
     */
    private void showBatchLimitPrompt() {
        showBatchProcessingPrompt(isMergeMode() ? "batch_merging" : "batch_processing");
    }

    private void showBatchPrompt() {
        showBatchProcessingPrompt(isMergeMode() ? "batch_merging" : "batch_processing");
    }

    /**
     * Batch or merge limit prompt. The watch-ad option shows only when both remote reward flags
     * are on. Merge wording is used in merge mode while the queue is under the batch limit,
     * meaning the merge limit was hit; otherwise batch wording. Bodies quote only the remote
     * allowance, without the AppPaths counts that getBatchLimit and getMergeLimit add.
     */
    public void showBatchProcessingPrompt(String key) {
        String title;
        String body;
        boolean showSubtitle;

        showSubtitle = RemoteConfigManager.getInstance().canRewardedFeature(this) &
                RemoteConfigManager.getInstance().canRewardBatchProcess(this);


        if (BatchManager.getInstance().getPendingCount() < getBatchLimit(this) && isMergeMode()) {
            title = getString(R.string.merge_limit_exceeded);
            body = getString(R.string.prompt_body_merge, (int) RemoteConfigManager.getInstance().getMaxAllowedFreeMerge(this));
        } else {
            title = getString(R.string.batch_limit_exceeded);
            body = getString(R.string.prompt_body_batch, (int) RemoteConfigManager.getInstance().getMaxAllowedBatchProcess(this));
        }


        showPromptView(showSubtitle,
                true,
                false,
                title, body,
                key,
                new AdActionCallback() {
                    @Override
                    public void onWatchAd() {
                        if (isMergeMode()) {
                            FirebaseAnalytics.getInstance(MediaPickerActivity.this).logEvent("MERGE_FILE_REWARD_REQUESTED", new Bundle()); // log the reward request
                        } else {
                            FirebaseAnalytics.getInstance(MediaPickerActivity.this).logEvent("BATCH_PROCESS_REWARD_REQUESTED", new Bundle()); // log the reward request
                        }

                        getRewardAdLoader(MediaPickerActivity.this).setOnRewardEarned(() -> grantReward());
                        getRewardAdLoader(MediaPickerActivity.this).showAd(getActivityContext(MediaPickerActivity.this));

                    }

                    @Override
                    public void onCancel() {
                        pendingItems = new ArrayList<>();
                    }

                    // processingFlag is set first so the replay below passes canProcessMore and
                    // canAddItems, and rewardGranted so it also passes the format checks.
                    private void grantReward() {
                        AppPaths.processingFlag = true;
                        rewardGranted = true;

                        if (pendingItems != null && pendingItems.size() == 1) {
                            onItemPicked((MediaItem) pendingItems.get(0));
                        } else if (pendingItems != null) {
                            onItemsPicked(pendingItems);
                        }


                        // Afterwards stores a raised count, the current one plus the remote
                        // increase factor: through setCompletedCount in merge mode,
                        // setPendingCount otherwise.
                        if (isMergeMode()) {
                            AppPaths.setCompletedCount(AppPaths.getVideoFileCount() + RemoteConfigManager.getInstance().getMergeFileCntLimitIncreaseFactor(getActivityContext(MediaPickerActivity.this)));
                            FirebaseAnalytics.getInstance(MediaPickerActivity.this).logEvent("MERGE_FILE_REWARDED", new Bundle()); // log the reward
                            return;
                        }
                        AppPaths.setPendingCount(AppPaths.getAudioFileCount() + RemoteConfigManager.getInstance().getBatchLimitIncreaseFactor(getActivityContext(MediaPickerActivity.this)));
                        FirebaseAnalytics.getInstance(MediaPickerActivity.this).logEvent("BATCH_PROCESS_REWARDED", new Bundle()); // log the reward

                    }
                });

    }

    /**
     * Lowercase text after the last dot, or null for a null name or an empty extension as in
     * song.; a name without a dot yields the whole name.
     */
    private String getExtension(String fileName) {
        if (fileName == null) {
            return null;
        }
        try {
            String extension = fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase(
                    Locale.US);
            if (!extension.isEmpty()) {
                return extension;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;

    }

    /**
     * The remote layout string is read per mode, which is why onCreate needs processorType set
     * before calling this.
     */
    @Override
    public LayoutMode getLayoutMode() {
        if (isAudioMode()) {
            return parseLayoutMode(RemoteConfigManager
                    .getInstance()
                    .getMediaPickerLayoutForAudio(MediaPickerActivity.this));
        }
        return parseLayoutMode(RemoteConfigManager
                .getInstance()
                .getMediaPickerLayoutForVideo(MediaPickerActivity.this));
    }

    /**
     * Case-insensitive match against LIST and GRID; any other string falls back to LIST.
     */
    private LayoutMode parseLayoutMode(String mode) {
        if (mode.toLowerCase(Locale.US).equalsIgnoreCase(LayoutMode.LIST.toString().toLowerCase(Locale.US))) {
            return LayoutMode.LIST;
        } else if (mode.toLowerCase(Locale.US).equalsIgnoreCase(LayoutMode.GRID.toString().toLowerCase(Locale.US))) {
            return LayoutMode.GRID;
        }
        return LayoutMode.LIST;
    }

    /**
     * Starts the option selector with CLEAR_TOP and finishes this screen; any exception is
     * ignored.
     */
    private void navigateToOptionSelector() {
        try {
            Intent optionSelectorIntent = new Intent(MediaPickerActivity.this, OptionSelectorActivity.class);
            optionSelectorIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(optionSelectorIntent);
            finish();
        } catch (Exception ignored) {
        }
    }

    /**
     * Passes the result on to the permission helper, whose answer comes back through onGranted or
     * onRefused.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        permissionHelper.onRequestPermissionsResult(
                this,
                requestCode,
                grantResults,
                true
        );
    }

    /**
     * Code 999 is the merger screen opened by finishWithResult; when it returns, the selection is
     * cleared. The helper sees every result first.
     */
    @Override
    protected void onActivityResult(int i, int i2, Intent intent) {
        super.onActivityResult(i, i2, intent);

        permissionHelper.onActivityResult(
                this,
                i
        );
        if (i == 999) {

            clearSelection();
        }
    }


    @Override
    public void refresh() {
        // Re-runs the permission check.
        refreshPermissions();
    }

    /**
     * The permission helper's answer: granted.
     */
    @Override
    public void onGranted() {
        // Setting initialized first stops onResume from reporting permission again.
        initialized = true;
        onPermissionGranted();
    }

    /**
     * The permission helper's answer: denied.
     */
    @Override
    public void onRefused() {
        onPermissionDenied();
    }

    /**
     * Show prompt view
     */
    private void showPromptView(boolean subtitleVisibility,
                                boolean cancelButtonVisibility,
                                boolean shareLayoutVisibility,
                                String title,
                                String subtitleText,
                                String key, AdActionCallback callback) {
        String actionText;

        // Each prompt logs its key together with the adStyle variant.
        Analytics.getInstance().logEventWithValue(getSelfContext(), key, adStyle);

        RemoteConfigManager remoteConfigManager = RemoteConfigManager.getInstance();
        remoteConfigManager.getAppShareRewardPoint(this);
        System.currentTimeMillis();

        String appDirectoryPath = AppPaths.MUSIC_DIR;
        if (shareLayoutVisibility && remoteConfigManager.canRewardOnAppShare(this)) {
            appDirectoryPath = AppPaths.MUSIC_DIR;
        }

        boolean shouldRequestRating = AppUtils.isRatingEnabled(this);

        // Nothing is shown unless the container and its action, watch-ad and purchase views were
        // all found by bindDialogViews.
        if (dialogContainer != null &&
                dialogActionText != null &&
                watchAdLayout != null &&
                purchaseLayout != null) {

            if (dialogTitle != null) dialogTitle.setText(title);

            // The action reads as a rating request when rating is enabled, else as purchase;
            // onPurchaseClicked receives the same choice.
            actionText = getString(shouldRequestRating
                    ? R.string.rate_us_confirm
                    : R.string.purchase_app);

            dialogActionText.setText(actionText);


            watchAdLayout.setVisibility(subtitleVisibility
                    ? View.VISIBLE : View.GONE);

            // An empty subtitle keeps the previous text; its visibility follows the watch-ad
            // option.
            if (dialogSubtitle != null) {
                if (subtitleText != null && !subtitleText.isEmpty()) {
                    dialogSubtitle.setText(subtitleText);
                }
                dialogSubtitle.setVisibility(subtitleVisibility
                        ? View.VISIBLE : View.GONE);
            }


            // Listeners are reassigned on every show, so they always act on the latest prompt's
            // key and callback.
            purchaseLayout.setOnClickListener(v -> onPurchaseClicked(key, shouldRequestRating, subtitleText, v));

            watchAdLayout.setOnClickListener(v -> onWatchAdClicked(callback, v));

            if (closeButton != null) {
                closeButton.setOnClickListener(v -> onCloseClicked(callback, v));
            }
            dialogContainer.setOnClickListener(v -> onCancelClicked(callback, v));

            Animation slideIn = AnimationUtils.loadAnimation(this, R.anim.slide_in_bottom);
            dialogContainer.setVisibility(View.VISIBLE);
            dialogContainer.startAnimation(slideIn);

            AppUtils.trackDialogEvent(getSelfContext(), subtitleText, false);
        }
    }

    /**
     * Hides the prompt and opens the purchase page, passing 1 when rating is enabled and 2
     * otherwise, then logs the visit and the dialog click.
     */
    private void onPurchaseClicked(String eventKey, boolean shouldRequestRating, String subtitleText, View v) {
        Analytics.getInstance().logEvent(getSelfContext(), "purchase_button_clicked");
        dialogContainer.setVisibility(View.GONE);
        AppUtils.showPurchasePage(this, eventKey,
                shouldRequestRating ? 1 : 2);
        ScreenEventTracker tracker = ScreenEventTracker.INSTANCE;
        tracker.logScreenVisit(this, "MediaPicker_PurchaseScreen_" + tracker.processorName(processorType));
        AppUtils.trackDialogEvent(getSelfContext(), subtitleText, true);
    }

    /**
     * Hides the prompt before the callback starts the rewarded ad.
     */
    private void onWatchAdClicked(AdActionCallback callback, View v) {
        Analytics.getInstance().logEvent(getSelfContext(), "watch_ad_clicked");
        dialogContainer.setVisibility(View.GONE);
        if (callback != null) {
            callback.onWatchAd();
        }
    }

    private void onCloseClicked(AdActionCallback callback, View v) {
        Analytics.getInstance().logEvent(getSelfContext(), "cancel_button_clicked");
        dialogContainer.setVisibility(View.GONE);
        if (callback != null) {
            callback.onCancel();
        }
    }

    /**
     * Set dialog views binding
     */
    void bindDialogViews(View container) {
        // Views missing from the chosen container stay null, which showPromptView checks.
        purchaseLayout = container.findViewById(R.id.purchaseLayout);
        watchAdLayout = container.findViewById(R.id.watchAdLayout);
        dialogTitle = container.findViewById(R.id.dialogTitle);
        closeButton = container.findViewById(R.id.closeButton);
        dialogSubtitle = container.findViewById(R.id.dialogSubtitle);
        dialogActionText = container.findViewById(R.id.dialogActionText);
    }

    /**
     * Builds a fresh repository and data source for every call and scans the given list.
     */
    public void scanMediaFiles(List list) {
        ScanRepository repository = new ScanRepository();
        ScanDataSource dataSource = new ScanDataSource();
        new MediaScanUseCase(dataSource, repository).scan(list);
    }

    /**
     * Multi-select and select-all both follow isBatchCapable.
     */
    @Override
    public boolean isMultiSelectEnabled() {
        return isBatchCapable();
    }

    @Override
    public boolean isSelectAllEnabled() {
        return isBatchCapable();
    }

    @Override
    public boolean isFolderViewDefault() {
        return false;
    }

    private Context getSelfContext() {
        return this;
    }

    private boolean isSubscribedUser() {
        return User.INSTANCE.getType() == User.Type.SUBSCRIBED;
    }

    private boolean isAdFreeUser() {
        return User.INSTANCE.getType() == User.Type.AD_FREE;
    }

    /**
     * For free users, loads the interstitial and schedules showAdThenClose after
     * PROGRESS_INTERVAL_MS. If the loading dialog is already showing, nothing new is scheduled;
     * the dialog itself is shown only while resumed.
     */
    private void showRewardedAdIfNeeded() {
        if (User.INSTANCE.getType() == User.Type.FREE) {
            boolean isLoadingDialogShowing = loadingDialog != null && loadingDialog.isShowing();
            if (isLoadingDialogShowing) {
                return;
            }
            if (loadingDialog != null && resumed) {
                loadingDialog.show();
            }
            getMainHandler().post(this::loadInterstitialAd);
            getMainHandler().postDelayed(this::showAdThenClose,
                    AppPaths.PROGRESS_INTERVAL_MS);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing resumed keeps a pending showAdThenClose from showing an ad after the screen
        // leaves the foreground.
        resumed = false;
        if (AppUtils.isAdsAllowed(this)) {
            AdHelper.INSTANCE.onPause();
            RewardedAdController.Companion.getInstance().onPause();
            AppAdController.Companion.getInstance().onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        ScreenNavigationStats.logScreenNavigation(getSelfContext(), "MediaPickerActivity");
        // Re-shows progress for an extraction still running.
        if (mergeInProgress) {
            showProgress();
        }
        // Until initialized is set, every resume reports permission: granted runs
        // onPermissionGranted and sets initialized, otherwise the denied UI is shown.
        boolean useModernFlow = !initialized && permissionHelper.getPermissionState().isGranted(this);
        if (useModernFlow) {
            initialized = true;
            onPermissionGranted();
        } else if (!initialized) {
            onPermissionDenied();
        }

        if (AppUtils.isAdsAllowed(this)) {
            AdHelper.INSTANCE.onResume(this);
            RewardedAdController.Companion.getInstance().onResume(getApplicationContext());
            AppAdController.Companion.getInstance().onResume(getApplicationContext());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the interstitial callback and detaches the rewarded ad manager from this
        // activity.
        AppAdController.Companion.getInstance().clearCallback();
        rewardAdLoader.detach(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Later shares go straight to handleIncomingIntent, without the intentHandled guard or a
        // permission check here.
        handleIncomingIntent(intent);

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under requested_for; onCreate and onRestoreInstanceState both read it back.
        outState.putSerializable("requested_for", processorType);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        processorType = (ProcessorsFactory.ProcessorType) savedInstanceState.getSerializable("requested_for");
    }


    /**
     * Static accessors through which MergeInfoCallback and the prompt callbacks reach private
     * members.
     */
    private static Intent createResultIntent(MediaPickerActivity activity) {
        return activity.buildNextIntent();
    }

    static void dismissProgressFromActivity(MediaPickerActivity activity) {
        activity.dismissProgress();
    }

    private static RewardedAdManager getRewardAdLoader(MediaPickerActivity activity) {
        return activity.rewardAdLoader;
    }

    static Handler getUiHandler(MediaPickerActivity activity) {
        return activity.uiHandler;
    }

    private static Context getActivityContext(MediaPickerActivity activity) {
        return activity.getSelfContext();
    }

    static void addSelectedItems(MediaPickerActivity activity, List selectedItems) {
        activity.finishWithResult(selectedItems);
    }

    /**
     * When the caller asked to add more files, the items go back as key_extra_file and this screen
     * finishes; otherwise the merger screen opens with request code 999, which onActivityResult
     * uses to clear the selection.
     */
    private void finishWithResult(List selectedItems) {
        if (addMoreFiles) {
            Intent intent = new Intent();
            intent.putExtra("key_extra_file", (Serializable) selectedItems);
            intent.putExtra("key_rewarded_for_multiple_file", multipleFileRewarded);
            setResult(RESULT_OK, intent);
            finish();
            return;
        }
        Intent intent = new Intent(MediaPickerActivity.this,
                VideoMergerScreenActivity.class);
        intent.putExtra("requested_for",
                ProcessorsFactory.ProcessorType.VIDEO_MERGER);
        intent.putExtra("key_rewarded_for_multiple_file", multipleFileRewarded);
        startActivityForResult(intent, 999);
    }
}
