package app.tasks

import java.util.concurrent.Executor

/**
 * Runs each task at once on the calling thread (the thread that completes the Task).
 */
internal object DirectExecutor : Executor {
    override fun execute(r: Runnable) {
        r.run()
    }
}
