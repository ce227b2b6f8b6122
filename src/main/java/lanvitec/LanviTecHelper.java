package lanvitec;

import android.app.Activity;

/**
 * Cross-promotion interstitial stand-in: the creatives come from the promo server, which this
 * build does not reach, so none is ever loaded and none is available.
 */
public class LanviTecHelper {

    public boolean isLanviTecAvailable(Activity activity) {
        return false;
    }
}
