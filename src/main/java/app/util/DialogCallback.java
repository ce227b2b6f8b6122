package app.util;

/**
 * Answer of the OK / Cancel dialogs that AppUtils shows.
 */
public interface DialogCallback {
    void onPositive();

    void onNegative();
}
