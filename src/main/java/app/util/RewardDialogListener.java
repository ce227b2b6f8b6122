/*
 * Fills in and wires up the reward dialog once it is on screen. AppUtils.buildRewardDialog
 * inflates the card layout, builds the AlertDialog, creates this listener with the dialog and
 * callback, and registers it as the show listener. onShow then sets texts, icons and visibility
 * from the stored flags. It attaches four click handlers: upgrade and share each go to their own
 * listener class, and watch-ad and close report to the AdActionCallback.
 */
package app.util;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.draranor.audio_video_manager.R;

import app.callback.AdActionCallback;

class RewardDialogListener implements DialogInterface.OnShowListener {
    final String extraText;
    final boolean showBonus;
    final AppCompatActivity activity;
    final int bonusAmount;
    final String message;
    final boolean useAltLabel;
    final boolean showSecondaryOption;
    final String purchaseSource;
    final AlertDialog dialog;
    final AdActionCallback callback;

    /**
     * Fields are filled in the order buildRewardDialog passes its values. showBonus receives the
     * share-reward eligibility, useAltLabel receives isRatingEnabled, and showSecondaryOption
     * receives the caller's showBonus.
     */
    RewardDialogListener(String extraText, boolean showBonus,
                         AppCompatActivity activity, int bonusAmount, String message,
                         boolean useAltLabel, boolean showSecondaryOption,
                         String purchaseSource,
                         AlertDialog dialog,
                         AdActionCallback callback) {
        this.extraText = extraText;
        this.showBonus = showBonus;
        this.activity = activity;
        this.bonusAmount = bonusAmount;
        this.message = message;
        this.useAltLabel = useAltLabel;
        this.showSecondaryOption = showSecondaryOption;
        this.purchaseSource = purchaseSource;
        this.dialog = dialog;
        this.callback = callback;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        // The views come from the layout set through the builder's setView, so they can only be
        // looked up here, once the dialog is showing.
        AlertDialog alertDialog = (AlertDialog) dialogInterface;
        ImageView dialogTextImage = alertDialog.findViewById(R.id.iv_dialog_text);

        CardView goProButton = alertDialog.findViewById(R.id.btn_go_pro);
        TextView goProText = alertDialog.findViewById(R.id.dialog_text_go_pro);

        CardView cancelButton = alertDialog.findViewById(2131362050);
        ImageView closeIcon = alertDialog.findViewById(R.id.btn_close_icon);

        CardView shareButton = alertDialog.findViewById(R.id.btn_share);

        TextView dialogText = alertDialog.findViewById(2131363369);
        TextView dialogMessageText = alertDialog.findViewById(R.id.tv_dialog_text);
        TextView cancelTextView = alertDialog.findViewById(R.id.tv_cancel);
        TextView shareTextView = alertDialog.findViewById(R.id.tv_share);

        // The share row appears only when the share reward is allowed. bonusAmount fills both
        // placeholders of the share text, for example 5 and 5.
        if (showBonus) {
            shareTextView.setText(activity.getString(R.string.share_reward_text,
                    bonusAmount, bonusAmount));
            shareTextView.setVisibility(View.VISIBLE);
            shareButton.setVisibility(View.VISIBLE);
        } else {
            shareTextView.setVisibility(View.GONE);
            shareButton.setVisibility(View.GONE);
        }

        dialogText.setText(message);
        // The main button reads buy_now when useAltLabel is set and dismiss otherwise.
        // RewardDialogUpgradeClick uses the same flag to pick the purchase mode.
        goProText.setText(activity.getString(useAltLabel ?
                R.string.buy_now :
                R.string.dismiss
        ));

        // With null or empty extraText the message view keeps the visibility the layout gives it.
        if (extraText != null && !extraText.isEmpty()) {
            dialogMessageText.setText(extraText);
            dialogMessageText.setVisibility(View.VISIBLE);
        }

        // The secondary flag chooses both the icon and whether the watch-ad button is shown.
        if (showSecondaryOption) {
            dialogTextImage.setImageResource(R.drawable.ic_hourglass_white);

            cancelTextView.setVisibility(View.VISIBLE);
            cancelButton.setVisibility(View.VISIBLE);

        } else {
            dialogTextImage.setImageResource(R.drawable.ic_insufficient_space);

            cancelTextView.setVisibility(View.GONE);
            cancelButton.setVisibility(View.GONE);
        }

        goProButton.setOnClickListener(new RewardDialogUpgradeClick(RewardDialogListener.this));

        // Runs onWatchAd before closing the dialog.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (callback != null) {
                    callback.onWatchAd();
                }

                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });

        // The close icon reports onCancel instead, so the caller can tell a dismissal apart from a
        // request to watch an ad.
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (callback != null) {
                    callback.onCancel();
                }

                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });

        shareButton.setOnClickListener(new RewardDialogShareClick(RewardDialogListener.this));
    }
}
