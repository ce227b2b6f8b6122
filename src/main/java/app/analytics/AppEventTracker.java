/*
 * Holds purchase-screen state in one shared instance: the setters record the source, the layout
 * variant and the user's choices, and the two log methods send them to Firebase Analytics. The log
 * calls read whatever the setters last stored, so the setters must run before them. Fields that
 * were never set go out as null, 0 or false.
 */
package app.analytics;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Purchase-screen analytics: remembers how the purchase screen was opened and what the user did
 * there, and sends it with the screen-opened and purchase events.
 */
public class AppEventTracker {
    private static final AppEventTracker instance = new AppEventTracker();

    private String source;
    private int purchaseScreenVariant;
    private boolean showOnlyTrial;
    private boolean showAllProducts;
    private boolean purchaseClicked;

    private AppEventTracker() {
    }

    public static AppEventTracker getInstance() {
        return instance;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setPurchaseScreenVariant(int purchaseScreenVariant) {
        this.purchaseScreenVariant = purchaseScreenVariant;
    }

    public void setShowOnlyTrial(boolean showOnlyTrial) {
        this.showOnlyTrial = showOnlyTrial;
    }

    public void setShowAllProducts(boolean showAllProducts) {
        this.showAllProducts = showAllProducts;
    }

    public void setPurchaseClicked(boolean purchaseClicked) {
        this.purchaseClicked = purchaseClicked;
    }

    public void logPurchaseScreenOpened(Context context) {
        FirebaseAnalytics.getInstance(context).logEvent("purchase_screen_opened", buildParams());
    }

    /**
     * Sends the base parameters plus the product and two flags that only this event carries;
     * from_purchase_screen is the purchaseClicked value.
     */
    public void logPurchase(Context context, String product) {
        Bundle params = buildParams();
        params.putString("product", product);
        params.putBoolean("show_all_products", showAllProducts);
        params.putBoolean("from_purchase_screen", purchaseClicked);
        FirebaseAnalytics.getInstance(context).logEvent("purchase_completed", params);
    }

    /**
     * Used by both events; a source that was never set is put as null.
     */
    private Bundle buildParams() {
        Bundle params = new Bundle();
        params.putString("source", source);
        params.putInt("variant", purchaseScreenVariant);
        params.putBoolean("show_only_trial", showOnlyTrial);
        return params;
    }
}
