package widget;

import android.content.res.Resources;

/**
 * Size helpers for views made in code.
 */
public final class ViewUtils {
    private ViewUtils() {
    }

    /**
     * Density-independent pixels to pixels, rounded.
     */
    public static int dp(float value) {
        return Math.round(value * Resources.getSystem().getDisplayMetrics().density);
    }
}
