package tracking

import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics

/**
 * User-base events ("prod-acut-free", ...): log sends a standard event, logCustom one flagged as
 * custom; both carry the app's version code given to init.
 */
object Tracker {
    private lateinit var appContext: Context
    private var versionCode = 0

    fun init(context: Context, versionCode: Int) {
        appContext = context.applicationContext
        this.versionCode = versionCode
    }

    fun log(eventName: String) {
        send(eventName, false)
    }

    fun logCustom(eventName: String) {
        send(eventName, true)
    }

    private fun send(eventName: String, custom: Boolean) {
        val params = Bundle()
        params.putInt("version_code", versionCode)
        params.putBoolean("custom", custom)
        FirebaseAnalytics.getInstance(appContext).logEvent(eventName, params)
    }
}
