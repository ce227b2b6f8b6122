package options;

import com.draranor.audio_video_manager.model.ProcessingInfo;
import com.draranor.audio_video_manager.model.StreamInfo;

import java.util.ArrayList;

/**
 * The screen behind an app.profile.OptionSheet: hears the choice and answers the sheet's
 * questions about how rows may be selected.
 */
public interface OptionSheetPresenter {
    /** Single choice: the whole option list, with the picked row checked. */
    void onSelectionsChanged(ArrayList<StreamInfo> list);

    /** Several choices: the stream operation of the first checked row. */
    void onItemSelected(ProcessingInfo.StreamOperationType streamOperationType);

    /**
     * Single choice: -1, or 1 with several choices allowed, narrows the selection to the tapped
     * row.
     */
    int checkSelections(ArrayList<StreamInfo> list);

    /** Several choices: the same answer for the tapped row's stream operation. */
    int checkItem(ProcessingInfo.StreamOperationType streamOperationType);

    /** The sheet's delete state changed. */
    boolean setDeleteState(boolean enabled);

    interface CancelListener {
        void onCancel();
    }

    interface AddListener {
        void onAdd();
    }

    interface SelectListener {
        void onSelect(StreamInfo item);
    }
}
