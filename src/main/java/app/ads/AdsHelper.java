package app.ads;

import android.content.Context;
import android.preference.PreferenceManager;

import com.draranor.audio_video_manager.adController.RemoteConfigManager;

/**
 * Whether the in-app review prompt is due on the processing screen. While it is due, it takes the
 * place of the interstitial; once prompted it is not due again.
 */
public class AdsHelper {
    public static final AdsHelper INSTANCE = new AdsHelper();

    private static final String KEY_PROMPT_ENABLED = "review_prompt_enabled";
    private static final String KEY_PROMPTED = "review_prompted";

    private AdsHelper() {
    }

    /**
     * With checkConfig, remote config must also allow the in-app review.
     */
    public boolean shouldShowPrompt(Context context, boolean checkConfig) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_PROMPT_ENABLED, true)
                && !PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_PROMPTED, false)
                && (!checkConfig || RemoteConfigManager.getInstance().canShowIapReview(context));
    }

    public void setPromptEnabled(Context context, boolean enabled) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(KEY_PROMPT_ENABLED, enabled).apply();
    }

    public void markPrompted(Context context, boolean prompted) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(KEY_PROMPTED, prompted).apply();
    }
}
