/*
 * Defines the banner contract: load into a container, report height, follow lifecycle callbacks
 * and take an event listener, with AdSize choosing the size.
 */
package com.draranor.adhelper

import android.content.Context
import android.view.ViewGroup
import app.ads.AdEventListener

interface BannerAd {
    fun loadAd(context: Context, container: ViewGroup, adId: String)

    fun getAdHeight(context: Context): Int

    fun onPause()
    fun onResume()
    fun onDestroy()

    fun setListener(listener: AdEventListener)

    enum class AdSize {
        SMART,
        LARGE,
        MEDIUM,
        ADAPTIVE
    }
}
