package interstitial

import adprovider.InterstitialAdProvider
import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import app.ads.AdEventListener
import com.draranor.adhelper.util.AdType
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import kotlinx.coroutines.CoroutineScope

/**
 * Holds at most one interstitial. A failed load is retried every retryDelay, up to maxRetries
 * times; a loaded ad is dropped after timeout. Listener calls follow this module's naming (as in
 * appopen.AppOpenAdManager): onAdClosed when the ad is on screen, onAdClicked when it is
 * dismissed, onAdShown when no ad could be shown.
 */
class InterstitialAdImpl(
    ioScope: CoroutineScope,
    mainScope: CoroutineScope,
    private val adId: String,
    private val retryDelay: Long,
    private val timeout: Long,
    private val maxRetries: Int
) : InterstitialAdProvider {
    private val handler = Handler(Looper.getMainLooper())
    private var listener: AdEventListener? = null
    private var interstitialAd: InterstitialAd? = null
    private var isLoading = false
    private var retryCount = 0

    override fun load(listener: AdEventListener) {
        this.listener = listener
    }

    override fun requestAd(context: Context) {
        if (interstitialAd != null || isLoading) return
        isLoading = true
        val appContext = context.applicationContext
        InterstitialAd.load(appContext, adId, AdRequest.Builder().build(), object : InterstitialAdLoadCallback() {
            override fun onAdLoaded(ad: InterstitialAd) {
                isLoading = false
                retryCount = 0
                interstitialAd = ad
                handler.postDelayed({ interstitialAd = null }, timeout)
                listener?.onAdLoaded(appContext, AdType.INTERSTITIAL_AD)
            }

            override fun onAdFailedToLoad(error: LoadAdError) {
                isLoading = false
                if (retryCount < maxRetries) {
                    retryCount++
                    handler.postDelayed({ requestAd(appContext) }, retryDelay)
                } else {
                    listener?.onAdFailed(appContext, AdType.INTERSTITIAL_AD)
                }
            }
        })
    }

    override fun showAd(activity: Activity) {
        val ad = interstitialAd
        if (ad == null) {
            listener?.onAdShown(activity, AdType.INTERSTITIAL_AD)
            return
        }
        interstitialAd = null
        handler.removeCallbacksAndMessages(null)
        ad.setFullScreenContentCallback(object : FullScreenContentCallback() {
            override fun onAdShowedFullScreenContent() {
                listener?.onAdClosed(activity, AdType.INTERSTITIAL_AD)
            }

            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                listener?.onAdShown(activity, AdType.INTERSTITIAL_AD)
            }

            override fun onAdDismissedFullScreenContent() {
                listener?.onAdClicked(activity, AdType.INTERSTITIAL_AD)
            }
        })
        ad.show(activity)
    }

    /**
     * Pending retries stop while the screen is paused; the next requestAd starts over.
     */
    override fun onPause() {
        if (interstitialAd == null) handler.removeCallbacksAndMessages(null)
        retryCount = 0
    }

    // Nothing to restart here: AppAdController.onResume requests an ad right after.
    override fun onResume() {
    }
}
