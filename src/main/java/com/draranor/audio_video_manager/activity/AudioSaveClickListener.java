package com.draranor.audio_video_manager.activity;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import com.draranor.audio_video_manager.R;

/**
 * Click handler for the audio metadata dialog's OK button. It closes the dialog only when the
 * language input is valid.
 */
class AudioSaveClickListener implements View.OnClickListener {
    final AudioDialogShowListener dialogListener;
    final DialogInterface dialog;

    AudioSaveClickListener(AudioDialogShowListener dialogListener, DialogInterface dialog) {
        this.dialogListener = dialogListener;
        this.dialog = dialog;
    }

    @Override

    public void onClick(View view) {

        // Only letters are accepted as a language code
        if (dialogListener.languageInput != null && dialogListener.languageInput.getText() != null &&
                !dialogListener.languageInput.getText().toString().matches("[a-zA-Z]*")) {
            try {
                dialogListener.languageInput.requestFocus();
                dialogListener.languageInput.setError(dialogListener.parent.activity.getStringById(R.string.language_not_valid));
            } catch (SecurityException se) {

            }

            // Returning before dismiss keeps the dialog open with the error shown.
            return;
        }
        // An empty language also matches the pattern and is saved as an empty string. After
        // saving, the audio stream list is refreshed with the current keep-audio setting.
        dialog.dismiss();
        if (dialogListener.titleInput != null)
            dialogListener.streamInfo.setTitle(dialogListener.titleInput.getText().toString());
        if (dialogListener.languageInput != null)
            dialogListener.streamInfo.setLanguage(dialogListener.languageInput.getText().toString());
        dialogListener.parent.optionSheet.updateOption(dialogListener.streamInfo);
        VideoConverterActivity.applyAudioStreams(dialogListener.parent.activity, dialogListener.parent.activity.audioStreams, VideoConverterActivity.getKeepAudio(dialogListener.parent.activity));
    }
}
