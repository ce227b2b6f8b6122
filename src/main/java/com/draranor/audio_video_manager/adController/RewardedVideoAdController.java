package com.draranor.audio_video_manager.adController;

import android.content.Context;

/**
 * Rewarded video ad stand-in: no ad network is attached, so an ad is never loaded and every
 * show request reports that no ad is loaded.
 */
public class RewardedVideoAdController {

    public interface Listener {
        void onRewardAdClosed();

        void onRewardedAdLoadFailed();

        void onRewardedFromVideoAd();

        void onRewardedVideoAdLoaded();

        void onRewardedVideoAdNotLoaded();
    }

    private static RewardedVideoAdController instance;

    private Listener listener;

    private RewardedVideoAdController() {
    }

    public static synchronized RewardedVideoAdController getInstance(Context context) {
        if (instance == null) {
            instance = new RewardedVideoAdController();
        }
        return instance;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public boolean isAdLoaded() {
        return false;
    }

    public void showRewardedVideoAd() {
        if (listener != null) {
            listener.onRewardedVideoAdNotLoaded();
        }
    }
}
