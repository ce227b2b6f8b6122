/*
 * Runs when the rename dialog appears and replaces the Submit and Cancel buttons' click handlers
 * with ConfirmClickListener and CancelClickListener. Setting the button's own click listener takes
 * the place of AlertDialog's automatic dismissal, so the dialog closes only when
 * handleDialogResult accepts the name. The fields are package-visible so those two listeners can
 * read them.
 */
package com.draranor.audio_video_manager.batch_processing.usecase;

import android.content.DialogInterface;
import android.widget.Button;
import android.widget.CheckBox;

import androidx.appcompat.app.AlertDialog;

class NameDialogShowListener implements DialogInterface.OnShowListener {
    final BatchUseCase.NameInputListener listener;
    final CheckBox checkBox;
    final BatchUseCase batchUseCase;

    NameDialogShowListener(BatchUseCase batchUseCase, CheckBox checkBox, BatchUseCase.NameInputListener listener) {
        this.batchUseCase = batchUseCase;
        this.checkBox = checkBox;
        this.listener = listener;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        AlertDialog alertDialog = (AlertDialog) dialog;
        // The buttons exist only once the dialog is shown, which is why the swap happens here
        // rather than when the dialog is built.
        Button confirmButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        Button cancelButton = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);

        confirmButton.setOnClickListener(new ConfirmClickListener(this, dialog));
        cancelButton.setOnClickListener(new CancelClickListener(this, dialog));
    }
}
