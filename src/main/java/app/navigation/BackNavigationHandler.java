package app.navigation;

/**
 * What MergerService reports to the processing screen while it merges.
 */
public interface BackNavigationHandler {
    void onProgressCount(int index, int total);

    void onProgress(double progress, long etaMs);

    /**
     * A failed or cancelled merge: cancelled, message, and whether to show the message as final.
     */
    void showMessage(boolean cancelled, String msg, boolean showSpinner);

    void onSuccess();

    void onFinish();
}
