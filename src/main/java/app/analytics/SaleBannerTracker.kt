/*
 * Logs a sale-banner install as "SALE_BANNER_EVENT", with the SKU ID in the "install" parameter. A
 * null context throws at the !! before anything is logged.
 */
package app.analytics

import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics

object SaleBannerTracker {
    private val TAG = "SaleBannerEventTracker"

    fun logBannerInstall(context: Context?, skuId: String) {
        val params = Bundle().apply {
            putString("install", skuId)
        }
        FirebaseAnalytics.getInstance(context!!).logEvent("SALE_BANNER_EVENT", params)
    }
}
