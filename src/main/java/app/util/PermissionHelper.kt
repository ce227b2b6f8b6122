/*
 * Maps a screen's permission type to the runtime permissions it needs on the running Android
 * version, then checks, requests and explains them. configure must run first: it sets
 * needPermissionTypeForCurrentScreen, which the title, message and description getters read, and
 * fills requiredPermissions, which the check, request, rationale and persistence methods all
 * iterate. markRequested stores a true flag per permission in SharedPreferences, and
 * isPermanentlyDenied reads those flags back. openAppSettings sets isSettingsOpened, so a caller
 * can tell when the user returns from the settings screen.
 */
package app.util

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.draranor.audio_video_manager.R

class PermissionHelper {

    lateinit var needPermissionTypeForCurrentScreen: String
    /**
     * Empty until configure picks a known type; while it is empty, isGranted and areAllGranted
     * return true, and the rationale and denial checks return false.
     */
    private var requiredPermissions: Array<String> = emptyArray()
    var isSettingsOpened: Boolean = false
        set(value) {
            field = value
        }

    companion object {
        /**
         * SDK_INT thresholds for Android 13 and Android 14.
         */
        private const val ANDROID_API_LEVEL_13 = 33
        private const val ANDROID_API_LEVEL_14 = 34

        private const val PERMISSION_VIDEO = "android.permission.READ_MEDIA_VIDEO"
        private const val PERMISSION_IMAGES = "android.permission.READ_MEDIA_IMAGES"

        private const val PERMISSION_POST_NOTIFICATIONS = "android.permission.POST_NOTIFICATIONS"

        private const val PERMISSION_AUDIO = "android.permission.READ_MEDIA_AUDIO"

        private const val PERMISSION_VISUAL_MEDIA_SELECTED = "android.permission.READ_MEDIA_VISUAL_USER_SELECTED"

        /**
         * Type keys passed to configure; each one selects a permission set and the texts shown in
         * the dialog.
         */
        const val NEED_STORAGE_PERMISSION = "NEED_STORAGE_PERMISSION"
        const val NEED_AUDIO_PERMISSION = "NEED_AUDIO_PERMISSION"
        const val NEED_VIDEO_PERMISSION = "NEED_VIDEO_PERMISSION"
        const val NEED_NOTIFICATION_PERMISSION = "NEED_NOTIFICATION_PERMISSION"
    }

    /**
     * On API 34 and above, storage includes the user-selected visual media permission, so a
     * partial photo or video grant can satisfy isGranted.
     */
    private val storagePermissionsApi34 = arrayOf(
        PERMISSION_AUDIO,
        PERMISSION_VIDEO,
        PERMISSION_VISUAL_MEDIA_SELECTED
    )

    private val mediaPermissionsApi33 = arrayOf(
        PERMISSION_AUDIO,
        PERMISSION_VIDEO
    )

    /**
     * Below API 33, every media type maps to these two permissions, whatever type was requested.
     */
    private val legacyStoragePermissions = arrayOf(
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE
    )

    private val videoPermissionsApi34 = arrayOf(
        PERMISSION_VIDEO,
        PERMISSION_VISUAL_MEDIA_SELECTED
    )

    private fun isAndroid13OrHigher(): Boolean {
        return Build.VERSION.SDK_INT >= ANDROID_API_LEVEL_13
    }

    private fun isAndroid14OrHigher(): Boolean {
        return Build.VERSION.SDK_INT >= ANDROID_API_LEVEL_14
    }

    private fun isVideoOrImagePermission(permission: String): Boolean {
        return permission == PERMISSION_VIDEO || permission == PERMISSION_IMAGES
    }

    private fun requireNotificationPermission() {
        // Below API 33 notifications need no runtime grant, so the set is empty and isGranted
        // reports true.
        requiredPermissions = if (isAndroid13OrHigher()) {
            arrayOf(PERMISSION_POST_NOTIFICATIONS)
        } else {
            arrayOf()
        }
    }

    private fun requireMediaPermissions(permissionType: String) {
        // Example: NEED_AUDIO_PERMISSION yields only READ_MEDIA_AUDIO on API 33 and above, but
        // both legacy storage permissions below it. NEED_VIDEO_PERMISSION reaches the else
        // branches.
        requiredPermissions = if (isAndroid14OrHigher()) {
            when(permissionType) {
                NEED_STORAGE_PERMISSION -> storagePermissionsApi34
                NEED_AUDIO_PERMISSION -> arrayOf(PERMISSION_AUDIO)
                else -> videoPermissionsApi34
            }
        } else if (isAndroid13OrHigher()) {
            when(permissionType) {
                NEED_STORAGE_PERMISSION -> mediaPermissionsApi33
                NEED_AUDIO_PERMISSION -> arrayOf(PERMISSION_AUDIO)
                else -> arrayOf(PERMISSION_VIDEO)
            }
        } else {
            legacyStoragePermissions
        }
    }

    private fun shouldShowRationale(activity: Activity, permission: String): Boolean {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)
    }

    /**
     * The decision rests only on flags written by markRequested, not on the current grant state,
     * so any flagged permission makes this true.
     */
    fun isPermanentlyDenied(permissionStatus: SharedPreferences): Boolean {
        return requiredPermissions.any { permission ->
            permissionStatus.getBoolean(permission, false)
        }
    }

    fun getTitle(activity: Activity): String {
        return when (needPermissionTypeForCurrentScreen) {
            NEED_STORAGE_PERMISSION -> activity.getString(R.string.storage_permission_required_title)
            NEED_AUDIO_PERMISSION -> activity.getString(R.string.audio_permission_required_title)
            NEED_VIDEO_PERMISSION -> activity.getString(R.string.video_permission_required_title)
            NEED_NOTIFICATION_PERMISSION -> activity.getString(R.string.notification_permission_required_title)
            else -> ""
        }
    }

    fun getMessage(activity: Activity): String {
        return when (needPermissionTypeForCurrentScreen) {
            NEED_STORAGE_PERMISSION, NEED_AUDIO_PERMISSION, NEED_VIDEO_PERMISSION -> activity.getString(R.string.permission_required)
            NEED_NOTIFICATION_PERMISSION -> activity.getString(R.string.permission_required_notification)
            else -> ""
        }
    }

    fun getDescription(activity: Activity): String {
        // From API 33 each type has its own description. Below it, the media types share a generic
        // one and notifications get an empty string, which matches requireNotificationPermission
        // requiring nothing there.
        if (Build.VERSION.SDK_INT >= ANDROID_API_LEVEL_13) {
            return when (needPermissionTypeForCurrentScreen) {
                NEED_STORAGE_PERMISSION -> activity.getString(R.string.storage_permission_required_description)
                NEED_AUDIO_PERMISSION -> activity.getString(R.string.audio_permission_required_description)
                NEED_VIDEO_PERMISSION -> activity.getString(R.string.video_permission_required_description)
                NEED_NOTIFICATION_PERMISSION -> activity.getString(R.string.notification_permission_required_description)
                else -> ""
            }
        } else {
            return when (needPermissionTypeForCurrentScreen) {
                NEED_STORAGE_PERMISSION, NEED_AUDIO_PERMISSION, NEED_VIDEO_PERMISSION -> activity.getString(R.string.permission_required_description)
                else -> ""
            }
        }
    }

    fun isGranted(context: Context): Boolean {
        // Every permission must pass. On API 34 and above, a video or image permission also passes
        // when READ_MEDIA_VISUAL_USER_SELECTED is held. Example: storage with audio and
        // user-selected access granted but not video gives true here and false from areAllGranted.
        return requiredPermissions.all { permission ->
            val granted = if (isAndroid14OrHigher() && isVideoOrImagePermission(permission)) {
                 checkPermission(context, PERMISSION_VISUAL_MEDIA_SELECTED) ||
                        checkPermission(context, permission)
            } else {
                checkPermission(context, permission)
            }
            granted
        }
    }

    fun areAllGranted(context: Context): Boolean {
        return requiredPermissions.all {
            checkPermission(context, it)
        }
    }

    fun checkPermission(context: Context, permission: String): Boolean {
        val permissionCheck = ContextCompat.checkSelfPermission(context, permission)
        return permissionCheck == PackageManager.PERMISSION_GRANTED
    }

    /**
     * forEach returns Unit, so run executes once after the loop and writes all the flags in a
     * single asynchronous apply.
     */
    fun markRequested(editor: SharedPreferences.Editor) {
        requiredPermissions.forEach { permission ->
            editor.putBoolean(permission, true)
        }.run {
            editor.apply()
        }
    }

    fun openAppSettings(activity: Activity) {
        // Set before launching, so the flag is already true when the activity resumes from
        // settings.
        isSettingsOpened = true
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        val uri = Uri.fromParts("package", activity.packageName, null)
        intent.data = uri
        // The result comes back to the activity's onActivityResult under request code 888.
        activity.startActivityForResult(intent, 888)
    }

    fun requestPermissions(activity: Activity, requestCode: Int) {
        // Requests whatever set the last configure produced; with an empty set, nothing is asked
        // of the user.
        ActivityCompat.requestPermissions(activity, requiredPermissions, requestCode)
    }

    fun configure(requirePermissions: String) {
        needPermissionTypeForCurrentScreen = requirePermissions

        // An unrecognised type leaves requiredPermissions as the previous call set it, while the
        // getters fall through to their empty-string branches.
        when (requirePermissions) {
            NEED_STORAGE_PERMISSION, NEED_AUDIO_PERMISSION, NEED_VIDEO_PERMISSION -> {
                requireMediaPermissions(requirePermissions)
            }

            NEED_NOTIFICATION_PERMISSION -> {
                requireNotificationPermission()
            }
        }
    }

    fun shouldShowAnyRationale(activity: Activity): Boolean {
        // True if the system would show a rationale for at least one required permission.
        return requiredPermissions.any { permission ->
            shouldShowRationale(activity, permission)
        }
    }

}
