/*
 * Two ways of laying out items: as a grid or list.
 */
package com.brarazo.mediapicker.domain.enums

enum class LayoutMode{
    GRID,
    LIST;
}
