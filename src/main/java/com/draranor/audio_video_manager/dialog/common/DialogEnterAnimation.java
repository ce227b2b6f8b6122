package com.draranor.audio_video_manager.dialog.common;

import com.draranor.audio_video_manager.R;

/**
 * Window animation a dialog shows with; each value names a window animation style.
 */
public enum DialogEnterAnimation {
    SLIDE_IN_FROM_RIGHT(R.style.DialogSlideInFromRight);

    private final int style;

    DialogEnterAnimation(int style) {
        this.style = style;
    }

    public int getStyle() {
        return style;
    }
}
