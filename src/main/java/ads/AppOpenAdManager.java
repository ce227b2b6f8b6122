package ads;

import android.app.Activity;

import com.draranor.audio_video_manager.adController.AdController;
import com.draranor.audio_video_manager.adController.AdHelper;

/**
 * The splash screen's app-open ad step. start() begins loading the ad so the splash can show it;
 * until the step completes (the ad has closed, or none is shown) an app-open ad counts as showing.
 */
public class AppOpenAdManager {
    private final Activity activity;

    public AppOpenAdManager(Activity activity) {
        this.activity = activity;
    }

    public void start() {
        AdHelper.INSTANCE.loadAppOpenAd(activity);
    }

    public void setAdCompleted(boolean completed) {
        AdController.INSTANCE.setAdShowing(!completed);
    }
}
