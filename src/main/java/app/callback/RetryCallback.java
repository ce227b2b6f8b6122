package app.callback;

/**
 * Told when the user asks to try the failed step again.
 */
public interface RetryCallback {
    void onRetry();
}
