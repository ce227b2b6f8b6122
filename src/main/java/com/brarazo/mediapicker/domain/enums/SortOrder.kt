/*
 * Sort direction, ascending or descending, independent of the sort key.
 */
package com.brarazo.mediapicker.domain.enums

enum class SortOrder {
    ASC,
    DESC;
}
