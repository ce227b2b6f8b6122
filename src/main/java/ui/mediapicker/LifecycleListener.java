/*
 * Callbacks for resume and pause, each taking no arguments and returning nothing.
 */
package ui.mediapicker;

public interface LifecycleListener {
    void onResume();

    void onPause();

}
