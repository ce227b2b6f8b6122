/*
 * Runs when the audio metadata dialog appears. It logs an analytics event and replaces the
 * positive button's click handler with an AudioMetadataSaveListener. The save listener reads the
 * two fields and the StreamInfo held here.
 */
package com.draranor.audio_video_manager.activity.videoConverter;

import com.draranor.audio_video_manager.activity.VideoConverterActivity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.draranor.audio_video_manager.model.StreamInfo;

class AudioMetadataShowListener implements DialogInterface.OnShowListener {
    final AudioMetadataDialogHandler dialogHandler;
    final EditText languageInput;
    final EditText titleInput;
    final StreamInfo option;

    AudioMetadataShowListener(AudioMetadataDialogHandler handler, EditText languageEditText, EditText titleEditText, StreamInfo optionsItem) {
        this.dialogHandler = handler;
        this.languageInput = languageEditText;
        this.titleInput = titleEditText;
        this.option = optionsItem;
    }

    @Override // android.content.DialogInterface.OnShowListener
    public void onShow(DialogInterface dialogInterface) {
        // AlertDialog creates its buttons when it is shown, so the handler is set here. Setting it
        // directly on the button replaces the default auto-dismiss, which lets invalid input keep
        // the dialog open.
        FirebaseAnalytics.getInstance(VideoConverterActivity.getActivityContext(dialogHandler.host)).logEvent("VIDEO_CONVERT_EDIT_AUDIO_METADATA", new Bundle());
        ((AlertDialog) dialogInterface).getButton(-1).setOnClickListener(new AudioMetadataSaveListener(this, dialogInterface));
    }
}
