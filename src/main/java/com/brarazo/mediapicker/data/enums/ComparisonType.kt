/*
 * Lists five relational comparisons, from strictly less to greater-or-equal.
 */
package com.brarazo.mediapicker.data.enums

enum class ComparisonType {
    LESS, LESS_OR_EQUAL, EQUAL, GREATER, GREATER_OR_EQUAL
}
