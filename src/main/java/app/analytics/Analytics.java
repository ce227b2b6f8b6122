package app.analytics;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Plain event logging: clicks and prompts of the screens, and the outcome of each processing job.
 */
public class Analytics {
    private static final Analytics instance = new Analytics();

    private Analytics() {
    }

    public static Analytics getInstance() {
        return instance;
    }

    public void logEvent(Context context, String eventName) {
        FirebaseAnalytics.getInstance(context).logEvent(eventName, new Bundle());
    }

    /**
     * The value is the layout variant of the prompt or screen that sent the event.
     */
    public void logEventWithValue(Context context, String eventName, int value) {
        Bundle params = new Bundle();
        params.putInt("value", value);
        FirebaseAnalytics.getInstance(context).logEvent(eventName, params);
    }

    public void logSuccess(Context context, String processorName) {
        logProcess(context, "PROCESS_SUCCESS", processorName);
    }

    public void logFailure(Context context, String processorName) {
        logProcess(context, "PROCESS_FAILURE", processorName);
    }

    public void logCancel(Context context, String processorName) {
        logProcess(context, "PROCESS_CANCEL", processorName);
    }

    private void logProcess(Context context, String eventName, String processorName) {
        Bundle params = new Bundle();
        params.putString("processor", processorName);
        FirebaseAnalytics.getInstance(context).logEvent(eventName, params);
    }
}
