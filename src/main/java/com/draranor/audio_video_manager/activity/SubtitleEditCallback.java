/*
 * Opens the metadata dialog for a subtitle stream picked in the option sheet and pre-fills title
 * and language from its StreamInfo. The flow matches the audio path: SubtitleDialogShowListener
 * takes over the OK button after show, and SubtitleSaveClickListener stores the edits and
 * reapplies the activity's subtitle streams.
 */
package com.draranor.audio_video_manager.activity;

import app.profile.OptionSheet;

import options.OptionSheetPresenter;

import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import app.util.AppUtils;

import com.draranor.audio_video_manager.R;
import com.draranor.audio_video_manager.model.StreamInfo;

class SubtitleEditCallback implements OptionSheetPresenter.SelectListener {
    final VideoConverterActivity activity;
    final OptionSheet optionSheet;

    SubtitleEditCallback(VideoConverterActivity activity, OptionSheet optionSheet) {
        this.activity = activity;
        this.optionSheet = optionSheet;
    }

    @Override
    public void onSelect(StreamInfo streamInfo) {

        LayoutInflater inflater = this.activity.getLayoutInflater();
        View v1 = inflater.inflate(R.layout.metadata_dialog_layout, null);
        EditText titleInput = v1.findViewById(R.id.titleEditTextView);
        EditText languageInput = v1.findViewById(R.id.languageEditText);
        // Null values leave the matching field blank.
        if (streamInfo.getTitle() != null)
            titleInput.setText(streamInfo.getTitle());
        if (streamInfo.getLanguage() != null)
            languageInput.setText(streamInfo.getLanguage());

        AlertDialog.Builder builder = new AlertDialog.Builder(VideoConverterActivity.getActivityContext(activity), R.style.CustomAlertDialogStyle);
        builder.setView(v1);
        // Because the dialog is not cancelable, back or an outside tap does not close it. Only OK
        // (after validation) or Cancel does, and Cancel discards the edits.
        builder.setCancelable(false);
        builder.setPositiveButton(this.activity.getResources().getString(R.string.ok), null);
        builder.setNegativeButton(this.activity.getResources().getString(R.string.cancel), null);
        Dialog dialog = builder.create();
        dialog.setOnShowListener(new SubtitleDialogShowListener(this, languageInput, titleInput, streamInfo));
        try {
            // getWindow can return null; that case is caught, and only the keyboard mode is lost.
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        // The dialog is shown only while AppUtils considers the activity context alive. The title
        // field is focused first so the keyboard opens on it.
        if (AppUtils.isContextAlive(VideoConverterActivity.getActivityContext(activity), null)) {
            try {
                titleInput.requestFocus();
                dialog.show();
            } catch (SecurityException se) {

            }
        }
    }
}
