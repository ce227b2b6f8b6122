/*
 * Deletes a named subdirectory of the app cache directory along with everything under it, and
 * reports success as a Boolean. The path comes from the context's cache directory, and the
 * subdirectory is created first if it is missing. Any exception along the way yields false rather
 * than propagating.
 */
package app.util

import android.content.Context
import java.io.File

object CacheCleaner {
    fun clearDirectory(context: Context, directory: String): Boolean {
        return try {
            deleteRecursively(File(getDirectoryPath(context, directory)))
        } catch (e: Exception) {
            false
        }
    }

    private fun deleteRecursively(pathFile: File): Boolean {
        try {
            if (pathFile.isDirectory) {
                val files = pathFile.listFiles()
                if (files != null) {
                    for (child in files) {
                        deleteRecursively(child)
                    }
                }
            }
            // Children are deleted first because delete only removes empty directories; their
            // results are ignored, so the return reflects only this entry.
            return pathFile.delete()
        } catch (e: Exception) {
            return false
        }
    }

    private fun getCachePath(context: Context): String {
        return try {
            // Yields an empty path when AppUtils.isContextAlive returns false or reading cacheDir
            // throws.
            if (AppUtils.isContextAlive(context, null)) {
                context.cacheDir.absolutePath
            } else ""
        } catch (e: Exception) {
            ""
        }
    }

    private fun getDirectoryPath(context: Context, directory: String): String {
        try {
            val dir = getCachePath(context)
            if (dir.isNotEmpty()) {
                val path = File(dir, directory)
                // Because of this, clearing a subdirectory that does not exist creates it and then
                // deletes it.
                if (!path.exists()) {
                    path.mkdirs()
                }
                return path.absolutePath
            }
        } catch (e: Exception){

        }

        return ""
    }
}
