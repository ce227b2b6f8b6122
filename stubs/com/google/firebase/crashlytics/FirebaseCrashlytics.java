// Stand-in for Firebase Crashlytics: not served by any registry; records nothing.
package com.google.firebase.crashlytics;

/**
 * Every call drops its input, whereas Crashlytics would record it for crash reports.
 */
public final class FirebaseCrashlytics {
    private static final FirebaseCrashlytics instance = new FirebaseCrashlytics();

    private FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        return instance;
    }

    public void setCustomKey(String key, String value) {
    }

    public void setCustomKey(String key, boolean value) {
    }

    public void log(String message) {
    }

    public void recordException(Throwable throwable) {
    }
}
