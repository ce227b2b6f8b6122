/*
 * Wraps a single Google Mobile Ads AdView behind the BannerAd interface. loadAd first tears down
 * any previous view through onDestroy, then builds, attaches and loads a fresh one. Pause, resume
 * and destroy act on whichever view is current. Load results go to the listener given through
 * setListener, tagged as banner ads.
 */
package banner

import android.content.Context
import android.view.ViewGroup
import app.ads.AdEventListener
import com.draranor.adhelper.BannerAd
import com.draranor.adhelper.util.AdType
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import kotlinx.coroutines.CoroutineScope

/**
 * One banner view at a time: loadAd adds a new AdView to the container in place of the previous
 * one, leaving the container's other views alone.
 */
class BannerAdImpl(
    ioScope: CoroutineScope,
    mainScope: CoroutineScope,
    private val adSize: BannerAd.AdSize,
    timeout: Long,
) : BannerAd {
    /**
     * Null before the first load and after onDestroy; the lifecycle calls then do nothing.
     */
    private var adView: AdView? = null
    /**
     * Read only when a result arrives, so a listener set after loadAd still hears that load; while
     * null, results are dropped.
     */
    private var listener: AdEventListener? = null

    override fun loadAd(context: Context, container: ViewGroup, adId: String) {
        // Removing the old view first means repeated loads never leave two banners stacked in the
        // container.
        onDestroy()
        val view = AdView(context)
        view.setAdUnitId(adId)
        view.setAdSize(sdkSize())
        view.setAdListener(object : AdListener() {
            override fun onAdLoaded() {
                listener?.onAdLoaded(context, AdType.BANNER_AD)
            }

            override fun onAdFailedToLoad(error: LoadAdError) {
                listener?.onAdFailed(context, AdType.BANNER_AD)
            }
        })
        // The view is attached and stored before the request starts, so onDestroy can remove it
        // even while it is still loading.
        container.addView(view)
        adView = view
        view.loadAd(AdRequest.Builder().build())
    }

    /**
     * Uses the same size mapping as loadAd, so the height matches the shown banner, in pixels for
     * this context's screen density.
     */
    override fun getAdHeight(context: Context): Int = sdkSize().getHeightInPixels(context)

    override fun onPause() {
        adView?.pause()
    }

    override fun onResume() {
        adView?.resume()
    }

    override fun onDestroy() {
        // Destroying alone would leave the dead view in its parent, so it is also detached from
        // whichever group holds it.
        adView?.destroy()
        (adView?.parent as? ViewGroup)?.removeView(adView)
        adView = null
    }

    override fun setListener(listener: AdEventListener) {
        this.listener = listener
    }

    // SMART and ADAPTIVE use the standard banner.
    private fun sdkSize(): AdSize = when (adSize) {
        BannerAd.AdSize.LARGE -> AdSize.LARGE_BANNER
        BannerAd.AdSize.MEDIUM -> AdSize.MEDIUM_RECTANGLE
        else -> AdSize.BANNER
    }
}
