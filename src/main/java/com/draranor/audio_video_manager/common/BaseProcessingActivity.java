package com.draranor.audio_video_manager.common;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.draranor.audio_video_manager.R;
import com.draranor.audio_video_manager.adController.RewardedAdManager;

import java.util.Random;

import app.merger.di.MergerComponent;
import app.util.AppUtils;

/**
 * Base of the video merger screens and My outputs: gives them their component, the rewarded ad
 * loader, a main-thread handler and the banner container with its remove-ads button.
 */
public abstract class BaseProcessingActivity extends AppCompatActivity {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private MergerComponent component;
    protected RewardedAdManager adLoader = new RewardedAdManager();
    protected LinearLayout adLayout;
    protected View removeAdsButton;

    public MergerComponent getAdInfoHelper() {
        if (component == null) {
            component = new MergerComponent(this,
                    ((CustomApplication) getApplication()).getAppComponent().getProcessingComponent());
        }
        return component;
    }

    protected Handler getMainHandler() {
        return mainHandler;
    }

    /**
     * One of the two banner containers of the layout, picked at random; 0-4 picks the large banner,
     * 5-9 the medium rectangle, together with its remove-ads button.
     */
    protected LinearLayout getRandomAdContainer() {
        int bannerIndex = new Random().nextInt(10);
        setupRemoveAdButton(bannerIndex);
        return findViewById(bannerIndex < 5 ? R.id.largeBannerLL : R.id.mediumRectBannerLL);
    }

    /**
     * Binds the remove-ads button of the banner chosen by bannerIndex (as in getRandomAdContainer);
     * it stays hidden until a banner is shown and opens the purchase screen.
     */
    protected void setupRemoveAdButton(int bannerIndex) {
        removeAdsButton = findViewById(bannerIndex < 5 ? R.id.removeAdLBButton : R.id.removeAdMediumButton);
        if (removeAdsButton == null) return;
        removeAdsButton.setOnClickListener(v -> AppUtils.showPurchasePage(this, "remove_ad", 2));
        removeAdsButton.setVisibility(View.GONE);
    }

    public void finishScreen() {
        finish();
    }

    /**
     * Called to redraw the screen's state; screens override it as needed.
     */
    protected void refreshScreen() {
    }

    /**
     * Called to read the media info again after it failed; screens override it as needed.
     */
    protected void onRetryExtraction() {
    }
}
