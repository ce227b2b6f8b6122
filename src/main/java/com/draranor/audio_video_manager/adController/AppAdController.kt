/*
 * Coordinates interstitial ads, using a provider built by AdManager for loaded interstitials and a
 * cross-promo helper as the fallback. Remote config flags and AdController's checks (initialized,
 * load allowed, limit reached) gate each path; where AdController is not initialized, the call
 * starts initialization and loads nothing. One AdStateListener is held in callback:
 * showInterstitialOrLanviTec sets it, loadInterstitial clears it, and showInterstitial and
 * adListener report to it. initAdHelper creates the provider once on the first allowed load or
 * resume and reuses it afterwards, and onPause and onResume forward to it.
 */
package com.draranor.audio_video_manager.adController

import adprovider.InterstitialAdProvider
import android.app.Activity
import android.content.Context
import app.ads.AdEventListener
import app.ads.AppRuntime
import app.analytics.AdEventLogger
import com.draranor.adhelper.AdManager
import com.draranor.adhelper.util.AdType
import lanvitec.LanviTecHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.draranor.cross_promo.helpers.LanviTecType

class AppAdController private constructor() {

    /**
     * Both scopes are built on AppRuntime.context() and are handed to the provider when
     * initAdHelper creates it, one on the main dispatcher and one on IO.
     */
    private val mainScope = CoroutineScope(AppRuntime.context() + Dispatchers.Main)
    private val ioScope = CoroutineScope(AppRuntime.context() + Dispatchers.IO)
    /**
     * Built on first use, which is the first call to showInterstitial.
     */
    private val lanviTecHelper: LanviTecHelper by lazy {
        createLanviTecHelper()
    }

    /**
     * The single listener that showInterstitial and adListener report to; setCallback replaces it,
     * and clearCallback, loadInterstitial and onAdClicked set it to null.
     */
    private var callback: AdStateListener? = null
    /**
     * Both stay null until initAdHelper runs while ads are allowed and AdController is
     * initialized; after that they are kept for the life of the singleton.
     */
    private var adHelper: AdManager? = null
    private var adProvider: InterstitialAdProvider? = null

    fun clearCallback() {
        callback = null
    }

    fun getCallback(): AdStateListener? {
        return callback
    }

    /**
     * The attempt is recorded before availability is checked, so it counts even when no cross
     * promo is available. The listener gets exactly one of onLanviTecShown or
     * onLanviTecNotShown.
     */
    fun showInterstitial(activity: Activity) {
        AdController.recordAdAttempt(activity, AdType.INTERSTITIAL_AD)
        if (lanviTecHelper.isLanviTecAvailable(activity)) {
            AdEventLogger.getInstance().logSuccess(activity, "SHOW-CROSS_PROMO")
            AdController.setAdShowing(true)
            callback?.onLanviTecShown(LanviTecType.CROSS_INTERSTITIAL_AD)
        } else {
            AdEventLogger.getInstance().logFailure(activity, "SHOW-CROSS_PROMO")
            AdController.setAdShowing(false)
            callback?.onLanviTecNotShown(LanviTecType.CROSS_INTERSTITIAL_AD)
        }
    }

    /**
     * The remote config checks come first. If AdController is not initialized, this call only
     * starts initialization and loads nothing, so an actual load needs a later call, for example
     * from onResume.
     */
    fun loadInterstitial(context: Context) {
        AdEventLogger.getInstance().logRequest(context, "REQUESTED")
        if (RemoteConfigManager.getInstance().canShowAds(context) && RemoteConfigManager.getInstance()
                .canLoadInterstitialAd(context)
        ) {
            if (AdController.isInitialized()) {
                if (AdController.isLoadAllowed(context)) {
                    initAdHelper(context)
                    // A load drops the current listener, including one just set by
                    // showInterstitialOrLanviTec, so a later show must set it again.
                    callback = null
                    // adProvider is non-null here because initAdHelper just ran under the same
                    // config and initialization checks it uses to decide whether to build the
                    // provider.
                    adProvider!!.load(adListener)
                    adProvider!!.requestAd(context)
                }
            } else {
                AdController.initialize()
            }
        }
    }

    fun onPause() {
        adProvider?.onPause()
    }

    /**
     * initAdHelper runs first so that, when ads are allowed, a provider exists to be resumed; a
     * fresh load is then requested.
     */
    fun onResume(context: Context) {
        initAdHelper(context)
        adProvider?.onResume()
        loadInterstitial(context)
    }

    fun setCallback(listener: AdStateListener?) {
        this.callback = listener
    }

    /**
     * The listener is set first so that every branch can report to it. If ads are off, or neither
     * interstitial kind is allowed, the listener gets onAdNotShown.
     */
    fun showInterstitialOrLanviTec(activity: Activity, listener: AdStateListener?) {
        setCallback(listener)
        if (RemoteConfigManager.getInstance().canShowAds(activity)) {
            if (RemoteConfigManager.getInstance().canShowInterstitialAd(activity)
                || RemoteConfigManager.getInstance().canShowCrossInterstitialAd(activity)
            ) {
                // Only the cross-promo interstitial is enabled
                if (!RemoteConfigManager.getInstance()
                        .canShowInterstitialAd(activity) && RemoteConfigManager.getInstance()
                        .canShowCrossInterstitialAd(activity)
                ) {
                    showInterstitial(activity)
                    return
                }
                // Reached only when the standard interstitial is allowed. If AdController is not
                // initialized, loads are not allowed or the interstitial limit is reached, the
                // nested checks fall through to the cross-promo show below.
                if (AdController.isInitialized()) {
                    if (AdController.isLoadAllowed(activity)) {
                        if (!AdController.hasReachedLimit(
                                activity,
                                AdType.INTERSTITIAL_AD
                            )
                        ) {
                            // A non-null provider does not mean an ad has finished loading. This
                            // branch tells the listener nothing directly and leaves the reporting
                            // to adListener.
                            if (adProvider != null) {
                                adProvider!!.showAd(activity)
                            } else {
                                loadInterstitial(activity)
                                // Nothing was loaded yet: the load is for a later show, this one
                                // falls back to cross promo, which answers the listener.
                                setCallback(listener)
                                showInterstitial(activity)
                            }
                            return
                        }
                    }
                }
                // Falls back to the cross-promo interstitial
                showInterstitial(activity)
            } else {
                // Example: canShowAds is true but both interstitial flags are false, so neither
                // show path is tried.
                if (null != listener) {
                    listener.onAdNotShown(AdType.INTERSTITIAL_AD)
                }
            }
        } else {
            if (null != listener) {
                listener.onAdNotShown(AdType.INTERSTITIAL_AD)
            }
        }
    }

    /**
     * If either adHelper or adProvider is null, both are rebuilt together. The ad unit id, refresh
     * interval, timeout and retry count are read only at creation, so later changes to those
     * values do not reach an existing provider.
     */
    private fun initAdHelper(context: Context) {
        if (RemoteConfigManager.getInstance().canShowAds(context) && RemoteConfigManager.getInstance()
                .canLoadInterstitialAd(context)
        ) {
            if (AdController.isInitialized()) {
                if (adHelper == null || adProvider == null) {
                    adHelper = AdManager(
                        context,
                        RemoteConfigManager.getInstance().canInitAds(context)
                    )
                    adProvider = adHelper!!.getInterstitialAd(
                        mainScope, ioScope,
                        AdController.getInterstitialAdId(context),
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
     * Passed to the provider on each loadInterstitial; forwards clicks and closes to whatever
     * callback holds at that moment.
     */
    private val adListener = object : AdEventListener {
        override fun onAdLoaded(context: Context, type: AdType) {
            AdEventLogger.getInstance().logSuccess(context, "LOAD-ADMOB")
        }

        override fun onAdFailed(context: Context, message: AdType) {
            AdEventLogger.getInstance().logFailure(context, "LOAD-ADMOB")
        }

        override fun onAdShown(context: Context, message: AdType) {
            AdController.setAdShowing(false)
            when (message) {
                AdType.INTERSTITIAL_AD -> {
                    AdController.setAdShowing(true)
                    AdEventLogger.getInstance().logFailure(context, "SHOW-ADMOB")
                    showInterstitial(AppRuntime.topActivity(context))
                }

                else -> {
                }
            }
        }

        override fun onAdClicked(context: Context, type: AdType) {
            AdController.setAdShowing(false)
            callback?.onAdClicked(type)
            // The listener is dropped after the click, so later events from the same ad reach no
            // listener unless one is set again.
            setCallback(null)
        }

        override fun onAdClosed(context: Context, type: AdType) {
            AdController.setAdShowing(true)
            AdEventLogger.getInstance().logSuccess(context, "SHOW-ADMOB")
            // The close is recorded with AdController before the listener hears about it.
            AdController.recordAdClosed(context, type)
            callback?.onAdClosed(type)
        }
    }


    private fun createLanviTecHelper(): LanviTecHelper {
        return LanviTecHelper()
    }

    /**
     * getInstance creates the controller on its first call and returns that same instance on every
     * later call.
     */
    companion object {
        private var instance: AppAdController? = null
        fun getInstance(): AppAdController {
            if (instance == null) {
                instance = AppAdController()
            }
            return instance!!
        }
    }
}
