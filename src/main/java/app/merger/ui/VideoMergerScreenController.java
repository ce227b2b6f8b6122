/*
 * Drives a video merge screen by holding the list of input clips, the trim range of the selected
 * clip and the output settings, then turning them into a MergeJob that is handed to the
 * MergeExecutor. The output settings are merge type, aspect ratio, resolution, format, quality,
 * speed preset and frame rate. User actions arrive through listener callbacks from the panel, the
 * player and the dialogs, while dialog results come back as EventBus events routed by the tag
 * string each dialog was shown with. Gated options store the chosen action in pendingAction and
 * run it only after a rewarded ad; otherwise the purchase page opens. The expected call order is
 * construct, attachView, onCreateScreen, then onStartScreen to join the bus; onStopScreen leaves
 * the bus and onDestroyScreen releases the player.
 */
package app.merger.ui;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.SubscriberExceptionEvent;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import app.analytics.MediaAnalytics;
import app.analytics.ScreenEventTracker;
import app.billing.BillingManager;
import app.callback.ActionListener;
import com.draranor.audio_video_manager.dialog.DialogManager;
import app.merger.core.MergeExecutor;
import app.merger.core.PlayerControlCallbacks;
import app.merger.di.ControllerFactory;
import app.merger.di.MergerComponent;
import app.merger.screen.ScreenEventListener;
import app.merger.util.DialogFactory;
import app.merger.util.FileFormatParser;
import app.merger.util.FileNameUtils;
import app.merger.util.TimeFormatUtils;
import app.share.PermissionHelper;
import app.storage.DirectoryInitializer;
import app.storage.FileUtils;
import app.storage.MediaUtils;
import app.storage.PathResolver;
import app.trim.ui.DurationPickerDialog;
import app.trim.ui.MediaFragment;
import app.trim.ui.TrimRangeDialog;
import app.ui.audioedit.AudioEditCallbacks;
import app.ui.audioedit.AudioEditDialog;
import app.ui.mergeformat.FormatSelectionEvent;
import app.ui.mergetype.MergeTypeCallbacks;
import app.ui.mergetype.MergeTypeDialog;
import app.ui.resolution.ResolutionDismissedEvent;
import app.util.AppPaths;
import app.util.AppPreferences;
import app.util.AppUtils;
import app.util.NetworkUtils;
import ui.aspectratio.AspectRatioChangeEvent;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.draranor.audio_video_manager.R;
import com.draranor.audio_video_manager._enum.AspectRatio;
import com.draranor.audio_video_manager._enum.ColorRange;
import com.draranor.audio_video_manager._enum.PixelFormat;
import com.draranor.audio_video_manager._enum.Preset;
import com.draranor.audio_video_manager.activity.MediaPickerActivity;
import com.draranor.audio_video_manager.adController.AdBannerView;
import com.draranor.audio_video_manager.adController.AdHelper;
import com.draranor.audio_video_manager.adController.AppAdController;
import com.draranor.audio_video_manager.adController.RemoteConfigManager;
import com.draranor.audio_video_manager.adController.RewardedAdController;
import com.draranor.audio_video_manager.adController.RewardedAdManager;
import com.draranor.audio_video_manager._enum.Codec;
import com.draranor.audio_video_manager.module.newVideoMergerModule.mergerModule._enum.MergeType;
import com.draranor.audio_video_manager.module.newVideoMergerModule.mergerModule.mediainfo.infoExtractor.MediaInfo;
import com.draranor.audio_video_manager._enum.FileFormat;
import com.draranor.audio_video_manager.module.newVideoMergerModule.mergerModule.model.MediaItem;
import com.draranor.audio_video_manager.module.newVideoMergerModule.mergerModule.model.MergeJob;
import com.draranor.audio_video_manager.module.newVideoMergerModule.mergerModule.model.MergeSource;
import com.draranor.audio_video_manager.module.newVideoMergerModule.model.Quality;
import com.draranor.audio_video_manager.module.newVideoMergerModule.model.Resolution;
import com.draranor.audio_video_manager.module.newVideoMergerModule.players.VideoPlayer;
import com.draranor.audio_video_manager.module.newVideoMergerModule.processingScreen.ProcessingScreenActivity;
import com.draranor.audio_video_manager.module.newVideoMergerModule.screen.dialogs.infoDialog.InfoDialogDismissedEvent;
import com.draranor.audio_video_manager.module.newVideoMergerModule.screen.dialogs.inputDialog.InputDialogDismissedEvent;
import com.draranor.audio_video_manager.module.newVideoMergerModule.screen.dialogs.playModeDialog.PlayModeDialogDismissEvent;
import com.draranor.audio_video_manager.module.newVideoMergerModule.screen.dialogs.promptdialog.PromptDialogDismissedEvent;
import com.draranor.audio_video_manager.module.newVideoMergerModule.screen.dialogs.purchaseDialog.PurchaseDialogDismissedEvent;
import com.draranor.audio_video_manager.processorFactory.ProcessorsFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;

import org.greenrobot.eventbus.ThreadMode;

import com.google.android.exoplayer2.Player;

/**
 *  VideoMergerScreenController interacts with dialogs
 *  Manages components and coordinates between them
 */
public class VideoMergerScreenController implements VideoEditorListener,
        PlayerControlCallbacks.PlayerControlListener, ScreenEventListener, MergeExecutor.MergeExecutorListener, AudioEditCallbacks.AudioEditListener, MergeTypeCallbacks.MergeTypeListener, TrimRangeDialog.TrimRangeListener,
        DurationPickerDialog.TimePickerListener, ActionListener {


    /**
     * Binder built by the ControllerFactory in the constructor; attachView hands it the panel
     * view.
     */
    private EditorBinder viewAttacher;
    private MergerComponent component;
    private EventBus eventBus;
    private FragmentActivity activity;
    private DialogManager dialogManager;
    /**
     * Builds every dialog shown here; dialogManager, obtained from it, displays each one under a
     * tag that comes back in the dismissal event.
     */
    private DialogFactory appComponent;

    private MergerPanelViewHolder mergeView;
    /**
     * Runs the merge; startMergeWithInput hands it the finished MergeJob and this controller as
     * the listener for the save success and failure callbacks.
     */
    private MergeExecutor exportManager;

    private static final String TAG = "VideoMergerScreenContro";


    /**
     * Defaults used until saved state or the clip list changes them; aspect ratio and resolution
     * together feed computeOutputSize.
     */
    private AspectRatio aspectRatio = AspectRatio.RATIO_16_9;
    private Resolution resolution = Resolution.RES_720;
    private FileFormat outputFormat = FileFormat.MP4;

    /**
     * Position of the clip shown in the player; removeSelectedItem sets it to -1 so the next
     * selection always counts as new.
     */
    private int selectedIndex = 0;
    /**
     * The clip whose trim range the slider edits; the trim callbacks write start and end percents
     * straight into it.
     */
    private MediaInfo selectedItem;
    /**
     * When true, tapping a clip toggles its selected flag instead of loading it; onSelectionCancel
     * clears it.
     */
    boolean trimMode = false;
    /**
     * Set by the start and end time buttons so onSelected knows which trim bound the picked time
     * belongs to.
     */
    String activePicker;

    /**
     * Stay -1 until checkCanKeepOriginalResolution finds that the clips share one size and copies
     * that size here.
     */
    private int originalWidth = -1;
    private int originalHeight = -1;

    private Quality quality = Quality.HIGH;
    private Preset preset = Preset.VERYFAST;
    /**
     * Frame rate as text, replaced by the highest rate among the clips in refreshFrameRateOptions;
     * previousFrameRate lets that method tell when the top rate changes.
     */
    private String frameRate = "29";
    private String previousFrameRate = null;
    private MergeType mergeType = MergeType.SEQUENTIAL;
    /**
     * Path of an audio file picked from outside the clip list; it is passed into the MergeJob and
     * into the audio edit dialog.
     */
    private String externalAudioPath = null;
    private boolean hasPromptedMultiFile = false;


    private VideoPlayer player;

    private ArrayList<MediaInfo> mediaItems;

    /**
     * Choice lists for the quality and speed dialogs; an option whose enabled flag is true needs a
     * rewarded ad before it can be applied.
     */
    private ArrayList<MergeSource> qualityOptions;
    private ArrayList<MergeSource> speedOptions;

    private AdBannerView adBannerView;

    /**
     * Output size in pixels set by computeOutputSize, rounded up to an even number.
     */
    private int outputHeight;
    private int outputWidth;

    private boolean canKeepOriginalResolution = false;


    /**
     * True when onCreateScreen received a saved Bundle; onMediaRetrieved then skips its first-load
     * setup and onCreateScreen keeps the restored resolution.
     */
    private boolean restoredFromState = false;


    /**
     * These two flags remember which permission request is pending, so onGranted and onRefused
     * know whether to open the audio picker or start the merge.
     */
    private boolean needsAudioPermission;

    private boolean needsNotificationPermission;

    /**
     * True once the user earned, or already had, the right to exceed the free file limit; it is
     * read from the launching intent, saved state and picker results.
     */
    private boolean rewardedForPickFile = false;


    /**
     * Play mode chosen in the play mode dialog; either one raises the audio allowance in
     * updateAudioStreamSelection, and one-after-another also makes startMergeWithInput chain start
     * delays.
     */
    private boolean playOneAfterAnother = false;
    private boolean playTogether = false;

    private boolean mergeTypeHintShown = false;


    /**
     * Built fresh by each startMergeWithInput call and completed in the output path callback.
     */
    MergeJob mergeConfig;
    /**
     * Gated choice waiting for a rewarded ad; runPendingAction hands it to the ad manager and does
     * nothing while it is null.
     */
    private Runnable pendingAction;
    private RewardedAdManager rewardedAdManager;


    /**
     * Set when any clip's audio keep or delete flag flips; it controls whether the right-hand
     * panel is shown.
     */
    private boolean audioSelectionChanged = false;
    private boolean userSelectedItem = false;


    /**
     * Makes the very first onStreamChanged load a clip even if its index equals selectedIndex.
     */
    private boolean firstSelectionPending = true;

    /**
     * Starts true; the file name dialog overwrites it and startMergeWithInput ANDs it with
     * isMergeLossless.
     */
    private boolean losslessMergeable = true;

    /**
     * Request code for the audio picker; 105 and 666 are the other codes handleActivityResult
     * checks.
     */
    private static final int REQ_PICK_AUDIO = 113;
    /**
     * Each tag below is passed with its dialog and compared in the onEvent handlers to route that
     * dialog's result.
     */
    private static final String DIALOG_ADD_DUPLICATE_FILE = "ADD_DUPLICATE_FILE";
    private static final String DIALOG_ADD_MORE_FILE = "ADD_MORE_FILE";

    private static final String DIALOG_REMOVE_FILE = "REMOVE_FILE";
    private static final String DIALOG_FORMAT = "FORMAT_DIALOG";
    private static final String DIALOG_QUALITY = "QUALITY_DIALOG";
    private static final String DIALOG_QUALITY_PREMIUM = "QUALITY_PREM_DIALOG";
    private static final String DIALOG_FORMAT_PREMIUM = "FORMAT_PREMIUM";
    private static final String DIALOG_RESOLUTION = "RESOLUTION_DIALOG";

    private static final String DIALOG_ASPECT_RATIO = "ASPECT_RATIO_DIALOG";
    private static final String DIALOG_FRAME_RATE = "FRAME_RATE_DIALOG";
    private static final String DIALOG_SPEED_DIALOG = "SPEED_DIALOG";
    private static final String DIALOG_FRAME_RATE_PREMIUM = "FRAME_RATE_PREM_DIALOG";
    private static final String DIALOG_SPEED_PREMIUM = "SPEED_PREM_DIALOG";
    private static final String DIALOG_MERGE_TYPE = "MERGE_TYPE_DIALOG";
    private static final String DIALOG_PLAY_MODE = "PLAY_MODE_DIALOG";
    private static final String DIALOG_ADD_EXTRA_FILE_PREMIUM = "ADD_EXTRA_FILE_DIALOG";


    private static final String DIALOG_BACK = "BACK_PRESSED_CLICKED";

    private static final String DIALOG_AUDIO_EDIT = "AUDIO_EDIT_DIALOG";

    private static final String DIALOG_FILE_NAME = "file_name_input_dialog";
    private static final String DIALOG_NETWORK_ERROR = "NETWORK_UNAVAILABLE_DIALOG";

    private static final int NOT_PURCHASED_MS_ACTIVITY_REQUEST_CODE = 232;

    /**
     * Length in ms of the playing clip, or -1 when the player is not both ready and playing;
     * progressHandler and onProgressChanged do nothing while it is not positive.
     */
    private long durationMs = -1;
    /**
     * Main-thread handler for delayed work such as the seek after loading a clip and the merge
     * type hint.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Moves both slider handles to the selected clip's trim bounds; the bounds are stored as
     * percents from 0 to 100 and the slider takes fractions, so 25 becomes 0.25.
     */
    private void updateTrimHandles() {
        mergeView.rangeSlider.setProgressLeft(selectedItem.getStartPercent() / 100f);
        mergeView.rangeSlider.setProgressRight(selectedItem.getEndPercent() / 100f);
        mergeView.updatePlayPauseIcon(false);
        mergeView.hideProgress();
    }

    private MediaInfo duplicatedItem = null;
    private int duplicatedIndex = -1;

    private InputDialogDismissedEvent.StorageType storageType = null;
    private String outputName = null;
    private boolean useDefaultNames = true;


    private PermissionHelper permissionHelper;


    /**
     * Returns false as soon as any clip has no audio stream; an empty list returns true.
     */
    private boolean allHaveAudioStreams(ArrayList<MediaInfo> items) {
        for (MediaInfo m : items) {
            if (m.getAudioStreams().size() <= 0) return false;
        }
        return true;
    }

    /**
     * Returns true only when the aspect ratio is original and no clip rules it out: a codec name
     * containing AppPaths.DEFAULT_VIDEO_CODEC always does, and a wmv1 or wmv2 video codec does
     * when the output format is MP4 or GP3.
     */
    private boolean canUseOriginalAspect(ArrayList<MediaInfo> items) {
        for (MediaInfo m : items) {
            String nameLower = m.getCodecName().toLowerCase(Locale.US);
            if (nameLower.contains(AppPaths.DEFAULT_VIDEO_CODEC)) {
                return false;
            }
        }
        for (MediaInfo m : items) {
            if (m.getVideoCodec() != null &&
                    (m.getVideoCodec().equalsIgnoreCase(Codec.wmv2.toString())
                            || m.getVideoCodec().equalsIgnoreCase(Codec.wmv1.toString()))) {
                if (outputFormat.equals(FileFormat.MP4) || outputFormat.equals(FileFormat.GP3)) {
                    return false;
                }
            }
        }
        return aspectRatio.equals(AspectRatio.RATIO_ORIGINAL);
    }

    /**
     * Marks which permission is wanted, then creates a PermissionHelper for that action with this
     * controller as the ActionListener that receives onGranted or onRefused.
     */
    private void requestPermission(String action) {
        if (Objects.equals(action, "NEED_NOTIFICATION_PERMISSION")) {
            needsNotificationPermission = true;
        } else if (Objects.equals(action, "NEED_AUDIO_PERMISSION")) {
            needsAudioPermission = true;
        }
        permissionHelper = new PermissionHelper(activity, action, TAG);
        permissionHelper.attach(this);
        permissionHelper.checkPermissions(activity, true);
    }

    /**
     * A refused audio permission only clears its flag, while a refused notification permission
     * still starts the merge, so the merge goes ahead whether or not that permission is granted.
     */
    @Override
    public void onRefused() {
        if (needsAudioPermission) {
            needsAudioPermission = false;

        } else {
            if (needsNotificationPermission) {
                startMergeWithDefaults();
                needsNotificationPermission = false;
            }
        }
    }


    /**
     * Pauses playback and switches the play/pause button to its paused look.
     */
    private void pausePlayerAndShowControls() {
        player.pause();
        mergeView.updatePlayPauseIcon(true);

    }


    /**
     * Resumes playback from the current position clamped at zero, clears the auto-pause flag so
     * pauseIfNeeded stops pausing, and resets the slider handles to the trim bounds.
     */
    private void resumeTrimPlayback() {
        autoPauseEnabled = false;
        player.setPlayWhenReady(true);
        player.seekTo(Math.max(0, player.getCurrentPosition()));
        updateTrimHandles();
    }

    /**
     * With original resolution, every neighbouring pair of clips must share width and height;
     * otherwise every clip must already equal outputWidth by outputHeight. Zero or one clip
     * returns true.
     */
    private boolean allResolutionsMatch(ArrayList<MediaInfo> items) {
        if (resolution.equals(Resolution.RES_ORIGINAL)) {
            for (int i = 0; i < items.size() - 1; i++) {
                int curHeight = items.get(i).getHeight();
                int nextHeight = items.get(i + 1).getHeight();
                if (curHeight != nextHeight) return false;
                int curWidth = items.get(i).getWidth();
                int nextWidth = items.get(i + 1).getWidth();
                if (curWidth != nextWidth) return false;
            }
        } else {
            for (MediaInfo info : items) {
                if (info.getHeight() != outputHeight) return false;
                if (info.getWidth() != outputWidth) return false;
            }
        }
        return true;
    }

    /**
     * Keeps the current output format when the label does not parse to a known format.
     */
    private void applyOutputFormat(String label) {
        if (FileFormatParser.parseFileFormat(label) != FileFormat.UNKNOWN)
            this.outputFormat = FileFormatParser.parseFileFormat(label);
    }

    /**
     * Playback ticker: while durationMs is known, it moves the progress bar and time label and
     * re-posts itself every 16 ms. Any exception stops the loop without a report.
     */
    private final Handler progressHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                if (mergeView == null) return;
                if (durationMs <= -1) return;

                float progress = player.getCurrentPosition() / (float) durationMs;
                if (selectedItem != null && player != null) {
                    // keep playback inside the trimmed range
                    if ((selectedItem.getEndPercent() < progress * 100) || (selectedItem.getStartPercent() > progress * 100)) {
                        // Example: with a length of 10000 ms and a position of 9000 ms, progress
                        // is 0.9. If the end percent is 80, then 90 is past it, so playback jumps
                        // to 10000 times start/100, and no next tick is posted until the state
                        // listener sends a new message.
                        player.seekTo((long) (durationMs * (selectedItem.getStartPercent() / 100)));
                        return;
                    }
                }
                mergeView.setCurrentProgress(progress);
                mergeView.setSizeText(TimeFormatUtils.formatDuration(player.getCurrentPosition()));
                progressHandler.sendEmptyMessageDelayed(0, 16);

            } catch (Exception ignored) {

            }
        }
    };

    /**
     * Starts or stops the ticker from playback states. States 1 and 2 (idle, buffering) and 4
     * (ended) mark the length unknown. State 3 (ready) records the length and posts the first tick
     * only when the player is actually playing.
     */
    private void attachPlayerListener() {
        mergeView.getVideoView().getPlayer().addListener(new Player.Listener() {
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                Player.Listener.super.onPlayerStateChanged(playWhenReady, playbackState);
                switch (playbackState) {
                    case 2:
                    case 1: {
                        try {
                            durationMs = -1;
                        } catch (Exception e) {

                        }
                    }
                    break;
                    case 3: {
                        try {
                            if (player.isPlaying()) {
                                durationMs = player.getPlayer().getDuration();
                                progressHandler.sendEmptyMessage(0);
                            } else {
                                durationMs = -1;
                            }
                        } catch (Exception e) {

                        }

                    }
                    break;
                    case 4: {
                        try {
                            durationMs = -1;
                        } catch (Exception e) {

                        }
                    }
                    break;
                }
            }
        });
    }


    /**
     * Returns true when the second argument exceeds the first; updateAspectRatioSelection passes
     * width then height, so it is true for a clip taller than it is wide.
     */
    private boolean isGreaterThan(int i1, int i2) {
        return i2 > i1;
    }

    /**
     * Compares each clip with the next one. Any difference in video codec, frame rate, audio
     * codec, channel count or pixel format returns false, and a null codec, rate or pixel format
     * skips that check for the pair. A single clip passes.
     */
    private boolean allItemsCompatible(ArrayList<MediaInfo> items) {
        boolean canUseOriginalPixFormat = true;
        for (int i = 0; i < items.size() - 1; i++) {

            if (items.get(i).getVideoCodec() != null && items.get(i + 1).getVideoCodec() != null) {
                if (!items.get(i).getVideoCodec()
                        .equals(items.get(i + 1).getVideoCodec())) {
                    return false;
                }
            }

            if (items.get(i).getFrameRate() != null && items.get(i + 1).getFrameRate() != null) {
                if (!items.get(i).getFrameRate()
                        .equals(items.get(i + 1).getFrameRate())) return false;
            }

            // Rotation must match the next clip and also be zero, so any rotated clip fails; the
            // last clip is covered through its equality with its neighbour.
            if ((items.get(i).getRotation() != items.get(i + 1).getRotation())
                    || (items.get(i).getRotation() != 0)) {
                return false;
            }

            if (items.get(i).getAudioCodec() != null && items.get(i + 1).getAudioCodec() != null) {
                if (!items.get(i).getAudioCodec()
                        .equals(items.get(i + 1).getAudioCodec())) return false;
            }

            if (items.get(i).getChannelCount() != items.get(i + 1).getChannelCount()) return false;

            if (items.get(i).getPixelFormat() != null && items.get(i + 1).getPixelFormat() != null) {
                if (!items.get(i).getPixelFormat()
                        .equals(items.get(i + 1).getPixelFormat()))
                    canUseOriginalPixFormat = false;
            }
            if (!canUseOriginalPixFormat) return false;
        }
        return true;
    }

    /**
     * Replaces the content of frame_container with the fragment and adds it to the back stack;
     * changeMergeType pops that stack to close it.
     */
    private void showFragment(Fragment fragment) {
        FragmentTransaction f1 = activity.getSupportFragmentManager().beginTransaction();
        f1.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        f1.replace(R.id.frame_container, fragment);
        f1.addToBackStack(null);
        f1.commit();
    }

    /**
     * Rebuilds the quality and speed choices and marks the current value as selected. The final
     * argument marks the options that need a rewarded ad: every quality except High, and the Fast
     * speed.
     */
    private void initOptionLists() {
        qualityOptions = new ArrayList<>();
        qualityOptions.add(new MergeSource("Normal", null, Quality.NORMAL.getValue(), quality == Quality.NORMAL, true));
        qualityOptions.add(new MergeSource("Medium", null, Quality.MEDIUM.getValue(), quality == Quality.MEDIUM, true));
        qualityOptions.add(new MergeSource("High", null, Quality.HIGH.getValue(), quality == Quality.HIGH, false));
        qualityOptions.add(new MergeSource("Best", null, Quality.BEST.getValue(), quality == Quality.BEST, true));
        speedOptions = new ArrayList<>();
        speedOptions.add(new MergeSource("Normal", null, Preset.VERYFAST.getPreset(), preset == Preset.VERYFAST, false));
        speedOptions.add(new MergeSource("Fast", null, Preset.ULTRAFAST.getPreset(), preset == Preset.ULTRAFAST, true));
    }


    /**
     * A gated option, meaning enabled, online and quality not yet rewarded, only shows the ad
     * offer. The stored action applies it after the reward and disables every option so none asks
     * again. When offline or already rewarded, the choice applies at once.
     */
    private void onQualitySelected(MergeSource source) {
        if (source.isEnabled() && NetworkUtils.isNetworkAvailable(activity) && !rewardedForQuality) {
            pendingAction = new Runnable() {
                @Override
                public void run() {
                    rewardedForQuality = true;
                    quality = Quality.valueOf(source.getFormat().toUpperCase());
                    changeSelection(qualityOptions, source.getPath());
                    pendingAction = null;
                    for (MergeSource option : qualityOptions) {
                        option.setEnabled(false);

                    }
                }
            };
            dialogManager.showDialog(appComponent.createPurchaseDialog(getStringRes(R.string.ad), getStringRes(R.string.watch_video_to_use_premium_quality)), DIALOG_QUALITY_PREMIUM);

        } else {
            quality = Quality.valueOf(source.getFormat());
            changeSelection(qualityOptions, source.getPath());
        }


    }


    /**
     * Any preset other than VERYFAST is gated: the preset is put back to VERYFAST and the real
     * choice waits in pendingAction until the rewarded ad pays out.
     */
    private void onSpeedSelected(MergeSource source) {
        preset = Preset.valueOf(source.getFormat().toUpperCase());
        if (preset != Preset.VERYFAST) {
            if (NetworkUtils.isNetworkAvailable(activity) && !rewardedForSpeed) {
                preset = Preset.VERYFAST;
                pendingAction = new Runnable() {
                    @Override
                    public void run() {
                        rewardedForSpeed = true;
                        preset = Preset.valueOf(source.getFormat().toUpperCase());
                        changeSelection(speedOptions, source.getPath());
                        pendingAction = null;
                        for (MergeSource option : speedOptions) {
                            option.setEnabled(false);
                        }
                    }
                };
                dialogManager.showDialog(appComponent.createPurchaseDialog(getStringRes(R.string.ad), getStringRes(R.string.watch_video_to_use_this_feature)), DIALOG_QUALITY_PREMIUM);
                return;
            }
        }
        changeSelection(speedOptions, source.getPath());


    }


    /**
     * Computes outputWidth and outputHeight from the aspect ratio and a resolution value that sets
     * the shorter side. With the original ratio, 1920x1080 clips and a value of 480, height is 480
     * and width is 480*1920/1080 = 853, rounded up to 854. With a fixed ratio of parts 16 and 9
     * and a value of 720, width is 720/9*16 = 1280 and height is 720.
     */
    private void computeOutputSize(Resolution res) {
        int height;
        int width;
        if (aspectRatio == AspectRatio.RATIO_ORIGINAL) {
            // original dimension
            if (res == Resolution.RES_ORIGINAL) {
                height = originalHeight;

                width = originalWidth;

            } else {

                int w = originalWidth;

                int h = originalHeight;

                if (w >= h) {

                    height = res.getValue();

                    width = (int) (height * ((float) w / h));
                } else {
                    width = res.getValue();

                    height = (int) (width * ((float) h / w));

                }
            }
        } else {
            if (aspectRatio.getWidthRatio() >= aspectRatio.getHeightRatio()) {
                width = (int) ((float) res.getValue() / aspectRatio.getHeightRatio() * aspectRatio.getWidthRatio());
                height = res.getValue();
            } else {
                height = (int) ((float) res.getValue() / aspectRatio.getWidthRatio() * aspectRatio.getHeightRatio());
                width = res.getValue();
            }
        }

        // An odd size is bumped up by one, so 853 becomes 854; an even size is kept as is.
        outputWidth = ((width % 2 == 1) ? width + 1 : width);

        outputHeight = ((height % 2 == 1) ? height + 1 : height);

    }


    /**
     * After 300 ms, starts playback, seeks to the current position kept within 0 and the clip
     * length, and redraws the slider at the given trim bounds. onStreamChanged uses it when the
     * newly loaded clip is not yet playing.
     */
    void seekToTrimStart(long duration, float startPercent, float endPercent) {

        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                player.setPlayWhenReady(true);
                long desiredPos = Math.max(0, player.getCurrentPosition());
                long seekTo = Math.min(desiredPos, duration);
                player.seekTo(seekTo);
                updateTrimProgress(startPercent, endPercent);
            }
        }, 300);

    }


    /**
     * Points both the view and the player at the new clip and starts it; without a player nothing
     * happens.
     */
    private void loadVideoUri(Uri uri) {
        if (player != null) {
            autoPauseEnabled = false;
            mergeView.setVideoUri(uri);
            player.setVideoUri(uri);
            player.setPlayWhenReady(true);
        }
    }


    /**
     * Resets the stored retry count and starts the merge with the name and storage choice saved
     * from the file name dialog.
     */
    private void startMergeWithDefaults() {
        AppPreferences.setProcessRetryCount(activity, 0);
        startMergeWithInput(storageType, outputName, useDefaultNames);
    }


    /**
     * Removes selectedItem and selects the clip now at the old position, or the new last clip.
     * Example: removing index 2 from three clips leaves two, so the index becomes min(2, 1) = 1.
     * Setting selectedIndex to -1 first makes onStreamChanged treat that clip as a new selection.
     */
    private void removeSelectedItem() {
        mediaItems.remove(selectedItem);
        mergeView.setAdapterItems(mediaItems);
        int index = Math.min(selectedIndex, mediaItems.size() - 1);
        selectedIndex = -1;
        onStreamChanged(mediaItems.get(index), index);

        // Only exactly two clips allow a non-sequential merge type, so any other count falls back
        // to sequential; the resolution, aspect and frame rate choices are then recomputed for the
        // new list.
        if (mediaItems.size() != 2) {
            changeMergeType(MergeType.SEQUENTIAL);
        }

        if (checkCanKeepOriginalResolution()
                && RemoteConfigManager.getInstance().canUseOriginalRatioForVideoMerger(activity)) {
            resolution = Resolution.RES_ORIGINAL;
            aspectRatio = AspectRatio.RATIO_ORIGINAL;
            applyResolution(resolution);
        } else {
            resolution = Resolution.RES_720;
            updateAspectRatioSelection(mediaItems);
        }

        refreshFrameRateOptions();

        Toast.makeText(activity, "Removed", Toast.LENGTH_SHORT).show();
    }


    /**
     * When true, pauseIfNeeded pauses the player; the dialog openers set it true around showing a
     * dialog, and the playback actions clear it.
     */
    private boolean autoPauseEnabled = true;


    private void updateTrimProgress(float startPercent, float endPercent) {
        mergeView.rangeSlider.invalidate();
        mergeView.rangeSlider.setProgressLeft(startPercent / 100f);
        mergeView.rangeSlider.setProgressRight(endPercent / 100f);
        mergeView.hideProgress();
    }


    private void showNetworkDialog() {
        dialogManager.showDialog(appComponent
                .createInfoDialog(R.drawable.ic_error_black_24dp, activity.getString(R.string.no_internet_connection),
                        activity.getString(R.string.Please_turn_on_your_internet),
                        activity.getString(R.string.ok), null,
                        -1, false), DIALOG_NETWORK_ERROR);

    }


    /**
     * Opens the system content picker for any audio type; the result comes back in
     * handleActivityResult under REQ_PICK_AUDIO. When no app can handle it, a toast is shown
     * instead.
     */
    private void pickAudioFile() {
        Intent intent;
        intent = new Intent();
        intent.setType("audio/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        try {
            activity.startActivityForResult(intent, REQ_PICK_AUDIO);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(activity,
                    getStringRes(R.string.no_file_manager_message),
                    Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Hands the waiting action to the rewarded ad manager, which runs it once the reward is
     * earned, then shows the ad.
     */
    private void runPendingAction() {
        if (pendingAction == null) return;
        rewardedAdManager.setOnRewardEarned(pendingAction);
        rewardedAdManager.showAd(activity);
    }


    /**
     * @param index selectedIndex is the actual index of the media
     */
    private void duplicateItemAt(MediaInfo selectedItem, int index) {
        // Copies the clip through a Gson round trip so the copy has its own trim values, inserts
        // it at index next to its source, and refreshes the list. An index of -1 or past the end
        // does nothing.
        if (selectedItem == null || index == -1 || index >= mediaItems.size()) return;
        Toast.makeText(activity, R.string.new_media_file_added, Toast.LENGTH_SHORT).show();
        String json = new Gson().toJson(selectedItem);
        MediaInfo copy = new Gson().fromJson(json, MediaInfo.class);
        mediaItems.add(index, copy);

        mergeView.setAdapterItems(mediaItems);

        if (mediaItems.size() != 2) {
            changeMergeType(MergeType.SEQUENTIAL);
        }
    }


    /**
     * Confirmation dialog used before adding or duplicating a clip while a two-clip merge type is
     * active; its positive result then duplicates the clip or opens the picker, depending on the
     * tag.
     */
    private void showConfirmDialog(String tag) {
        dialogManager.showDialog(appComponent.
                createInfoDialog(R.drawable.ic_info_black_24dp,
                        activity.getString(R.string.confirmation),
                        activity.getString(R.string.mixing_two_format_message),
                        activity.getString(R.string.yes), activity.getString(R.string.cancel),
                        1, true), tag);
    }


    /**
     * Pauses only while autoPauseEnabled is true.
     */
    @Override
    public void pauseIfNeeded() {
        if (autoPauseEnabled)
            player.pause();
    }

    @Override
    public void onScrubStateChanged(boolean isScrubbing) {
        mergeView.updatePlayPauseIcon(!isScrubbing);

    }

    /**
     * Resumes from the current position only when the slider asks for it.
     */
    @Override
    public void onRangeSliderReleased(boolean resumePlayback) {
        mergeView.rangeSlider.invalidate();
        if (resumePlayback) {
            resumeTrimPlayback();
        }
    }

    @Override
    public void onVideoPlayClicked() {
        resumeTrimPlayback();
    }

    @Override
    public void onVideoPauseClicked() {
        pausePlayerAndShowControls();
    }


    /**
     * The ad offer appears only when the clip count equals the free limit exactly, the user is
     * online and no reward was earned yet. The pending action is assigned in a posted runnable, so
     * it is set on a later pass of this thread's message loop, after the dialog call.
     */
    @Override
    public void onAddMoreFilesClicked() {
        // if new file limit reached and user is trying to add more file
        // offer a rewarded ad
        if (!rewardedForPickFile && NetworkUtils.isNetworkAvailable(activity)
                && mediaCount() == RemoteConfigManager.getInstance().getMaxAllowedFreeMerge(activity)) {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    pendingAction = new Runnable() {
                        @Override
                        public void run() {
                            rewardedForPickFile = true;
                            openMediaPicker();
                        }
                    };
                }
            });
            dialogManager.showDialog(appComponent.createPurchaseDialog(getStringRes(R.string.ad), null),
                    DIALOG_ADD_EXTRA_FILE_PREMIUM);
            return;
        }
        // Sequential merges, and a list that will hold two clips, add files directly; otherwise
        // the user confirms first, since a result with more than two clips forces sequential.
        if (mergeType == null || mergeType == MergeType.SEQUENTIAL || ((mediaItems.size() + 1) == 2)) {
            openMediaPicker();
        } else {
            showConfirmDialog(DIALOG_ADD_MORE_FILE);
        }
    }

    /**
     * Collects the distinct frame rates of all clips, sorts them highest first and takes the
     * highest as the output rate. Example: clips at 30, 25 and 30 give the list 30, 25 with 30
     * selected and 25 gated. When the top rate differs from the last one seen, the frame rate hint
     * is shown.
     */
    private void refreshFrameRateOptions() {
        if (mediaItems == null || mediaItems.isEmpty()) return;

        Set<String> uniqueFrameRates = new HashSet<>();
        for (MediaInfo info : mediaItems) {
            uniqueFrameRates.add(info.getFrameRate());
        }

        List<String> sortedList = new ArrayList<>(uniqueFrameRates);
        Collections.sort(sortedList, new Comparator<String>() {
            @Override
            public int compare(String s1, String s2) {
                double f1 = Double.parseDouble(s1);
                double f2 = Double.parseDouble(s2);
                return Double.compare(f2, f1); // descending
            }
        });

        frameRate = sortedList.get(0);
        if (previousFrameRate != null) {
            setFrameRateHintVisible(!previousFrameRate.equals(frameRate));
        }
        previousFrameRate = frameRate;

        frameRateOptions = new ArrayList<>();
        for (String fr : sortedList) {
            boolean isSelected = frameRate.equals(fr);
            frameRateOptions.add(new MergeSource(fr, null, null, isSelected, !isSelected));
        }
    }


    /**
     * A rate that is enabled, meaning not the selected one, needs a rewarded ad when online and
     * not yet rewarded; otherwise it becomes the selected rate at once.
     */
    private void onFrameRateSelected(MergeSource source) {
        frameRate = source.getPath();

        if (NetworkUtils.isNetworkAvailable(activity) && !rewardedForFrameRate && source.isEnabled()) {
            pendingAction = new Runnable() {
                @Override
                public void run() {
                    rewardedForFrameRate = true;
                    frameRate = source.getPath();
                    changeSelection(frameRateOptions, frameRate);
                    pendingAction = null;
                    for (MergeSource opt : frameRateOptions) {
                        opt.setEnabled(false);
                    }
                }
            };
            dialogManager.showDialog(appComponent.createPurchaseDialog(getStringRes(R.string.ad), activity.getString(R.string.watch_video_to_use_premium_frame_rate)), DIALOG_FRAME_RATE_PREMIUM);

            return;
        }

        previousFrameRate = frameRate;
        changeSelection(frameRateOptions, previousFrameRate);
    }


    /**
     * Pauses while the merge type dialog opens with the clip count and current type; the choice
     * comes back through onMergeTypeSelected.
     */
    @Override
    public void onMergeTypeClicked() {
        autoPauseEnabled = true;
        player.pause();
        Bundle b = new Bundle();
        b.putInt("file_count", mediaItems == null ? 0 : mediaItems.size());
        b.putSerializable("merger_type", mergeType);
        MergeTypeDialog fm = MergeTypeDialog.newInstance(b);
        fm.setListener(this);
        dialogManager.showDialog(fm, DIALOG_MERGE_TYPE);
        autoPauseEnabled = false;
    }

    @Override
    public void onMergeTypeSelected(MergeType type) {
        showMergeTypeHintOnce();
        changeMergeType(type);
    }

    /**
     * Opens the audio edit dialog with the clip list and the external audio path, and the dialog
     * answers through onExternalAudioAdded or onAudioListSubmitted. Clearing audioSelectionChanged
     * first hides the right-hand panel.
     */
    @Override
    public void onEditAudioClicked() {
        autoPauseEnabled = true;
        player.pause();
        Bundle b = new Bundle();
        b.putSerializable("audio_info_list", mediaItems);
        b.putString("external_file_path", externalAudioPath);
        AudioEditDialog fm = AudioEditDialog.newInstance(b);
        fm.setListener(this);
        audioSelectionChanged = false;
        updateAudioButtonVisibility();
        dialogManager.showDialog(fm, DIALOG_AUDIO_EDIT);

        autoPauseEnabled = false;

    }

    @Override
    public void setMediaItems(ArrayList<MediaInfo> items) {
        mediaItems = items;
    }


    /**
     * The right-hand panel shows only after an audio keep or delete flag has changed.
     */
    public void updateAudioButtonVisibility() {

        mergeView.getRightPanel().setVisibility(audioSelectionChanged ? View.VISIBLE : View.GONE);

    }


    @Override
    public void onFrameRateItemClicked() {
        setFrameRateHintVisible(false);
        dialogManager.showDialog(appComponent.createSaveDialog(getStringRes(R.string.frc),
                getStringRes(R.string.frame_rate_select_message), frameRate, frameRateOptions, rewardedForFrameRate), DIALOG_FRAME_RATE);
    }

    /**
     * Takes the list from the audio dialog and asks for audio permission; once it is granted,
     * onGranted opens the audio picker.
     */
    @Override
    public void onExternalAudioAdded(ArrayList<MediaInfo> items) {
        FirebaseCrashlytics.getInstance().log("VideoMergerScreen: onAddExternalAudio :: " + (mediaItems == null ? "is-null" : "not-null") + " | " + mediaCount() + " | " + (items == null ? "param-list-null" : "param-list-nonnull " + items.size()));
        this.mediaItems = items;
        requestPermission("NEED_AUDIO_PERMISSION");

    }

    /**
     * Stores the edited list and the chosen external audio path for the next merge.
     */
    @Override
    public void onAudioListSubmitted(ArrayList<MediaInfo> items, String filePath) {
        FirebaseCrashlytics.getInstance().log("VideoMergerScreen: onSubmitAudioList :: " + (mediaItems == null ? "is-null" : "not-null") + " | " + mediaCount() + " | " + (items == null ? "param-list-null" : "param-list-nonnull " + items.size()) + " |" + filePath + "|");
        autoPauseEnabled = false;
        externalAudioPath = filePath;
        mediaItems = items;
    }


    /**
     * Pauses and opens the trim fragment with all clips and the selected index; changeMergeType
     * pops it from the back stack.
     */
    @Override
    public void onTrimVideo() {
        autoPauseEnabled = true;
        player.pause();
        Bundle data = new Bundle();
        data.putSerializable("SELECTED_FILE", mediaItems);
        data.putInt("selected_index", selectedIndex);
        MediaFragment newFragment = new MediaFragment();
        newFragment.setListener(this);
        newFragment.setArguments(data);
        showFragment(newFragment);
    }


    /**
     * Shows the options bar and loads a banner into it; failures are only printed.
     */
    private void showAdBanner() {
        try {
            mergeView.getOptionsBar().setVisibility(View.VISIBLE);
            adBannerView = new AdBannerView(activity, mergeView.getOptionsBar(), activity);
            adBannerView.load();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * While a trim handle moves, seeks to the time at that handle and updates its label, while the
     * duration label shows the span between both handles. A failed seek is ignored so the labels
     * still update.
     */
    @Override
    public void onTrimRangeChanged(float leftPercent, float rightPercent, boolean isLeftHandle) {
        try {
            player.seekTo(TimeFormatUtils.timeAtPercent(selectedItem.getDuration(), isLeftHandle ? leftPercent : rightPercent));

        } catch (Exception ignored) {
        }
        if (isLeftHandle) {
            mergeView.setSizeText(TimeFormatUtils.formatTimeAtPercent(selectedItem.getDuration(), leftPercent));
            mergeView.setStartTimeText(TimeFormatUtils.formatTimeAtPercent(selectedItem.getDuration(), leftPercent));
        } else {
            mergeView.setEndTimeText(TimeFormatUtils.formatTimeAtPercent(selectedItem.getDuration(), rightPercent));
        }
        mergeView.setDurationText(TimeFormatUtils.formatTrimmedTime(selectedItem.getDuration(), leftPercent, rightPercent));
    }


    /**
     * On release, stores both bounds and their time labels on the clip, then jumps the playhead to
     * the new start.
     */
    @Override
    public void onTrimTouchEnded(float startPercent, float endPercent) {
        selectedItem.setStartPercent(startPercent);
        selectedItem.setEndPercent(endPercent);
        selectedItem.setStartLabel(TimeFormatUtils.formatTimeAtPercent(selectedItem.getDuration(), startPercent));
        selectedItem.setEndLabel(TimeFormatUtils.formatTimeAtPercent(selectedItem.getDuration(), endPercent));
        updateSeekPosition();
    }


    @Override
    public void onHomeButtonClicked() {
        FirebaseCrashlytics.getInstance().log("VideoMergerScreen: onBackPressed :: " + (mediaItems == null ? "is-null" : "not-null") + " | " + mediaCount());
        showBackPressedDialog();
    }

    @Override
    public void onQualityItemClicked() {


        dialogManager.showDialog(appComponent.createSaveDialog(getStringRes(R.string.quality), getStringRes(R.string.quality_select_message), quality.getValue(), qualityOptions, rewardedForQuality), DIALOG_QUALITY);
    }


    @Override
    public void onSpeedItemClicked() {
        dialogManager.showDialog(appComponent.createSaveDialog(getStringRes(R.string.speed), getStringRes(R.string.speed_select_message), preset.getPreset(), speedOptions, rewardedForSpeed), DIALOG_SPEED_DIALOG);
    }


    /**
     * Chooses which clips keep their audio. The limit is 1 by default and 2 in a play mode, then
     * the merge type overrides it: 1000 for sequential, 2 for side by side or top and bottom. The
     * first clips with video, up to the limit, keep audio, and later clips and clips without video
     * lose it. Example: side by side with three video clips keeps audio on the first two only.
     */
    private void updateAudioStreamSelection(boolean generateDMCA) {
        FirebaseCrashlytics.getInstance().log("VideoMergerScreen: updateAudioStreamSelection :: " + (mediaItems == null ? "is-null" : "not-null") + " | " + mediaCount());

        // With the flag set, a null list while the activity is still alive is reported and nothing
        // changes.
        if (generateDMCA && mediaItems == null && activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            FirebaseCrashlytics.getInstance().recordException(new NullPointerException());
            return;
        }
        int maxAudioAllowed = 1;

        if (playOneAfterAnother) maxAudioAllowed = 2;

        if (playTogether) maxAudioAllowed = 2;
        if (mergeType == MergeType.SEQUENTIAL) maxAudioAllowed = 1000;
        if (mergeType == MergeType.SIDE_BY_SIDE) maxAudioAllowed = 2;
        if (mergeType == MergeType.TOP_BOTTOM) maxAudioAllowed = 2;

        int videoItemCount = 0;
        if (mediaItems != null) {
            for (MediaInfo item : mediaItems) {
                if (item.getVideoStreams().size() > 0 && videoItemCount < maxAudioAllowed) {
                    videoItemCount++;
                    // The OR keeps audioSelectionChanged true once any flag has flipped, in this
                    // pass or an earlier one.
                    audioSelectionChanged |= item.isDeleteAudio();
                    item.setDeleteAudio(false);
                } else {
                    audioSelectionChanged |= !item.isDeleteAudio();
                    item.setDeleteAudio(true);
                }

            }
        }

        updateAudioButtonVisibility();
    }

    /**
     * Uses non-short-circuit & so all four checks always run. A lossless merge needs audio in
     * every clip, matching sizes, compatible streams and an allowed original aspect.
     */
    private boolean isMergeLossless(ArrayList<MediaInfo> items) {
        return allHaveAudioStreams(items) & allResolutionsMatch(items)
                & allItemsCompatible(items) & canUseOriginalAspect(items);
    }

    /**
     * Moves the slider's progress and the player to the trim start. Example: a start of 25 percent
     * on an 8000 ms clip seeks to 2000 ms.
     */
    public void updateSeekPosition() {
        mergeView.rangeSlider.setCurrentProgress(selectedItem.getStartPercent() / 100f);
        player.seekTo((long) ((selectedItem.getStartPercent() * selectedItem.getDuration()) / 100f));
        mergeView.setSizeText(TimeFormatUtils.formatDuration((long) (selectedItem.getStartPercent() * selectedItem.getDuration() / 100f)));
    }

    @Override
    public void onPlayModeChanged() {
        dialogManager.showDialog(appComponent.createPlayModeDialog(playOneAfterAnother), DIALOG_PLAY_MODE);

    }

    /**
     * Applies a merge type: closes the trim fragment if it is open, shows the play mode label for
     * non-sequential types, and reassigns audio only when the type really changed. It then
     * recomputes aspect, resolution and frame rate for the new type.
     */
    public void changeMergeType(MergeType type) {
        // if media list is null do not proceed
        if (mediaItems == null) {
            Toast.makeText(activity, activity.getString(R.string.general_error), Toast.LENGTH_SHORT).show();
            return;
        }

        FirebaseCrashlytics.getInstance().log("VideoMergerScreen: mergerTypeChanged :: " + (mediaItems == null ? "is-null" : "not-null") + " | " + mediaCount());
        if (activity.getSupportFragmentManager().getBackStackEntryCount() > 0) activity.getSupportFragmentManager().popBackStack();
        autoPauseEnabled = false;
        AppPreferences.getEditAudioGuide(activity);
        audioSelectionChanged = true;


        if (!MergeType.SEQUENTIAL.equals(type)) mergeView.setPlayModeTextVisible(true);
        else {
            playOneAfterAnother = false;
            mergeView.setPlayModeTextVisible(false);
        }

        if (mergeType != type) {
            mergeType = type;
            updateAudioStreamSelection(true);
        }

        mergeView.updateMergeType(type);

        // The first call with a list also runs the aspect ratio pass; resolutionInitialized keeps
        // that pass from repeating here.
        if (!resolutionInitialized && mediaItems != null) {
            resolutionInitialized = true;
            updateAspectRatioSelection(mediaItems);
        }
        // Original resolution needs every clip the same size, a sequential type and the remote
        // flag; otherwise the output drops to 720 and the aspect ratio follows the clip
        // orientations.
        if (checkCanKeepOriginalResolution()
                && RemoteConfigManager.getInstance().canUseOriginalRatioForVideoMerger(activity)) {
            resolution = Resolution.RES_ORIGINAL;
            aspectRatio = AspectRatio.RATIO_ORIGINAL;
            applyResolution(resolution);
        } else {
            resolution = Resolution.RES_720;
            updateAspectRatioSelection(mediaItems);

        }

        refreshFrameRateOptions();
    }


    /**
     * Handles results from the audio picker (REQ_PICK_AUDIO), the folder picker (666) and the
     * media picker (105), then forwards every result to the permission helper if one exists.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQ_PICK_AUDIO) {
            if (data != null && data.getData() != null) {
                if (resultCode == Activity.RESULT_OK) {
                    Uri music = data.getData();
                    String path = PathResolver.getPath(activity, music);
                    if (path != null && new File(path).exists()) {
                        externalAudioPath = path;
                    } else
                        AppUtils.showAlertDialog(activity, getStringRes(R.string.message_dialog_error),
                                getStringRes(R.string.error_video_merger_audio_file_error), null,
                                null, false, null);
                }
            }
            // The audio edit dialog reopens after any audio picker result, cancel included,
            // carrying the new path when one was set.
            onEditAudioClicked();
        }
        if (requestCode == 666) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null && data.getData() != null) {
                    Uri treeUri = data.getData();
                    // Keeps read and write access to the chosen folder across restarts and saves
                    // its URI in preferences.
                    activity.getApplicationContext().getContentResolver().takePersistableUriPermission(treeUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    AppPreferences.setSafAppDirUri(activity, treeUri.toString());
                }
            }
        }

        if (requestCode == 105) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    try {
                        // New clips from the picker are appended after the existing ones; a reward
                        // earned in the picker is OR-ed into the local flag, so an earlier reward
                        // is kept.
                        List<MediaInfo> selectedFiles = (List<MediaInfo>) data.getExtras().getSerializable("key_extra_file");
                        android.widget.Toast.makeText(activity, "File picked successfully ", android.widget.Toast.LENGTH_SHORT).show();
                        rewardedForPickFile = rewardedForPickFile | data.getExtras().getBoolean("key_rewarded_for_multiple_file");
                        if (mediaItems != null) {
                            for (MediaInfo newItem : selectedFiles) {
                                mediaItems.add(newItem);
                            }
                            mergeView.setAdapterItems(mediaItems);
                        }
                    } catch (Exception exp) {
                        Toast.makeText(activity, "Something went wrong!!!", android.widget.Toast.LENGTH_SHORT).show();
                    }

                }

                // More than two clips only allow sequential merging.
                if (mediaCount() > 2) {
                    changeMergeType(MergeType.SEQUENTIAL);
                    mergeType = MergeType.SEQUENTIAL;
                }
            }
        }
        if (permissionHelper != null) permissionHelper.onActivityResult(activity, requestCode);

    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (permissionHelper != null) {
            permissionHelper.onRequestPermissionsResult(activity, requestCode, grantResults, true);
        }
    }

    /**
     * Asks for confirmation before leaving; the positive button, handled in the DIALOG_BACK
     * branch, finishes the activity.
     */
    public void showBackPressedDialog() {
        dialogManager.showDialog(appComponent.createInfoDialog
                        (-1, getStringRes(R.string.warning), getStringRes(R.string.discard_processing_on_back_is_pressed),
                                getStringRes(R.string.discard), getStringRes(R.string.no),
                                1, true),
                DIALOG_BACK);
    }

    private String getStringRes(int resource) {
        return activity.getResources().getString(resource);
    }

    /**
     * The merge executor reports a failed save; passing true shows the failure toast.
     */
    @Override
    public void onInfoSaveFailed() {
        FirebaseCrashlytics.getInstance().log("VideoMergerScreen: infoSavingFailed :: " + (mediaItems == null ? "is-null" : "not-null") + " | " + mediaCount());
        updateSaveStatus(true);
    }

    /**
     * Runs on the UI thread; true shows a failure toast, and either value hides the top panel
     * shown when the merge started.
     */
    void updateSaveStatus(Boolean isSuccess) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isSuccess) {
                    Toast.makeText(activity, "Failed to save info ",
                            android.widget.Toast.LENGTH_SHORT).show();

                }
                mergeView.getTopPanel().setVisibility(View.GONE);
            }
        });


    }

    /**
     * After a successful save, clears the cache and output folders, marks a merge as placed and
     * opens the processing screen.
     */
    @Override
    public void onInfoSaveSucceeded() {
        FirebaseCrashlytics.getInstance().log("VideoMergerScreen: infoSavingSuccessful :: " + (mediaItems == null ? "is-null" : "not-null") + " | " + mediaCount());
        FileUtils.clearCacheDir();
        FileUtils.clearOutputDir();
        AppPreferences.setMergePlaced(activity, true);
        updateSaveStatus(false);
        Intent intent = new Intent(activity, ProcessingScreenActivity.class);
        activity.startActivityForResult(intent, NOT_PURCHASED_MS_ACTIVITY_REQUEST_CODE);
    }

    /**
     * Restores saved choices, registers with the session, and sets up the output size, banner and
     * option lists. mergeView must already be attached, because restoring updates its merge type.
     * rewardedAdManager is only set at the end, so runPendingAction needs this call first.
     */
    public void onCreateScreen(Bundle savedInstanceState, RewardedAdManager adManager) {
        FirebaseCrashlytics.getInstance().log("VideoMergerScreen: onCreate");
        if (savedInstanceState != null) {
            restoredFromState = true;
            selectedItem = null;
            selectedIndex = savedInstanceState.getInt("currentSelectedIndex");
            rewardedForPickFile = savedInstanceState.getBoolean("rewardedForPickFile");
            rewardedForOptions = savedInstanceState.getBoolean("rewardedForOptions");
            aspectRatio = AspectRatio.valueOf(savedInstanceState.getString("selectedRatio"));
            resolution = Resolution.valueOf(savedInstanceState.getString("selectedResolution"));
            outputFormat = FileFormat.valueOf(savedInstanceState.getString("selectedFormat"));
            quality = Quality.valueOf(savedInstanceState.getString("selectedQuality"));
            preset = Preset.valueOf(savedInstanceState.getString("selectedPreset"));
            mergeType = MergeType.valueOf(savedInstanceState.getString("selectedMergeType"));
            externalAudioPath = savedInstanceState.getString("externalAudioPath");
            frameRate = savedInstanceState.getString("selectedFrameRate");
            // onSaveState stores a null path as the text "null", which is turned back into null
            // here.
            if ("null".equalsIgnoreCase(externalAudioPath)) externalAudioPath = null;

            mergeView.updateMergeType(mergeType);
        }
        component.getSession().register(this);

        // On a fresh start, same-sized clips in a sequential merge keep their own size and ratio
        // when the remote flag allows it.
        if (checkCanKeepOriginalResolution()
                && RemoteConfigManager.getInstance().canUseOriginalRatioForVideoMerger(activity)
                && !restoredFromState) {
            resolution = Resolution.RES_ORIGINAL;
            aspectRatio = AspectRatio.RATIO_ORIGINAL;
        }

        applyResolution(resolution);

        if (NetworkUtils.isNetworkAvailable(activity)) showAdBanner();
        mergeView.hideInfoText();
        initOptionLists();
        refreshFrameRateOptions();

        rewardedAdManager = adManager;
    }

    /**
     * Releases the slider and the player at screen teardown.
     */
    public void onDestroyScreen() {
        FirebaseCrashlytics.getInstance().log("VideoMergerScreen: onDestroy :: " + (mediaItems == null ? "is-null" : "not-null") + " | " + mediaCount());
        mergeView.rangeSlider.release();
        releasePlayer();
    }

    /**
     * Receives the computed output file name.
     */
    interface PathCallback {
        void onSuccess(String outputPath);
    }

    /**
     * Builds the output file name and calls the callback from doInBackground, so the callback, and
     * the merge it starts, run on the AsyncTask worker thread.
     */
    class OutputPathTask extends AsyncTask<Void, Void, Void> {
        PathCallback callback;
        String fileName;
        InputDialogDismissedEvent.StorageType storageType;

        public OutputPathTask(PathCallback callback, InputDialogDismissedEvent.StorageType storageType, String fileName) {
            this.callback = callback;
            this.storageType = storageType;
            this.fileName = fileName;

        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            String outputPath = buildOutputPath(storageType, fileName);
            callback.onSuccess(outputPath);
            return null;

        }

        @Override
        protected void onPostExecute(Void unused) {
            super.onPostExecute(unused);

        }
    }

    /**
     * Custom storage gets a unique name from MediaUtils with the format's extension; otherwise the
     * result is the name plus the lower-cased extension, so "clip" with an extension of MP4 gives
     * "clip.mp4".
     */
    private String buildOutputPath(InputDialogDismissedEvent.StorageType storageType, String fileName) {
        if (storageType == InputDialogDismissedEvent.StorageType.CUSTOM_STORAGE)
            return MediaUtils.createUniqueFileName(activity, fileName, outputFormat.getExtension());
        else
            return String.format("%s.%s", fileName, outputFormat.getExtension().toLowerCase());
    }

    /**
     * Custom storage is marked with the literal "external"; otherwise the result is the full path
     * under the movies and merged-video folders.
     */
    private String buildOutputLocation(InputDialogDismissedEvent.StorageType storageType, String fileName) {
        if (storageType == InputDialogDismissedEvent.StorageType.CUSTOM_STORAGE)
            return "external";
        else
            return AppPaths.MOVIES_DIR + AppPaths.MERGED_VIDEO_DIR + fileName + "." + outputFormat.getExtension().toLowerCase();
    }

    /**
     * Builds the MergeJob from one MediaItem per clip with its trim bounds, audio flag and
     * rotation, plus the largest input size and bitrates and the chosen output settings. It then
     * computes the file name in the background and starts the merge from there.
     */
    private void startMergeWithInput(InputDialogDismissedEvent.StorageType storageType, String name, boolean useDefault) {
        FirebaseCrashlytics.getInstance().log("VideoMergerScreen: onInputDialogStartBtnClicked :: " + (mediaItems == null ? "is-null" : "not-null") + " | " + mediaCount());
        DirectoryInitializer.createStorageDirs();
        List<MediaItem> mediaItems1 = new ArrayList<>();
        ArrayList<Bundle> items = new ArrayList<>();
        // Floors for the job, because the larger of each floor and every clip's value is used; a
        // lone 128 kbps audio clip still gets 192.
        long timeline = 0L;
        int videoBitrate = 5000;
        int audioBitrate = 192;
        long sampleRate = 48000L;
        int height = 0;
        int width = 0;
        for (MediaInfo info : mediaItems) {
            MediaItem item = new MediaItem(info.getPath(), info.getUri(), info.getDuration(), info.getAudioCount() > 0,
                    info.getVideoStreams().size() > 0, info.getFileFormat().getExtension());
            item.setStartOffset(info.getStartPercent());
            item.setEndOffset(info.getEndPercent());
            // In one-after-another mode, every clip keeps its audio whatever its delete flag says.
            item.setDeleteAudio(playOneAfterAnother ? false : info.isDeleteAudio());
            item.setRotation(info.getRotation());
            item.setRotation(info.getRotation());

            height = Math.max(height, info.getHeight());
            width = Math.max(width, info.getWidth());
            videoBitrate = Math.max(videoBitrate, info.getVideoBitrate());
            audioBitrate = Math.max(audioBitrate, info.getAudioBitrate());
            sampleRate = Math.max(sampleRate, info.getSampleRate());

            mediaItems1.add(item);
            // With one-after-another, each clip starts when the trimmed clips before it end, so
            // trimmed lengths of 4000 and 6000 ms give delays of 0 and 4000. Otherwise timeline
            // resets to 0 and every delay is 0.
            item.setStartDelay(timeline);
            timeline = timeline + info.getTrimmedDuration();
            if (!playOneAfterAnother) timeline = 0L;


            Bundle bundle = new Bundle();
            bundle.putString("INPUT", AppUtils.getExtensionUpperCase(info.getPath()));
            items.add(bundle);
        }
        // The dialog's choice can only turn lossless off; the stream checks must also pass.
        losslessMergeable = losslessMergeable & isMergeLossless(mediaItems);
        mergeConfig = new MergeJob(mediaItems, mediaItems1, losslessMergeable);
        mergeConfig.setOutputFormat(outputFormat);
        mergeConfig.setExternalAudioPath(externalAudioPath);
        mergeConfig.setHeight(outputHeight);

        mergeConfig.setMergeType(mergeType);
        mergeConfig.setPreset(preset.getPreset());

        mergeConfig.setRateFactor(crfForQuality());
        mergeConfig.setWidth(outputWidth);
        mergeConfig.setMaximumHeight(height);
        mergeConfig.setMaximumWidth(width);

        mergeConfig.setVideoBitrate(videoBitrate);
        mergeConfig.setAudioBitrate(audioBitrate);
        mergeConfig.setSampleRate(sampleRate);

        // Chooses the pixel format most clips use and the color range that matches it.
        mergeConfig.setPixelFormat(dominantPixelFormat(mediaItems));
        mergeConfig.setColorRange(colorRangeFor(dominantPixelFormat(mediaItems)));

        mergeConfig.setPlayOneAfterAnother(playOneAfterAnother);
        mergeConfig.setFrameRate(frameRate);
        mergeView.getTopPanel().setVisibility(View.VISIBLE);
        MediaAnalytics.INSTANCE.logMergeItems(activity, items);
        MediaAnalytics.INSTANCE.logOutputFormat(activity, outputFormat.name());
        (new OutputPathTask(new PathCallback() {
            @Override
            public void onSuccess(String outputPath) {
                String outputLocation = buildOutputLocation(storageType, name);
                mergeConfig.setOutputFileName(outputPath);
                mergeConfig.setOutputPath(outputLocation);
                exportManager.startMerge(mergeConfig, VideoMergerScreenController.this);
            }
        }, storageType, name)).execute();
    }

    /**
     * Counts full-range clips (YUVJ420P or PC range) against the rest; ties and an empty or null
     * list go to YUV420P. Example: two full-range and two other clips give YUV420P. Null entries
     * are skipped.
     */
    private String dominantPixelFormat(ArrayList<MediaInfo> items) {
        if (items == null || items.isEmpty()) return PixelFormat.YUV420P.getValue();

        int pcCount = 0;
        int tvCount = 0;

        for (MediaInfo info : items) {
            if (info == null) continue;

            String pixFmt = info.getPixelFormat();
            String colorRange = info.getColorRange();

            boolean isPc = PixelFormat.YUVJ420P.getValue().equals(pixFmt)
                    || ColorRange.PC.getValue().equals(colorRange);

            if (isPc) {
                pcCount++;
            } else {
                tvCount++;
            }
        }

        if (tvCount >= pcCount) {
            return PixelFormat.YUV420P.getValue();
        } else {
            return PixelFormat.YUVJ420P.getValue();
        }
    }

    /**
     * Maps the quality choice to the rate factor set on the job; a value not listed falls back to
     * 25, the same as HIGH.
     */
    private int crfForQuality() {
        switch (quality) {
            case BEST:   // best quality -> lowest crf (highest quality)
                return 23;
            case HIGH:
                return 25;
            case MEDIUM:
                return 27;
            case NORMAL: // normal quality -> higher crf (saves space)
                return 30;
            default:
                return 25;
        }
    }

    /**
     * YUVJ420P pairs with the PC color range and any other format with the TV range.
     */
    private String colorRangeFor(String dominantPixelFormat) {
        return PixelFormat.YUVJ420P.getValue().equals(dominantPixelFormat)
                ? ColorRange.PC.getValue()
                : ColorRange.TV.getValue();
    }

    /**
     * A granted audio permission opens the audio picker, and a granted notification permission
     * starts the merge with the saved input.
     */
    @Override
    public void onGranted() {
        if (needsAudioPermission) {
            pickAudioFile();
            needsAudioPermission = false;
        } else {
            if (needsNotificationPermission) {
                startMergeWithDefaults();
                needsNotificationPermission = false;
            }
        }
    }

    /**
     * Records exceptions thrown inside other subscribers of the bus.
     */
    @Subscribe
    public void onEvent(SubscriberExceptionEvent event) {
        if (event != null) {
            if (event.throwable != null) {
                FirebaseCrashlytics.getInstance().recordException(event.throwable);
            }
        }
    }


    /**
     * Routes info dialog results by tag: remove confirmation, leaving the screen, duplicate
     * confirmation and add-more confirmation.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(InfoDialogDismissedEvent event) {
        if (event.getTag().equals(DIALOG_REMOVE_FILE)) {
            if (event.getClickedButton() == InfoDialogDismissedEvent.ClickedButton.POSITIVE) {
                removeSelectedItem();
            } else if (selectedIndex >= 0 && selectedIndex < mediaCount()) {
                selectedItem = mediaItems.get(selectedIndex);
            }
        }
        if (event.getTag().equals(DIALOG_BACK)) {
            switch (event.getClickedButton()) {

                case POSITIVE:
                    activity.finish();
                    break;
                default:
                    break;
            }
        }
        if (event.getTag().equals(DIALOG_ADD_DUPLICATE_FILE)) {
            if (event.getClickedButton() == InfoDialogDismissedEvent.ClickedButton.POSITIVE)
                duplicateItemAt(duplicatedItem, duplicatedIndex);
        }

        if (event.getTag().equals(DIALOG_ADD_MORE_FILE)) {
            if (event.getClickedButton() == InfoDialogDismissedEvent.ClickedButton.POSITIVE)
                openMediaPicker();
        }


    }


    /**
     * The positive button of the file name dialog saves its choices and asks for notification
     * permission; the merge itself starts from onGranted or onRefused.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(InputDialogDismissedEvent event) {
        if (event.getTag().equals(DIALOG_FILE_NAME)) {
            switch (event.getClickedButton()) {

                case POSITIVE:
                    losslessMergeable = event.hasDefault();
                    storageType = event.getStorageType();
                    outputName = event.getInputText();
                    useDefaultNames = event.isKeepOpen();
                    requestPermission("NEED_NOTIFICATION_PERMISSION");
                    AppPreferences.setProcessFactor(activity, 0);
                    AppPreferences.setRetryWithDefaultOption(activity, false);


                    break;
                default:
                    break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PromptDialogDismissedEvent event) {
        throw new NullPointerException();
    }


    /**
     * Sets the play mode from the dialog and reassigns which clips keep audio; any other mode
     * leaves both flags unchanged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PlayModeDialogDismissEvent event) {
        if (event.getTag().equals(DIALOG_PLAY_MODE)) {
            switch (event.getPlayMode()) {
                case PLAYTOGETHER:
                    playOneAfterAnother = false;
                    playTogether = true;
                    break;
                case PLAYONEAFTERANOTHER:
                    playOneAfterAnother = true;
                    playTogether = false;
                    break;
                default:
                    break;
            }
            updateAudioStreamSelection(true);
        }
    }


    /**
     * Routes list dialog picks by tag to the format, quality, frame rate and speed handlers; an
     * event without a tag is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FormatSelectionEvent event) {
        if (event.getTag() != null) {
            FirebaseCrashlytics.getInstance().log("VideoMergerScreen: ListDialogueDismissedEvent :: " + event.getTag() + " |" + event.getLabel() + "|");

            switch (event.getTag()) {


                case DIALOG_FORMAT: {
                    // A rewarded format, when online and not yet unlocked, waits for the ad;
                    // otherwise the label is applied at once.
                    if (event.isRewarded()
                            && !rewardedForFormat && NetworkUtils.isNetworkAvailable(activity)) {
                        String label = event.getLabel();
                        pendingAction = new Runnable() {
                            @Override
                            public void run() {
                                rewardedForFormat = true;
                                applyOutputFormat(label);
                            }
                        };
                        dialogManager.showDialog(appComponent.createPurchaseDialog(
                                activity.getString(R.string.ad),
                                String.format(Locale.US, "%s %s", activity.getString(R.string
                                        .watch_video_to_use_premium_format), activity.getString(R.string.watch_a_video_to_unlock_feature))), DIALOG_FORMAT_PREMIUM);

                    } else applyOutputFormat(event.getLabel());

                    break;
                }
                case DIALOG_QUALITY:
                    onQualitySelected(event.getFormat());
                    break;
                case DIALOG_FRAME_RATE:
                    onFrameRateSelected(event.getFormat());
                    break;

                case DIALOG_SPEED_DIALOG:

                    onSpeedSelected(event.getFormat());
                    break;

            }
        }
    }

    /**
     * Handles every ad offer dialog. Positive opens the purchase page, and negative plays the
     * rewarded ad that runs the pending action. Purchase starts billing for the chosen product, or
     * shows the network dialog when no product came back.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PurchaseDialogDismissedEvent event) {
        if (event.getTag().equals(DIALOG_FORMAT_PREMIUM) ||
                event.getTag().equals(DIALOG_QUALITY_PREMIUM) ||
                event.getTag().equals(DIALOG_FRAME_RATE_PREMIUM) ||
                event.getTag().equals(DIALOG_SPEED_PREMIUM) ||
                event.getTag().equals(DIALOG_ADD_EXTRA_FILE_PREMIUM)) {
            switch (event.getClickedButton()) {
                case POSITIVE:

                    ScreenEventTracker.INSTANCE.logScreenVisit(activity, "PurchaseScreen_VideoMerger");
                    AppUtils.showPurchasePage((AppCompatActivity) activity, "batch_merging", 2);
                    break;

                case NEGATIVE:
                    if (event.getTag().equals(DIALOG_FORMAT_PREMIUM) ||
                            event.getTag().equals(DIALOG_QUALITY_PREMIUM) ||
                            event.getTag().equals(DIALOG_FRAME_RATE_PREMIUM) ||
                            event.getTag().equals(DIALOG_SPEED_PREMIUM) ||
                            event.getTag().equals(DIALOG_ADD_EXTRA_FILE_PREMIUM))
                        runPendingAction();
                    break;

                case PURCHASE:
                    if (event.getPurchasedProduct() == null) showNetworkDialog();
                    else
                        BillingManager.getInstance().launchPurchase(activity, event.getPurchasedProduct());
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * A fixed ratio cannot use original resolution, so that case falls back to 720, and the
     * original ratio always takes original resolution.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AspectRatioChangeEvent event) {
        if (event.getTag().equals(DIALOG_ASPECT_RATIO)) {
            FirebaseCrashlytics.getInstance().log("VideoMergerScreen: AspectRatioDialogDismissedEvent :: |" + event.getRatio() + "|");

            aspectRatio = event.getRatio();
            if (aspectRatio != AspectRatio.RATIO_ORIGINAL)
                if (resolution == Resolution.RES_ORIGINAL) resolution = Resolution.RES_720;
            if (aspectRatio == AspectRatio.RATIO_ORIGINAL) resolution = Resolution.RES_ORIGINAL;
            applyResolution(resolution);
        }
    }


    /**
     * Applies the resolution chosen in the dialog and recomputes the output size.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ResolutionDismissedEvent event) {
        if (event.getTag().equals(DIALOG_RESOLUTION)) {
            FirebaseCrashlytics.getInstance().log("VideoMergerScreen: ResolutionDialogDismissedEvent :: |" + event.getResolution() + "|");
            Log.d(TAG, "onEvent: resolution " + event.getResolution());
            resolution = event.getResolution();
            applyResolution(resolution);
        }
    }


    /**
     * Marks only the option whose path matches the label, ignoring case; a null label is reported
     * and leaves the options as they were.
     */
    private void changeSelection(List<MergeSource> options, String labelPath) {
        FirebaseCrashlytics.getInstance().log("VideoMergerScreen: changeSelection :: |" + labelPath + "|");
        if (labelPath == null) {
            FirebaseCrashlytics.getInstance().recordException(new NullPointerException());
        } else {
            for (MergeSource option : options) {
                if (option.getPath().equalsIgnoreCase(labelPath)) option.setSelected(true);
                else option.setSelected(false);
            }
        }
    }

    private ArrayList<MergeSource> frameRateOptions;

    /**
     * Returns false only when the index is already selected and the first selection is done, so
     * tapping the current clip again does not reload it.
     */
    private boolean isNewSelection(int index) {
        if (index == selectedIndex && !firstSelectionPending) {
            firstSelectionPending = false;
            return false;
        } else {
            return true;
        }
    }

    /**
     * Progress arrives as a percent, so 50 on a 20000 ms clip seeks to 10000 ms; nothing happens
     * until the player reports ready and playing.
     */
    @Override
    public void onProgressChanged(float progress) {
        if (durationMs > 0) {
            int dest = (int) (durationMs * (progress / 100f));
            try {
                player.seekTo(dest);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Skips 5 s forward, clamped to 100 ms before the end, then updates the progress bar and time
     * label directly.
     */
    @Override
    public void onForwardClicked() {
        player.seekTo(player.getCurrentPosition() + 5000);
        if (player.getCurrentPosition() > player.getPlayer().getDuration()) {
            player.seekTo(player.getPlayer().getDuration() - 100);
        }
        float progress = (float) player.getCurrentPosition() / player.getPlayer().getDuration();
        mergeView.setCurrentProgress(progress);
        mergeView.setSizeText(TimeFormatUtils.formatDuration(player.getCurrentPosition()));
    }

    /**
     * Skips 5 s back, clamped at zero, then updates the progress bar and time label.
     */
    @Override
    public void onRewindClicked() {
        player.seekTo(player.getCurrentPosition() - 5000);
        if (player.getCurrentPosition() < 0) {
            player.seekTo(0);
        }
        float progress = (float) player.getCurrentPosition() / player.getPlayer().getDuration();
        mergeView.setCurrentProgress(progress);
        mergeView.setSizeText(TimeFormatUtils.formatDuration(player.getCurrentPosition()));
    }

    /**
     * Pauses and opens the time picker for the start bound, passing both bounds in ms, the clip
     * length and whether it was playing; the picked time comes back in onSelected.
     */
    @Override
    public void onStartTimeClicked() {
        boolean wasPlaying = player.isPlaying();
        pausePlayerAndShowControls();
        activePicker = "start_time_picker";
        DurationPickerDialog picker = new DurationPickerDialog();
        picker.setListener(this);
        picker.setCancelable(true);
        long startDuration = TimeFormatUtils.timeAtPercent(selectedItem.getDuration(), selectedItem.getStartPercent());
        long endDuration = TimeFormatUtils.timeAtPercent(selectedItem.getDuration(), selectedItem.getEndPercent());
        Bundle args = new Bundle();
        args.putLong("startDur", startDuration);
        args.putLong("endDur", endDuration);
        args.putLong("mediaFile", selectedItem.getDuration());
        args.putBoolean("time", true);
        args.putBoolean("videoPlaybackState", wasPlaying);
        picker.setArguments(args);
        picker.show(activity.getSupportFragmentManager(), picker.getTag());
    }

    /**
     * Works like the start picker, but passes time as false to mark the end bound.
     */
    @Override
    public void onEndTimeClicked() {
        boolean wasPlaying = player.isPlaying();
        pausePlayerAndShowControls();
        activePicker = "end_time_picker";
        DurationPickerDialog picker = new DurationPickerDialog();
        picker.setListener(this);
        picker.setCancelable(true);
        long startDuration = TimeFormatUtils.timeAtPercent(selectedItem.getDuration(), selectedItem.getStartPercent());
        long endDuration = TimeFormatUtils.timeAtPercent(selectedItem.getDuration(), selectedItem.getEndPercent());
        Bundle args = new Bundle();
        args.putLong("startDur", startDuration);
        args.putLong("endDur", endDuration);
        args.putLong("mediaFile", selectedItem.getDuration());
        args.putBoolean("time", false);
        args.putBoolean("videoPlaybackState", wasPlaying);
        picker.setArguments(args);
        picker.show(activity.getSupportFragmentManager(), picker.getTag());
    }

    /**
     * Keeps the highlight on the same clip after a swap. Example: with clip 0 selected, swapping 0
     * and 2 moves the selection to 2; had 2 been selected, it would move to 0.
     */
    @Override
    public void onItemsSwapped(ArrayList<MediaInfo> items, int fromIndex, int toIndex) {
        mediaItems = items;
        if (selectedIndex == fromIndex) {
            selectedIndex = toIndex;
        } else if (selectedIndex == toIndex) {
            selectedIndex = fromIndex;
        }
        mergeView.setAdapterSelection(selectedIndex);
    }

    /**
     * In trim mode, selecting a clip toggles its selected flag. Otherwise the clip loads in the
     * player, and the slider and time labels fill from its stored bounds, preferring saved labels
     * over computed ones. The clip's position is looked up in mediaItems rather than taken from
     * mediaIndex.
     */
    @Override
    public void onStreamChanged(MediaInfo media, int mediaIndex) {
        FirebaseCrashlytics.getInstance().log("VideoMergerScreen: onGridItemClicked :: " + (mediaItems == null ? "is-null" : "not-null") + " | " + mediaCount() + " | " + mediaIndex);
        int index = mediaItems.indexOf(media);
        if (!isNewSelection(index)) return;
        userSelectedItem = true;
        firstSelectionPending = false;
        mergeView.rangeSlider.release();
        mergeView.hideInfoText();
        if (trimMode) {
            mediaItems.get(index).setSelected(!mediaItems.get(index).isSelected());
            mergeView.setAdapterPosition(index);
        } else {
            selectedIndex = index;
            selectedItem = media;
            loadVideoUri(Uri.parse(media.getUri()));
            mergeView.setAdapterSelection(selectedIndex);
            if (media.getDuration() > 0) {
                mergeView.setTrimRange(selectedItem.getStartPercent(), selectedItem.getEndPercent());
                String sText = selectedItem.getStartLabel() != null ? selectedItem.getStartLabel() :
                        TimeFormatUtils.formatTimeAtPercent(selectedItem.getDuration(), selectedItem.getStartPercent());

                String eText = selectedItem.getEndLabel() != null ? selectedItem.getEndLabel() :
                        TimeFormatUtils.formatTimeAtPercent(selectedItem.getDuration(),
                                selectedItem.getEndPercent());


                mergeView.setSizeText(sText);
                mergeView.setStartTimeText(sText);
                mergeView.setEndTimeText(eText);
                mergeView.showTrimProgress();
                mergeView.showProgress();
                mergeView.setDurationText(TimeFormatUtils.formatTrimmedTime(media.getDuration(), media.getStartPercent(), media.getEndPercent()));
                // The bitrate text is set to the clip time formatted at 100 percent.
                mergeView.setBitrateText(TimeFormatUtils.formatTimeAtPercent(media.getDuration(), 100));

                if (!player.isPlaying()) {
                    seekToTrimStart(media.getDuration(), selectedItem.getStartPercent(), selectedItem.getEndPercent());
                } else
                    updateTrimProgress(selectedItem.getStartPercent(), selectedItem.getEndPercent());
            }
        }
    }

    /**
     * Asks to remove the clip, or shows a warning when only one clip is left. selectedItem is
     * pointed at this clip so the positive result removes it.
     */
    @Override
    public void onStreamAdded(MediaInfo media, int mediaIndex) {
        FirebaseCrashlytics.getInstance().log("VideoMergerScreen: onDeleteItemClicked :: " + (mediaItems == null ? "is-null" : "not-null") + " | " + mediaCount() + " | " + mediaIndex);
        if (mediaItems.size() <= 1) {
            Toast.makeText(activity, activity.getResources().getString(R.string.one_item_warning), Toast.LENGTH_SHORT).show();
            return;
        } else {
            selectedItem = media;
            dialogManager.showDialog(appComponent
                            .createInfoDialog(R.drawable.ic_delete_white_24dp,
                                    activity.getString(R.string.remove_media),
                                    activity.getString(R.string.confirm_remove_from_media),
                                    activity.getString(R.string.yes), activity.getString(R.string.cancel),
                                    1, true),
                    DIALOG_REMOVE_FILE);
        }

    }

    /**
     * Duplicates the clip at mediaIndex unless the copy would exceed the free limit while online
     * and unrewarded. Example: with a limit of 5 and five clips, 5 < 6 shows the ad offer; its
     * pending action only unlocks the limit and does not add the copy.
     */
    @Override
    public void onStreamRemoved(MediaInfo media, int mediaIndex) {
        duplicatedItem = media;
        duplicatedIndex = mediaIndex;

        if (!(rewardedForPickFile)
                && NetworkUtils.isNetworkAvailable(activity)
                && RemoteConfigManager.getInstance().getMaxAllowedFreeMerge(activity) < (mediaItems.size() + 1)) {
            pendingAction = new Runnable() {
                @Override
                public void run() {
                    rewardedForPickFile = true;
                }
            };
            dialogManager.showDialog(appComponent
                            .createPurchaseDialog(activity.getString(R.string.ad),
                                    String.format(Locale.US, "%s %s",
                                            String.format(activity.getString(R.string.you_have_merged_files),
                                                    RemoteConfigManager.getInstance().getMaxAllowedFreeMerge(activity)),
                                            activity.getString(R.string.watch_a_video_to_unlock_feature))),
                    DIALOG_FORMAT_PREMIUM);


        } else {
            FirebaseCrashlytics.getInstance().log("VideoMergerScreen: onDuplicateItemClicked :: " + (mediaItems == null ? "is-null" : "not-null") + " | " + mediaCount() + " | " + mediaIndex);

            // Follows the same rule as adding files: sequential merges or a resulting two-clip
            // list duplicate at once, and any other case asks for confirmation first.
            if (mergeType == null || mergeType == MergeType.SEQUENTIAL || ((mediaItems.size() + 1) == 2)) {
                duplicateItemAt(media, mediaIndex);
            } else {
                showConfirmDialog(DIALOG_ADD_DUPLICATE_FILE);
            }

        }
    }

    /**
     * On first load, a null or empty list disables merging; otherwise the list is shown and the
     * clip at selectedIndex is selected. Unless restored from state, it also plays the slide hint
     * for more than two clips and picks aspect ratio and frame rate. It then opens the merge type
     * dialog for exactly two clips, or schedules the scroll hint after one second, and assigns
     * audio.
     */
    @Override
    public void onMediaRetrieved(ArrayList<MediaInfo> list) {
        mediaItems = list;
        FirebaseCrashlytics.getInstance().log("VideoMergerScreen: onRetrieve :: " + (list == null ? "is-null" : "not-null") + " | " + mediaCount());
        if (list == null || list.size() == 0) {
            FirebaseCrashlytics.getInstance().recordException(new NullPointerException());
            Toast.makeText(activity, activity.getString(R.string.general_error), Toast.LENGTH_SHORT).show();
            mergeView.disableMergeButton();
        } else {
            mergeView.enableMergeButton();
            mergeView.setAdapterItems(list);

            if (list.size() > 0) {
                autoPauseEnabled = true;
                onStreamChanged(list.get(selectedIndex), selectedIndex);
            }

            if (restoredFromState) return;
            if (list.size() > 2 && !hasPromptedMultiFile) {
                hasPromptedMultiFile = true;
                mergeView.scheduleSlideAnimations();
            }


            updateAspectRatioSelection(list);

            refreshFrameRateOptions();

            Bundle data = new Bundle();
            data.putInt("file_count", list.size());
            if (list.size() == 2) {
                MergeTypeDialog fm = MergeTypeDialog.newInstance(data);
                fm.setListener(this);
                dialogManager.showDialog(fm, DIALOG_MERGE_TYPE);
                pausePlayerAndShowControls();
            } else {
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showMergeTypeHintOnce();
                    }
                }, 1000);
            }

            updateAudioStreamSelection(true);

        }
    }

    /**
     * Scrolls the option bar to its end once per controller.
     */
    @Override
    public void showMergeTypeHintOnce() {
        if (!mergeTypeHintShown) {
            mergeTypeHintShown = true;
            mergeView.scrollToEnd(false);
        }
    }

    /**
     * Saved and restored with state, unlike the per-option reward flags below, which each track
     * one reward separately.
     */
    private boolean rewardedForOptions = false;


    private boolean rewardedForQuality = false;
    private boolean rewardedForSpeed = false;
    private boolean rewardedForFrameRate = false;
    private boolean rewardedForFormat = false;

    /**
     * Guards the one-time aspect ratio pass in changeMergeType.
     */
    private boolean resolutionInitialized = false;

    /**
     * Recomputes the output size from the resolution field; every caller sets that field first.
     */
    private void applyResolution(Resolution res) {
        computeOutputSize(resolution);
    }

    /**
     * Picks the aspect ratio from clip orientation: clips taller than wide count as vertical, and
     * ties choose 9:16. Example: one 1080x1920 and one 1920x1080 clip give 1 to 1, so 9:16. Top
     * and bottom always uses 9:16, and side by side uses it only when exactly two clips are
     * vertical. Clips that can keep their own size override all of this with the original ratio.
     */
    private void updateAspectRatioSelection(ArrayList<MediaInfo> items) {


        FirebaseCrashlytics.getInstance().log("VideoMergerScreen: updateRationSelection :: " + (items == null ? "is-null" : "not-null | " + items.size()));
        int verticalCount = 0;
        int horizontalCount = 0;
        if (items != null)
            for (MediaInfo info : items) {
                if (isGreaterThan(info.getWidth(), info.getHeight())) verticalCount++;
                else horizontalCount++;
            }
        if (verticalCount >= horizontalCount) aspectRatio = AspectRatio.RATIO_9_16;
        else aspectRatio = AspectRatio.RATIO_16_9;

        if (mergeType == MergeType.TOP_BOTTOM)
            aspectRatio = AspectRatio.RATIO_9_16;
        else if (mergeType == MergeType.SIDE_BY_SIDE) {
            if (verticalCount == 2)
                aspectRatio = AspectRatio.RATIO_9_16;
            else
                aspectRatio = AspectRatio.RATIO_16_9;
        }
        if (checkCanKeepOriginalResolution()
                && RemoteConfigManager.getInstance().canUseOriginalRatioForVideoMerger(activity))
            aspectRatio = AspectRatio.RATIO_ORIGINAL;

        applyResolution(resolution);
    }

    /**
     * Sets and returns canKeepOriginalResolution. It is true only for a sequential merge, or no
     * type, where every clip shares the first clip's width and height, and that size is then
     * copied into originalWidth and originalHeight. A null or empty list, or a null entry, gives
     * false.
     */
    private boolean checkCanKeepOriginalResolution() {
        FirebaseCrashlytics.getInstance().log("VideoMergerScreen: checkIfCanKeepOriginalResolution :: " + (mediaItems == null ? "is-null" : "not-null") + " | " + mediaCount());
        if (mergeType != null && mergeType != MergeType.SEQUENTIAL) {
            canKeepOriginalResolution = false;
            return canKeepOriginalResolution;
        }

        if (mediaItems == null || mediaItems.isEmpty()) {
            FirebaseCrashlytics.getInstance().recordException(new NullPointerException());
            canKeepOriginalResolution = false;
            return canKeepOriginalResolution;
        }

        if (mediaItems.size() == 1) {
            originalHeight = mediaItems.get(0).getHeight();
            originalWidth = mediaItems.get(0).getWidth();
            canKeepOriginalResolution = true;
            return canKeepOriginalResolution;
        }

        for (int i = 1; i < mediaItems.size(); i++) {
            if (mediaItems.get(i) == null || mediaItems.get(i - 1) == null) {
                FirebaseCrashlytics.getInstance().recordException(new NullPointerException());
                canKeepOriginalResolution = false;
                return canKeepOriginalResolution;
            } else {
                Log.d(TAG, "checkIfCanKeepOriginalResolution: " + mediaItems.get(i).getDisplayName());
                int height1 = mediaItems.get(i).getHeight();
                int width1 = mediaItems.get(i).getWidth();
                int height2 = mediaItems.get(i - 1).getHeight();
                int width2 = mediaItems.get(i - 1).getWidth();
                if (height1 != height2 || width1 != width2) {
                    canKeepOriginalResolution = false;
                    return canKeepOriginalResolution;
                }
            }
        }

        originalHeight = mediaItems.get(0).getHeight();
        originalWidth = mediaItems.get(0).getWidth();
        canKeepOriginalResolution = true;
        return canKeepOriginalResolution;

    }


    /**
     * Leaves trim mode and hides the ad container.
     */
    @Override
    public void onSelectionCancel() {
        trimMode = false;
        mergeView.setAdContainerVisible(false);
    }


    @Override
    public void onSelectedItemDelete() {
        dialogManager.showDialog(appComponent
                        .createInfoDialog(R.drawable.ic_delete_white_24dp,
                                activity.getString(R.string.remove_selected_item),
                                activity.getString(R.string.remove_media),
                                activity.getString(R.string.discard), activity.getString(R.string.no),
                                1, true),
                DIALOG_REMOVE_FILE);
    }

    /**
     * Rewinds to the start and stays paused when playback ends.
     */
    @Override
    public void onPlaybackFinished() {
        Log.d(TAG, "onFinishedPlaying: ");
        mergeView.hideInfoText();
        if (player != null && mediaItems != null) {
            player.seekTo(0);
            player.setPlayWhenReady(false);
        }
    }

    /**
     * Opens the media picker in add mode with the current count and reward flag; results arrive
     * under request code 105.
     */
    void openMediaPicker() {
        if (mediaItems == null) return;
        Intent intent = new Intent(activity, MediaPickerActivity.class);
        intent.putExtra("REQUESTED_FOR", ProcessorsFactory.ProcessorType.VIDEO_MERGER);
        intent.putExtra("key_add_more_file", true);
        intent.putExtra("key_total_file_size", mediaItems.size());
        intent.putExtra("key_rewarded_for_multiple_file", rewardedForPickFile);
        activity.startActivityForResult(intent, 105);
    }

    @Override
    public void onRetrieveFailed() {
        FirebaseCrashlytics.getInstance().log("VideoMergerScreen: onRetrieveFailed :: ");
        Toast.makeText(activity, "File retrieving failed", Toast.LENGTH_SHORT).show();
    }


    /**
     * Resumes the video view and, when online, the ad controllers; when offline it hides the
     * options bar that holds the banner.
     */
    public void onResumeScreen() {
        FirebaseCrashlytics.getInstance().log("VideoMergerScreen: onResume :: " + (mediaItems == null ? "is-null" : "not-null") + " | " + mediaCount());
        mergeView.getVideoView().onResume();
        if (!NetworkUtils.isNetworkAvailable(activity)) mergeView.getOptionsBar().setVisibility(View.GONE);


        if (NetworkUtils.isNetworkAvailable(activity)) {
            AdHelper.INSTANCE.onResume(activity);
            RewardedAdController.Companion.getInstance().onResume(activity.getApplicationContext());
            AppAdController.Companion.getInstance().onResume(activity.getApplicationContext());
        }

    }


    /**
     * Pauses and releases the player; any exception is swallowed.
     */
    void releasePlayer() {
        try {
            if (player != null) {
                player.pauseIfPlaying();
                player.releasePlayer();
            }
        } catch (Exception e) {

        }

    }


    /**
     * Pauses the view and player, stores the current clips in the session, then pauses the ads
     * when online.
     */
    public void pauseForBackground() {
        FirebaseCrashlytics.getInstance().log("VideoMergerScreen: onPause :: " + (mediaItems == null ? "is-null" : "not-null") + " | " + mediaCount());
        mergeView.getVideoView().onPause();
        player.pause();
        component.getSession().storeMediaItems(mediaItems);
        if (NetworkUtils.isNetworkAvailable(activity)) {
            AdHelper.INSTANCE.onPause();
            RewardedAdController.Companion.getInstance().onPause();
            AppAdController.Companion.getInstance().onPause();
        }
    }


    /**
     * Saves the choices as strings that onCreateScreen turns back with valueOf; null fields are
     * saved as their defaults.
     */
    public void onSaveState(Bundle outState) {
        outState.putInt("currentSelectedIndex", selectedIndex);
        outState.putBoolean("rewardedForPickFile", rewardedForPickFile);
        outState.putBoolean("rewardedForOptions", rewardedForOptions);
        outState.putString("selectedFrameRate", (frameRate == null ? "29" : frameRate));
        outState.putString("selectedRatio", (aspectRatio == null ? AspectRatio.RATIO_16_9 : aspectRatio).toString());
        outState.putString("selectedResolution", (resolution == null ? Resolution.RES_720 : resolution).toString());
        outState.putString("selectedFormat", (outputFormat == null ? FileFormat.MP4 : outputFormat).toString());
        outState.putString("selectedQuality", (quality == null ? Quality.HIGH : quality).toString());
        outState.putString("selectedPreset", (preset == null ? Preset.VERYFAST : preset).toString());
        outState.putString("selectedMergeType", (mergeType == null ? MergeType.SEQUENTIAL : mergeType).toString());
        outState.putString("externalAudioPath", externalAudioPath == null ? "null" : externalAudioPath);
    }


    /**
     * Registers for panel, player and bus events, so dialog results are delivered only between
     * this call and onStopScreen.
     */
    public void onStartScreen() {
        FirebaseCrashlytics.getInstance().log("VideoMergerScreen: onStart :: " + (mediaItems == null ? "is-null" : "not-null") + " | " + mediaCount());
        AppUtils.setKeepScreenOn(activity, true);
        mergeView.select(this);
        player.addListener(this);
        eventBus.register(this);

    }

    public void onStopScreen() {
        FirebaseCrashlytics.getInstance().log("VideoMergerScreen: onStop :: " + (mediaItems == null ? "is-null" : "not-null") + " | " + mediaCount());
        mergeView.deselect(this);
        player.removeListener(this);
        eventBus.unregister(this);
    }

    @Override
    public void onFormatItemClicked() {
        dialogManager.showDialog(appComponent.createFileNameDialog(outputFormat, rewardedForFormat), DIALOG_FORMAT);
    }

    /**
     * Reads the reward flag from the launching intent, so a reward earned before this screen
     * carries over.
     */
    public VideoMergerScreenController(FragmentActivity activity, ControllerFactory viewAttacher, MergerComponent component, DialogFactory appComponent, VideoPlayer player) {

        this.activity = activity;
        this.viewAttacher = viewAttacher.createEditorBinder();
        this.component = component;
        this.appComponent = appComponent;
        this.dialogManager = appComponent.createFragmentHelper();
        eventBus = EventBus.getDefault();
        this.player = player;
        exportManager = component.createMergeExecutor();
        Intent data = activity.getIntent();
        if (data != null && data.getExtras() != null) {
            rewardedForPickFile = data.getExtras().getBoolean("key_rewarded_for_multiple_file", false);
        }
    }

    /**
     * Connects the panel, gives its video view the player, assigns audio with the null-list report
     * turned off, shows the merge type and starts listening for player states.
     */
    public void attachView(MergerPanelViewHolder mergeView) {
        this.mergeView = mergeView;
        viewAttacher.setView(mergeView);
        this.mergeView.getVideoView().setPlayer(player.getPlayer());
        updateAudioStreamSelection(false);
        mergeView.updateMergeType(mergeType);
        attachPlayerListener();
    }

    @Override
    public void onResolutionItemClicked() {
        Log.d(TAG, "onResolutionItemClicked: ");
        dialogManager.showDialog(appComponent.createResolutionDialog(aspectRatio, resolution, canKeepOriginalResolution,
                originalWidth, originalHeight), DIALOG_RESOLUTION);
    }

    @Override
    public void onScaleItemClicked() {
        Log.d(TAG, "onScaleItemClicked: " + aspectRatio);
        dialogManager.showDialog(appComponent.createAspectRatioDialog(aspectRatio, canKeepOriginalResolution), DIALOG_ASPECT_RATIO);
    }

    /**
     * Converts the picked time into a percent of the clip and stores it, with its label, as the
     * bound named by activePicker, then moves the playhead to the start bound.
     */
    @Override
    public void onSelected(long timeMillis) {
        Log.d(TAG, "onSelected: updating range");
        if (activePicker.equals("start_time_picker")) {
            selectedItem.setStartPercent(TimeFormatUtils.percentFromDuration(selectedItem.getDuration(), timeMillis));
            mergeView.setStartTimeText(TimeFormatUtils.formatDuration(timeMillis));
            selectedItem.setStartLabel(TimeFormatUtils.formatDuration(timeMillis));
            mergeView.setTrimRange(selectedItem.getStartPercent(), selectedItem.getEndPercent());
            mergeView.setDurationText(TimeFormatUtils.formatTrimmedTime(selectedItem.getDuration(), selectedItem.getStartPercent(), selectedItem.getEndPercent()));


        } else {
            selectedItem.setEndPercent(TimeFormatUtils.percentFromDuration(selectedItem.getDuration(), timeMillis));
            mergeView.setEndTimeText(TimeFormatUtils.formatDuration(timeMillis));
            selectedItem.setEndLabel(TimeFormatUtils.formatDuration(timeMillis));
            mergeView.setTrimRange(selectedItem.getStartPercent(), selectedItem.getEndPercent());
            mergeView.setDurationText(TimeFormatUtils.formatTrimmedTime(selectedItem.getDuration(), selectedItem.getStartPercent(), selectedItem.getEndPercent()));
        }
        updateSeekPosition();
    }

    /**
     * Shows or hides the frame rate hint panel, scrolling the option bar to its end when the hint
     * is shown.
     */
    public void setFrameRateHintVisible(boolean visible) {
        mergeView.getLeftPanel().setVisibility(visible ? View.VISIBLE : View.GONE);
        if (visible) mergeView.scrollToEnd(true);
    }

    @Override
    public void onMergeItemClicked() {
        // if media list is null do not proceed
        if (mediaItems == null) {
            Toast.makeText(activity, activity.getString(R.string.general_error), Toast.LENGTH_SHORT).show();
            return;
        }

        FirebaseCrashlytics.getInstance().log("VideoMergerScreen: onMergeItemClicked :: " + (mediaItems == null ? "is-null" : "not-null") + " | " + mediaCount());
        showDefaultNameDialog();
    }


    /**
     * Opens the file name dialog with a unique default name, the format's extension, whether a
     * lossless merge is possible, and the remote speed option settings.
     */
    private void showDefaultNameDialog() {
        String outputName = outputFormat.getExtension();
        dialogManager.showDialog(appComponent
                        .createInputDialog
                                (false, FileNameUtils.uniqueFileName("merged_video", outputName), outputName, isMergeLossless(mediaItems),
                                        RemoteConfigManager.getInstance().canShowMergingSpeedOptions(activity),
                                        RemoteConfigManager.getInstance().getInitiallySelectedMergingOption(activity)),
                DIALOG_FILE_NAME);
    }


    /**
     * Clip count, or 0 when no list exists.
     */
    private int mediaCount() {
        return mediaItems == null ? 0 : mediaItems.size();
    }
}
