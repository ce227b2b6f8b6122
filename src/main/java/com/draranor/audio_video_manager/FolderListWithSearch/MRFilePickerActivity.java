/*
 * Lets the user choose audio or video files for one processing task, such as cutting, converting,
 * merging or taking the audio from a video, and then opens that task's screen with the chosen
 * files. Files arrive in two ways. The list fragments on the files and folder tabs report taps to
 * onMediaSelectionChanged, which keeps a path-to-flag map and an ordered list of MediaFile
 * objects. Files from the system picker come back in onActivityResult, are checked on a worker
 * thread by handleSelectedUri, and each accepted file is posted back to the main thread. The task
 * type in requestedFor decides audio or video mode, single or multi-selection and the next
 * activity, so onCreate must set it before the views are built; for users who are not subscribed,
 * batch and free-merge limits from remote config apply, some video formats need a purchase or a
 * rewarded ad, and the whole selection is cleared when the launched screen returns.
 */
package com.draranor.audio_video_manager.FolderListWithSearch;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import app.storage.PathResolver;
import com.draranor.audio_video_manager.R;
import com.brarazo.mediapicker.domain.enums.SortOrder;
import com.draranor.audio_video_manager._enum.User;
import com.draranor.audio_video_manager.activity.AudioConverterActivity;
import com.draranor.audio_video_manager.activity.AudioCutterActivity;
import com.draranor.audio_video_manager.activity.AudioMergeActivity;
import com.draranor.audio_video_manager.activity.SelectedfileListViewerActivity;
import com.draranor.audio_video_manager.activity.VideoConverterActivity;
import com.draranor.audio_video_manager.activity.VideoCutterActivity;
import com.draranor.audio_video_manager.activity.VideoToAudioActivity;
import com.draranor.audio_video_manager.adController.RemoteConfigManager;
import com.draranor.audio_video_manager.adController.KPBannerController;
import app.util.NetworkUtils;
import com.draranor.audio_video_manager.adController.RewardedVideoAdController;
import com.draranor.audio_video_manager.batch_processing.common.BatchManager;
import com.draranor.audio_video_manager.customDialog.ProgressDialogue;
import com.draranor.audio_video_manager.interfaces.PurchaseOrRewardedDialogListener;
import com.draranor.audio_video_manager.model.AudioFile;
import com.draranor.audio_video_manager.model.MediaFile;
import com.draranor.audio_video_manager.model.VideoFile;
import com.draranor.audio_video_manager.module.SearchManagerModule;
import com.draranor.audio_video_manager.processorFactory.ProcessorsFactory;
import android.util.Log;
import com.draranor.audio_video_manager.utilities.MetaData;
import com.draranor.audio_video_manager.utilities.SharedPref;
import com.draranor.audio_video_manager.utilities.Utilities;
import com.cyvirex.promolab.MRCrossBannerController;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The activity itself receives the list fragments' selection, folder and file callbacks, the
 * rewarded ad controller's callbacks and the button clicks wired in initView, so all selection
 * state is kept here rather than in the fragments.
 */
public class MRFilePickerActivity extends SearchManagerModule implements MRListFragment.FragmentOnItemClickListener,
        RewardedVideoAdController.Listener,View.OnClickListener {
    ViewPager viewPager;
    TabLayout tabLayout;
    ViewPagerAdapter viewPagerAdapter;
    /**
     * Tab titles in page order when Utilities.isAboveAndroidNine() is false: files, folder,
     * browse. Index arithmetic in hideProgressBar, showProgressBar and notifySelectionChanged
     * depends on this order.
     */
    String[] titlesBelowAndroidNine;
    /**
     * Tab titles in page order when Utilities.isAboveAndroidNine() is true: browse, files, folder,
     * which puts the files page at index 1 instead of 0.
     */
    String[] titlesAboveAndroidNine;
    private ProgressDialog waitDialog;
    private Handler handler;
    /**
     * True on a first start. A recreated activity reads it from the saved bundle, where
     * onSaveInstanceState always writes false, so permissionGrunted then skips adding the list and
     * showing the guide.
     */
    private boolean canAddFrg = true;
    private Fragment currentFragment;
    private ProgressDialogue progressDialogue;
    private Handler adThresholdHandler;
    /**
     * Work held back until a rewarded ad is earned or its wait times out. onWatchAdClick sets it,
     * executePendingTask either posts it or drops it, and dismissing the progress dialog also
     * clears it.
     */
    Runnable pendingTask;
    //cross promo
    private ConstraintLayout adHolderLayout;
    private LinearLayout defaultFilePickerContainer;
    private RewardedVideoAdController rewardAdController;
    private KPBannerController mKpBannerController;
    /**
     * Set by handleDoubleClick for 500 ms. onAudioSelected, onVideoSelected and onFolderClicked
     * return early while it is set, so a second tap inside that window does nothing.
     */
    private boolean clickOnProgress;
    public static boolean isPermissionGrunted;
    /**
     * The processing task this picker serves, restored from saved state or read from the launching
     * intent. isAudioMode, needMultiSelection and getNextIntent switch on it, and a switch on a
     * null enum throws NullPointerException, so it must be set before they run.
     */
    private ProcessorsFactory.ProcessorType requestedFor;
    private String supportedVideoFormats = "mp4 mkv 3gp 3gpp mov flv avi mpg m4v mpeg vob wmv webm mts ts m2ts " +
            "dav dat f4v mod movie lvf mxf";
    private String supportedAudioFormats = "flac ogg aac mp3 mp2 wma amr wav m4a opus ac3";
    /**
     * Starts as the union of the audio and video lists. handleSelectedUri overwrites it with the
     * list for the current mode before testing a file, so later substring tests in
     * getSelectedFileFormat use the narrower list.
     */
    private String supportedFileFormats = "flac ogg aac ac3 mp3 mp2 wma amr wav m4a opus " +
            "mp4 f4v mkv 3gp 3gpp mov flv dat dav movie lvf avi mod mpg m4v mpeg vob wmv webm mts ts m2ts mxf";
    private ConstraintLayout multiSelectionController;
    private Button previewBtn;
    private Button sendSelectedFilesBtn;
    /**
     * Maps file path to selection flag. Entries stay with false after a file is unselected.
     * isMediaSelected and getSelectionCount read it to draw row and folder state, and
     * onMediaSelectionChanged uses it to avoid adding a path twice.
     */
    private Map<String, Boolean> selectedItems;
    /**
     * The selected files in the order they were picked, handed to the next screen as
     * SELECTED_FILES. getSelectedMediaFiles creates it lazily, but several methods read the field
     * directly and check it for null first.
     */
    private ArrayList<MediaFile> selectedMediaFile;
    private Toolbar toolbar;
    private CheckBox selectAllCheckBox;
    /**
     * Request code used for every processing screen started here. When any of them returns,
     * onActivityResult clears the whole selection.
     */
    public static final int NOTIFY_ON_BACK_REQUEST_CODE = 999;
    /**
     * Turned true only when the reward is earned or the 20-second ad wait runs out. It is reset to
     * false before each ad attempt and when the progress dialog is dismissed.
     */
    private Boolean canExecutePendingTask=false;

    private void addFolderListFragment() {
    }

    private void addAllFileFragment() {
    }

    /**
     * commit() throws IllegalStateException once the state has been saved, so
     * commitAllowingStateLoss() is used then. It still applies the transaction, but it may be lost
     * if the activity is restored.
     */
    private void addFragmentToContainer(Fragment fragment, String tag, boolean addToBackstack) {
        // replace removes whatever fragment is in fragment_container, so only one list is shown
        // there. With addToBackstack, Back restores the previous fragment under the same tag.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, fragment, tag);
        if (addToBackstack)
            fragmentTransaction.addToBackStack(tag);
        if (getSupportFragmentManager().isStateSaved()) {
            fragmentTransaction.commitAllowingStateLoss();
        } else {
            fragmentTransaction.commit();
        }
    }

    /**
     * After the listener is detached, a late close or reward callback from the ad controller no
     * longer reaches this activity, so it cannot release pendingTask.
     */
    private void cancelAdShowing() {
        if (rewardAdController != null) {
            rewardAdController.setListener(null);
        }
    }

    /**
     * Drops the 20-second timeout posted by startHandler, so the held-back task is not released
     * after the ad has loaded or the wait was cancelled.
     */
    private void cancelAdThreshold() {
        if (adThresholdHandler != null) {
            adThresholdHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Runs when a launched screen returns. Both stores are emptied before
     * updateSelectionController, so the button shows a count of 0 and the controller hides. The
     * fragments are notified last, so their rows are redrawn against the empty selection. The
     * merge-complete preference is reset only if it was set.
     */
    private void checkAndClearSelectedFiles() {
        boolean shouldUpdateMergeCompleteFlag = SharedPref.getMergeCompleteFlag(this);
        if(selectedMediaFile != null) {
            selectedMediaFile.clear();
        }
        if(selectedItems != null) {
            selectedItems.clear();
        }
        updateSelectionController();
        if(shouldUpdateMergeCompleteFlag) SharedPref.updateMergeCompleteFlag(this, false);
        notifySelectionChanged();
    }

    /**
     * The page that was just selected decides where the select-all checkbox comes from. The files
     * page asks its own list; the folder page asks its inner list, or hides the box if there is
     * none; any other page, such as browse, hides it.
     */
    private void checkAndUpdateAllSelectionCheckBox(int position) {
        try {
            Fragment fragment = viewPagerAdapter.getItem(position);
            if(fragment instanceof MRListFragment) {
                ((MRListFragment) fragment).checkAndShowSelectAllCheck();
            } else if (fragment instanceof FolderListFragment) {
                MRListFragment currentFragment =
                        ((FolderListFragment) fragment).getCurrentFragment();
                if(currentFragment != null) {
                    currentFragment.checkAndShowSelectAllCheck();
                } else hideAllSelectionCheck();
            } else {
                hideAllSelectionCheck();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void checkIfCanShowFilePickGuide() {
        if (Build.VERSION.SDK_INT >= 10)
            return;
        if (Utilities.canShowFilePickGuideDialog(this) &&
                requestedFor == ProcessorsFactory.ProcessorType.VIDEO_CONVERTER) {
            Utilities.showFilePickingGuideDialog(this, getString(R.string.premium_format_pick_guide), false);
        } else if (Utilities.canShowFilePickGuideDialogForAudio(this) && isAudioMode()) {
            Utilities.showFilePickingGuideDialog(this, getString(R.string.pick_guide_for_audio), true);
        }
    }

    /**
     * Requires rewardAdController, which onCreate sets. With no network it only shows an error
     * dialog and pendingTask stays untouched.
     */
    final void checkNetworkAndShowRewardedAd() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            // When no ad is ready yet, the 20-second timeout is armed first;
            // onRewardedVideoAdLoaded cancels it if the ad arrives in time.
            if (!rewardAdController.isAdLoaded()) {
                startHandler();
            }
            // Cleared so that an earlier reward cannot unlock this new task; only
            // onRewardedFromVideoAd or the timeout sets it again.
            canExecutePendingTask = false;
            rewardAdController.setListener(this);
            rewardAdController.showRewardedVideoAd();
        } else {
            Utilities.showGeneralDialog(this,
                    getResources().getString(R.string.attention),
                    getResources().getString(R.string.no_internet_connection_error),
                    false,
                    null);
        }
    }

    /**
     * Any exception from the check or the dismiss is ignored, so timers and ad callbacks can call
     * this whether or not the dialog is still attached.
     */
    final void dissmissProgressDialog() {
        Log.d("REWARDED_AD", "dissmissProgressDialog: ");
        try {
            if (progressDialogue != null && progressDialogue.isShowing()) {
                progressDialogue.dismiss();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Builds an MRListFragment that is set up only through its argument bundle. IS_AUDIO_LIST
     * comes from the current mode. initView calls this with empty folder and search text and
     * FRAGMENT_ID 11 for the all-files tab.
     */
    private Fragment getFragment(String folderName, String searchTerm,
                                 int fragmentId, boolean isFolder, boolean isMultiSelection) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("IS_FOLDER", isFolder);
        bundle.putBoolean("IS_AUDIO_LIST", isAudioMode());
        bundle.putString("FOLDER_NAME", folderName);
        bundle.putString("SEARCH_TERM", searchTerm);
        bundle.putInt("FRAGMENT_ID", fragmentId);
        bundle.putBoolean("IS_MULTI_SELECTION", isMultiSelection);
        Fragment mrListFragment = new MRListFragment();
        mrListFragment.setArguments(bundle);
        return mrListFragment;
    }

    /**
     * Batch limit comes from remote config on every call, so a fetched change takes effect on the
     * next check without restarting the activity.
     */
    private long getMaxAllowedBatchProcess(Context context) {
        return RemoteConfigManager.getInstance().getMaxAllowedBatchProcess(context);
    }

    private long getMaxAllowedFreeMerge(Context context) {
        return RemoteConfigManager.getInstance().getMaxAllowedFreeMerge(context);
    }

    /**
     * Multi-selection tasks go to the list viewer unless exactly one file is selected, including
     * when none is. For example, VIDEO_CONVERTER with 3 files goes to
     * SelectedfileListViewerActivity and with 1 file to VideoConverterActivity, while AUDIO_CUTTER
     * always maps to AudioCutterActivity. AUDIO_TRIMMER and any other type without a case get an
     * empty Intent.
     */
    private Intent getNextIntent() {
        if (getTotalSelectionCount() != 1 && needMultiSelection()) {
            return new Intent(this, SelectedfileListViewerActivity.class);
        }

        switch (requestedFor) {
            case AUDIO_CUTTER:
                return new Intent(this, AudioCutterActivity.class);
            case AUDIO_CONVERTER:
                return new Intent(this, AudioConverterActivity.class);
            case AUDIO_MERGER:
                return new Intent(this, AudioMergeActivity.class);
            case VIDEO_CONVERTER:
                return new Intent(this, VideoConverterActivity.class);
            case VIDEO_TO_AUDIO:
                return new Intent(this, VideoToAudioActivity.class);
            case VIDEO_CUTTER:
                return new Intent(this,VideoCutterActivity.class);
            default:
                return new Intent();
        }

    }

    /**
     * Created once and reused, so showProgressDialogue, showPremiumActivated and
     * dissmissProgressDialog all act on the same dialog.
     */
    private ProgressDialogue getProgressDialog() {
        if (progressDialogue == null) {
            progressDialogue = new ProgressDialogue(this, null, null);
        }
        return progressDialogue;
    }

    /**
     * Takes the text after the last dot and lowercases it, so "/x/Clip.MKV" gives "mkv". With no
     * dot, lastIndexOf returns -1 and the whole path is used. The contains test is a substring
     * check on the space-separated list, so "clip.p4" passes as "p4"; callers that need an exact
     * entry also apply a word-boundary regex.
     */
    private String getSelectedFileFormat(String mSelectedFilePath) {
        if (mSelectedFilePath == null) return null;

        try {
            String format = mSelectedFilePath.substring(mSelectedFilePath.lastIndexOf('.') + 1).toLowerCase();
            if (supportedFileFormats.contains(format)) {
                return format;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private String getSelectedFileFormat(File file) {
        if (file == null) return null;
        return getSelectedFileFormat(file.getAbsolutePath());
    }

    /**
     * Lazy creation means callers of this getter never see null, and the list survives until
     * checkAndClearSelectedFiles empties it.
     */
    private ArrayList<MediaFile> getSelectedMediaFiles() {
        if (selectedMediaFile == null) selectedMediaFile = new ArrayList<>();
        return selectedMediaFile;
    }

    private String getStringArg() {
        return getString(R.string.done);
    }

    private ProgressDialog getWaitDialog() {
        if (waitDialog == null) {
            waitDialog = Utilities.getWaitDialog(this);
        }
        return waitDialog;
    }

    private Context getContext() {
        return this;
    }

    /**
     * Posted to handler, which onActivityResult creates on the main thread before the worker
     * starts, so this runs there. processData calls it after handleSelectedUri has posted each
     * accepted file to the same handler, so those additions run first and the size check sees
     * every accepted item. With more than one file the list goes on as a whole, with one file it
     * goes through the single-file checks, and with none nothing happens.
     */
    private void goToNextIntent() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (selectedMediaFile.size() > 1) {
                        showWaitDialog();
                        Intent intent = getNextIntent();
                        intent.putExtra("SELECTED_FILES", selectedMediaFile);
                        intent.putExtra("requested_for", requestedFor);
                        startActivityForResult(intent, NOTIFY_ON_BACK_REQUEST_CODE);

                    } else if (selectedMediaFile.size() == 1 && isAudioMode()) {
                        onAudioSelected(selectedMediaFile.get(0));
                    } else if (selectedMediaFile.size() == 1) {
                        onVideoSelected(selectedMediaFile.get(0));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void handleDoubleClick() {
        clickOnProgress = true;
        // The reset is posted on a Handler of the calling thread; callers are main-thread
        // callbacks, so clickOnProgress is written and cleared there.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                clickOnProgress = false;
            }
        }, 500);
    }

    /**
     * Finds the file and folder lists from the tab order for the Android version. A different
     * order makes the cast throw, which is ignored.
     */
    private void hideProgressBar() {
        try {
            if (viewPager == null || viewPagerAdapter == null) return;
            // The files page is at index 1 when browse comes first, otherwise 0, matching the two
            // title arrays.
            int filePage = Utilities.isAboveAndroidNine() ? 1 : 0;
            // Subtracting the files index maps the files tab to 0 and the folder tab to 1. With
            // browse first, viewing browse at index 0 gives -1; with browse last, index 2 gives 2;
            // neither matches a case, so nothing is done.
            switch (viewPager.getCurrentItem() - filePage) {
                case 0:
                    MRListFragment allFileFrag =
                            (MRListFragment) viewPagerAdapter.getItem(filePage);
                    allFileFrag.hideProgressBar();
                    break;
                case 1:
                    FolderListFragment folderFrag =
                            (FolderListFragment) viewPagerAdapter.getItem(filePage + 1);
                    folderFrag.
                            getCurrentFragment().
                            hideProgressBar();
                    break;
            }
        } catch (Exception e) {
        }
    }

    private void hideWaitDialog() {
        getWaitDialog().dismiss();
    }

    private void initAdLoader() {
        MRCrossBannerController mrCrossBannerController = new MRCrossBannerController(this);
        mrCrossBannerController.loadMRBannerController(adHolder);
    }

    private void initHandler() {
        if (handler == null) {
            handler = new Handler();
        }
    }

    /**
     * The views must be found before the adapter is built because the click listeners and the
     * checkbox are used by later callbacks. Both fragments take their mode from isAudioMode and
     * needMultiSelection, so requestedFor must already be set.
     */
    private void initView() {
        previewBtn = findViewById(R.id.previewBtn);
        sendSelectedFilesBtn = findViewById(R.id.selectionActionBtn);
        multiSelectionController = findViewById(R.id.multiSelectionController);
        selectAllCheckBox = findViewById(R.id.select_all_check);
        selectAllCheckBox.setOnClickListener(this);
        previewBtn.setOnClickListener(this);
        sendSelectedFilesBtn.setOnClickListener(this);
        adHolderLayout = findViewById(R.id.ad_container);
        adHolder = findViewById(R.id.ad_holder);
        removeAdBtn = findViewById(R.id.btn_remove_ad);
        removeAdBtn.setOnClickListener(this);
        defaultFilePickerContainer = findViewById(R.id.default_file_picker_container);
        defaultFilePickerContainer.setOnClickListener(this);
        tabLayout = findViewById(R.id.tablayout);
        viewPager = findViewById(R.id.viewpager);
        viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager(), titlesBelowAndroidNine,
                titlesAboveAndroidNine);
        FolderListFragment folderFrag = new FolderListFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("IS_AUDIO_LIST", isAudioMode());
        bundle.putBoolean("IS_MULTI_SELECTION", needMultiSelection());
        folderFrag.setArguments(bundle);
        folderFrag.setmFragmentOnItemClickListener(this);
        viewPagerAdapter.setFolderFragment(folderFrag);
        // FRAGMENT_ID 11 is the value updateFolderOptionMenu compares against.
        viewPagerAdapter.setFileFragment(getFragment("", "", 11, false,
                needMultiSelection()));
        SelectOptionFragment pickerFragment = new SelectOptionFragment();
        pickerFragment.setMpickerListener(new SelectOptionFragment.openDefaultPicker() {
            @Override
            public void onOpenbDefaultPicker() {
                openDefaultFilePicker();
            }
        });
        viewPagerAdapter.setSelectFragment(pickerFragment);
        viewPager.setAdapter(viewPagerAdapter);
        // With three pages, a limit of 3 keeps every page attached once it is created, so the
        // fragments fetched from the adapter by position keep their views while other tabs are
        // shown.
        viewPager.setOffscreenPageLimit(3);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int currentFragmentPos) {
                setToolbarTitleBasedOnViewPagerPosition(currentFragmentPos);
                MRFilePickerActivity.this.currentFragmentPos = currentFragmentPos;
                currentFragmentTitle = Utilities.isAboveAndroidNine() ? titlesAboveAndroidNine[currentFragmentPos] :
                        titlesBelowAndroidNine[currentFragmentPos];
                // Only the folder tab reports whether it is showing folders or files; on other
                // tabs showingFolderList keeps its last value.
                if (currentFragmentTitle.equals(getString(R.string.folder)))
                    showingFolderList = ((FolderListFragment)
                            viewPagerAdapter.getItem(currentFragmentPos)).isIsfolderShowing();
                invalidateOptionsMenu();
                checkAndUpdateAllSelectionCheckBox(currentFragmentPos);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        tabLayout.setupWithViewPager(viewPager);
        setToolbarTitleBasedOnViewPagerPosition(currentFragmentPos);
    }

    /**
     * Must run before initView, which hands both arrays to the adapter and indexes them on every
     * page change.
     */
    private void initViewpagerTitlesArray() {
        titlesBelowAndroidNine = new String[]{getString(R.string.files_txt),
                getString(R.string.folder), getString(R.string.browse_txt)};
        titlesAboveAndroidNine = new String[]{getString(R.string.browse_txt),
                getString(R.string.files_txt),
                getString(R.string.folder)};
    }

    private boolean isAdFreeUser() {
        return User.INSTANCE.getType() == User.Type.AD_FREE;
    }

    private boolean isSubscribedUser() {
        return (User.INSTANCE.getType() == User.Type.SUBSCRIBED);
    }

    /**
     * These four types are the ones supportBatchProcessing lists, but this switch throws on a null
     * requestedFor, while supportBatchProcessing returns false.
     */
    private boolean needMultiSelection() {
        switch (requestedFor) {
            case AUDIO_CONVERTER:
            case AUDIO_MERGER:
            case VIDEO_TO_AUDIO:
            case VIDEO_CONVERTER:
                return true;
            default:
                return false;
        }
    }

    /**
     * Needs more than two pages. It finds the file and folder lists from the tab order for the
     * Android version. A different order makes the cast throw, which is ignored.
     */
    private void notifySelectionChanged() {
        try {
            if (viewPager == null || viewPagerAdapter == null || viewPagerAdapter.getCount() <= 2)
                return;

            // The folder page always follows the files page in both title orders, hence filePage +
            // 1.
            int filePage = Utilities.isAboveAndroidNine() ? 1 : 0;
            MRListFragment allFileFrag = (MRListFragment) viewPagerAdapter.getItem(filePage);
            allFileFrag.notifySelectionRemoved();
            FolderListFragment folderFrag =
                    (FolderListFragment) viewPagerAdapter.getItem(filePage + 1);
            // Both lists are told because the same file can be shown as selected in either of
            // them.
            folderFrag.getCurrentFragment().notifySelectionRemoved();
        } catch (Exception e) {
        }
    }

    private void openRemoveAdPurchaseScreen() {
        Utilities.openRemoveAdPurchaseScreen(this);
    }

    /**
     * Several returned items arrive as ClipData. Each item is checked without per-file messages,
     * and then goToNextIntent decides what to do with the accepted ones. A single item arrives as
     * getData and is handled with full feedback and its own navigation, so goToNextIntent is not
     * called here.
     */
    private void processData(Intent data) {

        if (data.getClipData() != null) {

            int count = data.getClipData().getItemCount();
            int currentItem = 0;
            while (currentItem < count) {
                handleSelectedUri(data.getClipData().getItemAt(currentItem).getUri(), false);
                currentItem = currentItem + 1;
            }
            goToNextIntent();
        } else {
            handleSelectedUri(data.getData(), true);
        }
    }

    /**
     * The equals test comes first. When it fails, a file with the same path is removed instead.
     * The return right after removal is needed because removing from an ArrayList while a for-each
     * loop continues throws ConcurrentModificationException. Only the first match is removed.
     */
    private synchronized void removeFile(MediaFile mediaFile) {
        if (getSelectedMediaFiles().contains(mediaFile)) {
            getSelectedMediaFiles().remove(mediaFile);
        } else {
            for (MediaFile mFile : getSelectedMediaFiles()) {
                if (mFile.getFilePath().equals(mediaFile.getFilePath())) {
                    getSelectedMediaFiles().remove(mFile);
                    return;
                }
            }
        }
    }

    /**
     * Indexes the title array for the current Android branch, so viewpagerPos must be 0, 1 or 2.
     */
    private void setToolbarTitleBasedOnViewPagerPosition(int viewpagerPos) {
        setToolbarTitle(Utilities.isAboveAndroidNine() ? titlesAboveAndroidNine[viewpagerPos] : titlesBelowAndroidNine[viewpagerPos]);
    }

    private void showKPBannerAd() {
        try {
            mKpBannerController = new KPBannerController.Builder(this)
                    .setAdmobBannerId(Utilities.getBannerId(this, true))
                    .setFanBannerId(Utilities.getBannerId(this, false))
                    .setAdPriorityPolicy(20)
                    .setBannerHolder(adHolder)
                    .build();
            mKpBannerController.requestBannerAds();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void showKPLanviTecAd() {
        MRCrossBannerController mrCrossBannerController = new MRCrossBannerController(this);
        mrCrossBannerController.loadMRBannerController(findViewById(R.id.ad_holder));
    }

    /**
     * Shows the dialog only if it is hidden, then switches it to its success view; the progress
     * view and timer set by showProgressDialogue are not started here.
     */
    private void showPremiumActivated() {
        if (!getProgressDialog().isShowing())
            getProgressDialog().show();
        getProgressDialog().showSuccessGroup();
    }

    private void showProgressBar() {
        try {
            if (viewPager == null || viewPagerAdapter == null) return;
            int filePage = Utilities.isAboveAndroidNine() ? 1 : 0;
            // Same index mapping as hideProgressBar: 0 is the files tab, 1 is the folder tab, and
            // any other value does nothing.
            switch (viewPager.getCurrentItem() - filePage) {
                case 0:
                    MRListFragment allFileFrag =
                            (MRListFragment) viewPagerAdapter.getItem(filePage);
                    allFileFrag.showProgressBar();
                    break;
                case 1:
                    FolderListFragment folderFrag =
                            (FolderListFragment) viewPagerAdapter.getItem(filePage + 1);
                    folderFrag.
                            getCurrentFragment().
                            showProgressBar();
                    break;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Any dismissal of the dialog, by the user or by its 20-second timer, cancels the ad timeout,
     * detaches the ad listener and drops the held-back task, so the task can no longer run.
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
                } catch (Exception e) {
                }
            }
        });
        // Calls through the field, which getProgressDialog above has just filled, with 20 000 ms,
        // the same length as the ad timeout in startHandler.
        progressDialogue.startTimer(20 * 1000);
    }

    private void showWaitDialog() {
        if (!isFinishing()) {
            getWaitDialog().show();
        }
    }

    /**
     * Each call creates a new Handler and stores it in the field, so cancelAdThreshold clears the
     * callbacks of the Handler from the latest call.
     */
    private void startHandler() {
        adThresholdHandler = new Handler();
        adThresholdHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    cancelAdShowing();
                    dissmissProgressDialog();
                } catch (Exception e) {
                }
                // Even without a reward, the timeout marks the task as allowed, so a user whose ad
                // never arrives within 20 seconds still gets the held-back step.
                canExecutePendingTask = true;

                executePendingTask();
            }
        }, 20 * 1000);
    }

    /**
     * Unlike needMultiSelection, this checks requestedFor for null first and returns false in that
     * case.
     */
    private boolean supportBatchProcessing() {
        return requestedFor != null && (requestedFor == ProcessorsFactory.ProcessorType.AUDIO_MERGER ||
                requestedFor == ProcessorsFactory.ProcessorType.AUDIO_CONVERTER ||
                requestedFor == ProcessorsFactory.ProcessorType.VIDEO_CONVERTER ||
                requestedFor == ProcessorsFactory.ProcessorType.VIDEO_TO_AUDIO);
    }

    private void updateCurrentFragment() {
        currentFragment = getCurrentFragment();
    }

    private void updateRemoveAdBtnVisibility(boolean show) {
        if (removeAdBtn != null) {
            removeAdBtn.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The button text comes from selected_file_count_new with the Done label and the count, for
     * example the label and 3 after three picks. The bottom controller is visible only while at
     * least one file is selected.
     */
    private void updateSelectionController() {
        sendSelectedFilesBtn.setText(getResources().getString(R.string.selected_file_count_new,
                getStringArg(), getSelectedMediaFiles().size()));
        if (getSelectedMediaFiles().size() > 0) {
            multiSelectionController.setVisibility(View.VISIBLE);
        } else {
            multiSelectionController.setVisibility(View.GONE);
        }
    }

    /**
     * Runs on the worker thread started in onActivityResult. Every UI step is therefore posted to
     * handler, and so is every change to the selected list, which keeps all list changes on the
     * main thread. isSingleFile decides whether failures are reported and whether the file is
     * opened at once.
     */
    protected void handleSelectedUri(Uri data, boolean isSingleFile) {
        String path = null;
        try {
            // Path resolution failures leave path null, which the checks below treat as an
            // unreadable pick.
            path = PathResolver.getPath(this, data);
        } catch (Exception e) {
        }
        // The format list must be switched before getSelectedFileFormat below, which tests against
        // this field.
        if (isAudioMode())
            supportedFileFormats = supportedAudioFormats;
        else
            supportedFileFormats = supportedVideoFormats;
        String selectedFileFormat = getSelectedFileFormat(path);
        // When several items come back, any item without a resolved path, a known extension, an
        // existing file or a supported format is skipped here with no message. A single picked
        // file falls through to the checks below, which tell the user why it failed.
        if (!(isSingleFile || (path != null && selectedFileFormat != null &&
                (new File(path).exists()) &&
                supportedFileFormats.matches(".*\\b" + selectedFileFormat.toLowerCase() + "\\b.*")))) {
            return;
        }

        if (path == null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    hideProgressBar();
                    Utilities.showToast(MRFilePickerActivity.this,
                            MRFilePickerActivity.this.getString(R.string.default_file_picker_error_msg),
                            Toast.LENGTH_SHORT);
                }
            });
            return;
        }
        final File selectedFile = new File(path);
        if (!selectedFile.exists()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    hideProgressBar();
                    Utilities.showGeneralDialog(getContext(), "",
                            MRFilePickerActivity.this.getString(R.string.invalid_or_cannot_read_file),
                            false,
                            null);
                }
            });
            return;
        }

        // The word-boundary match accepts only a whole entry of the list. With the video list,
        // "mp4" matches, while "p4" from "clip.p4" passes the substring test in
        // getSelectedFileFormat but fails here.
        if (selectedFileFormat == null || !(supportedFileFormats.matches(".*\\b" + selectedFileFormat.toLowerCase() + "\\b.*"))) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    hideProgressBar();
                    Utilities.showGeneralDialog(getContext(),
                            "", getString(R.string.unsupported_file_msg), false, null);
                }
            });
            return;
        }

        // A merge needs at least two files, so a lone file picked while nothing is selected yet is
        // refused with a toast.
        if (isSingleFile && isMergingAudio()){
            if (selectedMediaFile == null || selectedMediaFile.isEmpty())
            {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Utilities.showToast(MRFilePickerActivity.this,
                                getString(R.string.selection_less_then_two_error),
                                Toast.LENGTH_SHORT);
                        if (selectedMediaFile != null) selectedMediaFile.clear();
                    }
                });
                return;
            }
        }

        // Reading through the content URI is tried first; if that throws, the resolved file path
        // is tried. If both fail, extractMetadata below yields no duration and the duration rules
        // apply.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(this, data);
        } catch (Exception e) {
            try {
                retriever.setDataSource(path);
            } catch (Exception ignored) {
            }
        }
        if (isAudioMode()) {
            final String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // Cutting and trimming need a usable duration, so non-numeric text stops here with a
            // dialog. Other audio tasks continue and record a duration of 0.
            if (isNotNumeric(duration)
                    && requestedFor != null &&
                    (requestedFor == ProcessorsFactory.ProcessorType.AUDIO_CUTTER ||
                            requestedFor == ProcessorsFactory.ProcessorType.AUDIO_TRIMMER)) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        hideProgressBar();
                        Utilities.showGeneralDialog(getContext(), selectedFile.getName(),
                                String.format(getString(R.string.audio_duration_too_long), duration),
                                false, null);
                    }
                });
                try { retriever.release(); } catch (Exception ignored) { }
                return;
            }
            // The retriever reports duration as milliseconds text, so "183000" becomes 183000.
            // isNotNumeric treats null as numeric, so null reaches the null check and becomes 0.
            AudioFile selectedAudio = new AudioFile(selectedFile.getAbsolutePath(),
                    selectedFile.getName(), String.valueOf(selectedFile.length()), data,
                    isNotNumeric(duration) ? 0 : Integer.parseInt(duration == null ? String.valueOf(0) : duration));
            // The file is added to the selection in every case; only a single pick also opens the
            // next screen at once, while several picks wait for goToNextIntent.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    getSelectedMediaFiles().add(selectedAudio);
                    if (isSingleFile) {
                        hideProgressBar();
                        onAudioSelected(selectedAudio);
                    }
                }
            });

        } else {
            final String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // Only the video cutter requires a numeric duration; other video tasks continue with
            // 0.
            if (isNotNumeric(duration)
                    && requestedFor != null &&
                    requestedFor == ProcessorsFactory.ProcessorType.VIDEO_CUTTER) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        hideProgressBar();
                        Utilities.showGeneralDialog(getContext(), selectedFile.getName(),
                                String.format(getString(R.string.video_duration_too_long), duration),
                                false, null);
                    }
                });
                try { retriever.release(); } catch (Exception ignored) { }
                return;
            }
            VideoFile selectedVideo = new VideoFile(selectedFile.getAbsolutePath(),
                    selectedFile.getName(), String.valueOf(selectedFile.length()),
                    data,
                    isNotNumeric(duration) ? 0 : Integer.parseInt(duration == null ? String.valueOf(0) : duration));
            handler.post(new Runnable() {
                @Override
                public void run() {
                    getSelectedMediaFiles().add(selectedVideo);
                    if (isSingleFile) {
                        onVideoSelected(selectedVideo);
                        hideProgressBar();
                    }
                }
            });
        }
        // Released on every path that reaches the end; the early returns above release it
        // themselves.
        try { retriever.release(); } catch (Exception ignored) { }
    }

    /**
     * Assumes the file has passed the checks in onVideoSelected. The wait dialog stays up until
     * onResume or onStop hides it, and the NOTIFY_ON_BACK_REQUEST_CODE request code makes the
     * return clear the selection.
     */
    final void videoSelected(final MediaFile mediaFile) {
        showWaitDialog();
        Intent intent = getNextIntent();
        intent.putExtra("path", mediaFile.getFilePath());
        intent.putExtra("name", mediaFile.getFileName());
        intent.putExtra("duration", mediaFile.getDurationInMillis());
        intent.putExtra("requested_for", requestedFor);
        intent.putExtra("SELECTED_FILES", selectedMediaFile);
        intent.putExtra("file_uri", mediaFile.getFileUri().toString());
        startActivityForResult(intent, NOTIFY_ON_BACK_REQUEST_CODE);

    }

    /**
     * Returns true only for non-null text that Integer.parseInt rejects: "5000" gives false, "abc"
     * gives true, and null gives false. Values beyond the int range, such as "3000000000", also
     * count as not numeric.
     */
    boolean isNotNumeric(String input) {
        if (input == null) return false;
        boolean result = true;
        try {
            Integer.parseInt(input);
            result = false;
        } catch (NumberFormatException ignored) {
        }
        return result;
    }

    /**
     * The task is posted only when both a task exists and it has been allowed by a reward or the
     * timeout. Otherwise the progress dialog closes and the task is discarded, so a closed ad
     * without a reward does not proceed.
     */
    public void executePendingTask() {
        Log.d("REWARDED_AD", "executePendingTask: " +
                canExecutePendingTask);
        if (pendingTask != null && canExecutePendingTask) {
            new Handler().post(pendingTask);
        } else {
            dissmissProgressDialog();
            pendingTask = null;
        }
    }

    /**
     * Returns the list that is on screen: the all-files list on the files tab, the inner list of
     * FolderListFragment on the folder tab, and null on the browse tab or before the views exist.
     * The folder case also stores its result in currentFragment.
     */
    public Fragment getCurrentFragment() {
        Fragment fragment = null;
        try {
            if (viewPager == null || viewPagerAdapter == null) return fragment;
            if (currentFragmentTitle.equals(getString(R.string.files_txt))) {
                MRListFragment allFileFrag =
                        (MRListFragment) viewPagerAdapter.getItem(viewPager.getCurrentItem());
                fragment = allFileFrag;
            } else if (currentFragmentTitle.equals(getString(R.string.folder))) {
                FolderListFragment folderFrag =
                        (FolderListFragment) viewPagerAdapter.getItem(viewPager.getCurrentItem());
                currentFragment = folderFrag.getCurrentFragment();
                fragment = currentFragment;
            }
        } catch (Exception e) {
        }
        return fragment;
    }

    /**
     * Counts selected files directly inside folderName and not in its subfolders. With folderName
     * "/s/Music/", the path "/s/Music/a.mp3" leaves "a.mp3" and is counted, while
     * "/s/Music/sub/b.mp3" leaves "sub/b.mp3" and is skipped. The remainder is read as the path
     * after the first folderName.length() characters, which works when the path starts with
     * folderName.
     */
    public int getSelectionCount(String folderName) {
        int count = 0;
        if (selectedItems != null) {
            for (Map.Entry<String, Boolean> entry : selectedItems.entrySet()) {
                String filepath = entry.getKey();
                boolean isSelected = entry.getValue();
                if (isSelected && filepath.contains(folderName)) {
                    String temp = entry.getKey().substring(folderName.length());
                    if(temp.contains("/")) continue;
                    count++;
                }
            }
        }

        return count;
    }

    public int getTotalSelectionCount() {
        return getSelectedMediaFiles().size();
    }

    public void hideAllSelectionCheck() {
        selectAllCheckBox.setVisibility(View.INVISIBLE);
    }
    @Override
    public void hideSortAndOrderMenu() {
        super.hideSortAndOrderOptionMenu();
    }

    /**
     * Paths that were never touched and paths that were unselected both give false.
     */
    public boolean isMediaSelected(String path) {
        if (selectedItems != null && selectedItems.containsKey(path)) {
            return selectedItems.get(path);
        } else {
            return false;
        }
    }

    public boolean isMergingAudio() {
        return requestedFor == ProcessorsFactory.ProcessorType.AUDIO_MERGER;
    }

    /**
     * Subscribers and tasks without batch processing always pass. Otherwise, with a batch limit of
     * 5 and 2 jobs pending, converting 2 selected files gives 2 + 2 = 4 < 5 and passes, while 3
     * files give 5 < 5 and fail. A merge adds nothing to the batch sum and is checked against the
     * free-merge cap instead.
     */
    public boolean isValidSelection() {
        if (User.INSTANCE.getType() == User.Type.SUBSCRIBED) {
            return true;
        } else {
            if (!supportBatchProcessing()) {
                return true;
            } else {
                if (BatchManager.getInstance().getPendingCount()
                        + (isMergingAudio() ? 0 : getSelectedMediaFiles().size())
                        < getMaxAllowedBatchProcess(this)) {
                    if (!isMergingAudio() || getSelectedMediaFiles().size() < getMaxAllowedFreeMerge(this)) {
                        return true;
                    } else return false;
                } else return false;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returns to the tab the user was on, since opening the system picker may have changed the
        // page.
        if (viewPager != null) viewPager.setCurrentItem(currentFragmentPos);
        switch (requestCode) {
            // Request codes 111 and 222 are handled the same way. On RESULT_OK the returned intent
            // is parsed on a worker thread. initHandler must run first because handleSelectedUri
            // and goToNextIntent post through handler.
            case 111:
            case 222:
                if (resultCode == RESULT_OK) {
                    showProgressBar();
                    initHandler();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            processData(data);
                        }
                    }).start();
                }
                break;
            case NOTIFY_ON_BACK_REQUEST_CODE:
                checkAndClearSelectedFiles();
                break;
        }
    }

    @Override
    public void onAudioSelected(MediaFile audioFile) {
        if (clickOnProgress) return;
        handleDoubleClick();
        Intent intent = getNextIntent();
        String filePath = audioFile != null ? audioFile.getFilePath() : "~";
        String fileFormat = null;
        try {
            fileFormat = filePath.substring(
                    filePath.lastIndexOf('.') + 1,
                    filePath.length()
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (audioFile != null && fileFormat != null) {
            if (!supportedAudioFormats.matches(".*\\b" + fileFormat.toLowerCase() + "\\b.*")) {
                Utilities.showGeneralDialog(getContext(), audioFile.getFileNameWithExtension(),
                        getString(R.string.unsupported_file_msg), false, null);
                return;
            }
        } else {
            clickOnProgress = false;
            Utilities.showToast(this, "Error selecting file\nPlease try another one.",
                    Toast.LENGTH_SHORT);
            return;
        }

        // The duration text is tested with Integer.parseInt, so a value outside the int range
        // counts as non-numeric and blocks cutting and trimming.
        if (isNotNumeric(String.valueOf(audioFile.getDurationInMillis()))
                && requestedFor != null &&
                (requestedFor == ProcessorsFactory.ProcessorType.AUDIO_CUTTER ||
                        requestedFor == ProcessorsFactory.ProcessorType.AUDIO_TRIMMER)) {
            Utilities.showGeneralDialog(getContext(), audioFile.getFileNameWithExtension(),
                    String.format(getString(R.string.audio_duration_too_long),
                            String.valueOf(audioFile.getDurationInMillis())),
                    false, null);
            return;
        }
        showWaitDialog();
        intent.putExtra("path", audioFile.getFilePath());
        intent.putExtra("name", audioFile.getFileName());
        intent.putExtra("duration", audioFile.getDurationInMillis());
        intent.putExtra("requested_for", requestedFor);
        intent.putExtra("SELECTED_FILES", selectedMediaFile);
        intent.putExtra("file_uri", audioFile.getFileUri().toString());
        startActivityForResult(intent, NOTIFY_ON_BACK_REQUEST_CODE);
    }

    @Override
    public void onBackPressed() {
        if (currentFragmentTitle.equals(getString(R.string.folder)) &&
                ((FolderListFragment)
                        viewPagerAdapter.getFolderFragment()).backpressed()) {
            showingFolderList = true;
            return;
        }
        // At depth 1 the default Back below pops the last entry, so the sort menu and select-all
        // state are reset beforehand.
        if (getSupportFragmentManager().getBackStackEntryCount() == 1 && !isFinishing()) {
            super.hideSortAndOrderOptionMenu();
            updateSelectAllCheck(false);
            hideAllSelectionCheck();
        }
        if (getSupportFragmentManager().getBackStackEntryCount() == 0)
            MetaData.MAIN_PAGE_ENTRY_COUNTER++;
        super.onBackPressed();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.default_file_picker_container:
                openDefaultFilePicker();
                break;
            case R.id.btn_remove_ad:
                openRemoveAdPurchaseScreen();
                break;
            case R.id.previewBtn:
                if(this.selectedMediaFile!=null)
                    Utilities.showToast(this,"Previewing file list",Toast.LENGTH_SHORT);
                break;
            case R.id.select_all_check:
                if(getCurrentFragment() == null) return;
                if(selectAllCheckBox.isChecked()) {
                    ((MRListFragment)getCurrentFragment()).selectAllMediaFiles();
                } else {
                    ((MRListFragment)getCurrentFragment()).unSelectAllAudioFile();
                }
                break;
            case R.id.selectionActionBtn:
                // A merge needs two or more files, so one or none is refused here.
                if (isMergingAudio() && (selectedMediaFile==null || selectedMediaFile.size()<=1)){
                    Utilities.showToast(this,
                            getResources().getString(R.string.selection_less_then_two_error),
                            Toast.LENGTH_SHORT);
                    break;
                }
                if(selectedMediaFile==null){
                    Utilities.showToast(this,"Please select at least one file.",Toast.LENGTH_SHORT);
                }
                // A single file goes through onAudioSelected or onVideoSelected, so its format,
                // duration and premium checks apply. More files go as a list to the screen chosen
                // by getNextIntent.
                if(selectedMediaFile!=null && selectedMediaFile.size()==1){
                    if(isAudioMode())
                        onAudioSelected(selectedMediaFile.get(0));
                    else
                        onVideoSelected(selectedMediaFile.get(0));
                    break;
                }
                showWaitDialog();
                Intent intent = getNextIntent();
                intent.putExtra("SELECTED_FILES", selectedMediaFile);
                intent.putExtra("requested_for", requestedFor);
                startActivityForResult(intent, NOTIFY_ON_BACK_REQUEST_CODE);
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FirebaseCrashlytics.getInstance().setCustomKey("CURRENT_ACTIVITY", "MRFilePickerActivity");
        FirebaseCrashlytics.getInstance().setCustomKey("IS_SUBSCRIBED_USER", isSubscribedUser());
        FirebaseCrashlytics.getInstance().setCustomKey("IS_AD_FREE_USER", isAdFreeUser());
        if (Build.VERSION.SDK_INT >= 23) {
            FirebaseCrashlytics.getInstance().setCustomKey("HAS_STORAGE_PERMISSION", hasStoragePermission());
        } else {
            FirebaseCrashlytics.getInstance().setCustomKey("HAS_STORAGE_PERMISSION", true);
        }
        setContentView(R.layout.activity_file_picker);
        initViewpagerTitlesArray();
        try {
            toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            setToolbarTitle("");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // A restored activity takes requestedFor and canAddFrg from the saved bundle. A fresh one
        // reads the REQUESTED_FOR extra and leaves requestedFor null when the intent has no
        // extras.
        if (savedInstanceState != null) {
            canAddFrg = savedInstanceState.getBoolean("can_add_frag");
            requestedFor = (ProcessorsFactory.ProcessorType) savedInstanceState.getSerializable("requested_for");
        } else {
            if (getIntent().getExtras() != null)
                requestedFor = (ProcessorsFactory.ProcessorType) getIntent().getExtras().get("REQUESTED_FOR");
        }
        initView();
        rewardAdController = RewardedVideoAdController.getInstance(this);
        // Banners are loaded only for users who are neither subscribed nor ad-free.
        if (!isSubscribedUser() && !isAdFreeUser()) {
            initAdLoader();
        }
    }

    @Override
    public void onDefaultFilePickerSelected() {
        openDefaultFilePicker();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cancelAdThreshold();
        if (mKpBannerController != null) {
            mKpBannerController.onBannerDestroy();
        }
    }

    @Override
    public void onFolderClicked(String folderPath) {
        // Taps within 500 ms of an earlier handled tap are ignored, and this tap starts a new 500
        // ms window.
        if (clickOnProgress) return;
        showingFolderList = false;
        handleDoubleClick();
        this.setToolbarTitle("");
        if (folderPath.lastIndexOf('/') != folderPath.length() - 1) {
            folderPath += "/";
        }
        folderPath = folderPath.replace('\'', '_');
    }

    @Override
    public void onMediaSelectionChanged(MediaFile mediaFile, boolean isSelected) {
        if (selectedItems == null) selectedItems = new HashMap<>();
        if (isSelected && (!selectedItems.containsKey(mediaFile.getFilePath()) ||
                !selectedItems.get(mediaFile.getFilePath()))) {
            getSelectedMediaFiles().add(mediaFile);
        } else if (!isSelected) {
            removeFile(mediaFile);
        }

        selectedItems.put(mediaFile.getFilePath(), isSelected);

        updateSelectionController();
    }

    @Override
    public void onMediaSelectionChanged(VideoFile mediaFile, boolean isSelected) {
        if (selectedItems == null) selectedItems = new HashMap<>();
        if (isSelected && (!selectedItems.containsKey(mediaFile.getFilePath()) ||
                !selectedItems.get(mediaFile.getFilePath()))) {
            getSelectedMediaFiles().add(mediaFile);
        } else if (!isSelected) {
            removeFile(mediaFile);
        }

        selectedItems.put(mediaFile.getFilePath(), isSelected);

        updateSelectionController();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mKpBannerController != null) {
            mKpBannerController.onBannerPause();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        requestedFor = (ProcessorsFactory.ProcessorType) savedInstanceState.getSerializable("requested_for");
    }

    @Override
    protected void onResume() {
        super.onResume();
        hideWaitDialog();
        checkPermission();
        FirebaseCrashlytics.getInstance().setCustomKey("CURRENT_ACTIVITY", "MRFilePickerActivity");
        FirebaseCrashlytics.getInstance().setCustomKey("IS_SUBSCRIBED_USER", isSubscribedUser());
        FirebaseCrashlytics.getInstance().setCustomKey("IS_AD_FREE_USER", isAdFreeUser());
        if (Build.VERSION.SDK_INT >= 23) {
            FirebaseCrashlytics.getInstance().setCustomKey("HAS_STORAGE_PERMISSION", hasStoragePermission());
        } else {
            FirebaseCrashlytics.getInstance().setCustomKey("HAS_STORAGE_PERMISSION", true);
        }
        if (mKpBannerController != null) {
            mKpBannerController.onBannerResume();
        }

        if (selectedItems != null && selectedItems.isEmpty() == false) {
        }
        // Redraws the selection button and controller for a selection kept while another screen
        // was in front.
        if (selectedMediaFile != null && selectedMediaFile.size() >= 1) {
            updateSelectionController();
        }
    }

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

    @Override
    public void onRewardedVideoAdLoaded() {
        cancelAdThreshold();
        rewardAdController.showRewardedVideoAd();
    }

    @Override
    public void onRewardedVideoAdNotLoaded() {
        showProgressDialogue();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // can_add_frag is saved as false on purpose, so a recreated activity does not redo the
        // first-start work in permissionGrunted.
        super.onSaveInstanceState(outState);
        outState.putBoolean("can_add_frag", false);
        outState.putSerializable("requested_for", requestedFor);
    }

    @Override
    protected void onStop() {
        super.onStop();
        hideWaitDialog();
    }

    @Override
    public void onVideoSelected(final MediaFile videoFile) {
        if (clickOnProgress) return;
        handleDoubleClick();
        Intent videoNextIntent = getNextIntent();
        String fileFormat = null;
        if (videoFile != null) {
            fileFormat = getSelectedFileFormat(videoFile.getFilePath());
        }
        if (videoFile != null && fileFormat != null) {
            if (!supportedVideoFormats.matches(".*\\b" + fileFormat.toLowerCase() + "\\b.*")) {
                Utilities.showGeneralDialog(getContext(), videoFile.getFileNameWithExtension(),
                        getString(R.string.unsupported_file_msg), false, null);
                return;
            }
        } else {
            clickOnProgress = false;
            Utilities.showToast(this, "Error selecting file\nPlease try another one.",
                    Toast.LENGTH_SHORT);
            return;
        }

        if (isNotNumeric(String.valueOf(videoFile.getDurationInMillis()))
                && requestedFor != null &&
                requestedFor == ProcessorsFactory.ProcessorType.VIDEO_CUTTER) {
            Utilities.showGeneralDialog(getContext(),
                    videoFile.getFileNameWithExtension(),
                    String.format(getString(R.string.video_duration_too_long), String.valueOf(videoFile.getDurationInMillis())),
                    false, null);
            return;
        }

        // Users who are not subscribed cannot go on directly with extensions ending in dav, dat,
        // f4v, lvf or mxf. The purchase-or-ad dialog is shown instead, and only the watch-ad
        // choice leads on.
        if ((!Utilities.isSubscribedUser(this) && (fileFormat.toLowerCase().endsWith("dav") ||
                fileFormat.toLowerCase().endsWith("dat") ||
                fileFormat.toLowerCase().endsWith("f4v") ||
                fileFormat.toLowerCase().endsWith("lvf") ||
                fileFormat.toLowerCase().endsWith("mxf")))) {
            String message = getResources().getString(R.string.premium_format_message);
            Utilities.createAndShowPrePurchaseDialog(this,
                    getRootViewId(),
                    RemoteConfigManager.getInstance().canRewardedFeature(getContext()),
                    message,
                    new PurchaseOrRewardedDialogListener() {
                        @Override
                        public void onCancelClick() {

                        }

                        @Override
                        public void onPurchaseClick() {

                        }

                        @Override
                        public void onWatchAdClick() {
                            // The held-back step closes the ad progress dialog and opens the next
                            // screen. executePendingTask runs it only after a reward or the
                            // 20-second timeout.
                            pendingTask = new Runnable() {
                                @Override
                                public void run() {
                                    dissmissProgressDialog();
                                    videoSelected(videoFile);
                                }
                            };
                            checkNetworkAndShowRewardedAd();
                        }
                    });
            return;
        }
        videoSelected(videoFile);
    }

    public void openDefaultFilePicker() {
        // Mirrors isValidSelection while counting the file about to be picked. With a limit of 5,
        // 2 jobs pending and 2 files selected for conversion, 2 + 3 = 5 is not above 5, so the
        // picker opens; a third selected file makes it 6 and brings up the purchase dialog. A
        // merge counts as 1 in the batch sum and also checks selected + 1 against the free-merge
        // cap.
        if (User.INSTANCE.getType() != User.Type.SUBSCRIBED && supportBatchProcessing()) {
            if (BatchManager.getInstance().getPendingCount() + (isMergingAudio() ? 1 :
                    getSelectedMediaFiles().size() + 1) > getMaxAllowedBatchProcess(this) ||
                    (isMergingAudio() && getSelectedMediaFiles().size() + 1 >
                            getMaxAllowedFreeMerge(this))) {
                showPrePurchaseDialog();
                try {
                    // After 500 ms the pager goes back to the saved tab, so the user is not left
                    // on a page whose action was refused.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            viewPager.setCurrentItem(currentFragmentPos);
                        }
                    }, 500);
                } catch (Exception e) {
                }
                return;
            }
        }
        // The flag passed on is true only for batch-capable tasks.
        openDefaultPicker(supportBatchProcessing());
    }

    @Override
    public void performSearch(String searchTerm) {
        try {
            // currentFragment is refreshed first, so the search goes to whichever list is on
            // screen, and nothing happens on the browse tab.
            updateCurrentFragment();
            if (currentFragment != null) {
                ((MRListFragment) currentFragment).performSearch(searchTerm);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void permissionGrunted() {
        isPermissionGrunted = true;
        if (canAddFrg) {
            addAllFileFragment();
            checkIfCanShowFilePickGuide();

        }
    }

    @Override
    public void permissionNotGrunted() {

        FragmentManager fm = getSupportFragmentManager();
        // The loop pops one more time than the current back stack depth, and then Back is handled
        // as if the user had pressed it.
        for (int i = 0; i <= fm.getBackStackEntryCount(); ++i) {
            fm.popBackStack();
        }
        onBackPressed();
    }

    @Override
    protected int getRootViewId() {
        return R.id.root;
    }

    @Override
    protected boolean isAudioMode() {
        switch (requestedFor) {
            case AUDIO_CUTTER:
            case AUDIO_TRIMMER:
            case AUDIO_CONVERTER:
            case AUDIO_MERGER:
                return true;
            default:
                return false;
        }
    }

    @Override
    public void reload(String folderName, SortOrder order, String searchTerm) {
        try {
            if (viewPager == null || viewPagerAdapter == null) return;
            if (currentFragmentTitle.equals(getString(R.string.folder))) {
                FolderListFragment folderFrag =
                        (FolderListFragment) viewPagerAdapter.getItem(viewPager.getCurrentItem());
                folderFrag.getCurrentFragment().reload(folderName, order, searchTerm);
            } else if (currentFragmentTitle.equals(getString(R.string.files_txt))) {
                MRListFragment allFileFrag =
                        (MRListFragment) viewPagerAdapter.getItem(viewPager.getCurrentItem());
                allFileFrag.reload(folderName, order, searchTerm);
            }
        } catch (Exception e) {

        }
    }

    public void setToolbarTitle(String title) {
        try {
            getSupportActionBar().setTitle(title);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showGlobalSearchList(String terms) {
        setToolbarTitle("");
    }

    @Override
    public void showList(ListType listType) {
    }

    @Override
    public void showPrePurchaseDialog() {
        String message = BatchManager.getInstance().getPendingCount() <
                getMaxAllowedBatchProcess(this) &&
                isMergingAudio() ?
                getString(R.string.pre_purchase_dialog_merge_msg) :
                getString(R.string.pre_purchase_dialog_msg, (int) getMaxAllowedBatchProcess(this));
        Utilities.createAndShowPrePurchaseDialog(this, getRootViewId(), message);
    }

    @Override
    public void showSortAndOrderMenu() {
        super.resetOptionMenu();
    }

    @Override
    public void showAllSelectionCheck() {
        selectAllCheckBox.setVisibility(View.VISIBLE);
    }

    @Override
    public void sortIn(String sortParam) {
        try {
            if (viewPager == null || viewPagerAdapter == null) return;
            if (currentFragmentTitle.equals(getString(R.string.files_txt))) {
                MRListFragment allFileFrag =
                        (MRListFragment) viewPagerAdapter.getItem(viewPager.getCurrentItem());
                allFileFrag.sortIn(sortParam);
            } else if (currentFragmentTitle.equals(getString(R.string.folder))) {
                FolderListFragment folderFrag =
                        (FolderListFragment) viewPagerAdapter.getItem(viewPager.getCurrentItem());
                folderFrag.getCurrentFragment().sortIn(sortParam);
            }
        } catch (Exception e) {
            
        }
    }

    @Override
    public void updateLanviTecVisibility(boolean canShow) {
        // Promotion views show only when the caller allows it and the user type is FREE, and the
        // remove-ad button follows the same flag. Subscribed and ad-free users never see them.
        boolean showAnyPromo =  canShow && User.INSTANCE.getType() == User.Type.FREE;
        adHolderLayout.setVisibility(showAnyPromo ? View.VISIBLE : View.GONE);
        adHolder.setVisibility(showAnyPromo ? View.VISIBLE : View.GONE);
        removeAdBtn.setVisibility(!showAnyPromo ? View.GONE : View.VISIBLE);
    }

    @Override
    public void updateFilePickerModeTitle(int titleRes) {
        super.updatePickerTitle(titleRes);
    }

    @Override
    public void updateFolderOptionMenu(int id) {
        // 11 is the FRAGMENT_ID that initView gives the all-files list, so the folder menu icon is
        // enabled only for that list.
        showFolderMenuIcon = id == 11;
    }

    @Override
    public void updateOrder(SortOrder order) {
        try {
            if (viewPager == null || viewPagerAdapter == null) return;
            if (currentFragmentTitle.equals(getString(R.string.files_txt))) {
                MRListFragment allFileFrag =
                        (MRListFragment) viewPagerAdapter.getItem(viewPager.getCurrentItem());
                allFileFrag.orderBy(order);
            } else if (currentFragmentTitle.equals(getString(R.string.folder))) {
                FolderListFragment folderFrag =
                        (FolderListFragment) viewPagerAdapter.getItem(viewPager.getCurrentItem());
                folderFrag.getCurrentFragment().orderBy(order);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void updateSelectAllCheck(boolean isSelected) {
        selectAllCheckBox.setChecked(isSelected);
    }
}
