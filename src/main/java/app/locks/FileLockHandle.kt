package app.locks

import java.io.File
import java.io.FileOutputStream
import java.nio.channels.FileChannel

internal class FileLockHandle(filename: String) {

    /**
     * The lock file is the given name plus ".lck", e.g. "data" becomes "data.lck".
     */
    private val path = "$filename.lck"

    // Hold a reference to the locked channel when it is acquired.
    private var channel: FileChannel? = null

    /**
     * Locks the file represented by this object on disk.
     *
     * This method is re-entrant.
     *
     * @throws IllegalStateException
     */
    fun acquire() {
        if (channel == null) {
            try {
                val file = File(path)
                val parentDir = file.parentFile
                parentDir?.mkdirs()
                // Opening with FileOutputStream creates or truncates the file. Only the lock on it
                // matters, not its contents.
                channel = FileOutputStream(file).channel
                // Blocks until no other process holds a lock on this file.
                channel?.lock()
            } catch (e: Throwable) {
                // On failure the channel is closed and cleared, so a later acquire() starts over.
                channel?.close()
                channel = null
                throw IllegalStateException("Unable to lock file: '$path'.", e)
            }
        }
    }

    /**
     * Unlocks the file represented by the object on disk.
     *
     * This method is re-entrant.
     */
    fun release() {
        val channel = this.channel ?: return
        try {
            // Closing the channel also releases the lock taken on it.
            channel.close()
        } finally {
            this.channel = null
        }
    }
}
