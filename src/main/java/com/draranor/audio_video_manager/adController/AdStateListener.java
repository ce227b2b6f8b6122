package com.draranor.audio_video_manager.adController;

import com.draranor.adhelper.util.AdType;

import org.draranor.cross_promo.helpers.LanviTecType;

/**
 * Callbacks for ad lifecycle events per AdType and for cross-promo events per LanviTecType. Only
 * shown and closed events must be handled; the others default to doing nothing.
 */
public interface AdStateListener {

    void onAdShown(AdType adType);

    void onAdClosed(AdType adType);

    void onLanviTecShown(LanviTecType lanviTecType);

    default void onAdLoaded(AdType adType) {
    }

    default void onAdFailed(String adErrorMessage) {
    }

    default void onAdNotShown(AdType adType) {
    }

    default void onAdClicked(AdType adType) {
    }

    default void onLanviTecClosed(LanviTecType lanviTecType) {
    }

    default void onLanviTecNotShown(LanviTecType lanviTecType) {
    }
}
