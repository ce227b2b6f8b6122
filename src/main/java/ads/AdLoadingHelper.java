package ads;

import android.app.Activity;

import com.draranor.audio_video_manager.adController.AppAdController;

/**
 * The interstitial wait of a processing screen. Once processing begins (stop) or ends (release),
 * the screen no longer waits on the ad, so its pending ad callback is dropped.
 */
public class AdLoadingHelper {
    public AdLoadingHelper(Activity activity) {
    }

    public void stop() {
        AppAdController.Companion.getInstance().clearCallback();
    }

    public void release() {
        stop();
    }
}
