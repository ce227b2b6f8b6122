package com.draranor.audio_video_manager.single_processing;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationManagerCompat;

/**
 * Screen of a single job run by BatchProcessingService: progress, then the result with open,
 * share, delete-original, retry and support actions. SingleProcessPresenter does the work; this
 * activity hosts it and its SingleProcessingView.
 */
public class ProgressActivity extends AppCompatActivity implements SingleProcessPresenter.ProcessView {
    private SingleProcessPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SingleProcessingView view = new SingleProcessingView(getLayoutInflater());
        setContentView(view.getRootView());
        presenter = new SingleProcessPresenter();
        presenter.attachView(view);
        presenter.attachProcessView(this);
        if (savedInstanceState != null) {
            presenter.restoreState(savedInstanceState);
        }
        presenter.onCreate();
    }

    @Override
    protected void onStart() {
        super.onStart();
        presenter.onScreenStart();
    }

    @Override
    protected void onStop() {
        presenter.onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        presenter.detachProcessView(this);
        presenter.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        presenter.saveState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        presenter.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Nothing waits for this screen's result, so there is nothing to tell.
     */
    @Override
    public void updateState(boolean resetPreference, boolean isDeleted) {
    }

    /**
     * The result is on screen now, so the service's result notification is not needed.
     */
    @Override
    public void dismiss() {
        NotificationManagerCompat.from(this).cancel(222);
    }
}
