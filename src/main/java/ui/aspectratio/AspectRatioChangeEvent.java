/*
 * An event that carries a chosen AspectRatio together with the identifier of the subscriber it
 * targets.
 */
package ui.aspectratio;

import app.ui.base.BaseEvent;

import com.draranor.audio_video_manager._enum.AspectRatio;

public class AspectRatioChangeEvent extends BaseEvent {
    private final AspectRatio ratio;

    public AspectRatioChangeEvent(String targetSubscriberIdentifier, AspectRatio ratio) {
        super(targetSubscriberIdentifier);
        this.ratio = ratio;
    }

    public AspectRatio getRatio() {
        return ratio;
    }
}
