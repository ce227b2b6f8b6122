/*
 * Builds a dialog with one check box per clip and a line for the external audio track, and reports
 * through AudioEditListener. Check box changes are written at once onto the MediaInfo objects
 * taken from the arguments. Removing the external track only clears a local field. The listener
 * hears of either only when a button is pressed.
 */
package app.ui.audioedit;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draranor.audio_video_manager.R;
import com.draranor.audio_video_manager.module.newVideoMergerModule.mergerModule.mediainfo.infoExtractor.MediaInfo;

import java.io.File;
import java.util.ArrayList;

import app.ui.base.BaseDialogFragment;

/**
 * The merger's audio choices: which clips keep their sound, and an optional external audio track.
 * Arguments: "audio_info_list" (the clips) and "external_file_path" (null for none).
 */
public class AudioEditDialog extends BaseDialogFragment {
    private AudioEditCallbacks.AudioEditListener listener;
    private ArrayList<MediaInfo> items;
    /**
     * Path of the external track. Null means none, and the remove button sets it back to null.
     */
    private String externalPath;

    public static AudioEditDialog newInstance(Bundle args) {
        AudioEditDialog dialog = new AudioEditDialog();
        dialog.setArguments(args);
        return dialog;
    }

    public void setListener(AudioEditCallbacks.AudioEditListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        items = (ArrayList<MediaInfo>) requireArguments().getSerializable("audio_info_list");
        // A missing list becomes an empty one, so the dialog opens with no rows instead of
        // failing.
        if (items == null) items = new ArrayList<>();
        externalPath = requireArguments().getString("external_file_path");

        Dialog dialog = new Dialog(requireContext());
        dialog.setContentView(R.layout.audio_edit_dialog);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        // One row per clip: checked keeps its sound. A clip without audio cannot be changed.
        LinearLayout list = dialog.findViewById(R.id.audio_edit_list);
        for (MediaInfo item : items) {
            CheckBox row = new CheckBox(requireContext());
            row.setText(item.getDisplayName());
            // The box state is the inverse of deleteAudio: checked keeps the sound.
            row.setChecked(!item.isDeleteAudio());
            row.setEnabled(!item.getAudioStreams().isEmpty());
            // Edits the clip object itself, so the list handed to the listener already carries
            // each change. Closing the dialog another way does not undo them.
            row.setOnCheckedChangeListener((button, checked) -> item.setDeleteAudio(!checked));
            list.addView(row);
        }

        TextView externalText = dialog.findViewById(R.id.audio_edit_external_text);
        View removeExternal = dialog.findViewById(R.id.audio_edit_remove_external);
        showExternal(externalText, removeExternal);
        removeExternal.setOnClickListener(v -> {
            // Clears only the dialog's field; the listener learns of it through
            // onAudioListSubmitted.
            externalPath = null;
            showExternal(externalText, removeExternal);
        });
        dialog.findViewById(R.id.audio_edit_add_external).setOnClickListener(v -> {
            // Closes first, then asks the listener for a file. The current external path is not
            // passed along.
            dismiss();
            if (listener != null) listener.onExternalAudioAdded(items);
        });
        dialog.findViewById(R.id.audio_edit_done).setOnClickListener(v -> {
            dismiss();
            // filePath is null when no track was set or it was removed.
            if (listener != null) listener.onAudioListSubmitted(items, externalPath);
        });
        return dialog;
    }

    private void showExternal(TextView externalText, View removeExternal) {
        // Shows the last path segment (a path ending in /music/song.mp3 shows song.mp3) or the
        // no-external text. The remove button is hidden when there is nothing to remove.
        boolean hasExternal = externalPath != null;
        externalText.setText(hasExternal ? new File(externalPath).getName() : getString(R.string.no_external_audio));
        removeExternal.setVisibility(hasExternal ? View.VISIBLE : View.GONE);
    }
}
