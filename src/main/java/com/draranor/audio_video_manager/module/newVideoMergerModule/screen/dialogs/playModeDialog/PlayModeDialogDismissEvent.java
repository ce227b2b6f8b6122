package com.draranor.audio_video_manager.module.newVideoMergerModule.screen.dialogs.playModeDialog;

import app.ui.base.BaseEvent;

/**
 * Posted when a play mode is chosen in PlayModeDialog, with the dialog's tag.
 */
public class PlayModeDialogDismissEvent extends BaseEvent {
    private final ClickedButton playMode;

    public PlayModeDialogDismissEvent(String tag, ClickedButton playMode) {
        super(tag);
        this.playMode = playMode;
    }

    public ClickedButton getPlayMode() {
        return playMode;
    }

    public enum ClickedButton {
        PLAYTOGETHER,
        PLAYONEAFTERANOTHER
    }
}
