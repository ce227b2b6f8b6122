/*
 * Hosts a result panel and hands all screen logic to a ProcessingPresenter obtained from the ad
 * info helper. In onCreate, initScreen creates the panel, fetches the presenter, binds the panel
 * to it and shows it. Only after that is the presenter's own initScreen called. Each later
 * lifecycle callback, activity result and saved-state call first runs the superclass version and
 * then forwards to the presenter.
 */
package com.draranor.audio_video_manager.module.newVideoMergerModule.processingScreen;

import app.ui.result.ProcessingPresenter;
import app.ui.result.ResultPanel;

import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.draranor.audio_video_manager.common.BaseProcessingActivity;

public class ProcessingScreenActivity extends BaseProcessingActivity {

    private ProcessingPresenter presenter;
    private ResultPanel view;

    @Override
    protected void onRetryExtraction() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The presenter is assigned in onCreate, which Android always runs before delivering an
        // activity result.
        presenter.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initScreen();
        // The order matters: presenter stays null until initScreen assigns it, so swapping these
        // two calls would throw a NullPointerException.
        presenter.initScreen();

    }

    private void initScreen() {
        // Tags crash reports with a key naming the current screen.
        FirebaseCrashlytics.getInstance()
                .setCustomKey("CURRENT_ACTIVITY", "ProgressActivity");
        // The panel is created before the presenter is fetched so it can be passed to setViews,
        // and its root view then becomes the activity content.
        view = getAdInfoHelper().getViewFactory().newResultPanel(this, null);
        presenter = getAdInfoHelper().getProcessingPresenter();
        presenter.setViews(view);
        setContentView(view.getView());
    }

    @Override
    protected void onPause() {
        super.onPause();
        presenter.onPause();
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
        super.onPointerCaptureChanged(hasCapture);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Android calls this only when saved state exists, after onStart, so the presenter reads
        // back what saveState wrote.
        presenter.restoreState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        presenter.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The presenter writes into the same bundle that onRestoreInstanceState later receives.
        presenter.saveState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        presenter.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        presenter.onStop();
    }
}
