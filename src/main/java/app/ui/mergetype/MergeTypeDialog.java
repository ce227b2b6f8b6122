/*
 * Shows one radio option per merge type and reports a click through MergeTypeListener. The side by
 * side and top-bottom options are disabled unless the file count is exactly two. Clicking an
 * option marks the dialog as chosen, closes it and reports the type. Any other dismissal asks the
 * listener to show its hint.
 */
package app.ui.mergetype;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.draranor.audio_video_manager.R;
import com.draranor.audio_video_manager.module.newVideoMergerModule.mergerModule._enum.MergeType;

import app.ui.base.BaseDialogFragment;

/**
 * Lets the user choose how the clips are merged. Side by side and top-bottom need exactly two
 * clips; with any other count only sequential can be chosen. Arguments: "file_count" and the
 * current "merger_type".
 */
public class MergeTypeDialog extends BaseDialogFragment {
    private MergeTypeCallbacks.MergeTypeListener listener;
    /**
     * True once an option was clicked; onDismiss uses it to tell a choice from a plain close.
     */
    private boolean chosen;

    public static MergeTypeDialog newInstance(Bundle args) {
        MergeTypeDialog dialog = new MergeTypeDialog();
        dialog.setArguments(args);
        return dialog;
    }

    public void setListener(MergeTypeCallbacks.MergeTypeListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(requireContext());
        dialog.setContentView(R.layout.merge_type_dialog);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // A missing file count reads as 0, which leaves only sequential enabled.
        int fileCount = requireArguments().getInt("file_count", 0);
        MergeType current = (MergeType) requireArguments().getSerializable("merger_type");
        // A missing current type falls back to sequential.
        if (current == null) current = MergeType.SEQUENTIAL;

        bindOption(dialog, R.id.merge_type_sequential, MergeType.SEQUENTIAL, current, true);
        bindOption(dialog, R.id.merge_type_side_by_side, MergeType.SIDE_BY_SIDE, current, fileCount == 2);
        bindOption(dialog, R.id.merge_type_top_bottom, MergeType.TOP_BOTTOM, current, fileCount == 2);
        TextView hint = dialog.findViewById(R.id.merge_type_hint);
        // The hint shows whenever the two-clip options are disabled.
        hint.setVisibility(fileCount == 2 ? View.GONE : View.VISIBLE);
        return dialog;
    }

    private void bindOption(Dialog dialog, int id, MergeType type, MergeType current, boolean enabled) {
        RadioButton option = dialog.findViewById(id);
        // A disabled option can still show as checked, when the current type is side by side or
        // top-bottom and the count is not two.
        option.setChecked(type == current);
        option.setEnabled(enabled);
        option.setOnClickListener(v -> {
            // Set before dismiss, so onDismiss, which dismissal triggers, sees the choice and
            // skips the hint.
            chosen = true;
            dismiss();
            // The listener is called after dismiss, once per click.
            if (listener != null) listener.onMergeTypeSelected(type);
        });
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Closing without a click, for example by back or by cancelling, reaches
        // showMergeTypeHintOnce.
        if (!chosen && listener != null) listener.showMergeTypeHintOnce();
    }
}
