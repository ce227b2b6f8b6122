package com.draranor.audio_video_manager.module.newVideoMergerModule.screen.dialogs.infoDialog;

import app.ui.base.BaseEvent;

/**
 * Posted when an InfoDialog is answered, with the dialog's tag and the button pressed.
 */
public class InfoDialogDismissedEvent extends BaseEvent {
    private final ClickedButton clickedButton;

    public InfoDialogDismissedEvent(String tag, ClickedButton clickedButton) {
        super(tag);
        this.clickedButton = clickedButton;
    }

    public ClickedButton getClickedButton() {
        return clickedButton;
    }

    public enum ClickedButton {
        POSITIVE,
        NEGATIVE
    }
}
