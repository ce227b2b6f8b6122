/*
 * Whether a retry button is shown or gone; two values only.
 */
package com.brarazo.mediapicker.domain.enums

enum class RetryButtonVisibility {
    VISIBLE, GONE
}
