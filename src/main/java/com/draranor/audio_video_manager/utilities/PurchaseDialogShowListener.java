/*
 * Configures a purchase dialog once it appears on screen: it sets the button labels, builds the
 * message text and attaches click handlers. The message and the visibility of the watch-ad button
 * depend on the showWatchAd and adRewarded flags given to the constructor. Each handler first
 * calls the purchase screen or the callback listener, then dismisses the stored AlertDialog. It
 * must be registered as the dialog's OnShowListener, because the views it looks up exist only
 * after the dialog is shown.
 */
package com.draranor.audio_video_manager.utilities;

import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDialog;

import com.draranor.audio_video_manager.R;
import com.draranor.audio_video_manager.adController.RemoteConfigManager;
import com.draranor.audio_video_manager.interfaces.PurchaseOrRewardedDialogListener;

/**
 * Holds all inputs as final fields so that the anonymous click handlers created in onShow can read
 * them later.
 */
class PurchaseDialogShowListener implements DialogInterface.OnShowListener {
    final AppCompatActivity activity;
    final String message;
    final boolean showWatchAd;
    final boolean adRewarded;
    final int purchaseSource;
    final AlertDialog alertDialog;
    final PurchaseOrRewardedDialogListener listener;

    PurchaseDialogShowListener(AppCompatActivity activity, String message, boolean showWatchAd, boolean adRewarded, int purchaseSource, AlertDialog alertDialog, PurchaseOrRewardedDialogListener listener) {
        this.activity = activity;
        this.message = message;
        this.showWatchAd = showWatchAd;
        this.adRewarded = adRewarded;
        this.purchaseSource = purchaseSource;
        this.alertDialog = alertDialog;
        this.listener = listener;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        // The views must exist in the dialog's layout under these ids; a missing id yields null
        // and the following setText or setVisibility call throws NullPointerException.
        AppCompatDialog dialog = (AlertDialog) dialogInterface;
        Button positiveButton = dialog.findViewById(R.id.btn_positive);
        // The label switches between the free-trial text and the purchase text, depending on what
        // Utilities.canShowTrialOption reports for this activity.
        positiveButton.setText(
                Utilities.canShowTrialOption(activity) ? activity.getString(R.string.free_trial_text) :
                        activity.getString(R.string.purchase));
        Button negativeButton = dialog.findViewById(R.id.btn_negative);
        Button neutralButton = dialog.findViewById(R.id.btn_neutral);

        TextView tvContentView = dialog.findViewById(R.id.tv_content);
        String msg = message;
        // There are three outcomes, each separated from the base text by a blank line: without
        // showWatchAd the message is unchanged; with showWatchAd and no reward yet the
        // reward-or-purchase prompt is appended; with both flags set the rewarded text is
        // appended, formatted with the batch limit factor from RemoteConfigManager.
        if (showWatchAd && !adRewarded) {
            msg = message + "\n\n" + activity.getString(R.string.reward_or_purchase_msg);
        } else if (showWatchAd && adRewarded) {
            msg = message + "\n\n" + activity.getString(R.string.ad_rewarded_file_message, RemoteConfigManager.getInstance().getBatchLimitIncreaseFactor(activity));
        }

        tvContentView.setText(msg);
        // Hiding the negative button also removes the only way to trigger onWatchAdClick, which
        // keeps it consistent with the text chosen above.
        negativeButton.setVisibility(showWatchAd ? View.VISIBLE : View.GONE);

        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utilities.openPurchaseScreen(activity, purchaseSource, 2);
                // Logs the original message, not msg with the appended reward text.
                Utilities.logTotalPurchaseDialogCount(activity, message, true);
                // Dismisses the stored alertDialog field, not the dialogInterface received by
                // onShow; if the field is null, the dialog stays open after the click.
                if (null != alertDialog) {
                    alertDialog.dismiss();
                }
            }
        });

        // The listener is optional, so each callback is null-checked, and the dialog is still
        // dismissed when no listener is set.
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != listener) {
                    listener.onWatchAdClick();
                }
                if (null != alertDialog) {
                    alertDialog.dismiss();
                }
            }
        });

        neutralButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != listener) {
                    listener.onCancelClick();
                }
                if (null != alertDialog) {
                    alertDialog.dismiss();
                }
            }
        });
    }
}
