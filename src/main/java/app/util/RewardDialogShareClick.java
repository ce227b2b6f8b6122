/*
 * Grants the app-share reward. It logs the event, stamps the share time, and adds bonusAmount to
 * the queued count, for example 3 + 5 = 8. It then closes the dialog and opens the share chooser.
 */
package app.util;

import android.os.Bundle;
import android.view.View;

import com.google.firebase.analytics.FirebaseAnalytics;

class RewardDialogShareClick implements View.OnClickListener {
    final RewardDialogListener listener;

    RewardDialogShareClick(RewardDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        FirebaseAnalytics.getInstance(listener.activity).logEvent(
                "REWARDED_APP_SHARE",
                new Bundle());

        // buildRewardDialog compares this stamp against 24 hours (86,400,000 ms) before it offers
        // the share reward again.
        AppPaths.lastPosition = System.currentTimeMillis();
        int cnt = AppPaths.getQueuedCount();
        AppPaths.setQueuedCount(cnt + listener.bonusAmount, true, listener.activity);
        AppPreferences.setLastAppShareRewardTime(listener.activity, AppPaths.lastPosition);
        if (listener.dialog != null) {
            listener.dialog.dismiss();
        }
        AppUtils.shareText(listener.activity, "social", "app-share-reward");
    }
}
