/*
 * Callback pair reporting the start and the end of a task.
 */
package app.util;

public interface TaskListener {
    void onStarted();

    void onFinished();
}
