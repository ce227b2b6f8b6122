package util

import android.content.Context
import android.os.Build
import androidx.core.content.ContextCompat
import android.content.pm.PackageManager
import app.util.PermissionHelper
import com.brarazo.mediapicker.domain.enums.MediaType
import com.draranor.audio_video_manager.R

/**
 * Media permission state for the picker's lists.
 */
object FolderLoader {

    /**
     * first: the files of this type may be read. second: only the files the user chose are
     * readable (Android 14 partial access to photos and videos).
     */
    @JvmStatic
    fun checkPermission(context: Context, mediaType: MediaType): Pair<Boolean, Boolean> {
        val helper = PermissionHelper()
        helper.configure(if (mediaType == MediaType.AUDIO) PermissionHelper.NEED_AUDIO_PERMISSION else PermissionHelper.NEED_VIDEO_PERMISSION)
        val limited = mediaType != MediaType.AUDIO && Build.VERSION.SDK_INT >= 34
                && !granted(context, if (mediaType == MediaType.IMAGE) "android.permission.READ_MEDIA_IMAGES" else "android.permission.READ_MEDIA_VIDEO")
        return Pair(helper.isGranted(context), limited)
    }

    /**
     * The note shown above a list read with partial access; null with full access.
     */
    @JvmStatic
    fun getMessage(context: Context, limited: Boolean): String? {
        return if (limited) context.getString(R.string.picker_limited_access) else null
    }

    private fun granted(context: Context, permission: String): Boolean =
        ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
}
