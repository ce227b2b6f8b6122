/*
 * When the metadata dialog is shown, this logs an analytics event and replaces the OK button's
 * click handler with an AudioSaveClickListener that reads this object's inputs and stream. The
 * button can only be fetched from the AlertDialog once it is shown. Setting its listener directly
 * overrides the builder's default handling, which would otherwise dismiss the dialog before the
 * language is checked.
 */
package com.draranor.audio_video_manager.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.draranor.audio_video_manager.model.StreamInfo;

class AudioDialogShowListener implements DialogInterface.OnShowListener {
    final AudioEditCallback parent;
    final EditText languageInput, titleInput;
    final StreamInfo streamInfo;

    AudioDialogShowListener(AudioEditCallback parent, EditText languageInput, EditText titleInput, StreamInfo streamInfo) {
        this.parent = parent;
        this.languageInput = languageInput;
        this.titleInput = titleInput;
        this.streamInfo = streamInfo;

    }

    @Override
    public void onShow(DialogInterface dialogInterface) {

        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(VideoConverterActivity.getActivityContext(parent.activity));
        Bundle bundle = new Bundle();
        mFirebaseAnalytics.logEvent("VIDEO_CONVERT_EDIT_AUDIO_METADATA", bundle);


        // The cast holds because AudioEditCallback creates the dialog with AlertDialog.Builder.
        AlertDialog dialog = (AlertDialog) dialogInterface;
        Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        button.setOnClickListener(new AudioSaveClickListener(this, dialogInterface));
    }
}
