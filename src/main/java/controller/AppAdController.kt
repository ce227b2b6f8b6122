package controller

import android.app.Activity
import android.content.Context
import app.ads.AdEventListener

/**
 * A full-screen ad that loads and shows itself, reporting to one listener
 * (appopen.AppOpenAdManager).
 */
interface AppAdController {
    fun setListener(listener: AdEventListener)

    fun showAd(activity: Activity)

    fun loadAd(context: Context)

    fun onResume()

    fun onPause()
}
