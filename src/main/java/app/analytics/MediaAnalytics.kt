/*
 * Sends media-feature usage events to Firebase Analytics, and no state is shared between calls.
 * Each method builds a fresh Bundle and logs it at once. Merged input items and output formats
 * both go to the "FORMAT_STAT_VIDEO_MERGER" event and differ only by parameter key.
 */
package app.analytics

import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import com.google.firebase.analytics.FirebaseAnalytics
import com.draranor.audio_video_manager.processorFactory.ProcessorsFactory
import java.util.ArrayList
import java.util.Locale

object MediaAnalytics {

    fun logNoiseReducerOpen(context: Context) {
        val bundle = Bundle()
        bundle.putString("impression", "open")
        FirebaseAnalytics.getInstance(context).logEvent("open_noise_reducer_v3_app", bundle)
    }

    fun logModuleUsage(context: Context, processorType: ProcessorsFactory.ProcessorType) {
        val bundle = Bundle()
        // This sends the enum constant's name, so renaming a ProcessorType constant changes the
        // reported value.
        bundle.putString("module_name", processorType.name)
        FirebaseAnalytics.getInstance(context).logEvent("ACUT_MODULE_USAGE", bundle)
    }

    fun logMergeItems(context: Context, inputList: ArrayList<out Parcelable>) {
        val bundle = Bundle()
        bundle.putParcelableArrayList("items", inputList)
        FirebaseAnalytics.getInstance(context).logEvent("FORMAT_STAT_VIDEO_MERGER", bundle)
    }

    fun logOutputFormat(context: Context, outputFormat: String) {
        val bundle = Bundle()
        // Locale.US keeps the result independent of the device locale, for example "mp4" becomes
        // "MP4".
        bundle.putString("OUTPUT", outputFormat.uppercase(Locale.US))
        FirebaseAnalytics.getInstance(context).logEvent("FORMAT_STAT_VIDEO_MERGER", bundle)
    }
}
