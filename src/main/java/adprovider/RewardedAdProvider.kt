package adprovider

import android.app.Activity
import android.content.Context
import app.ads.FullScreenAdListener

/**
 * A full-screen ad that RewardedAdController loads and shows for a reward.
 */
interface RewardedAdProvider {
    fun isReady(): Boolean

    fun attach(listener: FullScreenAdListener)

    fun load(context: Context, adId: String)

    fun show(activity: Activity)

    fun onPause()

    fun onResume()
}
