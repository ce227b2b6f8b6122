package com.draranor.audio_video_manager.adController;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.LifecycleOwner;

import com.draranor.adhelper.util.AdType;

import app.ads.FullScreenAdListener;

/**
 * One screen's use of the rewarded ad: attach starts loading, showAd shows the ad and runs the
 * reward action once it has been watched. When no ad can be shown the action runs at once, so a
 * missing ad never blocks the feature. Listener calls follow the ad module's naming: onAdClicked
 * when a shown ad is dismissed, onAdShown when no ad could be shown.
 */
public class RewardedAdManager implements FullScreenAdListener {
    private Fragment host;
    private LifecycleOwner owner;
    private Runnable onRewardEarned;
    private boolean showRequested;

    /**
     * host may be null; when set, the reward runs only while it is still added.
     */
    public void attach(Context context, Fragment host, LifecycleOwner owner) {
        this.host = host;
        this.owner = owner;
        RewardedAdController.Companion.getInstance().addListener(this);
        RewardedAdController.Companion.getInstance().requestAd(context.getApplicationContext());
    }

    /**
     * Only the owner that attached this manager detaches it.
     */
    public void detach(LifecycleOwner owner) {
        if (owner != this.owner) return;
        RewardedAdController.Companion.getInstance().removeListener(this);
        this.host = null;
        this.owner = null;
        this.onRewardEarned = null;
    }

    public void setOnRewardEarned(Runnable onRewardEarned) {
        this.onRewardEarned = onRewardEarned;
    }

    public void showAd(Context context) {
        showRequested = true;
        RewardedAdController.Companion.getInstance().showRewardedAd((Activity) context, this);
    }

    private void grantReward() {
        if (!showRequested) return;
        showRequested = false;
        if (onRewardEarned != null && (host == null || host.isAdded())) {
            onRewardEarned.run();
        }
    }

    @Override
    public void onAdShown(Context context, AdType adType) {
        grantReward();
    }

    @Override
    public void onAdClicked(Context context, AdType adType) {
        grantReward();
    }

    @Override
    public void onAdLoaded(Context context, AdType adType) {
    }

    @Override
    public void onAdFailed(Context context, AdType adType) {
    }

    @Override
    public void onAdClosed(Context context, AdType adType) {
    }

    @Override
    public void preload(Context context) {
    }
}
