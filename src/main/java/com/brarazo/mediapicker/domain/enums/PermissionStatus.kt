/*
 * Two-state result of a permission check: granted or denied.
 */
package com.brarazo.mediapicker.domain.enums

enum class PermissionStatus {
    GRANTED, DENIED
}
