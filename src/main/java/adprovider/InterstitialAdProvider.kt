package adprovider

import android.app.Activity
import android.content.Context
import app.ads.AdEventListener

/**
 * An interstitial ad: load sets the listener, requestAd fetches an ad, showAd shows the fetched
 * one.
 */
interface InterstitialAdProvider {
    fun load(listener: AdEventListener)

    fun requestAd(context: Context)

    fun showAd(activity: Activity)

    fun onPause()

    fun onResume()
}
