/*
 * Shows a two-choice dialog where the user picks between playing together and playing one after
 * another. The current mode arrives through the argument bundle and pre-checks the matching radio
 * button. A tap on any row, label or radio dismisses the dialog and posts a
 * PlayModeDialogDismissEvent on the default EventBus. The event carries this dialog's tag from
 * DialogManager and the chosen mode. Create it with newInstance, because onCreateDialog throws
 * when there are no arguments, and onCreate sets the bus and tagger that every click needs.
 */
package com.draranor.audio_video_manager.module.newVideoMergerModule.screen.dialogs.playModeDialog;

import org.greenrobot.eventbus.EventBus;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.draranor.audio_video_manager.R;
import com.draranor.audio_video_manager.dialog.common.DialogEnterAnimation;
import com.draranor.audio_video_manager.dialog.common.DialogExitAnimation;

import app.ui.base.BaseDialogFragment;
import com.draranor.audio_video_manager.dialog.DialogManager;

public class PlayModeDialog extends BaseDialogFragment {

    /**
     * Default EventBus, set in onCreate; each dismissal posts its result here instead of returning
     * it to a caller.
     */
    protected EventBus eventBus;
    /**
     * Built on the activity's fragment manager and used only to look up this dialog's tag, so
     * subscribers can tell which dialog instance answered.
     */
    protected DialogManager eventTagger;
    /**
     * Mode read from the arguments; true checks the one-after-another radio, false the together
     * radio.
     */
    boolean playOneAfterAnother;


    View playTogetherRow, playOneAfterAnotherRow;
    TextView playTogetherText, playOneAfterAnotherText;
    RadioButton playTogetherRadio, playOneAfterAnotherRadio;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.eventBus = EventBus.getDefault();
        this.eventTagger = new DialogManager(requireActivity().getSupportFragmentManager());
    }


    /**
     * Stores the mode under the exact key "is Play One After Another", spaces included, which
     * onCreateDialog reads back. If the two strings differ, getBoolean falls back to false. Also
     * sets slide-in and slide-out animations.
     */
    public static PlayModeDialog newInstance(boolean playOneAfterAnother) {
        PlayModeDialog dialog = new PlayModeDialog();
        Bundle args = new Bundle();
        args.putBoolean("is Play One After Another", playOneAfterAnother);
        dialog.setArguments(args);
        dialog.setEnterAnimation(DialogEnterAnimation.SLIDE_IN_FROM_RIGHT);
        dialog.setExitAnimation(DialogExitAnimation.SLIDE_OUT_FROM_LEFT);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Only newInstance sets arguments, so a dialog created any other way fails here instead of
        // quietly defaulting the mode.
        if (getArguments() == null) {
            throw new IllegalStateException("arguments mustn't be null");
        }
        Dialog dialog = new Dialog(requireContext());
        dialog.setContentView(R.layout.play_mode_dialog);
        // A transparent background lets the layout's own shape show; the window spans the full
        // width and wraps its height.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        playOneAfterAnother = getArguments().getBoolean("is Play One After Another");

        Log.d("Test_one_after", "onCreateDialog: " + playOneAfterAnother);

        playTogetherText = dialog.findViewById(R.id.play_together_text);
        playOneAfterAnotherText = dialog.findViewById(R.id.play_one_after_another_text);
        playTogetherRadio = dialog.findViewById(R.id.play_together_radio);
        playOneAfterAnotherRadio = dialog.findViewById(R.id.play_one_after_another_radio);

        // Exactly one radio ends up checked: with playOneAfterAnother true, together is unchecked
        // and one-after-another is checked.
        playTogetherRadio.setChecked(!playOneAfterAnother);
        playOneAfterAnotherRadio.setChecked(playOneAfterAnother);

        playTogetherText.setText("Play Together");
        playOneAfterAnotherText.setText("Play One After Another");

        playTogetherRow = dialog.findViewById(R.id.play_together_row);
        playOneAfterAnotherRow = dialog.findViewById(R.id.play_one_after_another_row);

        // The label, the radio and the whole row all route to the same handler, so the full row is
        // the tap target for each choice.
        playTogetherText.setOnClickListener(view -> selectPlayTogether(this));
        playTogetherRadio.setOnClickListener(view -> selectPlayTogether(this));

        playOneAfterAnotherText.setOnClickListener(view -> selectPlayOneAfterAnother(this));
        playOneAfterAnotherRadio.setOnClickListener(view -> selectPlayOneAfterAnother(this));

        playTogetherRow.setOnClickListener(view -> selectPlayTogether(this));
        playOneAfterAnotherRow.setOnClickListener(view -> selectPlayOneAfterAnother(this));

        return dialog;
    }

    /**
     * Static helpers take the dialog explicitly and only forward to its private dismiss method.
     */
    static void selectPlayTogether(PlayModeDialog dialog) {
        dialog.dismissWithPlayTogether();
    }


    static void selectPlayOneAfterAnother(PlayModeDialog dialog) {
        dialog.dismissWithPlayOneAfterAnother();
    }

    /**
     * Posts PLAYONEAFTERANOTHER even when that was already the mode; the subscriber, not this
     * dialog, decides what to do with the choice.
     */
    private void dismissWithPlayOneAfterAnother() {
        dismiss();
        eventBus.post(new PlayModeDialogDismissEvent(
                eventTagger.getDialogTag(this),
                PlayModeDialogDismissEvent.ClickedButton.PLAYONEAFTERANOTHER));
    }

    /**
     * Same flow as the other choice, posting PLAYTOGETHER.
     */
    private void dismissWithPlayTogether() {

        dismiss();
        eventBus.post(new PlayModeDialogDismissEvent(
                eventTagger.getDialogTag(this),
                PlayModeDialogDismissEvent.ClickedButton.PLAYTOGETHER));
    }

}
