package app.picker.util

import android.os.SystemClock

/**
 * One tap window shared by the picker lists: a tap within WINDOW_MS of the last accepted one is
 * dropped.
 */
object ClickDebouncer {
    private const val WINDOW_MS = 500L
    private var lastClick = -WINDOW_MS

    /**
     * True when this tap falls inside the window; otherwise the tap is accepted and starts a new
     * window.
     */
    @JvmStatic
    fun isDebounced(): Boolean {
        val now = SystemClock.elapsedRealtime()
        if (now - lastClick < WINDOW_MS) return true
        lastClick = now
        return false
    }
}
