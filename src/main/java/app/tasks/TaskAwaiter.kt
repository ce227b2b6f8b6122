/*
 * Suspends a coroutine until a Google Play services Task finishes, turning its result into a
 * return value, its exception into a throw, and its cancellation into coroutine cancellation. An
 * already-completed task is handled immediately. Otherwise, a completion listener resumes the
 * suspended continuation.
 */
package app.tasks

import com.google.android.gms.tasks.CancellationTokenSource
import com.google.android.gms.tasks.Task
import java.util.concurrent.CancellationException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine

public suspend fun <T> Task<T>.await(): T = awaitImpl(this, null)

/**
 * The public await always passes a null token, so cancelling the coroutine never cancels the
 * underlying task.
 */
private suspend fun <T> awaitImpl(task: Task<T>, cancellationToken: CancellationTokenSource?): T {
    // fast path
    if (task.isComplete) {
        val e = task.exception
        return if (e != null) {
            throw e
        } else if (task.isCanceled) {
            throw CancellationException("Task $task was cancelled normally.")
        } else {
            @Suppress("UNCHECKED_CAST")
            return task.result as T
        }
    }

    return suspendCancellableCoroutine { cont ->
        task.addOnCompleteListener(DirectExecutor) {
            val e = it.exception
            if (e == null) {
                if (task.isCanceled) {
                    // A cancelled task cancels the waiting coroutine here, whereas the fast path
                    // throws CancellationException instead.
                    cont.cancel()
                } else {
                    cont.resume(task.result as T)
                }
            } else {
                cont.resumeWithException(e)
            }
        }

        if (null != cancellationToken) {
            cont.invokeOnCancellation { cancellationToken.cancel() }
        }
    }
}
