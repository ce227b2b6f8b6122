package app.analytics2;

import android.content.Context;
import android.preference.PreferenceManager;

import java.util.List;

/**
 * Whether the user has agreed to be shown the app's own screens without asking (a purchase counts
 * as consent), which screens were opened that way, and whether the launch deep link was handled.
 */
public class ConsentManager {
    public static final ConsentManager INSTANCE = new ConsentManager();

    private static final String KEY_CONSENT = "consent_given";

    private boolean deepLinkHandled;

    private ConsentManager() {
    }

    public void saveConsent(Context context, List purchases) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(KEY_CONSENT, !purchases.isEmpty()).apply();
    }

    public boolean hasConsent(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_CONSENT, false);
    }

    public void markScreenOpened(Context context, String key) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, true).apply();
    }

    /**
     * Called by the splash screen; nothing in this build reads the value, so it is not kept.
     */
    public void setEnabled(boolean enabled) {
    }

    public boolean isDeepLinkHandled() {
        return deepLinkHandled;
    }

    public void setDeepLinkHandled(boolean deepLinkHandled) {
        this.deepLinkHandled = deepLinkHandled;
    }
}
