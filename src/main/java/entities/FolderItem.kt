package entities

import media.MediaItem

/**
 * A folder of media files shown as one row: its name, the total size and number of its files, and
 * its first file (name and content URI, the row's thumbnail). isBrowse marks the row that opens
 * the system file browser instead of a folder.
 */
class FolderItem(
    name: String,
    path: String,
    size: Long,
    firstItemName: String,
    val firstItemPath: String,
    val itemsCount: Int,
    val isBrowse: Boolean = false,
) : MediaItem(name, path, size, name, false)
