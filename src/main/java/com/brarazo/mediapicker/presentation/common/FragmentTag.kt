/*
 * Module-internal constants naming fragment tags used by the media picker.
 */
package com.brarazo.mediapicker.presentation.common

internal enum class FragmentTag {
    MEDIA_PICKER_FRAGMENTS,
    SEARCH_FRAGMENT_TAG,
    FOLDER_FRAGMENT_TAG,
    MEDIA_LIST_FRAGMENT_TAG,
    MEDIA_PICKER_FRAGMENT_TAG
}
