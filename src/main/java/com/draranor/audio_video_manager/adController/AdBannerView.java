/*
 * Adds a banner ad to a given container and ties it to a LifecycleOwner: the constructor registers
 * the view as an observer, so resume, pause and destroy reach the banner. load checks the ad
 * gates, builds the BannerAd on first use and reuses it later, with this object as its listener,
 * so a failed load calls destroy.
 */
package com.draranor.audio_video_manager.adController;

import android.content.Context;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.draranor.adhelper.AdManager;
import com.draranor.adhelper.BannerAd;
import com.draranor.adhelper.util.AdType;

import app.ads.AdEventListener;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;

/**
 * A banner ad added to a screen's container. It pauses, resumes and is destroyed with its owner; a
 * banner that fails to load is removed again.
 */
public class AdBannerView implements DefaultLifecycleObserver, AdEventListener {
    private final Context context;
    private final LinearLayout container;
    /**
     * Null until the first allowed load and again after destroy, so a later load builds a new
     * banner.
     */
    private BannerAd bannerAd;

    public AdBannerView(Context context, LinearLayout container, LifecycleOwner owner) {
        this.context = context;
        this.container = container;
        owner.getLifecycle().addObserver(this);
    }

    public void load() {
        RemoteConfigManager config = RemoteConfigManager.getInstance();
        // Nothing loads unless the user is free and remote config allows ads and banners.
        if (!AdController.INSTANCE.isLoadAllowed(context) || !config.canShowBannerAd(context)) {
            return;
        }
        if (bannerAd == null) {
            AdManager adManager = new AdManager(context, config.canInitAds(context));
            // Each new banner gets its own IO and main coroutine scopes and the remote config
            // timeout.
            bannerAd = adManager.getBannerAd(
                    CoroutineScopeKt.CoroutineScope(Dispatchers.getIO()),
                    CoroutineScopeKt.CoroutineScope(Dispatchers.getMain()),
                    BannerAd.AdSize.SMART,
                    AdController.INSTANCE.getAdTimeout(context));
            bannerAd.setListener(this);
        }
        // 223 is the AdMob banner slot of AdConfigDefaults.
        bannerAd.loadAd(context, container, config.getAdUnitId(context, KPAdConstant.ADMOB_BANNER_ID));
    }

    public void destroy() {
        if (bannerAd != null) {
            bannerAd.onDestroy();
            bannerAd = null;
        }
    }

    @Override
    public void onResume(@NonNull LifecycleOwner owner) {
        if (bannerAd != null) bannerAd.onResume();
    }

    @Override
    public void onPause(@NonNull LifecycleOwner owner) {
        if (bannerAd != null) bannerAd.onPause();
    }

    @Override
    public void onDestroy(@NonNull LifecycleOwner owner) {
        // The observer is removed before the banner is released, so no later lifecycle event
        // reaches it.
        owner.getLifecycle().removeObserver(this);
        destroy();
    }

    @Override
    public void onAdLoaded(Context context, AdType adType) {
    }

    @Override
    public void onAdFailed(Context context, AdType adType) {
        // After a failed load the banner is released; the next load call creates a fresh one.
        destroy();
    }

    @Override
    public void onAdShown(Context context, AdType adType) {
    }

    @Override
    public void onAdClicked(Context context, AdType adType) {
    }

    @Override
    public void onAdClosed(Context context, AdType adType) {
    }
}
