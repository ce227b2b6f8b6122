package com.draranor.audio_video_manager.module.newVideoMergerModule.screen.dialogs.promptdialog;

import app.ui.base.BaseEvent;

/**
 * Result of a prompt dialog, tagged with the dialog's tag.
 */
public class PromptDialogDismissedEvent extends BaseEvent {
    public PromptDialogDismissedEvent(String tag) {
        super(tag);
    }
}
