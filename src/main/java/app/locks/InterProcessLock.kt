package app.locks

import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

internal class InterProcessLock(
    filename: String,
    interProcess: Boolean,
) {

    companion object {
        /**
         * One ReentrantLock per filename, shared by every instance in this process. Entries are
         * never removed.
         */
        private val lockRegistry = mutableMapOf<String, ReentrantLock>()

        // A JVM lock for keeping the calling threads sequential within this process.
        private fun threadLockFor(filename: String): ReentrantLock =
            synchronized(this) {
                lockRegistry.getOrPut(filename) { ReentrantLock() }
            }

        // The lock used for inter-process blocking.
        private fun newFileLock(filename: String) = FileLockHandle(filename)
    }

    private val threadLock = threadLockFor(filename)
    /**
     * When interProcess is false, only the in-process thread lock is taken.
     */
    private val fileLock = if (interProcess) newFileLock(filename) else null

    /**
     * The thread lock is taken before the file lock, so only one thread of this process holds the
     * file lock at a time.
     */
    fun <T> withLock(
        onLocked: () -> T,
        onLockError: (Throwable) -> Nothing,
    ): T =
        threadLock.withLock {
            // Becomes true only after acquire() returns. The catch below depends on this flag.
            var fileLocked = false
            try {
                fileLock?.acquire()
                fileLocked = true
                try {
                    onLocked()
                } finally {
                    fileLock?.release()
                }
            } catch (e: Throwable) {
                // Only failures to take the file lock go to onLockError; errors from onLocked are rethrown.
                if (fileLocked) throw e
                onLockError(e)
            }
        }
}
