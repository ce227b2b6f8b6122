/*
 * Sends the user to the purchase page, passing choice 1 when useAltLabel is set (trial only) and 2
 * otherwise. It then logs the confirm event and closes the dialog.
 */
package app.util;

import android.view.View;

class RewardDialogUpgradeClick implements View.OnClickListener {
    final RewardDialogListener listener;

    RewardDialogUpgradeClick(RewardDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        AppUtils.showPurchasePage(listener.activity,
                listener.purchaseSource,
                listener.useAltLabel ? 1 : 2);

        AppUtils.trackDialogEvent(listener.activity,
                listener.extraText, true);

        if (listener.dialog != null) {
            listener.dialog.dismiss();
        }
    }
}
