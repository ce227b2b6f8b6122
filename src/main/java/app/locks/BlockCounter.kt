/*
 * Counts outstanding blocks and runs the close action once when the count returns to zero. After
 * closing, tryBlock returns false, so the counter cannot be reopened. Each successful tryBlock
 * needs exactly one matching unblock.
 */
package app.locks

import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

internal class BlockCounter(private val closeAction: () -> Unit) {

    private val blockCount = AtomicInteger(0)

    private val closed = AtomicBoolean(false)
    private val isClosed get() = closed.get()

    fun tryBlock(): Boolean = synchronized(this) {
        return if (!isClosed) {
            blockCount.incrementAndGet()
            true
        } else false
    }

    fun unblock(): Unit = synchronized(this) {
        blockCount.decrementAndGet()
        // The last block released closes the counter and runs the close action once.
        if (blockCount.get() == 0 && closed.compareAndSet(false, true)) {
            closeAction()
        }
        // An unmatched unblock drops the count to -1. That skips the close step and throws here.
        if (blockCount.get() < 0) {
            throw IllegalStateException("Unbalanced call to unblock() detected.")
        }
    }
}
