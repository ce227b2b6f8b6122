package app.ads

import android.app.Activity
import android.content.Context
import app.base.TrackingApplication
import kotlinx.coroutines.SupervisorJob
import kotlin.coroutines.CoroutineContext

/**
 * What the ad controllers need from the running app: a coroutine context for their scopes and the
 * activity in front.
 */
object AppRuntime {
    private val job = SupervisorJob()

    /**
     * One job for all ad scopes, so a failing ad task does not cancel the others.
     */
    fun context(): CoroutineContext = job

    /**
     * The resumed activity, or the given context when it is an activity itself.
     */
    fun topActivity(context: Context): Activity =
        TrackingApplication.getCurrentActivity() ?: context as Activity
}
