/*
 * Adds a preload step, taking a Context, to the ad event callbacks.
 */
package app.ads;

import android.content.Context;

public interface FullScreenAdListener extends AdEventListener {
    void preload(Context context);
}
