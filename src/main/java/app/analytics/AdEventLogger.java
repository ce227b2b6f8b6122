/*
 * Sends one Firebase Analytics event per ad step, AD_REQUEST, AD_SUCCESS or AD_FAILURE, through a
 * single shared instance.
 */
package app.analytics;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Logs ad requests and their outcome; the tag names the step and network, e.g. "LOAD-ADMOB".
 */
public class AdEventLogger {
    private static final AdEventLogger instance = new AdEventLogger();

    private AdEventLogger() {
    }

    public static AdEventLogger getInstance() {
        return instance;
    }

    public void logRequest(Context context, String tag) {
        log(context, "AD_REQUEST", tag);
    }

    public void logSuccess(Context context, String tag) {
        log(context, "AD_SUCCESS", tag);
    }

    public void logFailure(Context context, String tag) {
        log(context, "AD_FAILURE", tag);
    }

    /**
     * Each event carries one parameter, ad. For example, logFailure with "LOAD-ADMOB" logs
     * AD_FAILURE with ad = LOAD-ADMOB.
     */
    private void log(Context context, String eventName, String tag) {
        Bundle params = new Bundle();
        params.putString("ad", tag);
        FirebaseAnalytics.getInstance(context).logEvent(eventName, params);
    }
}
