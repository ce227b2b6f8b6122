/*
 * Shows a dialog of aspect-ratio choices, marks the current one, and reports the chosen ratio
 * through the default EventBus. newInstance puts the current ratio's name and whether the
 * keep-original option is offered into the fragment arguments. onCreate gets the bus and a
 * DialogManager. onCreateDialog then reads the arguments, sets the layout, binds the views and
 * highlights the current ratio. Each ratio has a button and an indicator, and a click on either
 * dismisses the dialog and posts an AspectRatioChangeEvent with this dialog's tag and the ratio.
 */
package ui.aspectratio;

import com.draranor.audio_video_manager.dialog.DialogManager;
import org.greenrobot.eventbus.EventBus;
import app.ui.base.BaseDialogFragment;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.draranor.audio_video_manager.R;
import com.draranor.audio_video_manager._enum.AspectRatio;

public class AspectRatioDialogFragment extends BaseDialogFragment implements View.OnClickListener {
    /**
     * Argument keys written by newInstance and read back in onCreateDialog.
     */
    private final static String ARG_SELECT_RATIO = "ARG_SELECT_RATIO";
    private final static String ARG_CAN_KEEP_ORIGINAL_RATIO = "ARG_CAN_KEEP_ORIGINAL_RATIO";
    /**
     * Both are set in onCreate, which the fragment lifecycle runs before onCreateDialog and before
     * any click.
     */
    protected EventBus eventBus;
    protected DialogManager themeHelper;
    /**
     * Each ratio has a button and an indicator image, and onClick treats a tap on either one the
     * same way.
     */
    private ImageButton
            ratio16x9Button,
            ratio1x1Button,
            ratio9x16Button,
            ratio4x3Button,
            ratio4x5Button,
            ratio2x1Button,
            ratio1x2Button,
            ratioOriginalButton,
            ratio16x9Indicator,
            ratio1x1Indicator,
            ratio9x16Indicator,
            ratio4x3Indicator,
            ratio4x5Indicator,
            ratio2x1Indicator,
            ratio1x2Indicator,
            ratioOriginalIndicator;
    private TextView originalRatioLabel;

    /**
     * Boxed and null until onCreateDialog reads it from the arguments; bindViews unboxes it, so it
     * must be assigned before that call.
     */
    private Boolean canKeepOriginalRatio;

    /**
     * Dismisses first, then posts. The event's target identifier is the tag that themeHelper
     * returns for this dialog.
     */
    private void selectRatio(AspectRatio ratio) {
        dismiss();
        eventBus.post(new AspectRatioChangeEvent(themeHelper.getDialogTag(this), ratio));
    }

    /**
     * Looks up the sixteen image buttons and the label in the dialog's content, so it must run
     * after setContentView. Every button and indicator sends its clicks to onClick.
     */
    private void bindViews(Dialog dialog) {
        ratio16x9Button = dialog.findViewById(R.id._16_9_ratio);
        ratio1x1Button = dialog.findViewById(R.id._1_1_ratio);
        ratio9x16Button = dialog.findViewById(R.id._9_16_ratio);
        ratio4x3Button = dialog.findViewById(R.id._4_3_ratio);
        ratio4x5Button = dialog.findViewById(R.id._4_5_ratio);
        ratio2x1Button = dialog.findViewById(R.id._2_1_ratio);
        ratio1x2Button = dialog.findViewById(R.id._1_2_ratio);
        ratioOriginalButton = dialog.findViewById(R.id.keep_ratio);

        ratio16x9Indicator = dialog.findViewById(R.id.ic_16_9_indicator);
        ratio1x1Indicator = dialog.findViewById(R.id.ic_1_1_indicator);
        ratio9x16Indicator = dialog.findViewById(R.id.ic_9_16_indicator);
        ratio4x3Indicator = dialog.findViewById(R.id.ic_4_3_indicator);
        ratio4x5Indicator = dialog.findViewById(R.id.ic_4_5_indicator);
        ratio2x1Indicator = dialog.findViewById(R.id.ic_2_1_indicator);
        ratio1x2Indicator = dialog.findViewById(R.id.ic_1_2_indicator);
        ratioOriginalIndicator = dialog.findViewById(R.id.ic_keep_ratio_indicator);

        // assign listeners
        ratio16x9Button.setOnClickListener(this);
        ratio1x1Button.setOnClickListener(this);
        ratio9x16Button.setOnClickListener(this);
        ratio4x3Button.setOnClickListener(this);
        ratio4x5Button.setOnClickListener(this);
        ratio2x1Button.setOnClickListener(this);
        ratio1x2Button.setOnClickListener(this);
        ratioOriginalButton.setOnClickListener(this);

        ratio16x9Indicator.setOnClickListener(this);
        ratio1x1Indicator.setOnClickListener(this);
        ratio9x16Indicator.setOnClickListener(this);
        ratio4x3Indicator.setOnClickListener(this);
        ratio4x5Indicator.setOnClickListener(this);
        ratio2x1Indicator.setOnClickListener(this);
        ratio1x2Indicator.setOnClickListener(this);
        ratioOriginalIndicator.setOnClickListener(this);

        originalRatioLabel = dialog.findViewById(R.id.original_ratio_label);

        // GONE rather than INVISIBLE, so the keep-original button, its indicator and its label
        // take no space when the option is not offered.
        if (!canKeepOriginalRatio) {
            ratioOriginalButton.setVisibility(View.GONE);
            ratioOriginalIndicator.setVisibility(View.GONE);
            originalRatioLabel.setVisibility(View.GONE);
        }
    }

    /**
     * Only the current ratio's button and indicator get the selected images, and the rest keep
     * what the layout gives them. Example: RATIO_4_3 swaps just the 4:3 pair.
     */
    private void updateRatioIcons(AspectRatio selectedRatio) {
        switch (selectedRatio) {
            case RATIO_16_9:
                ratio16x9Button.setImageResource(R.drawable.ic_16_9_selected);
                ratio16x9Indicator.setImageResource(R.drawable.ic_selected_indicator);
                break;
            case RATIO_1_1:
                ratio1x1Button.setImageResource(R.drawable.ic_1_1_selected);
                ratio1x1Indicator.setImageResource(R.drawable.ic_selected_indicator);
                break;
            case RATIO_9_16:
                ratio9x16Button.setImageResource(R.drawable.ic_9_16_selected);
                ratio9x16Indicator.setImageResource(R.drawable.ic_selected_indicator);
                break;
            case RATIO_4_3:
                ratio4x3Button.setImageResource(R.drawable.ic_4_3_selected);
                ratio4x3Indicator.setImageResource(R.drawable.ic_selected_indicator);
                break;
            case RATIO_4_5:
                ratio4x5Button.setImageResource(R.drawable.ic_4_5_selected);
                ratio4x5Indicator.setImageResource(R.drawable.ic_selected_indicator);
                break;
            case RATIO_2_1:
                ratio2x1Button.setImageResource(R.drawable.ic_2_1_selected);
                ratio2x1Indicator.setImageResource(R.drawable.ic_selected_indicator);
                break;
            case RATIO_1_2:
                ratio1x2Button.setImageResource(R.drawable.ic_1_2_selected);
                ratio1x2Indicator.setImageResource(R.drawable.ic_selected_indicator);
                break;
            case RATIO_ORIGINAL:
                ratioOriginalButton.setImageResource(R.drawable.ic_keep_ratio_selected);
                ratioOriginalIndicator.setImageResource(R.drawable.ic_selected_indicator);
                break;
        }
    }

    /**
     * The ratio is stored by enum name and turned back into a constant with AspectRatio.valueOf in
     * onCreateDialog.
     */
    public static AspectRatioDialogFragment newInstance(AspectRatio selectedRatio, boolean canKeepOriginalRatio) {
        AspectRatioDialogFragment dialogFragment = new AspectRatioDialogFragment();

        // 4 is only the initial capacity, and two entries are stored.
        Bundle args = new Bundle(4);
        args.putString(ARG_SELECT_RATIO, selectedRatio.name());
        args.putBoolean(ARG_CAN_KEEP_ORIGINAL_RATIO, canKeepOriginalRatio);

        dialogFragment.setArguments(args);
        return dialogFragment;
    }

    @Override
    public void onClick(View view) {
        // Button and indicator ids fall through to the same ratio. For example, _4_5_ratio and
        // ic_4_5_indicator both pick RATIO_4_5.
        switch (view.getId()) {
            case R.id._16_9_ratio:
            case R.id.ic_16_9_indicator:
                selectRatio(AspectRatio.RATIO_16_9);
                break;

            case R.id._1_1_ratio:
            case R.id.ic_1_1_indicator:
                selectRatio(AspectRatio.RATIO_1_1);
                break;

            case R.id._9_16_ratio:
            case R.id.ic_9_16_indicator:
                selectRatio(AspectRatio.RATIO_9_16);
                break;

            case R.id._4_3_ratio:
            case R.id.ic_4_3_indicator:
                selectRatio(AspectRatio.RATIO_4_3);
                break;

            case R.id._4_5_ratio:
            case R.id.ic_4_5_indicator:
                selectRatio(AspectRatio.RATIO_4_5);
                break;

            case R.id._2_1_ratio:
            case R.id.ic_2_1_indicator:
                selectRatio(AspectRatio.RATIO_2_1);
                break;

            case R.id._1_2_ratio:
            case R.id.ic_1_2_indicator:
                selectRatio(AspectRatio.RATIO_1_2);
                break;

            case R.id.keep_ratio:
            case R.id.ic_keep_ratio_indicator:
                selectRatio(AspectRatio.RATIO_ORIGINAL);
                break;
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        eventBus = EventBus.getDefault();
        // Built from the activity's fragment manager; selectRatio uses it to get this dialog's
        // tag.
        themeHelper = new DialogManager(requireActivity().getSupportFragmentManager());
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {

        // Without the arguments set by newInstance there is nothing to read, so creation stops
        // here.
        if (getArguments() == null)
            throw new IllegalStateException("arguments mustn't be null");

        canKeepOriginalRatio = getArguments().getBoolean(ARG_CAN_KEEP_ORIGINAL_RATIO);

        Dialog dialog = new Dialog(requireContext());
        dialog.setContentView(R.layout.aspect_ratio_dialog);

        // getWindow can return null. When a window exists, its background is made transparent and
        // it spans the full width while its height wraps the content.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        bindViews(dialog);
        // valueOf throws if the stored name matches no constant, and a missing entry gives null,
        // which valueOf also rejects.
        AspectRatio selectedRatio = AspectRatio.valueOf(getArguments().getString(ARG_SELECT_RATIO));
        // Runs after bindViews because it writes to the views bound there.
        updateRatioIcons(selectedRatio);
        return dialog;
    }
}
