/*
 * Manages a rewarded ad provider and passes its events on to a set of registered listeners.
 * requestAd attaches this controller to the provider, and each FullScreenAdListener method then
 * sends the event to every listener in the set, logging loads and failures. loadAd builds the
 * AdManager and provider once, gated by remote config and AdController initialization; requestAd
 * then attaches and loads, and showRewardedAd shows only when the provider is ready and config
 * allows it. onPause and onResume forward to the provider, and onResume also requests a new ad.
 */
package com.draranor.audio_video_manager.adController

import adprovider.RewardedAdProvider
import android.app.Activity
import android.content.Context
import app.ads.AppRuntime
import app.ads.FullScreenAdListener
import app.analytics.AdEventLogger
import com.draranor.adhelper.AdManager
import com.draranor.adhelper.util.AdType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

class RewardedAdController private constructor() : FullScreenAdListener {

    private val mainScope = CoroutineScope(AppRuntime.context() + Dispatchers.Main)
    private val ioScope = CoroutineScope(AppRuntime.context() + Dispatchers.IO)
    private var adHelper: AdManager? = null
    private var rewardedAdProvider: RewardedAdProvider? = null
    /**
     * Because this is a HashSet, adding the same listener twice registers it once, and the order
     * in which listeners are called is not defined.
     */
    private val listeners = HashSet<FullScreenAdListener>()

    /**
     * If AdController is not initialized, this starts initialization and creates nothing, so
     * rewardedAdProvider stays null.
     */
    private fun loadAd(context: Context) {
        if (RemoteConfigManager.getInstance().canShowAds(context) && RemoteConfigManager.getInstance()
                .canLoadRewardedAd(context)
        ) {
            if (AdController.isInitialized()) {
                if (adHelper == null || rewardedAdProvider == null) {
                    adHelper = AdManager(
                        context,
                        RemoteConfigManager.getInstance().canInitAds(context)
                    )
                    rewardedAdProvider = adHelper!!.getAppOpenAd(
                        mainScope, ioScope,
                        AdController.getAdRefreshInterval(context),
                        AdController.getAdTimeout(context),
                        AdController.getMaxRetries(context)
                    )
                }
            } else {
                AdController.initialize()
            }
        }
    }

    /**
     * Listeners hear about the load only after requestAd has attached this controller to the
     * provider.
     */
    override fun onAdLoaded(context: Context, type: AdType) {
        AdEventLogger.getInstance().logSuccess(context, "LOAD-ADMOB")
        for (listener in listeners) {
            listener.onAdLoaded(context, type)
        }
    }

    override fun onAdFailed(context: Context, message: AdType) {
        AdEventLogger.getInstance().logFailure(context, "SHOW-ADMOB")

        for (listener in listeners) {
            listener.onAdFailed(context, message)
        }
    }

    override fun onAdShown(context: Context, type: AdType) {

        for (listener in listeners) {
            listener.onAdShown(context, type)
        }
    }

    fun isRewardedAdReady(): Boolean {
        // Returns false while no provider has been created.
        return rewardedAdProvider?.isReady() ?: false
    }

    override fun onAdClicked(context: Context, type: AdType) {
        for (listener in listeners) {
            listener.onAdClicked(context, type)
        }
    }

    override fun preload(context: Context) {
        for (listener in listeners) {
            listener.preload(context)
        }
    }

    override fun onAdClosed(context: Context, message: AdType) {
        for (listener in listeners) {
            listener.onAdClosed(context, message)
        }
    }

    fun requestAd(context: Context) {
        if (RemoteConfigManager.getInstance().canShowAds(context) && RemoteConfigManager.getInstance()
                .canLoadRewardedAd(context)
        ) {
            if (AdController.isInitialized()) {
                if (AdController.isLoadAllowed(context)) {
                    loadAd(context)
                    AdEventLogger.getInstance().logRequest(context, "LOAD-ADMOB")
                    // rewardedAdProvider is non-null here because loadAd just ran under the same
                    // config and initialization checks it uses to create the provider. The
                    // controller is attached again on every request.
                    rewardedAdProvider!!.attach(this)
                    // The ad unit id is read on each request, while the refresh interval, timeout
                    // and retries were fixed when loadAd built the provider.
                    rewardedAdProvider!!.load(context, AdController.getRewardedAdId(context))
                }
            } else {
                AdController.initialize()
            }
        }
    }

    fun onPause() {
        rewardedAdProvider?.onPause()
    }

    /**
     * loadAd runs first so that a provider exists to resume; requestAd then loads the next ad.
     */
    fun onResume(context: Context) {
        loadAd(context)
        rewardedAdProvider?.onResume()
        requestAd(context)
    }

    fun addListener(listener: FullScreenAdListener) {
        listeners.add(listener)
    }

    fun showRewardedAd(activity: Activity, callback: FullScreenAdListener) {
        // The callback given here is used only in the else branch. Example: if the provider exists
        // but is not ready, or config disallows rewarded ads, nothing is shown and that branch
        // runs.
        if (isRewardedAdReady() && RemoteConfigManager.getInstance().canShowRewardedAd(activity)) {
            AdEventLogger.getInstance().logRequest(activity, "SHOW-ADMOB")
            rewardedAdProvider!!.show(activity)
        } else {
            callback.onAdShown(activity, AdType.REWARDED_AD)
        }
    }

    /**
     * Removing a listener that was never added leaves the set unchanged.
     */
    fun removeListener(listener: FullScreenAdListener) {
        listeners.remove(listener)
    }

    /**
     * getInstance creates the controller on its first call and returns that same instance on every
     * later call.
     */
    companion object {
        private var instance: RewardedAdController? = null
        fun getInstance(): RewardedAdController {
            if (instance == null) {
                instance = RewardedAdController()
            }
            return instance!!
        }

    }
}
