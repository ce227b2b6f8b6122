/*
 * Builds one ad controller, initializes it with the context and debug flag at construction, and
 * hands out five kinds of ad object. Each getter builds its object on the first call and keeps it
 * in a private field. Every later call returns that same instance and ignores the arguments, so
 * scopes, IDs and timing values take effect only on the first request.
 */
package com.draranor.adhelper

import android.content.Context
import controller.AdController
import controller.AppAdController
import controller.AdBannerController
import banner.BannerAdImpl
import interstitial.InterstitialAdImpl
import core.AdControllerImpl
import nativead.NativeAdImpl
import openad.AppOpenAdImpl
import adprovider.InterstitialAdProvider
import adprovider.RewardedAdProvider
import appopen.AppOpenAdManager
import com.draranor.adhelper.util.TemplateType
import kotlinx.coroutines.CoroutineScope

class AdManager(context: Context, debugMode: Boolean) {

    /**
     * This must stay above the init block, because Kotlin runs initializers and init blocks in
     * textual order. Reading the property in init creates the controller at once.
     */
    private val controller: AdController by lazy {
        createController()
    }

    init {
        controller.initialize(context, debugMode)
    }

    /**
     * Each cache field stays null until its getter first runs, and nothing here resets it.
     */
    private var bannerAd: BannerAdImpl? = null
    private var nativeAd: NativeAdImpl? = null
    private var interstitialAd: InterstitialAdImpl? = null
    private var appOpenAd: AppOpenAdImpl? = null
    private var rewardedAd: AppOpenAdManager? = null


    companion object {
        /**
         * Builds a new AdControllerImpl on each call, but the lazy delegate calls it only once per
         * AdManager.
         */
        private fun createController(): AdControllerImpl {
            return AdControllerImpl()
        }
    }

    /**
     * The defaults are retryDelay 10000, timeout 30 * 60 * 1000 = 1,800,000 and maxRetries 10. The
     * cached object is an AppOpenAdManager returned as AppAdController.
     */
    fun getRewardedAd(
        ioScope: CoroutineScope,
        mainScope: CoroutineScope,
        adId: String,
        retryDelay: Long = 10000,
        timeout: Long = 30 * 60 * 1000,
        maxRetries: Int = 10
    ): AppAdController {
        if (rewardedAd == null) {
            rewardedAd = AppOpenAdManager(
                ioScope,
                mainScope,
                adId,
                retryDelay,
                timeout,
                maxRetries
            )
        }
        // A mutable property can't be smart-cast, so this needs !!; the branch above has just
        // assigned the field if it was null.
        return rewardedAd!!
    }

    fun getBannerAd(
        ioScope: CoroutineScope,
        mainScope: CoroutineScope,
        adSize: BannerAd.AdSize,
        timeout: Long,
    ): BannerAd {
        if (bannerAd == null) {
            bannerAd = BannerAdImpl(
                ioScope,
                mainScope,
                adSize,
                timeout,
            )
        }
        return bannerAd!!
    }

    fun getInterstitialAd(
        ioScope: CoroutineScope,
        mainScope: CoroutineScope,
        adId: String,
        retryDelay: Long,
        timeout: Long,
        maxRetries: Int
    ): InterstitialAdProvider {
        if (interstitialAd == null) {
            interstitialAd =
                InterstitialAdImpl(
                    ioScope,
                    mainScope,
                    adId,
                    retryDelay,
                    timeout,
                    maxRetries
                )
        }
        return interstitialAd!!
    }

    /**
     * With the defaults, templateType is TemplateType.NATIVE_AD_VIEW.value, which is 1, and
     * refresh is on with an interval of 60000.
     */
    fun getNativeAd(
        ioScope: CoroutineScope,
        mainScope: CoroutineScope,
        timeout: Long = 10000,
        refreshEnabled: Boolean = true,
        refreshInterval: Long = 60000,
        templateType: Int = TemplateType.NATIVE_AD_VIEW.value
    ): AdBannerController {
        if (nativeAd == null) {
            nativeAd = NativeAdImpl(
                ioScope,
                mainScope,
                timeout,
                refreshEnabled,
                refreshInterval,
                templateType = templateType
            )
        }
        return nativeAd!!
    }

    /**
     * Caches an AppOpenAdImpl and returns it as RewardedAdProvider; this is the only getter that
     * takes no ad ID.
     */
    fun getAppOpenAd(
        ioScope: CoroutineScope,
        mainScope: CoroutineScope,
        retryDelay: Long,
        timeout: Long,
        maxRetries: Int
    ): RewardedAdProvider {
        if (appOpenAd == null) {
            appOpenAd = AppOpenAdImpl(
                ioScope,
                mainScope,
                retryDelay,
                timeout,
                maxRetries
            )
        }
        return appOpenAd!!
    }

}
