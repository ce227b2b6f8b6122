package app.analytics2;

import android.content.Context;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Builds prefixed event names and passes them to the tracker
 */
public abstract class AnalyticsEvents {

    /**
     * Yields "prod-acut". Locale.US keeps the lowercase mapping independent of the device locale.
     */
    private static String buildPrefix() {
        return "prod-" + "ACUT".toLowerCase(Locale.US);
    }

    /**
     * Initializes the tracker.
     * <p>Then passes every section and user base combination to the tracker</p>
     */
    public static void init(Context context) {
        // The tracker must be initialised before the combination events below are sent.
        tracking.Tracker.INSTANCE.init(context, 2000133);

        logAllCombinations();
    }

    /**
     * Passes a prefixed event to the tracker's log method
     * @param eventName The name of the event
     */
    private static void logToAnalytics(String eventName) {
        // Event names follow the form prefix-name, for example "prod-acut-free".
        tracking.Tracker.INSTANCE.log(buildPrefix() + "-" + eventName);
    }

    /**
     * Logs an analytics event for the 'ad-free' user base
     */
    public static void logAdFree() {
        logToAnalytics("ad-free");
    }

    /**
     * Logs an analytics event for the 'all' user base
     */
    public static void logAll() {
        logToAnalytics("all");
    }

    /**
     * Logs an analytics event for the 'free' user base
     */
    public static void logFree() {
        logToAnalytics("free");
    }

    /**
     * Logs an analytics event for the 'pro' user base
     */
    public static void logPro() {
        logToAnalytics("pro");
    }

    /**
     * Passes a prefixed event to the tracker's custom log method
     * @param eventName The name of the event
     */
    private static void logToCustom(String eventName) {
        // Uses the same name format as logToAnalytics but sends through logCustom instead.
        tracking.Tracker.INSTANCE.logCustom(buildPrefix() + "-" + eventName);
    }

    /**
     * Logs an event for the 'ad-free' user base
     */
    public static void logAdFreeUser() {
        logToCustom("ad-free");
    }

    /**
     * Logs an event for the 'free' user base
     */
    public static void logFreeUser() {
        logToCustom("free");
    }

    /**
     * Logs an event for the 'pro' user base
     */
    public static void logProUser() {
        logToCustom("pro");
    }

    /**
     * Passes every section and user base combination to the tracker's custom log method
     */
    private static void logAllCombinations() {
        // Two sections times four types gives eight events, for example "prod-acut-promotion-pro".
        List<String> sections = Arrays.asList("general", "promotion");

        List<String> types = Arrays.asList("all", "free", "ad-free", "pro");

        for (String section : sections) {
            for (String type : types) {
                // Each send is caught separately so that one failure does not stop the remaining
                // events.
                try {
                    tracking.Tracker.INSTANCE.logCustom(buildPrefix() + "-" + section + "-" + type);
                } catch (Exception ignored) {
                    // Ignore any exceptions during logging
                }
            }
        }

    }
}
