/*
 * Tells whether notification permission still has to be requested.
 */
package app.permission

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat

/**
 * Notifications need a runtime grant from Android 13 (API 33) on.
 */
object NotificationPermissionChecker {

    /**
     * False on older releases without any check; on newer ones true until POST_NOTIFICATIONS is
     * granted.
     */
    fun isPermissionRequired(context: Context): Boolean {
        return Build.VERSION.SDK_INT >= 33 &&
                ContextCompat.checkSelfPermission(context, "android.permission.POST_NOTIFICATIONS") !=
                PackageManager.PERMISSION_GRANTED
    }
}
