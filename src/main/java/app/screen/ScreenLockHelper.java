package app.screen;

import android.app.Activity;
import android.view.WindowManager;

/**
 * Keeps the screen on while the processing screen shows a running merge.
 */
public enum ScreenLockHelper {
    INSTANCE;

    public void keepScreenOn(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}
