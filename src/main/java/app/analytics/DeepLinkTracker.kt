/*
 * Logs deep-link funnel steps to Firebase Analytics, all under the one event name
 * "deeplink_events". Each logging method builds a one-entry Bundle. Its key is the plan label
 * derived from a product ID, and its value names the step or the purchased product. A current
 * source can be set and read between steps, but none of the logging methods reads it.
 */
package app.analytics

import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics

object DeepLinkTracker {
    private val TAG = "deeplinkEventTracker"
    /**
     * Holds the last value passed to setCurrentSource, and stays null until it is first set.
     */
    private var currentSource: String? = null

    fun setCurrentSource(source: String?) {
        currentSource = source
    }

    fun getCurrentSource(): String? = currentSource

    fun logOpen(context: Context?, productItem: String) {
        val params = Bundle().apply {
            putString(productItem.mapProductToPlan(), "open")
        }
        // The !! makes a null context throw NullPointerException before any event is logged.
        FirebaseAnalytics.getInstance(context!!).logEvent("deeplink_events", params)
    }

    fun logCloseButton(context: Context?, productItem: String) {
        val params = Bundle().apply {
            putString(productItem.mapProductToPlan(), "close_button")
        }
        FirebaseAnalytics.getInstance(context!!).logEvent("deeplink_events", params)
    }

    fun logBuyNow(context: Context?, productItem: String) {
        val params = Bundle().apply {
            putString(productItem.mapProductToPlan(), "buy_now")
        }
        FirebaseAnalytics.getInstance(context!!).logEvent("deeplink_events", params)
    }

    fun logPurchased(context: Context?, productItem: String) {
        val params = Bundle().apply {
            putString(productItem.mapProductToPlan(), "purchased")
        }
        FirebaseAnalytics.getInstance(context!!).logEvent("deeplink_events", params)
    }

    fun logPurchaseFromDeepLink(
        context: Context?,
        deepLinkProductItem: String,
        purchasedProductItem: String
    ) {
        val params = Bundle().apply {
            // The value here is the raw purchased product ID rather than a step label, so one
            // deep-link plan key can record whichever product was actually bought.
            putString(
                deepLinkProductItem.mapProductToPlan(),
                purchasedProductItem
            )
        }
        FirebaseAnalytics.getInstance(context!!).logEvent("deeplink_events", params)
    }

    /**
     * Several IDs share a label: for example, "audio_cutter_one_month_premium_sub" becomes
     * "monthly_no_trial". Any ID not listed falls to "lifetime_trial", so a mistyped product ID is
     * reported under that label.
     */
    private fun String.mapProductToPlan(): String {
        return when (this) {
            "weekly_trial" -> "weekly_trial"
            "weekly_no_trial" -> "weekly_no_trial"
            "audio_cutter_one_month_premium_sub" -> "monthly_no_trial"
            "audio_cutter_one_year_premium_sub", "yearly_pack_with_introductory_price" -> "yearly_trial"
            "com.draranor.audio_cutter_ad_remover_for_one_month" -> "monthly_no_trial"
            "com.draranor.audio_cutter_ad_remover_for_one_year" -> "yearly_no_trial"
            "com.draranor.audio_cutter_ad_remover_only_for_one_year" -> "yearly_no_trial"
            "com.draranor.audio_cutter_ad_remover" -> "monthly_trial"
            else -> "lifetime_trial"
        }
    }
}
