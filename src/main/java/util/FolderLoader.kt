package util

import android.content.Context
import android.os.Build
import androidx.core.content.ContextCompat
import android.content.pm.PackageManager
import app.util.PermissionHelper
import com.brarazo.mediapicker.data.enums.ComparisonType
import com.brarazo.mediapicker.domain.enums.MediaType
import com.draranor.audio_video_manager.R
import entities.FolderItem
import kotlinx.coroutines.CoroutineName
import kotlin.coroutines.CoroutineContext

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

    /**
     * Whether the device's API level stands in the given relation to version, e.g.
     * (Q, GREATER_OR_EQUAL) on Android 10 and later.
     */
    @JvmStatic
    fun isSdkAtLeast(version: Int, comparison: ComparisonType): Boolean = when (comparison) {
        ComparisonType.LESS -> Build.VERSION.SDK_INT < version
        ComparisonType.LESS_OR_EQUAL -> Build.VERSION.SDK_INT <= version
        ComparisonType.EQUAL -> Build.VERSION.SDK_INT == version
        ComparisonType.GREATER -> Build.VERSION.SDK_INT > version
        ComparisonType.GREATER_OR_EQUAL -> Build.VERSION.SDK_INT >= version
    }

    /**
     * The context the picker's list loads run in; callers add their dispatcher.
     */
    @JvmStatic
    fun loaderContext(): CoroutineContext = CoroutineName("FolderLoader")

    /**
     * The row above the folder list that opens the system file browser.
     */
    @JvmStatic
    fun getBrowseItem(context: Context?): FolderItem = FolderItem(
        name = context?.getString(R.string.picker_browse) ?: "",
        path = "",
        size = 0L,
        firstItemName = "",
        firstItemPath = "",
        itemsCount = 0,
        isBrowse = true,
    )

    private fun granted(context: Context, permission: String): Boolean =
        ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
}
