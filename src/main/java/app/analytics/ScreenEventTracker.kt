/*
 * Reports screen visits and arbitrary named events to Firebase Analytics. It also maps processor
 * types to readable names that callers can pass as labels. The methods are independent and keep no
 * state.
 */
package app.analytics

import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import com.draranor.audio_video_manager.processorFactory.ProcessorsFactory

object ScreenEventTracker {
    fun logScreenVisit(context: Context, screenName: String) {
        val bundle = Bundle()
        bundle.putString("impression", screenName)
        FirebaseAnalytics.getInstance(context).logEvent("screen_visit_event", bundle)
    }

    /**
     * A null type, or any ProcessorType constant not listed here, yields "Unknown".
     */
    fun processorName(type: ProcessorsFactory.ProcessorType?) = when (type) {
        ProcessorsFactory.ProcessorType.AUDIO_CUTTER -> "AudioCutter"
        ProcessorsFactory.ProcessorType.AUDIO_CONVERTER -> "AudioConverter"
        ProcessorsFactory.ProcessorType.VIDEO_TO_AUDIO -> "VideoToAudio"
        ProcessorsFactory.ProcessorType.VIDEO_CUTTER -> "VideoCutter"
        ProcessorsFactory.ProcessorType.AUDIO_MERGER -> "AudioMerger"
        ProcessorsFactory.ProcessorType.VIDEO_MERGER -> "VideoMerger"
        ProcessorsFactory.ProcessorType.VIDEO_CONVERTER -> "VideoConverter"
        else -> "Unknown"
    }

    fun logEvent(context: Context, eventName: String) {
        // No parameter Bundle is passed, so only the event name is recorded.
        FirebaseAnalytics.getInstance(context).logEvent(eventName, null)
    }
}
