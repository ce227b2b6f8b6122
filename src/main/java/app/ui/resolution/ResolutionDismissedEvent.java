package app.ui.resolution;

import app.ui.base.BaseEvent;

import com.draranor.audio_video_manager.module.newVideoMergerModule.model.Resolution;

/**
 * Posted by the resolution dialog with its tag and the chosen resolution.
 */
public class ResolutionDismissedEvent extends BaseEvent {
    private final Resolution resolution;

    public ResolutionDismissedEvent(String tag, Resolution resolution) {
        super(tag);
        this.resolution = resolution;
    }

    public Resolution getResolution() {
        return resolution;
    }
}
