/*
 * Builds the views and small helpers of the merger and processing screens, a new instance on each
 * call. The activity given to the constructor backs createView, createEditorBinder and
 * createViewUpdater, while createMergerPanel and newResultPanel inflate from the activity passed
 * to them.
 */
package app.merger.di;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import app.merger.ui.EditorBinder;
import app.merger.ui.MergerPanelViewHolder;
import app.trim.ui.TrimViewHolder;
import app.ui.result.ProcessingViewUpdater;
import app.ui.result.ResultPanel;
import model.MediaItemList;

/**
 * Makes the views of the merger and processing screens and their small helpers for one activity.
 */
public class ControllerFactory {
    private final Activity activity;

    public ControllerFactory(Activity activity) {
        this.activity = activity;
    }

    /**
     * Each panel gets its own empty MediaItemList, so two panels made here share no clip list.
     */
    public MergerPanelViewHolder createMergerPanel(AppCompatActivity activity, ViewGroup container) {
        return new MergerPanelViewHolder(activity, LayoutInflater.from(activity), container, new MediaItemList());
    }

    public ResultPanel newResultPanel(AppCompatActivity activity, ViewGroup container) {
        return new ResultPanel(activity, LayoutInflater.from(activity), container);
    }

    public TrimViewHolder createView(ViewGroup container) {
        return new TrimViewHolder(LayoutInflater.from(activity), container);
    }

    public EditorBinder createEditorBinder() {
        return new EditorBinder(activity);
    }

    public ProcessingViewUpdater createViewUpdater() {
        return new ProcessingViewUpdater(activity);
    }
}
