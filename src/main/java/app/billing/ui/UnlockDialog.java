/*
 * Builds and shows the unlock prompt from a static method, outside the fragment lifecycle. It
 * inflates a custom layout and picks the title and body wording from AppUtils.isRatingEnabled. It
 * wires the three in-layout controls once the dialog appears. Purchase opens the purchase page,
 * retry runs the optional callback, and the exit icon just closes; each logs an analytics event
 * and then dismisses.
 */
package app.billing.ui;

import app.ui.base.BaseDialogFragment;
import app.callback.RetryCallback;

import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import app.analytics.Analytics;
import app.util.AppUtils;

import com.draranor.audio_video_manager.R;

/**
 * Simple modal dialog that offers purchase as the primary action and retry
 * as a secondary action.
 */
public class UnlockDialog extends BaseDialogFragment {

    public static void show(@NonNull AppCompatActivity activity, @NonNull String featureName, @Nullable RetryCallback retryCallback) {
        // Use the custom XML layout
        View view = LayoutInflater.from(activity).inflate(R.layout.custom_alert_dialog_3224, null, false);

        // Read once and captured by the listeners, so the wording and the purchase mode stay fixed
        // for this dialog even if the setting changes while it is open.
        boolean canPurchase = AppUtils.isRatingEnabled(activity);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.RoundedAlertDialogTheme);
        // Using setView instead of builder buttons means the dialog has no standard buttons; every
        // action comes from views inside the layout.
        builder.setView(view);
        // Back press or an outside tap can close the dialog without logging an event or calling
        // the retry callback.
        builder.setCancelable(true);

        AlertDialog dialog = builder.create();

        // When the dialog is shown, wire up the in-view button clicks so they
        // can dismiss the dialog.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dlog) {
                // Views are looked up here so the lookup runs after the dialog has installed its
                // content. Title and body are null-checked, but the purchase, retry and exit views
                // are assumed to exist in the layout.
                AlertDialog d = (AlertDialog) dlog;
                LinearLayout purchaseButton = d.findViewById(R.id.btn_purchase);
                LinearLayout retryButton = d.findViewById(R.id.btn_retry);
                ImageView iv_exit = d.findViewById(R.id.iv_exit);
                TextView tvTitle = d.findViewById(R.id.tv_title);
                TextView tvBody = d.findViewById(R.id.tv_body);

                if (tvTitle != null) {
                    tvTitle.setText(canPurchase ? activity.getString(R.string.unlock_this_feature_purchase) : activity.getString(R.string.unlock_this_feature_donate));
                }
                if (tvBody != null) {
                    tvBody.setText(canPurchase ? activity.getString(R.string.your_monthly_subscription_helps_creating_this_feature) : activity.getString(R.string.your_monthly_contribution_helps_creating_this_feature_further));
                }

                purchaseButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Analytics.getInstance().logEvent(activity, "purchase_button");
                        // Passes mode 1 when canPurchase is true and mode 2 otherwise.
                        AppUtils.showPurchasePage(activity, featureName, canPurchase ? 1 : 2);
                        if (dialog != null) dialog.dismiss();
                    }
                });

                retryButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Analytics.getInstance().logEvent(activity, "retry_button");
                        // A null callback makes retry behave like close apart from the logged
                        // event name.
                        if (retryCallback != null) {
                            retryCallback.onRetry();
                        }
                        if (dialog != null) dialog.dismiss();
                    }
                });

                iv_exit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Analytics.getInstance().logEvent(activity, "close_button");
                        if (dialog != null) dialog.dismiss();
                    }
                });
            }
        });

        // If the activity is not alive, the built dialog is never shown and is simply dropped.
        if (AppUtils.isContextAlive(activity, null)) {
            dialog.show();
        }
    }
}
