/*
 * Shows the app's saved outputs in one media list per tab and lets the user open, share, select
 * and delete them. The tabs are built only once the permission helper reports a grant through
 * onGranted. Selection state is shared between the selectionMode flag, the selectedOutputs
 * LiveData (handed to the lists through getMediaItems) and an ActionMode whose destroy callback
 * resets all of it. Deletion runs on a background thread and picks a path by Android version: a
 * system delete request from Android 11, a consent retry through onActivityResult with request
 * code 120 on Android 10, and direct ContentResolver deletes below that. Banner ads are created or
 * removed as the observed user type changes.
 */
package com.draranor.audio_video_manager.activity;

import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.RecoverableSecurityException;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.IntentSender;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.viewpager.widget.ViewPager;
import androidx.documentfile.provider.DocumentFile;

import com.google.android.material.tabs.TabLayout;

import org.greenrobot.eventbus.EventBus;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.draranor.audio_video_manager.R;
import com.draranor.audio_video_manager._enum.User;
import com.draranor.audio_video_manager.adController.AdBannerView;
import com.draranor.audio_video_manager.adController.AdHelper;
import com.draranor.audio_video_manager.adController.AppAdController;
import com.draranor.audio_video_manager.adController.RewardedAdController;
import com.draranor.audio_video_manager.batch_processing.usecase.ConfirmCallback;
import com.draranor.audio_video_manager.common.BaseProcessingActivity;
import com.draranor.audio_video_manager.processorFactory.ProcessorsFactory;
import com.brarazo.mediapicker.domain.enums.LayoutMode;
import com.brarazo.mediapicker.domain.enums.MediaType;
import com.brarazo.mediapicker.domain.enums.SelectionModeStatus;
import com.brarazo.mediapicker.domain.enums.SortMode;
import com.brarazo.mediapicker.domain.enums.SortOrder;

import adapters.MediaPagerAdapter;
import app.analytics.ScreenEventTracker;
import app.callback.ActionListener;
import picker.MediaListFragment;
import media.AudioItem;
import media.MediaItem;
import ui.mediapicker.MediaPickerView;
import app.share.PermissionHelper;
import app.util.AppPaths;
import app.util.AppPreferences;
import app.util.AppUtils;
import app.util.FormatLists;
import app.util.ScreenNavigationStats;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class OutputsActivity extends BaseProcessingActivity implements MediaPickerView, ActionListener {

    private ViewPager viewPager;
    private TabLayout tabLayout;
    private TextView emptyMessageView;
    private MediaPagerAdapter pagerAdapter;

    private PermissionHelper permissionHelper;
    private ProgressDialog progressDialog;
    private AdBannerView adController;
    private ActionMode actionMode;

    private boolean selectionMode = false;
    /**
     * Holds the current selection as an ArrayList of MediaItem; several methods cast its value to
     * ArrayList, so any new value must be an ArrayList.
     */
    private MutableLiveData selectedOutputs = new MutableLiveData();
    /**
     * Set when the current tab's items were added as a whole; cleared by any single deselection or
     * tab change.
     */
    private boolean allSelected = false;
    private Toolbar toolbar;
    /**
     * Items whose Android 10 delete threw RecoverableSecurityException; kept until
     * onActivityResult retries them after user consent.
     */
    private List pendingDeleteItems;


    private void requestAudioPermission() {
        if (permissionHelper != null) {
            permissionHelper.checkPermissions(this, true);
        }
    }

    /**
     * A null list returns before the progress dialog is shown. The dialog is dismissed 500 ms
     * after the delete calls return, on the main handler, together with the action mode; the
     * SortMode event reloads the lists.
     */
    private void deleteOutputs(List selectedItems) {
        try {
            List<Uri> uris = new ArrayList<>();
            if (selectedItems == null) return;
            showProgressDialog();

            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < selectedItems.size(); i++) {

                        MediaItem item = (MediaItem) selectedItems.get(i);
                        uris.add(Uri.parse(item.getUri()));

                    }
                    try {
                        // Request code 120 is the value onActivityResult checks to refresh the
                        // lists and to retry pending Android 10 deletes.
                        deleteOutputFiles(selectedItems, 120);
                    } catch (IntentSender.SendIntentException e) {
                        e.printStackTrace();
                    }

                    getMainHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            dismissActionMode();
                            dismissProgressDialog();
                            EventBus.getDefault().post(SortMode.BY_DATE_MODIFIED);

                        }
                    }, 500);
                }
            });
            thread.setName("DeleteOutputs");
            thread.start();
        } catch (Exception exception) {
            dismissProgressDialog();
        }

    }

    private void dismissActionMode() {
        if (actionMode != null) {
            actionMode.finish();
        }
    }

    /**
     * Matches by URI string, not by object identity, so a different MediaItem instance for the
     * same file counts as the same output; returns -1 when no URI matches.
     */
    private int indexOfOutput(List outputs, MediaItem target) {
        for (int i = 0; i < outputs.size(); i++) {
            MediaItem item = (MediaItem) outputs.get(i);
            if (item.getUri().equals(target.getUri())) {
                return i;
            }
        }
        return -1;
    }


    /**
     * Counts the selected items, because getMediaItems returns the selection LiveData; a null
     * value counts as 0.
     */
    private int getOutputCount() {
        if (getMediaItems().getValue() == null) {
            return 0;
        } else {
            return ((List) getMediaItems().getValue()).size();
        }

    }

    /**
     * If the intent has extras, the processor type comes from FOCUSED_TAB, and the stored recent
     * processor is not consulted; a missing extra gives null and falls back to AUDIO_CUTTER. A
     * failed cast or lookup also falls back.
     */
    private int getFocusedTabIndex() {
        ProcessorsFactory.ProcessorType focusedTab = ProcessorsFactory.ProcessorType.AUDIO_CUTTER;
        try {
            if (getIntent().getExtras() != null)
                focusedTab = (ProcessorsFactory.ProcessorType) getIntent().getExtras().get("FOCUSED_TAB");
            else
                focusedTab = AppPreferences.getRecentProcessor(this);
        } catch (Exception ignored) {
        }

        focusedTab = focusedTab == null ? ProcessorsFactory.ProcessorType.AUDIO_CUTTER : focusedTab;

        // AUDIO_CUTTER becomes "audiocutter"; a tab title such as "Audio Cutter" stripped of
        // non-letters becomes "AudioCutter" and matches ignoring case. If no title matches, the
        // first tab is used.
        String focusedTabName = focusedTab.name().replace("_", "").toLowerCase(Locale.US);
        // Uses the same title list as setupPagerAdapter, so the returned index lines up with the
        // pager pages.
        List<Integer> altTitleResIds = FormatLists.getAltTitleResIds();

        for (int i = 0; i < altTitleResIds.size(); i++) {
            String tabName = getString(altTitleResIds.get(i)).replaceAll("[^a-zA-Z]", "");
            if (tabName.equalsIgnoreCase(focusedTabName)) {
                return i;
            }
        }

        return 0;
    }

    /**
     * Created lazily once and reused, so show and dismiss always act on the same dialog.
     */
    private ProgressDialog getProgressDialog() {
        if (progressDialog == null)
            progressDialog = AppUtils.createDefaultProgressDialog(this);
        return progressDialog;
    }

    private void registerBackHandler() {
        emptyMessageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                askPermission();
            }
        });

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishScreen();
            }
        });

    }

    /**
     * Below Android 10, each URI is deleted directly with no user consent step.
     */
    private void deleteLegacyMediaStore(List items) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            ContentResolver contentResolver = getContentResolver();
            for (Object o : items) {
                MediaItem item = (MediaItem) o;
                Uri uri = Uri.parse(item.getUri());
                contentResolver.delete(uri, null, null);
            }
        }
    }

    /**
     * Android 10 only. Items are deleted one by one until one throws.
     */
    private void deleteOnAndroid10(List items, int code) throws IntentSender.SendIntentException {
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {

            ContentResolver contentResolver = getContentResolver();
            try {
                for (Object o : items) {
                    MediaItem item = (MediaItem) o;
                    Uri uri = Uri.parse(item.getUri());
                    contentResolver.delete(uri, null, null);
                }
            } catch (RecoverableSecurityException exception) {

                // The whole list is stored, including items that may already be gone, and the
                // system consent screen is launched; onActivityResult calls deleteOutputs again
                // with this list on RESULT_OK.
                pendingDeleteItems = items;
                IntentSender intentSender = exception.getUserAction().getActionIntent().getIntentSender();
                startIntentSenderForResult(intentSender, code, null, 0, 0, 0, null);

            } catch (SecurityException exception) {

                // A plain SecurityException falls back to deleting each file through the document
                // tree under the app directory; a failure on one item is ignored so the rest are
                // still tried.
                for (Object o : items) {
                    MediaItem item = (MediaItem) o;

                    try {
                        String path = item.getFolder() + item.getName();

                        if (path == null) continue;
                        // For example, folder "/x/Music/Cuts/" and name "a.mp3" give
                        // ".../Cuts/a.mp3", then "/x/Music/Cuts", then parentName "Cuts", the
                        // folder searched for under the app directory URI.
                        String relativeParentPath = path.substring(0, path.lastIndexOf("/"));
                        String parentName = relativeParentPath.substring(relativeParentPath.lastIndexOf("/") + 1);

                        DocumentFile folder = AppUtils.findDocumentFile(this, AppUtils.getAppDirUri(this), parentName);
                        DocumentFile docFile = folder == null ? null : folder.findFile(item.getName());
                        if (docFile != null) {
                            docFile.delete();
                        }
                    } catch (Exception ignored) {
                    }

                }

            }

        }
    }

    /**
     * From Android 11, all URIs go into one system delete request, so the user confirms once for
     * the whole batch; its result arrives in onActivityResult with the given code.
     */
    private void deleteWithDeleteRequest(List items, int code) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            ContentResolver contentResolver = getContentResolver();
            List<Uri> uris = new ArrayList<>();

            for (int i = 0; i < items.size(); i++) {
                MediaItem item = (MediaItem) items.get(i);
                uris.add(Uri.parse(item.getUri()));
            }

            try {
                PendingIntent intent = MediaStore.createDeleteRequest(contentResolver, uris);
                IntentSender intentSender = intent.getIntentSender();
                startIntentSenderForResult(intentSender, code, null, 0, 0, 0, null);
            } catch (Exception exception) {
                // If the request can't be created or launched, each URI is deleted directly; the
                // first failure stops the loop and a toast is posted to the main thread, since
                // this can run on the delete thread.
                try {
                    for (Uri uri : uris) {
                        contentResolver.delete(uri, null, null);
                    }
                } catch (Exception ignored) {
                    getMainHandler().post(this::showErrorMessage);
                }

            }

        }
    }

    /**
     * Goes through getProgressDialog, so it works even if the dialog was never shown.
     */
    private void dismissProgressDialog() {
        getProgressDialog().dismiss();
    }


    /**
     * After the throttle delay any existing banner is destroyed first, so repeated calls never
     * leave two banners; a new one is created and shown only if the user is still FREE when the
     * delay ends.
     */
    private void loadAdsForFreeUser() {

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (adController != null) {
                    adController.destroy();
                }

                if (User.INSTANCE.getType() != User.Type.FREE) {
                    return;
                }

                adController = new AdBannerView(OutputsActivity.this, adLayout, OutputsActivity.this);
                adLayout.setVisibility(View.VISIBLE);
                removeAdsButton.setVisibility(View.VISIBLE);
                resumeAds();
            }
        }, AppPaths.UPDATE_THROTTLE_MS);

    }

    /**
     * Each reported type change goes to onUserTypeChanged, which needs adLayout and
     * removeAdsButton, so this runs after initViews in onCreate.
     */
    private void observeUserType() {
        User.INSTANCE.observeType(this, typeChanged -> onUserTypeChanged(typeChanged));
    }

    private void initPermissionHelper() {
        permissionHelper = new PermissionHelper(this, "NEED_AUDIO_PERMISSION", "OutputsActivity");
        permissionHelper.attach(this);
    }

    /**
     * Changing tabs clears the select-all flag and ends the action mode, whose destroy callback
     * empties the selection, so a selection never spans two tabs.
     */
    private void setupTabListener() {
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                allSelected = false;
                dismissActionMode();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * A null action bar raises a NullPointerException that is caught and logged, leaving the
     * toolbar without title or up button.
     */
    private void setupToolbar() {
        try {
            toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            getSupportActionBar().setTitle(getResources().getString(R.string.my_outputs));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    private void initViews() {
        emptyMessageView = findViewById(R.id.empty_message);
        viewPager = findViewById(R.id.view_pager);
        tabLayout = findViewById(R.id.tabs);
        // adLayout and removeAdsButton are inherited; getRandomAdContainer also sets up the
        // remove-ads button before returning the container.
        adLayout = getRandomAdContainer();
        setupToolbar();

    }


    private boolean isAdFreeUser() {
        return User.INSTANCE.getType() == User.Type.AD_FREE;
    }

    private boolean isSubscribedUser() {
        return User.INSTANCE.getType() == User.Type.SUBSCRIBED;
    }

    private void showErrorMessage() {
        AppUtils.showToast(this, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT);
    }

    /**
     * Any type other than FREE tears the banner down and hides both the ad area and the remove-ads
     * button.
     */
    private void onUserTypeChanged(User.Type typeChanged) {

        if (typeChanged == User.Type.FREE) {
            loadAdsForFreeUser();
        } else {
            if (adController != null) {
                adController.destroy();
                adController = null;
            }
            adLayout.setVisibility(View.GONE);
            removeAdsButton.setVisibility(View.GONE);
        }

    }

    /**
     * Compares the tab's size with the selection count: tab of 5 with 2 selected adds all 5 and
     * sets allSelected; tab of 5 with 5 selected removes them instead.
     */
    private void toggleSelection(List tabItems) {

        if (tabItems.size() == getOutputCount()) {
            deselectItems(tabItems);
            allSelected = false;
        } else {
            setSelectedItems(tabItems);
            allSelected = true;
        }

    }

    @Override
    public void openItem(MediaItem item) {

        String mimeType;

        Uri uri = Uri.parse(item.getUri());

        // Any item that is not an AudioItem is opened as video.
        mimeType = item instanceof AudioItem ? "audio/*" : "video/*";
        AppUtils.openFileWithViewIntent(this, uri, mimeType);
    }

    @Override
    public void selectAll() {
        try {

            // Works on the fragment for the visible page; a fragment not attached to the activity
            // gets an error toast instead of changing the selection.
            MediaListFragment fragment = (MediaListFragment) pagerAdapter.getItem(viewPager.getCurrentItem());

            if (fragment == null || !fragment.isAdded()) {
                AppUtils.showToast(this, this.getString(R.string.something_went_wrong), Toast.LENGTH_SHORT);
                return;
            }

            if (!allSelected) {
                toggleSelection(fragment.getItems());
                return;
            }

            // A second press while everything is selected removes the tab's items; deselectItems
            // ends the action mode if that empties the selection.
            deselectItems(fragment.getItems());
            allSelected = false;


        } catch (Exception exception) {
            // Failures are reported to Crashlytics and shown as a toast instead of crashing the
            // screen.
            FirebaseCrashlytics.getInstance().recordException(exception);
            AppUtils.showToast(this, this.getString(R.string.something_went_wrong), Toast.LENGTH_SHORT);
        }
    }

    /**
     * Runs in onCreate and again in onResume, so the keys track the current user type and
     * permission; it needs permissionHelper, so it must follow initPermissionHelper.
     */
    private void updateCrashlyticsKeys() {
        ScreenNavigationStats.logScreenNavigation(this, "OutputsActivity");
        FirebaseCrashlytics.getInstance().setCustomKey("CURRENT_ACTIVITY", "OutputsActivity");
        FirebaseCrashlytics.getInstance().setCustomKey("IS_SUBSCRIBED_USER", isSubscribedUser());
        FirebaseCrashlytics.getInstance().setCustomKey("IS_AD_FREE_USER", isAdFreeUser());
        FirebaseCrashlytics.getInstance().setCustomKey("HAS_STORAGE_PERMISSION", permissionHelper.getPermissionState().isGranted(this));
    }

    /**
     * Called after the adapter is set, so the index refers to existing pages.
     */
    private void restoreFocusedTab() {
        viewPager.setCurrentItem(getFocusedTabIndex());
    }

    private void setupTabs() {
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabMode(FormatLists.getStatusCode());
        setupPagerAdapter(viewPager);
        setupTabListener();
        // The empty message is shown only without media permission. Tapping it asks for permission
        // through askPermission.
        if (permissionHelper.getPermissionState().isGranted(this)) {
            emptyMessageView.setVisibility(View.GONE);
        } else {
            emptyMessageView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * One page title per alt title resource, in the same order getFocusedTabIndex searches them.
     */
    private void setupPagerAdapter(ViewPager viewPager) {
        pagerAdapter = new MediaPagerAdapter(getSupportFragmentManager(), this);

        List<Integer> altTitleResIds = FormatLists.getAltTitleResIds();

        for (Integer resId : altTitleResIds) {
            pagerAdapter.addTitle(getResources().getString(resId));
        }

        viewPager.setAdapter(pagerAdapter);
        // Keeps up to three pages on each side of the visible one alive when switching tabs.
        viewPager.setOffscreenPageLimit(3);
        restoreFocusedTab();
    }

    private void shareOutputs(List outputs) {

        if (outputs == null) return;

        try {
            ArrayList<Uri> uris = new ArrayList<>();
            int audioCount = 0;
            for (int i = 0; i < outputs.size(); i++) {
                MediaItem item = (MediaItem) outputs.get(i);
                uris.add(Uri.parse(item.getUri()));
                if (outputs.get(i) instanceof AudioItem) audioCount++;
            }
            String mimeType = audioCount == outputs.size() ? "audio/*" : "video/*";
            AppUtils.shareFiles(this, uris, mimeType);
        } catch (Exception exception) {
            showErrorMessage();
        }

        // Runs even after a share failure, so the selection is always cleared afterwards.
        dismissActionMode();
    }

    /**
     * A load failure, including one from a banner that was never created, is only logged.
     */
    private void resumeAds() {
        try {
            adController.load();
        } catch (Exception e) {

            e.printStackTrace();
        }

    }

    /**
     * Skipped once the activity is finishing or destroyed, because showing a dialog on such a
     * window fails.
     */
    private void showProgressDialog() {
        if (isFinishing() || isDestroyed()) return;
        getProgressDialog().show();
    }

    /**
     * Reports the state of the visible page's fragment.
     */
    @Override
    public boolean isLoading() {
        MediaListFragment fragment = (MediaListFragment) pagerAdapter.getItem(viewPager.getCurrentItem());
        return fragment.isLoading();
    }

    @Override
    public boolean isEmpty() {
        MediaListFragment fragment = (MediaListFragment) pagerAdapter.getItem(viewPager.getCurrentItem());
        return fragment.getItems().isEmpty();
    }

    /**
     * Only acts in selection mode. Removing any single item clears allSelected, and an emptied
     * selection ends the action mode, which ends selection mode.
     */
    private void deselectOutput(MediaItem tabItem) {
        if (selectionMode) {
            allSelected = false;
            List<MediaItem> selectedItems = (ArrayList) selectedOutputs.getValue();
            if (selectedItems == null) selectedItems = new ArrayList<>();
            int index = indexOfOutput(selectedItems, tabItem);
            if (index >= 0) {
                selectedItems.remove(index);
            }
            selectedOutputs.setValue(selectedItems);
            if (selectedItems.size() == 0) {
                dismissActionMode();
            }
        }
    }

    /**
     * Returns the selection, not the listed media; the lists read it to mark selected rows.
     */
    @Override
    public LiveData getMediaItems() {
        return selectedOutputs;
    }

    @Override
    public boolean hasSelectedItems() {
        return selectionMode;
    }

    @Override
    public boolean isAllSelected() {
        return allSelected;
    }

    @Override
    protected LinearLayout getRandomAdContainer() {
        setupRemoveAdButton(0);
        return findViewById(R.id.adView);
    }

    @Override
    protected void onRetryExtraction() {
    }

    // Each helper only acts within its own Android version range.
    public void deleteOutputFiles(List items, int code) throws IntentSender.SendIntentException {
        // An empty list returns early so no system dialog opens for nothing. The same request code
        // reaches every consent intent, so onActivityResult can recognise it.
        if (items.isEmpty()) return;
        deleteWithDeleteRequest(items, code);
        deleteOnAndroid10(items, code);
        deleteLegacyMediaStore(items);
    }

    @Override
    public void refresh() {
        // Posts the same SortMode event the delete flow uses to reload the lists.
        EventBus.getDefault().post(SortMode.BY_DATE_MODIFIED);
    }

    /**
     * Items already selected are removed before the whole list is added, so adding a tab's items
     * twice does not leave duplicate equal entries.
     */
    @Override
    public void setSelectedItems(List items) {
        ArrayList<MediaItem> selectedList = (ArrayList) this.selectedOutputs.getValue();
        if (selectedList == null) selectedList = new ArrayList<>();
        selectedList.removeAll(items);
        selectedList.addAll(items);
        this.selectedOutputs.setValue(selectedList);
    }

    /**
     * Below Android 11 the app asks for confirmation itself; from Android 11 the system delete
     * request does its own confirming, so deletion starts at once.
     */
    public void confirmDeleteOutputs(List tabItems) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            AppUtils.showActionDialog(this, null, getString(R.string.delete_selected_item), getString(R.string.delete_selected_item_confirmation),
                    new ConfirmCallback() {
                        @Override
                        public void onConfirm() {
                            deleteOutputs(tabItems);
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
        } else {
            deleteOutputs(tabItems);
        }

        // Ends the action mode right away. Its destroy callback replaces the selection with a new
        // list rather than clearing the old one, so the list passed in stays intact for the
        // pending dialog or delete thread.
        dismissActionMode();
    }

    @Override
    public MediaType getMediaType() {
        return null;
    }

    private void askPermission() {
        if (permissionHelper != null)
            permissionHelper.requestAccess(this);
    }

    /**
     * Without the permission the screen can't list anything, so it closes.
     */
    @Override
    public void onRefused() {
        finishScreen();
    }

    @Override
    public void finishScreen() {
        super.finishScreen();
    }

    /**
     * Removes the items from the selection in place; an emptied selection ends the action mode.
     */
    @Override
    public void deselectItems(List items) {
        List<MediaItem> selectedItemList = (ArrayList) selectedOutputs.getValue();
        if (selectedItemList == null) selectedItemList = new ArrayList<>();
        selectedItemList.removeAll(items);
        this.selectedOutputs.setValue(selectedItemList);
        if (selectedItemList.size() == 0) {
            dismissActionMode();
        }
    }

    @Override
    public SortOrder getSortOrder() {
        return SortOrder.DESC;
    }

    @Override
    public SortMode getSortMode() {
        return SortMode.BY_DATE_MODIFIED;
    }

    @Override
    public void onGranted() {
        setupTabs();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result for code 120 refreshes the lists, whether the user confirmed or not.
        if (requestCode == 120)
            EventBus.getDefault().post(SortMode.BY_DATE_MODIFIED);
        if (requestCode == 120 && resultCode == RESULT_OK && Build.VERSION.SDK_INT == Build.VERSION_CODES.Q
                && pendingDeleteItems != null) {
            List items = pendingDeleteItems;
            // Cleared before the retry so a later result can't delete the same items again.
            pendingDeleteItems = null;
            deleteOutputs(items);
        }
        // Every result also reaches the permission helper, which handles its own request codes.
        permissionHelper.onActivityResult(this, requestCode);
    }

    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views must exist before observeUserType and registerBackHandler touch them, and the
        // permission helper before requestAudioPermission and updateCrashlyticsKeys use it.
        setContentView(R.layout.activity_outputs);
        initViews();
        observeUserType();
        initPermissionHelper();
        requestAudioPermission();
        registerBackHandler();
        updateCrashlyticsKeys();
        ScreenEventTracker.INSTANCE.logScreenVisit(this, "OutputScreen");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The shared ad controllers are paused only when ads are allowed, mirroring the check in
        // onResume.
        if (AppUtils.isAdsAllowed(this)) {
            AdHelper.INSTANCE.onPause();
            AppAdController.Companion.getInstance().onPause();
            RewardedAdController.Companion.getInstance().onPause();
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Lets the permission helper check the permission again once the screen is back in front.
        permissionHelper.onPostResume(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The helper turns the result into onGranted or onRefused.
        permissionHelper.onRequestPermissionsResult(this, requestCode, grantResults, true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateCrashlyticsKeys();
        if (AppUtils.isAdsAllowed(this)) {
            AdHelper.INSTANCE.onResume(this);
            AppAdController.Companion.getInstance().onResume(getApplicationContext());
            RewardedAdController.Companion.getInstance().onResume(getApplicationContext());
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        AppUtils.setKeepScreenOn(this, true);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public boolean isItemSelected(MediaItem tabItem) {
        // A null selection counts as not selected; otherwise the item is matched by URI.
        List selectedItems = (List) selectedOutputs.getValue();
        return selectedItems != null && indexOfOutput(selectedItems, tabItem) >= 0;
    }

    /**
     * Returns false and changes nothing if selection mode is already on.
     */
    private boolean startSelection(MediaItem tabItem) {
        if (selectionMode) return false;
        // selectionMode must be true before toggleItemSelection below; otherwise that call would
        // come back here instead of adding the item to the selection.
        selectionMode = true;
        EventBus.getDefault().post(SelectionModeStatus.IN_SELECTION_MODE);

        toolbar.startActionMode(new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                mode.getMenuInflater().inflate(R.menu.edit_menu, menu);
                // Stored so dismissActionMode can finish the mode from elsewhere.
                actionMode = mode;
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return true;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.share:
                        // Shares the whole selection, which may cover more than the visible tab
                        // only if it was built there.
                        shareOutputs((List) selectedOutputs.getValue());
                        break;
                    case R.id.select_all:
                        selectAll();
                        break;
                    case R.id.delete:
                        confirmDeleteOutputs((List) selectedOutputs.getValue());
                        break;
                    default:
                        break;
                }
                return true;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                selectionMode = false;
                EventBus.getDefault().post(SelectionModeStatus.NOT_SELECTION_MODE);
                selectedOutputs.setValue(new ArrayList<MediaItem>());
                actionMode = null;
            }
        });

        toggleItemSelection(tabItem);
        return true;
    }

    @Override
    public boolean onItemMenuClick(MediaItem mediaItem, MenuItem item) {
        // A single item is wrapped in a list so the same share and delete paths as multi-selection
        // are used; unknown menu ids return false.
        List<MediaItem> items = new ArrayList<>();
        items.add(mediaItem);

        switch (item.getItemId()) {
            case R.id.share:
                shareOutputs(items);
                return true;
            case R.id.open:
                openItem(mediaItem);
                return true;
            case R.id.delete:
                confirmDeleteOutputs(items);
                return true;
            default:
                return false;
        }
    }

    @Override
    public LayoutMode getLayoutMode() {
        return LayoutMode.LIST;
    }

    @Override
    public void toggleItemSelection(MediaItem tabItem) {
        // Outside selection mode this starts it with this item; inside, a selected item leaves
        // the selection and any other joins it.
        if (!selectionMode) {
            startSelection(tabItem);
        } else if (isItemSelected(tabItem)) {
            deselectOutput(tabItem);
        } else {
            // The list is changed in place and set again so LiveData observers are notified.
            List<MediaItem> selectedItems = (ArrayList) selectedOutputs.getValue();
            if (selectedItems == null) selectedItems = new ArrayList<>();
            selectedItems.add(tabItem);
            selectedOutputs.setValue(selectedItems);
        }
    }

    @Override
    public void clearSelection() {
        dismissActionMode();
    }
}
