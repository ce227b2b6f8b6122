package billing;

import java.util.List;

/**
 * What the app gives the billing module: its product ids and the licence key that purchase
 * signatures are checked against.
 */
public interface BillingConfig {
    List<String> getSubscriptionProducts();

    List<String> getLifetimeProducts();

    String getLicenseKey();
}
