/*
 * Callbacks for each stage of an ad: loaded, failed, shown, clicked and closed. Each callback
 * receives a Context and the AdType it concerns.
 */
package app.ads;

import android.content.Context;

import com.draranor.adhelper.util.AdType;

public interface AdEventListener {
    void onAdLoaded(Context context, AdType adType);
    void onAdFailed(Context context, AdType adType);
    void onAdShown(Context context, AdType adType);
    void onAdClicked(Context context, AdType adType);
    void onAdClosed(Context context, AdType adType);
}
