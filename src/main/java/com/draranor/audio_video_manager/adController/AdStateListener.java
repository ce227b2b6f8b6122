package com.draranor.audio_video_manager.adController;

import com.draranor.adhelper.util.AdType;

import org.draranor.cross_promo.helpers.LanviTecType;

/**
 * Callbacks for ad lifecycle events per AdType and for cross-promo events per LanviTecType;
 * cross-promo has no failure callback.
 */
public interface AdStateListener {

    void onAdLoaded(AdType adType);

    void onAdFailedToLoad(AdType adType);

    void onAdDismissed(AdType adType);

    void onLanviTecLoaded(LanviTecType lanviTecType);

    void onLanviTecDismissed(LanviTecType lanviTecType);
}
