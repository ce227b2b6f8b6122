/*
 * Shows a radio list of output resolutions and reports the pick over EventBus. newInstance packs
 * the ratio, current resolution, keep-original flag and original size into the fragment arguments,
 * so they survive re-creation. onCreate gets the default bus and a DialogManager, and
 * onCreateDialog reads the arguments back and adds one button per allowed Resolution. A click
 * dismisses the dialog and posts the chosen value with this fragment's tag.
 */
package com.draranor.audio_video_manager.module.newVideoMergerModule.screen.dialogs.resolutionDialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.draranor.audio_video_manager.R;
import com.draranor.audio_video_manager._enum.AspectRatio;
import com.draranor.audio_video_manager.dialog.DialogManager;
import com.draranor.audio_video_manager.module.newVideoMergerModule.model.Resolution;

import org.greenrobot.eventbus.EventBus;

import java.util.Locale;

import app.ui.base.BaseDialogFragment;
import app.ui.resolution.ResolutionDismissedEvent;

/**
 * Lists the output resolutions; picking one posts a ResolutionDismissedEvent with this dialog's
 * tag. "Original" is offered only when the clips can keep their size and the ratio is the
 * original one.
 */
public class ResolutionDialog extends BaseDialogFragment {
    private static final String ARG_RATIO = "ARG_RATIO";
    private static final String ARG_RESOLUTION = "ARG_RESOLUTION";
    private static final String ARG_CAN_KEEP_ORIGINAL = "ARG_CAN_KEEP_ORIGINAL";
    private static final String ARG_ORIGINAL_WIDTH = "ARG_ORIGINAL_WIDTH";
    private static final String ARG_ORIGINAL_HEIGHT = "ARG_ORIGINAL_HEIGHT";

    private EventBus eventBus;
    private DialogManager dialogManager;

    public static ResolutionDialog newInstance(AspectRatio aspectRatio, Resolution resolution,
                                               boolean canKeepOriginal, int originalWidth, int originalHeight) {
        ResolutionDialog dialog = new ResolutionDialog();
        Bundle args = new Bundle();
        // Stored by name and read back with valueOf, so the names must still match constants when
        // the dialog is restored.
        args.putString(ARG_RATIO, aspectRatio.name());
        args.putString(ARG_RESOLUTION, resolution.name());
        args.putBoolean(ARG_CAN_KEEP_ORIGINAL, canKeepOriginal);
        args.putInt(ARG_ORIGINAL_WIDTH, originalWidth);
        args.putInt(ARG_ORIGINAL_HEIGHT, originalHeight);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        eventBus = EventBus.getDefault();
        // Built on the activity's fragment manager; it is used only at click time to find this
        // dialog's tag.
        dialogManager = new DialogManager(requireActivity().getSupportFragmentManager());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = requireArguments();
        AspectRatio ratio = AspectRatio.valueOf(args.getString(ARG_RATIO));
        Resolution current = Resolution.valueOf(args.getString(ARG_RESOLUTION));
        boolean canKeepOriginal = args.getBoolean(ARG_CAN_KEEP_ORIGINAL);

        Dialog dialog = new Dialog(requireContext());
        dialog.setContentView(R.layout.resolution_dialog);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // A transparent window background lets only the layout draw, and the width fills the
            // screen.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        RadioGroup options = dialog.findViewById(R.id.resolution_options);
        // Buttons follow the enum's order, so the original option, when shown, comes last.
        for (Resolution resolution : Resolution.values()) {
            // Original is offered only when both hold: canKeepOriginal true with RATIO_ORIGINAL
            // shows it, while a false flag or any other ratio hides it.
            if (resolution == Resolution.RES_ORIGINAL
                    && !(canKeepOriginal && ratio == AspectRatio.RATIO_ORIGINAL)) continue;
            RadioButton option = new RadioButton(requireContext());
            option.setText(label(resolution, args));
            // If the current value is RES_ORIGINAL but that option is hidden, no button starts
            // checked.
            option.setChecked(resolution == current);
            option.setOnClickListener(v -> {
                dismiss();
                // Each lambda keeps its own loop constant, so the event carries that button's
                // resolution.
                eventBus.post(new ResolutionDismissedEvent(dialogManager.getDialogTag(this), resolution));
            });
            options.addView(option);
        }
        return dialog;
    }

    private String label(Resolution resolution, Bundle args) {
        if (resolution == Resolution.RES_ORIGINAL) {
            // Locale.US keeps the digits ASCII; e.g. 1920 and 1080 end the label with
            // "(1920x1080)".
            return String.format(Locale.US, "%s (%dx%d)", getString(R.string.original),
                    args.getInt(ARG_ORIGINAL_WIDTH), args.getInt(ARG_ORIGINAL_HEIGHT));
        }
        // E.g. RES_720 gives "720p".
        return resolution.getValue() + "p";
    }
}
