/*
 * Gives callers the builder-then-controller shape of a banner setup. Each Builder setter ignores
 * its argument and returns the same builder so calls can be chained, and build wraps it in a
 * controller that keeps nothing from it. The request, pause, resume and destroy calls have empty
 * bodies, so they can be called in any order and any number of times.
 */
package com.draranor.audio_video_manager.adController;

import android.content.Context;
import android.view.ViewGroup;

/**
 * Banner ad stand-in: no ad network is attached, so no banner is ever requested or placed in the
 * holder.
 */
public class KPBannerController {

    private KPBannerController(Builder builder) {
    }

    public void requestBannerAds() {
    }

    public void onBannerPause() {
    }

    public void onBannerResume() {
    }

    public void onBannerDestroy() {
    }

    public static class Builder {

        public Builder(Context context) {
        }

        public Builder setAdmobBannerId(String admobBannerId) {
            return this;
        }

        public Builder setFanBannerId(String fanBannerId) {
            return this;
        }

        public Builder setAdPriorityPolicy(int adPriorityPolicy) {
            return this;
        }

        public Builder setBannerHolder(ViewGroup bannerHolder) {
            return this;
        }

        public KPBannerController build() {
            return new KPBannerController(this);
        }
    }
}
