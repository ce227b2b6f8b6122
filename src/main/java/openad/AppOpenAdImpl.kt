package openad

import adprovider.RewardedAdProvider
import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import app.ads.FullScreenAdListener
import com.draranor.adhelper.util.AdType
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import kotlinx.coroutines.CoroutineScope

/**
 * Holds at most one rewarded ad for RewardedAdController. A failed load is retried
 * every retryDelay, up to maxRetries times; a loaded ad is dropped after timeout. Listener calls
 * follow this module's naming (as in appopen.AppOpenAdManager): onAdClosed when the ad is on
 * screen, onAdClicked when it is dismissed, onAdShown when no ad could be shown.
 */
class AppOpenAdImpl(
    ioScope: CoroutineScope,
    mainScope: CoroutineScope,
    private val retryDelay: Long,
    private val timeout: Long,
    private val maxRetries: Int
) : RewardedAdProvider {
    private val handler = Handler(Looper.getMainLooper())
    private var listener: FullScreenAdListener? = null
    private var rewardedAd: RewardedAd? = null
    private var isLoading = false
    private var retryCount = 0

    override fun isReady(): Boolean = rewardedAd != null

    override fun attach(listener: FullScreenAdListener) {
        this.listener = listener
    }

    override fun load(context: Context, adId: String) {
        if (rewardedAd != null || isLoading) return
        isLoading = true
        val appContext = context.applicationContext
        RewardedAd.load(appContext, adId, AdRequest.Builder().build(), object : RewardedAdLoadCallback() {
            override fun onAdLoaded(ad: RewardedAd) {
                isLoading = false
                retryCount = 0
                rewardedAd = ad
                handler.postDelayed({ rewardedAd = null }, timeout)
                listener?.onAdLoaded(appContext, AdType.REWARDED_AD)
            }

            override fun onAdFailedToLoad(error: LoadAdError) {
                isLoading = false
                if (retryCount < maxRetries) {
                    retryCount++
                    handler.postDelayed({ load(appContext, adId) }, retryDelay)
                } else {
                    listener?.onAdFailed(appContext, AdType.REWARDED_AD)
                }
            }
        })
    }

    override fun show(activity: Activity) {
        val ad = rewardedAd
        if (ad == null) {
            listener?.onAdShown(activity, AdType.REWARDED_AD)
            return
        }
        rewardedAd = null
        handler.removeCallbacksAndMessages(null)
        ad.setFullScreenContentCallback(object : FullScreenContentCallback() {
            override fun onAdShowedFullScreenContent() {
                listener?.onAdClosed(activity, AdType.REWARDED_AD)
            }

            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                listener?.onAdShown(activity, AdType.REWARDED_AD)
            }

            override fun onAdDismissedFullScreenContent() {
                listener?.onAdClicked(activity, AdType.REWARDED_AD)
            }
        })
        ad.show(activity) { }
    }

    /**
     * Pending retries stop while the screen is paused; the next load starts over.
     */
    override fun onPause() {
        if (rewardedAd == null) handler.removeCallbacksAndMessages(null)
        retryCount = 0
    }

    // Nothing to restart here: RewardedAdController.onResume requests an ad right after.
    override fun onResume() {
    }
}
