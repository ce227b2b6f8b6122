/*
 * The dialog starts on the spinner group and can switch to the success group. The countdown is one
 * CountDownTimer kept in a field. startTimer replaces any timer already running, and
 * showSuccessGroup, dismiss and a user cancel each stop it, so the message line stops changing
 * once the wait is over.
 */
package com.draranor.audio_video_manager.customDialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;

import com.draranor.audio_video_manager.R;

/**
 * Waiting dialog shown while a rewarded ad is being fetched. The progress group shows a spinner
 * with a countdown; the success group tells the user the premium feature is unlocked. Only a
 * dismissal by the user (back or touch outside) reaches the DismissListener.
 */
public class ProgressDialogue extends Dialog {

    public interface DismissListener {
        void onDisMissed();
    }

    private final String title;
    private final String message;
    private DismissListener listener;
    private CountDownTimer timer;
    private View progressGroup;
    private View successGroup;
    private TextView titleTextView;
    private TextView messageTextView;

    public ProgressDialogue(Context context, String title, String message) {
        super(context);
        this.title = title;
        this.message = message;
        setContentView(R.layout.dialog_progress_dialogue);
        progressGroup = findViewById(R.id.progress_group);
        successGroup = findViewById(R.id.success_group);
        titleTextView = findViewById(R.id.progress_title);
        messageTextView = findViewById(R.id.progress_message);
        // A null title or message leaves the text from the layout in place.
        if (title != null) titleTextView.setText(title);
        if (message != null) messageTextView.setText(message);
        // A cancel comes from back or a touch outside the dialog; if no listener has been set
        // through setListener by then, the cancel only stops the timer.
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                stopTimer();
                if (listener != null) {
                    listener.onDisMissed();
                }
            }
        });
    }

    public void setListener(DismissListener listener) {
        this.listener = listener;
    }

    public void showProgressGroup() {
        progressGroup.setVisibility(View.VISIBLE);
        successGroup.setVisibility(View.GONE);
    }

    public void showSuccessGroup() {
        stopTimer();
        progressGroup.setVisibility(View.GONE);
        successGroup.setVisibility(View.VISIBLE);
    }

    /**
     * Counts down the given time in whole seconds on the message line.
     */
    public void startTimer(long millis) {
        stopTimer();
        // The timer ticks every 1000 ms, and the seconds shown are the remaining milliseconds
        // divided by 1000 and truncated, so 4,999 ms left shows 4.
        timer = new CountDownTimer(millis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                messageTextView.setText(getContext().getString(R.string.progress_dialogue_wait_msg,
                        (int) (millisUntilFinished / 1000)));
            }

            // When the countdown ends, the last count stays on screen; nothing here closes the
            // dialog or changes its group.
            @Override
            public void onFinish() {
            }
        };
        timer.start();
    }

    private void stopTimer() {
        // The null check makes repeated calls harmless, for example dismiss after showSuccessGroup
        // has already stopped the timer.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public void dismiss() {
        stopTimer();
        super.dismiss();
    }
}
