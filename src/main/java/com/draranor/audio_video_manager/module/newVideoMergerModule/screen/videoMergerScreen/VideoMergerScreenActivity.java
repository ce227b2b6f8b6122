/*
 * Hosts the video merger screen and hands almost all work to a VideoMergerScreenController
 * obtained from getAdInfoHelper(). onCreate logs the visit and Crashlytics keys, builds the panel
 * view holder, attaches it to the controller, and starts the controller with the saved state and
 * adLoader. It then sets the content view and registers the back handler. Later lifecycle
 * callbacks, activity and permission results, and merge-type choices are all forwarded to the
 * controller, which is set only in onCreate.
 */
package com.draranor.audio_video_manager.module.newVideoMergerModule.screen.videoMergerScreen;

import android.content.Intent;
import android.os.Bundle;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.draranor.audio_video_manager.common.BaseProcessingActivity;
import com.draranor.audio_video_manager.module.newVideoMergerModule.mergerModule._enum.MergeType;

import app.merger.ui.MergerPanelViewHolder;
import app.merger.ui.VideoMergerScreenController;

import app.ui.mergetype.MergeTypeCallbacks;

import app.analytics.ScreenEventTracker;

import app.util.AppUtils;
import app.util.ScreenNavigationStats;

public class VideoMergerScreenActivity extends BaseProcessingActivity
        implements MergeTypeCallbacks.MergeTypeListener {
    /**
     * Assigned once in onCreate; every forwarding method below depends on it.
     */
    private VideoMergerScreenController presenter;

    private MergerPanelViewHolder screenBinder;

    @Override
    protected void refreshScreen() {

    }

    private void registerBackHandler() {
        registerBackPressedCallback();
    }

    /**
     * An enabled callback registered with this activity as owner, so it goes away on destroy; back
     * presses show the controller's dialog instead of finishing the activity.
     */
    private void registerBackPressedCallback() {
        getOnBackPressedDispatcher().addCallback(
                this, new OnBackPressedCallback(true) {
                    @Override
                    public void handleOnBackPressed() {
                        presenter.showBackPressedDialog();
                    }
                }
        );
    }

    /**
     * Crashlytics custom keys attach the screen name and the subscription and ad-free status to
     * crash reports. The log line records whether this is a fresh start or a recreation.
     */
    private void logScreenCreated(@Nullable Bundle savedInstanceState) {
        FirebaseCrashlytics.getInstance().setCustomKey(
                "CURRENT_ACTIVITY",
                "VideoMergeActivity"
        );
        FirebaseCrashlytics.getInstance().setCustomKey(
                "IS_SUBSCRIBED_USER",
                AppUtils.isSubscriptionStored(this));
        FirebaseCrashlytics.getInstance().setCustomKey(
                "IS_AD_FREE_USER",
                AppUtils.isAdFreeStatus(this)
        );
        FirebaseCrashlytics.getInstance().log(
                "VideoMergeActivity" +
                        " onCreate() savedInstanceState isNull? " +
                        (savedInstanceState == null)
        );

        ScreenEventTracker.INSTANCE.logScreenVisit(
                this,
                "VideoMerger"
        );
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // super runs first, then the controller handles results of launches it started.
        presenter.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        presenter.onRequestPermissionsResult(requestCode,
                permissions,
                grantResults
        );
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScreenNavigationStats.logScreenNavigation(
                this,
                "VideoMergeActivity"
        );
        logScreenCreated(savedInstanceState);
        // The view holder exists before the controller attaches to it and starts. setContentView
        // comes after onCreateScreen, so the panel is configured before it is shown.
        this.screenBinder = getAdInfoHelper().getViewFactory().createMergerPanel(
                this, null);
        this.presenter = getAdInfoHelper().getVideoMergerController();
        this.presenter.attachView(this.screenBinder);
        this.presenter.onCreateScreen(savedInstanceState, adLoader);
        setContentView(this.screenBinder.getView());
        registerBackHandler();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.onDestroyScreen();
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
        super.onPointerCaptureChanged(hasCapture);
    }

    @Override
    protected void onPause() {
        super.onPause();
        presenter.pauseForBackground();
    }

    @Override
    protected void onResume() {
        super.onResume();
        presenter.onResumeScreen();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The controller writes its own state into the same bundle that onCreateScreen receives
        // when the activity is recreated.
        presenter.onSaveState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        presenter.onStartScreen();
    }

    @Override
    protected void onStop() {
        super.onStop();
        presenter.onStopScreen();
    }

    @Override
    public void showMergeTypeHintOnce() {

    }

    /**
     * Called by the merge type selector; the controller applies the new type.
     */
    @Override
    public void onMergeTypeSelected(MergeType mergeType) {
        presenter.changeMergeType(mergeType);
    }
}
