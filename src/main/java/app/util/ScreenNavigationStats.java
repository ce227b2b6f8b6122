/*
 * Logs each screen change to Firebase Analytics as a SCREEN_NODE event whose SCREEN_EDGE value
 * joins the previous and new screen names; for example, INITIAL followed by "Home" gives
 * "INITIAL_Home". lastScreen is static, process-wide state. Repeating the current screen logs
 * nothing.
 */
package app.util;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;

public abstract class ScreenNavigationStats {
    private static String lastScreen = "INITIAL";

    public static void  logScreenNavigation(Context context, String screenName) {
        if(screenName!=null && screenName.equals(lastScreen)) return;
        Log.d("ScreenNavigationStats", "logEvent: " + lastScreen + " -> " + screenName);
        String screenNodeName = lastScreen + "_" + screenName;
        lastScreen = screenName;
        Bundle data = new Bundle();
        data.putString("SCREEN_EDGE", screenNodeName);
        try {
            FirebaseAnalytics.getInstance(context).logEvent("SCREEN_NODE", data);
        }catch (Exception e) {
            Log.e("ScreenNavigationStats", "logEvent: ", e);
        }
    }
}
