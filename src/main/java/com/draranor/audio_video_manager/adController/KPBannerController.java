package com.draranor.audio_video_manager.adController;

import android.content.Context;
import android.view.ViewGroup;

/**
 * Banner ad stand-in: no ad network is attached, so no banner is ever requested or placed in the
 * holder.
 */
public class KPBannerController {
    private final Context context;
    private final String admobBannerId;
    private final String fanBannerId;
    private final int adPriorityPolicy;
    private final ViewGroup bannerHolder;

    private KPBannerController(Builder builder) {
        this.context = builder.context;
        this.admobBannerId = builder.admobBannerId;
        this.fanBannerId = builder.fanBannerId;
        this.adPriorityPolicy = builder.adPriorityPolicy;
        this.bannerHolder = builder.bannerHolder;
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
        private final Context context;
        private String admobBannerId;
        private String fanBannerId;
        private int adPriorityPolicy;
        private ViewGroup bannerHolder;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setAdmobBannerId(String admobBannerId) {
            this.admobBannerId = admobBannerId;
            return this;
        }

        public Builder setFanBannerId(String fanBannerId) {
            this.fanBannerId = fanBannerId;
            return this;
        }

        public Builder setAdPriorityPolicy(int adPriorityPolicy) {
            this.adPriorityPolicy = adPriorityPolicy;
            return this;
        }

        public Builder setBannerHolder(ViewGroup bannerHolder) {
            this.bannerHolder = bannerHolder;
            return this;
        }

        public KPBannerController build() {
            return new KPBannerController(this);
        }
    }
}
