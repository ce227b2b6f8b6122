/*
 * Module-internal flag telling whether selection mode is on or off.
 */
package com.brarazo.mediapicker.domain.enums

internal enum class SelectionModeStatus {
    IN_SELECTION_MODE, NOT_SELECTION_MODE
}
