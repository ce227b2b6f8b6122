package app.callback;

/**
 * The user's answer to an offer to watch a rewarded ad: watch it, or cancel.
 */
public interface AdActionCallback {
    void onWatchAd();

    void onCancel();
}
