package com.draranor.audio_video_manager.adController

import android.content.Context
import com.draranor.adhelper.util.AdType
import com.draranor.audio_video_manager._enum.User

/**
 * Process-wide ad state: whether a full-screen ad is on screen, when ads were last tried and
 * shown, and the ad settings read from remote config.
 */
object AdController {
    private var initialized = false
    private var adShowing = false
    private val lastAttemptTimes = HashMap<AdType, Long>()

    /**
     * When the last full-screen ad closed. A screen may set -1 to mean that no ad is due.
     */
    var lastShownTime: Long = 0

    fun initialize() {
        initialized = true
    }

    fun isInitialized(): Boolean = initialized

    fun isAdShowing(): Boolean = adShowing

    fun setAdShowing(showing: Boolean) {
        adShowing = showing
    }

    /**
     * Ads load only for free users and while remote config allows ads.
     */
    fun isLoadAllowed(context: Context): Boolean =
        User.type == User.Type.FREE && RemoteConfigManager.getInstance().canShowAds(context)

    /**
     * An ad kind tried less than the interstitial threshold ago is not tried again.
     */
    fun hasReachedLimit(context: Context, type: AdType): Boolean {
        val lastAttempt = lastAttemptTimes[type] ?: return false
        return System.currentTimeMillis() - lastAttempt <
                RemoteConfigManager.getInstance().getMsThresholdForInterstitialAd(context)
    }

    fun recordAdAttempt(context: Context, type: AdType) {
        lastAttemptTimes[type] = System.currentTimeMillis()
    }

    fun recordAdClosed(context: Context, type: AdType) {
        lastShownTime = System.currentTimeMillis()
    }

    fun getInterstitialAdId(context: Context): String =
        RemoteConfigManager.getInstance().getAdUnitId(context, KPAdConstant.ADMOB_INTERSTITIAL_ID)

    fun getRewardedAdId(context: Context): String =
        RemoteConfigManager.getInstance().getAdUnitId(context, KPAdConstant.ADMOB_REWARDED_ID)

    fun getAdRefreshInterval(context: Context): Long =
        RemoteConfigManager.getInstance().getIntervalToRetryLoad(context)

    fun getAdTimeout(context: Context): Long =
        RemoteConfigManager.getInstance().getIntervalToInvalidate(context)

    fun getMaxRetries(context: Context): Int =
        RemoteConfigManager.getInstance().getMaxTryLoadingAd(context)
}
