package listeners;

import com.draranor.audio_video_manager.model.StreamInfo;

import java.util.ArrayList;

/**
 * What the option list (adapters.MediaListAdapter) tells its sheet (app.profile.OptionSheet).
 */
public interface OptionSheetListener {
    /**
     * A row was tapped; returning true keeps the adapter's own toggling from running.
     */
    boolean onItemClick(ArrayList list, int position);

    /** The checked rows changed. */
    void onItemsChanged();

    /** The options button of a row was tapped. */
    void onItemAction(StreamInfo item);
}
