package controller

import android.content.Context

/**
 * Sets up the ads SDK once per AdManager.
 */
interface AdController {
    fun initialize(context: Context, enabled: Boolean)
}
