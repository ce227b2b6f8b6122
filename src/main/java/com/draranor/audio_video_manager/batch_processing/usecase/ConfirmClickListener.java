/*
 * Sends a click on the rename dialog's Submit button to BatchUseCase.handleDialogResult as a
 * positive result. It reads the checkbox state at click time and passes the listener held by its
 * owning NameDialogShowListener.
 */
package com.draranor.audio_video_manager.batch_processing.usecase;

import android.content.DialogInterface;
import android.view.View;

class ConfirmClickListener implements View.OnClickListener {
    final DialogInterface dialog;
    final NameDialogShowListener owner;

    ConfirmClickListener(NameDialogShowListener owner, DialogInterface dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        owner.batchUseCase.handleDialogResult(dialog, DialogInterface.BUTTON_POSITIVE, owner.checkBox.isChecked(), owner.listener);
    }
}
