/*
 * Handles the save button of the subtitle metadata dialog. Valid input is written into the shared
 * StreamInfo, pushed to the option sheet, and the activity's subtitle streams are applied again.
 * Invalid input keeps the dialog open with an error on the language field.
 */
package com.draranor.audio_video_manager.activity.videoConverter;

import com.draranor.audio_video_manager.activity.VideoConverterActivity;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

class SubtitleMetadataSaveListener implements View.OnClickListener {
    final SubtitleMetadataShowListener showListener;
    final DialogInterface dialog;

    SubtitleMetadataSaveListener(SubtitleMetadataShowListener listener, DialogInterface dialogInterface) {
        this.showListener = listener;
        this.dialog = dialogInterface;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        EditText editText = this.showListener.languageInput;
        // The language must be ASCII letters only, and empty text is accepted: "en" or "" passes,
        // "pt-BR" fails. A missing field or text also lets the save go ahead.
        if (editText == null || editText.getText() == null || this.showListener.languageInput.getText().toString().matches("[a-zA-Z]*")) {
            // The writes below go through the show listener's field references, not the dialog, so
            // they still work after dismissal.
            this.dialog.dismiss();
            SubtitleMetadataShowListener listener = this.showListener;
            if (listener.titleInput != null) {
                listener.option.setTitle(listener.titleInput.getText().toString());
            }
            SubtitleMetadataShowListener listener2 = this.showListener;
            if (listener2.languageInput != null) {
                listener2.option.setLanguage(listener2.languageInput.getText().toString());
            }
            // The edited item goes to the option sheet, then activity.subtitleStreams is applied
            // again; unlike audio, no keep flag is passed.
            this.showListener.dialogHandler.dialogFragment.updateOption(this.showListener.option);
            VideoConverterActivity activity = this.showListener.dialogHandler.host;
            VideoConverterActivity.applySubtitleStreams(activity, activity.subtitleStreams);
            return;
        }
        try {
            // On invalid input the dialog is left open, the language field takes focus, and an
            // error message is set on it.
            this.showListener.languageInput.requestFocus();
            this.showListener.languageInput.setError(this.showListener.dialogHandler.host.getStringById(2131952747));
        } catch (SecurityException ignored) {
        }
    }
}
