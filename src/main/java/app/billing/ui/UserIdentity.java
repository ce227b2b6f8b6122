package app.billing.ui;

/**
 * The purchase source that counts as a direct purchase: the app's own purchase screen. Purchases
 * started from elsewhere are credited to the deep link that opened them.
 */
public class UserIdentity {
    public static final UserIdentity INSTANCE = new UserIdentity();

    private UserIdentity() {
    }

    public String getId() {
        return "InAppPurchaseFragment";
    }
}
