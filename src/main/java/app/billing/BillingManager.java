/*
 * Keeps the app's entitlement state in step with the purchase history from the billing library's
 * singleton. connect initializes that library with this object as its BillingConfig and observes
 * the history. Each emitted list goes through handleProducts to processPurchases, which either
 * resets entitlements or, for each purchase, grants an entitlement, logs analytics and, when
 * restoring, consumes lifetime purchases. Entitlements are written in two places: the User
 * singleton's type and the AppUtils flags. The id set by setUserId decides which deep-link event
 * trackPurchase logs.
 */
package app.billing;

import app.analytics.AppEventTracker;
import app.analytics.DeepLinkTracker;
import app.analytics2.AnalyticsEvents;
import app.billing.ui.UserIdentity;
import app.constants.AppConstants;
import app.util.AppUtils;

import billing.BillingConfig;

import billing.ProductItem;
import billing.Purchase2;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LiveData;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.draranor.audio_video_manager._enum.User;
import com.draranor.audio_video_manager.adController.RemoteConfigManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class BillingManager implements BillingConfig {
    /**
     * Created lazily by getInstance; the constructor is private, so getInstance is the only way to
     * obtain one.
     */
    private static BillingManager instance;
    private static final Object lock = new Object();
    private String userId;
    /**
     * Returned unchanged by getLicenseKey; it is public, static and not final, so other code can
     * replace it.
     */
    public static String billingKey = "BASE64_LICENSE_KEY_PLACEHOLDER";

    private BillingManager() {
    }

    /**
     * Takes the lock on every call, not only the first, so threads racing on the first call still
     * share one instance.
     */
    public static BillingManager getInstance() {
        synchronized (lock) {
            if (instance == null) {
                instance = new BillingManager();
            }
            return instance;
        }
    }

    private void recordPurchase(Context context, Purchase2 purchase2, boolean needRestore){
        // Acts only when restoring and the id is one of the four in getLifetimeSkus.
        // processPurchases calls this right after grantEntitlement for the same purchase.
        if (needRestore && isLifetimePurchase(purchase2)) {
            // Consume the purchase
            billing.BillingManager.Companion.getInstance().consumePurchase(purchase2.getPurchaseToken(), purchase2.getOrderId());
            // Reset entitlements
            resetEntitlements(context);
            // Cleared here directly because resetEntitlements clears these flags only when the
            // User type is SUBSCRIBED or AD_FREE.
            AppUtils.setLifetimeAdFreeStatus(context, false);
            AppUtils.setLifetimeStatus(context, false);
        }
    }


    /**
     * The User type changes only from FREE or AD_FREE, so AD_FREE can become SUBSCRIBED but
     * SUBSCRIBED never drops to AD_FREE here. Example: current SUBSCRIBED with type AD_FREE leaves
     * User and both AppUtils flags untouched, yet the AD_FREE analytics branch below still runs.
     */
    private void applyUserType(Context context, User.Type type) {
        if (User.INSTANCE.getType() == User.Type.FREE || User.INSTANCE.getType() == User.Type.AD_FREE) {
            User.INSTANCE.setType(type);
            AppUtils.setSubscriptionStatus(context, type == User.Type.SUBSCRIBED);
            AppUtils.setAdFreeStatus(context, type == User.Type.AD_FREE);
        }

        // Analytics follow the requested type, not the type User ends up with.
        if (type == User.Type.SUBSCRIBED) {
            AppUtils.setAdFreeFlag(context, false);
            AnalyticsEvents.logPro();
            AnalyticsEvents.logFreeUser();
            AnalyticsEvents.logAdFreeUser();
        } else if (type == User.Type.AD_FREE) {
            AnalyticsEvents.logAdFree();
            AnalyticsEvents.logFreeUser();
            AnalyticsEvents.logProUser();
        }
    }

    /**
     * Builds a new list on each call, so callers cannot alter later results.
     */
    private List getLifetimeSkus() {
        List list = new ArrayList();
        list.add("com.draranor.audio_cutter_ad_remover_for_lifetime");
        list.add("com.draranor.audio_cutter_lifetime_product_for_ad_free");
        list.add("com.draranor.audio_cutter_ad_remover_only_for_lifetime");
        list.add("com.draranor.audio_cutter_special_price_for_lifetime");
        return list;
    }

    /**
     * Returns the product id unchanged when it matches one of the fourteen cases, and "unknown"
     * for a null purchase or any other id. For example, "weekly_trial" gives "weekly_trial". The
     * six-month ad remover id is known here but appears in neither SKU list.
     */
    private String mapSku(Purchase2 purchase2) {
        if (purchase2 != null) {
            switch (purchase2.getProductId()) {
                case "com.draranor.audio_cutter_ad_remover_for_one_month":
                    return "com.draranor.audio_cutter_ad_remover_for_one_month";
                case "audio_cutter_one_month_premium_sub":
                    return "audio_cutter_one_month_premium_sub";
                case "com.draranor.audio_cutter_ad_remover_for_one_year":
                    return "com.draranor.audio_cutter_ad_remover_for_one_year";
                case "com.draranor.audio_cutter_special_price_for_lifetime":
                    return "com.draranor.audio_cutter_special_price_for_lifetime";
                case "weekly_no_trial":
                    return "weekly_no_trial";
                case "audio_cutter_one_year_premium_sub":
                    return "audio_cutter_one_year_premium_sub";
                case "com.draranor.audio_cutter_ad_remover_for_six_months":
                    return "com.draranor.audio_cutter_ad_remover_for_six_months";
                case "com.draranor.audio_cutter_ad_remover_only_for_lifetime":
                    return "com.draranor.audio_cutter_ad_remover_only_for_lifetime";
                case "weekly_trial":
                    return "weekly_trial";
                case "com.draranor.audio_cutter_ad_remover":
                    return "com.draranor.audio_cutter_ad_remover";
                case "com.draranor.audio_cutter_ad_remover_for_lifetime":
                    return "com.draranor.audio_cutter_ad_remover_for_lifetime";
                case "com.draranor.audio_cutter_ad_remover_only_for_one_year":
                    return "com.draranor.audio_cutter_ad_remover_only_for_one_year";
                case "yearly_pack_with_introductory_price":
                    return "yearly_pack_with_introductory_price";
                case "com.draranor.audio_cutter_lifetime_product_for_ad_free":
                    return "com.draranor.audio_cutter_lifetime_product_for_ad_free";
                default:
                    break;
            }
        }
        return "unknown";
    }

    /**
     * Nine subscription ids, none shared with getLifetimeSkus; a new list is built on each call.
     */
    private List getSubscriptionSkus() {
        List list = new ArrayList();
        list.add("com.draranor.audio_cutter_ad_remover");
        list.add("com.draranor.audio_cutter_ad_remover_for_one_year");
        list.add("audio_cutter_one_month_premium_sub");
        list.add("audio_cutter_one_year_premium_sub");
        list.add("yearly_pack_with_introductory_price");
        list.add("com.draranor.audio_cutter_ad_remover_for_one_month");
        list.add("com.draranor.audio_cutter_ad_remover_only_for_one_year");
        list.add("weekly_no_trial");
        list.add("weekly_trial");
        return list;
    }

    /**
     * Exact string match against getLifetimeSkus; grantEntitlement uses AppUtils.isLifetimeProduct
     * instead.
     */
    private boolean isLifetimePurchase(Purchase2 purchase) {
        return getLifetimeSkus().contains(purchase.getProductId());
    }

    /**
     * True when every id passes AppUtils.isAdRemoverProduct, and also for an empty list, though
     * processPurchases only passes non-empty ones.
     */
    private boolean allOwned(List<Purchase2> list){
        for(Purchase2 p : list){
            if(!AppUtils.isAdRemoverProduct(p.getProductId())) return false;
        }
        return true;
    }

    /**
     * Reorders the arguments for the history observer registered in connect.
     */
    private void handleProducts(Context context, boolean needRestore, List<Purchase2> products) {
        processPurchases(context, products,needRestore);
    }

    private void trackPurchase(Context context, Purchase2 purchase) {
        // The variant is set before logPurchase, and the id is passed through mapSku, so unlisted
        // products are logged as "unknown".
        AppEventTracker.getInstance().setPurchaseScreenVariant(RemoteConfigManager.getInstance().getNewPurchaseScreenVariant(context));
        AppEventTracker.getInstance().logPurchase(context, mapSku(purchase));

        //deep link analytics
        if(Objects.equals(userId, UserIdentity.INSTANCE.getId())){
            DeepLinkTracker.INSTANCE.logPurchased(context,purchase.getProductId());
        }else {
            DeepLinkTracker dlTracker = DeepLinkTracker.INSTANCE;
            if(dlTracker.getCurrentSource()!=null)
                dlTracker.logPurchaseFromDeepLink(context,dlTracker.getCurrentSource(),mapSku(purchase));
        }

    }

    private void grantEntitlement(Context context, Purchase2 purchase) {
        // The tests run in order: AppUtils.isLifetimeProduct first, then the exact ad-remover-only
        // lifetime id, then isAdRemoverProduct chooses AD_FREE or SUBSCRIBED for everything else.
        // Each branch is followed by trackPurchase.
        if (AppUtils.isLifetimeProduct(purchase.getProductId())) {
            setSubscribedUser(context);
            applyUserType(context, User.Type.SUBSCRIBED);
        } else if (purchase.getProductId().equals("com.draranor.audio_cutter_ad_remover_only_for_lifetime")) {
            applyUserType(context, User.Type.AD_FREE);
            setAdFreeUser(context);
        } else {
            applyUserType(context, AppUtils.isAdRemoverProduct(purchase.getProductId()) ? User.Type.AD_FREE : User.Type.SUBSCRIBED);
        }
        trackPurchase(context, purchase);
    }

    private void processPurchases(Context context, List<Purchase2> history, boolean needRestore) {
        // A null or empty history resets entitlements. When every purchase passes the ad-remover
        // test, entitlements are reset first and then granted again purchase by purchase. Null
        // entries are skipped.
        if (  history!=null && history.size() != 0) {
            if(allOwned( history)) resetEntitlements(context);
            for (Purchase2 h : history) {
                if (h != null) {
                    grantEntitlement(context, h);
                    recordPurchase(context, h, needRestore);
                }
            }
        } else {
            resetEntitlements(context);
        }
    }


    private void resetEntitlements(Context context) {
        // Clears the four AppUtils flags only for a SUBSCRIBED or AD_FREE user and never changes
        // User's type; the three analytics calls run every time.
        if (User.INSTANCE.getType() == User.Type.SUBSCRIBED || User.INSTANCE.getType() == User.Type.AD_FREE) {
            AppUtils.setLifetimeStatus(context, false);
            AppUtils.setLifetimeAdFreeStatus(context, false);
            AppUtils.setSubscriptionStatus(context, false);
            AppUtils.setAdFreeStatus(context, false);
        }
        AnalyticsEvents.logFree();
        AnalyticsEvents.logProUser();
        AnalyticsEvents.logAdFreeUser();
    }

    /**
     * Sets ad-free user entitlement and updates analytics.
     */
    private void setAdFreeUser(Context context) {
        // Both lifetime grants set the same LIFETIME_PREMIUM user property; only the AppUtils flag
        // written differs from setSubscribedUser.
        FirebaseAnalytics.getInstance(context).setUserProperty(AppConstants.SUBSCRIPTION_TYPE_KEY, AppConstants.LIFETIME_PREMIUM);
        AppUtils.setLifetimeAdFreeStatus(context, true);
    }

    /**
     * Sets subscribed user entitlement and updates analytics.
     */
    private void setSubscribedUser(Context context) {
        FirebaseAnalytics.getInstance(context).setUserProperty(AppConstants.SUBSCRIPTION_TYPE_KEY, AppConstants.LIFETIME_PREMIUM);
        AppUtils.setLifetimeStatus(context, true);
    }

    @Override
    public List getSubscriptionProducts() {
        return this.getSubscriptionSkus();
    }

    @Override
    public List getLifetimeProducts() {
        return this.getLifetimeSkus();
    }

    @Override
    public String getLicenseKey() {
        return billingKey;
    }

    /**
     * Goes through getBillingClient, so the library is connected first if it was not yet
     * initialized.
     */
    public LiveData getPurchasesLiveData(Context context){
        return getBillingClient(context).getPurchasesLiveData();
    }


    public billing.BillingManager getBillingClient(Context context){
        // When the library's getInstance throws IllegalStateException, this connects with the
        // application context and needRestore false, then asks again; a second failure reaches the
        // caller.
        try{
            return  billing.BillingManager.Companion.getInstance();
        }catch (IllegalStateException e){
            connect(context.getApplicationContext(),false);
            return  billing.BillingManager.Companion.getInstance();
        }

    }

    public void connect(Context context, boolean needRestore) {
        // init must come before getBillingClient so the lookup inside does not fall back to
        // connect again. observeForever is not tied to a lifecycle and nothing here removes it, so
        // each connect call adds one more observer that also handles every history emission.
        billing.BillingManager.Companion.init(context, this);

        try {
            getBillingClient(context).getHistoryLiveData().observeForever((history)->handleProducts(context, needRestore, (List) history));
        }catch (Exception e){
        }
    }

    public void launchPurchase(Activity activity, ProductItem it) {
        launchPurchaseFlow(activity, it.getProductId());
    }

    public void launchPurchaseFlow(Activity activity, String productId) {
        // The third argument to initiatePurchase is always null here.
        getBillingClient(activity).initiatePurchase(activity,productId,null);
    }

    public void refreshPurchases(FragmentActivity context) {
        getBillingClient(context).refreshPurchases();
    }

    /**
     * Compared in trackPurchase with UserIdentity's id to choose the deep-link event; it stays
     * null until set.
     */
    public void setUserId(String id) {
        userId = id;
    }

}
