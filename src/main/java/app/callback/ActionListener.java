/*
 * Callback with one method for a refused outcome and one for a granted outcome.
 */
package app.callback;

public interface ActionListener {
    void onRefused();
    void onGranted();
}
