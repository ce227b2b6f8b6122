/*
 * Pairs each color range with a lowercase string held in a mutable field.
 */
package com.draranor.audio_video_manager._enum

enum class ColorRange(var value: String) {

    TV("tv"),
    PC("pc"),
    UNKNOWN("unknown")

}
