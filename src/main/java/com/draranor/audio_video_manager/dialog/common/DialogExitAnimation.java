package com.draranor.audio_video_manager.dialog.common;

import com.draranor.audio_video_manager.R;

/**
 * Window animation a dialog leaves with; each value names a window animation style.
 */
public enum DialogExitAnimation {
    SLIDE_OUT_FROM_LEFT(R.style.DialogSlideOutFromLeft);

    private final int style;

    DialogExitAnimation(int style) {
        this.style = style;
    }

    public int getStyle() {
        return style;
    }
}
