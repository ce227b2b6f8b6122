package com.draranor.audio_video_manager.adController

import android.app.Activity
import android.content.Context
import app.ads.AdEventListener
import app.ads.AppRuntime
import appopen.AppOpenAdManager
import com.draranor.adhelper.util.AdType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

/**
 * What screens call for full-screen ads: the app-open ad (kept here) and the interstitial (through
 * AppAdController), plus pausing and resuming them with the screen.
 */
object AdHelper {
    private val mainScope = CoroutineScope(AppRuntime.context() + Dispatchers.Main)
    private val ioScope = CoroutineScope(AppRuntime.context() + Dispatchers.IO)
    private var appOpenAd: AppOpenAdManager? = null
    private var listener: AdStateListener? = null

    /**
     * The listener hears how this show ends: shown and then closed, or not shown.
     */
    fun showAppOpenAd(activity: Activity, listener: AdStateListener?) {
        this.listener = listener
        if (canUseAppOpenAd(activity)) {
            appOpenAd(activity).showAd(activity)
        } else {
            listener?.onAdNotShown(AdType.APP_OPEN_AD)
        }
    }

    fun showInterstitialAd(activity: Activity, listener: AdStateListener?) {
        AppAdController.getInstance().showInterstitialOrLanviTec(activity, listener)
    }

    /**
     * Starts loading an app-open ad so that a later showAppOpenAd finds it ready.
     */
    fun loadAppOpenAd(context: Context) {
        if (canUseAppOpenAd(context)) {
            appOpenAd(context).loadAd(context.applicationContext)
        }
    }

    fun onPause() {
        appOpenAd?.onPause()
    }

    fun onResume(context: Context) {
        appOpenAd?.onResume()
        loadAppOpenAd(context)
    }

    private fun canUseAppOpenAd(context: Context): Boolean =
        AdController.isLoadAllowed(context) && RemoteConfigManager.getInstance().canShowAppOpenAd(context)

    private fun appOpenAd(context: Context): AppOpenAdManager {
        var ad = appOpenAd
        if (ad == null) {
            ad = AppOpenAdManager(
                ioScope, mainScope,
                // 227 is the AdMob app-open slot of AdConfigDefaults.
                RemoteConfigManager.getInstance().getAdUnitId(context, 227),
                AdController.getAdRefreshInterval(context),
                AdController.getAdTimeout(context),
                AdController.getMaxRetries(context)
            )
            ad.setListener(appOpenListener)
            // Created while its screen is in front, so loads may start at once.
            ad.onResume()
            appOpenAd = ad
        }
        return ad
    }

    // AppOpenAdManager reports onAdClosed when its ad is on screen, onAdClicked when the ad is
    // dismissed and onAdShown when no ad could be shown; the screen's listener hears these as
    // shown, closed and not shown.
    private val appOpenListener = object : AdEventListener {
        override fun onAdLoaded(context: Context, adType: AdType) {
            listener?.onAdLoaded(adType)
        }

        override fun onAdFailed(context: Context, adType: AdType) {
            listener?.onAdFailed("$adType failed to load")
        }

        override fun onAdShown(context: Context, adType: AdType) {
            listener?.onAdNotShown(adType)
            listener = null
        }

        override fun onAdClicked(context: Context, adType: AdType) {
            AdController.setAdShowing(false)
            AdController.recordAdClosed(context, adType)
            listener?.onAdClosed(adType)
            listener = null
        }

        override fun onAdClosed(context: Context, adType: AdType) {
            AdController.setAdShowing(true)
            listener?.onAdShown(adType)
        }
    }
}
