package app.media.model

import com.brarazo.mediapicker.domain.enums.MediaType
import com.brarazo.mediapicker.domain.enums.SortMode
import com.brarazo.mediapicker.domain.enums.SortOrder

/**
 * What to list from the media store: the media type, a folder name to match (null for every
 * folder) and the sort. A null sort falls back to MediaPickerDefaults.
 */
data class MediaQuery(
    val mediaType: MediaType?,
    val name: String? = null,
    val sortMode: SortMode? = null,
    val sortOrder: SortOrder? = null,
)
