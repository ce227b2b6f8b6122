/*
 * Shows a message dialog built entirely from the arguments set by newInstance: an optional image,
 * title and content, button captions, and a type flag that moves the image beside the title.
 * onCreate sets up the default EventBus and a DialogManager. onCreateDialog then inflates the
 * layout, fills the views from the arguments and attaches click handlers. The positive button
 * dismisses the dialog and posts an InfoDialogDismissedEvent carrying the dialog's tag; the
 * negative button only dismisses, posting nothing. Subclasses can change the positive action by
 * overriding onPositiveClicked.
 */
package com.draranor.audio_video_manager.module.newVideoMergerModule.screen.dialogs.infoDialog;

import app.ui.base.BaseDialogFragment;
import org.greenrobot.eventbus.EventBus;

import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.draranor.audio_video_manager.R;
import com.draranor.audio_video_manager.dialog.common.DialogEnterAnimation;
import com.draranor.audio_video_manager.dialog.common.DialogExitAnimation;

import com.draranor.audio_video_manager.dialog.DialogManager;

public class InfoDialog extends BaseDialogFragment {
    protected EventBus eventBus;
    protected DialogManager dialogUtil;

    private ImageView imageView;
    private TextView titleView;
    private TextView contentView;
    private TextView positiveButton;
    private TextView negativeButton;

    /**
     * Starts as true and is overwritten in onCreateDialog by the argument, which also defaults to
     * true when it is absent.
     */
    private boolean cancelOnOutsideClick = true;

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        // Throws at once when the fragment was not given arguments, for example when it was
        // created without newInstance.
        if (getArguments() == null)
            throw new IllegalStateException("arguments mustn't be null");

        Dialog dialog = new Dialog(requireContext(), R.style.DialogNoTitleStyle);

        if (getArguments() != null)
            cancelOnOutsideClick = getArguments().getBoolean("ARG_CANCEL_ON_OUTSIDE_CLICK", true);
        dialog.setCanceledOnTouchOutside(cancelOnOutsideClick);
        // The layout must contain all five ids bound in bindViews; a missing one leaves its field
        // null, and the later setVisibility or listener calls would then throw.
        dialog.setContentView(R.layout.dialog_input_label);
        bindViews(dialog);
        setButtonListeners();
        return dialog;
    }

    private void bindViews(Dialog dialog) {
        imageView = dialog.findViewById(R.id.dialog_image);
        titleView = dialog.findViewById(R.id.dialog_title);
        contentView = dialog.findViewById(R.id.dialog_content);
        positiveButton = dialog.findViewById(R.id.btn_dialog_positive);
        negativeButton = dialog.findViewById(R.id.btn_dialog_negative);

        if (getArguments() != null) {
            // The image view is shown only when an image id is set and the type is -1. With a type
            // such as 0, the image view is hidden and applyTitleStyle draws the image at the start
            // of the title instead. If there is also no title, the image appears nowhere.
            if (getArguments().getInt("ARG_IMAGE", -1) != -1
                    && getArguments().getInt("ARG_TYPE", -1) == -1) {
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageResource(getArguments().getInt("ARG_IMAGE"));
            } else {
                imageView.setVisibility(View.GONE);
            }

            if (getArguments().getString("ARG_TITLE", null) != null) {
                titleView.setVisibility(View.VISIBLE);
                titleView.setText(getArguments().getString("ARG_TITLE"));
                // Styling applies whenever a type other than -1 was passed.
                applyTitleStyle(getArguments().getInt("ARG_TYPE", -1) != -1);
            } else {
                titleView.setVisibility(View.GONE);
            }

            // Unlike the title, the content view is never hidden, so with no content it keeps
            // whatever text the layout defines.
            if (getArguments().getString("ARG_CONTENT", null) != null) {
                contentView.setText(getArguments().getString("ARG_CONTENT"));
                // True switches the content to start alignment; false leaves the layout's gravity
                // unchanged.
                if (getArguments().getBoolean("ARG_CONTENT_TEXT_ALIGNMENT", false)) {
                    contentView.setGravity(Gravity.START);
                }
            }

            // A null caption keeps the layout's label, and the positive button's visibility is
            // never changed here.
            if (getArguments().getString("ARG_POSITIVE_BUTTON_CAPTION", null) != null) {
                positiveButton.setText(getArguments().getString("ARG_POSITIVE_BUTTON_CAPTION"));
            }

            // hide if negative capt is null
            if (getArguments().getString("ARG_NEGATIVE_BUTTON_CAPTION", null) != null) {
                negativeButton.setVisibility(View.VISIBLE);
                negativeButton.setText(getArguments().getString("ARG_NEGATIVE_BUTTON_CAPTION"));
            } else {
                negativeButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The negativeColor argument is stored as the negative button caption, so passing null hides
     * that button. An image or type of -1 means none, matching the defaults read in bindViews.
     */
    public static InfoDialog newInstance(
            int image,
            String title,
            String content,
            String positiveButtonCaption,
            String negativeColor,
            int type,
            boolean isContentAlignLeft,
            boolean cancelOnOutsideClick
    ) {
        InfoDialog dialog = new InfoDialog();

        Bundle args = new Bundle(7);
        args.putInt("ARG_IMAGE", image);
        args.putString("ARG_TITLE", title);
        args.putString("ARG_CONTENT", content);
        args.putString("ARG_POSITIVE_BUTTON_CAPTION", positiveButtonCaption);
        args.putString("ARG_NEGATIVE_BUTTON_CAPTION", negativeColor);
        args.putBoolean("ARG_CONTENT_TEXT_ALIGNMENT", isContentAlignLeft);
        args.putInt("ARG_TYPE", type);
        args.putBoolean("ARG_CANCEL_ON_OUTSIDE_CLICK", cancelOnOutsideClick);
        dialog.setArguments(args);
        dialog.setEnterAnimation(DialogEnterAnimation.SLIDE_IN_FROM_RIGHT);
        dialog.setExitAnimation(DialogExitAnimation.SLIDE_OUT_FROM_LEFT);
        return dialog;
    }

    /**
     * Used by the negative button; it dismisses the dialog without posting any event.
     */
    static void closeDialog(InfoDialog inputDialogFragment) {
        inputDialogFragment.dismissDialog();
    }

    private void dismissDialog() {
        dismiss();
    }

    /**
     * Reached only when a title is present. The styled title shows the image at its start with 20
     * pixels of padding, is start-aligned and has its top margin removed. The cast requires the
     * title's parent layout to supply margin layout params.
     */
    private void applyTitleStyle(boolean isStyled) {
        if (!isStyled) {
            return;
        }

        if (getArguments() != null && getArguments().getInt("ARG_IMAGE", -1) != -1) {
            Drawable drawable = getResources().getDrawable(getArguments().getInt("ARG_IMAGE"));
            titleView.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null, null);
            titleView.setCompoundDrawablePadding(20);
        }

        titleView.setGravity(Gravity.START);

        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) titleView.getLayoutParams();
        marginLayoutParams.topMargin = 0;
        titleView.setLayoutParams(marginLayoutParams);
    }

    private void setButtonListeners() {
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPositiveClicked();
            }
        });

        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDialog(InfoDialog.this);
            }
        });

    }

    protected void onPositiveClicked() {
        // Dismisses first, then posts the event. Subscribers tell which dialog closed by the tag
        // DialogManager reports for this fragment.
        dismiss();
        eventBus.post(new InfoDialogDismissedEvent(dialogUtil.getDialogTag(this), InfoDialogDismissedEvent.ClickedButton.POSITIVE));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        eventBus = EventBus.getDefault();
        dialogUtil = new DialogManager(requireActivity().getSupportFragmentManager());
    }
}
