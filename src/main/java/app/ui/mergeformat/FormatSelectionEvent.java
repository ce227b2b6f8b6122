/*
 * Immutable event carrying a picked format, its label and the rewarded flag, plus the id handed to
 * BaseEvent so receivers can match it to its sender.
 */
package app.ui.mergeformat;

import app.ui.base.BaseEvent;

import com.draranor.audio_video_manager.module.newVideoMergerModule.mergerModule.model.MergeSource;

public class FormatSelectionEvent extends BaseEvent {
    private final String label;
    private final MergeSource format;
    private final boolean rewarded;
    public FormatSelectionEvent(String id, String label, MergeSource format, boolean rewarded) {
        super(id);
        this.label = label;
        this.format = format;
        this.rewarded = rewarded;
    }

    public MergeSource getFormat() {
        return format;
    }

    public String getLabel() {
        return label;
    }

    public boolean isRewarded() {
        return rewarded;
    }
}
