/*
 * Opens a dialog for editing one subtitle stream's title and language when a stream is picked in
 * the option sheet. onSelect builds and prefills the form, then passes the fields and the
 * StreamInfo to SubtitleMetadataShowListener, which wires the save button once the dialog is
 * shown. SubtitleMetadataSaveListener later checks the input and writes it back through this
 * handler's host and option sheet.
 */
package com.draranor.audio_video_manager.activity.videoConverter;

import com.draranor.audio_video_manager.activity.VideoConverterActivity;

import app.util.AppUtils;

import app.profile.OptionSheet;

import options.OptionSheetPresenter;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.draranor.audio_video_manager.R;
import com.draranor.audio_video_manager.model.StreamInfo;

public class SubtitleMetadataDialogHandler implements OptionSheetPresenter.SelectListener {
    final VideoConverterActivity host;
    final OptionSheet dialogFragment;

    public SubtitleMetadataDialogHandler(VideoConverterActivity activity, OptionSheet optionsDialogFragment) {
        this.host = activity;
        this.dialogFragment = optionsDialogFragment;
    }

    @Override // listener.OptionSheetPresenter.SelectListener
    public void onSelect(StreamInfo optionsItem) {
        View view = host.getLayoutInflater().inflate(2131558481, null);
        EditText titleEditText = view.findViewById(R.id.titleEditTextView);
        EditText languageEditText = view.findViewById(R.id.languageEditText);
        // A null title or language leaves that field as the inflated layout has it, so stored
        // values are never blanked out here.
        if (optionsItem.getTitle() != null) {
            titleEditText.setText(optionsItem.getTitle());
        }
        if (optionsItem.getLanguage() != null) {
            languageEditText.setText(optionsItem.getLanguage());
        }
        // The dialog cannot be cancelled by back or outside touches. The positive button gets a
        // null listener here and is replaced once the dialog is shown, while the negative button
        // keeps the default dismiss.
        Dialog metadataDialog = new AlertDialog.Builder(VideoConverterActivity.getActivityContext(host), 2132017462)
                .setView(view)
                .setCancelable(false)
                .setPositiveButton(host.getResources().getString(2131952420), null)
                .setNegativeButton(host.getResources().getString(2131951796), null)
                .create();
        metadataDialog.setOnShowListener(new SubtitleMetadataShowListener(this, languageEditText, titleEditText, optionsItem));
        try {
            // Asks for the soft keyboard to be visible with the dialog. A missing window is only
            // logged, and the dialog is still shown.
            metadataDialog.getWindow().setSoftInputMode(4);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        // The dialog is shown only while the activity context is alive, and the title field gets
        // focus first.
        if (AppUtils.isContextAlive(VideoConverterActivity.getActivityContext(host), null)) {
            try {
                titleEditText.requestFocus();
                metadataDialog.show();
            } catch (SecurityException ignored) {
            }
        }
    }
}
