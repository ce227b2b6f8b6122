/*
 * Wires the merger screen's controller and the processing screen's presenter for one activity.
 * Both use one ControllerFactory, made on first use and kept. The merge executor and clip session
 * come from the ProcessingModule, so they outlive this component and are shared with anything else
 * holding that module. Each controller, presenter or trim dialog call builds a fresh object with
 * its own DialogFactory.
 */
package app.merger.di;

import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.draranor.audio_video_manager.module.newVideoMergerModule.players.VideoPlayer;

import app.merger.core.MergeExecutor;
import app.merger.core.MergerSession;
import app.merger.ui.VideoMergerScreenController;
import app.merger.util.DialogFactory;
import app.trim.ui.TrimRangeDialog;
import app.ui.result.ProcessingPresenter;
import merger.command.CommandFactory;

/**
 * Builds the merger screen's controller and the processing screen's presenter for one activity,
 * on top of the app-wide ProcessingModule.
 */
public class MergerComponent {
    private final AppCompatActivity activity;
    private final ProcessingModule module;
    private ControllerFactory viewFactory;

    public MergerComponent(AppCompatActivity activity, ProcessingModule module) {
        this.activity = activity;
        this.module = module;
    }

    public ControllerFactory getViewFactory() {
        if (viewFactory == null) viewFactory = new ControllerFactory(activity);
        return viewFactory;
    }

    public VideoMergerScreenController getVideoMergerController() {
        return new VideoMergerScreenController(activity, getViewFactory(), this,
                new DialogFactory(activity), new VideoPlayer(activity));
    }

    public ProcessingPresenter getProcessingPresenter() {
        // The presenter gets a Handler on the main looper, so work it posts runs on the UI thread.
        return new ProcessingPresenter(activity, getViewFactory(), this, new CommandFactory(),
                new Handler(Looper.getMainLooper()), module, new DialogFactory(activity));
    }

    public TrimRangeDialog getPresenter() {
        return new TrimRangeDialog(activity);
    }

    public MergerSession getSession() {
        return module.getSession();
    }

    /**
     * createMergeExecutor and getMergeExecutor return the same module-held executor; neither
     * creates a new one.
     */
    public MergeExecutor createMergeExecutor() {
        return module.getMergeExecutor();
    }

    public MergeExecutor getMergeExecutor() {
        return module.getMergeExecutor();
    }
}
