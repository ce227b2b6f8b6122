package com.draranor.audio_video_manager.dialog;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/**
 * Shows dialogs under a tag and gives a dialog back the tag it was shown under, which the dialogs
 * put into the events they post.
 */
public class DialogManager {
    private final FragmentManager fragmentManager;

    public DialogManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public void showDialog(DialogFragment dialog, String tag) {
        dialog.show(fragmentManager, tag);
    }

    public String getDialogTag(Fragment fragment) {
        return fragment.getTag();
    }
}
