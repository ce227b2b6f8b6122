/*
 * Pairs each pixel format with a lowercase string held in a mutable field.
 */
package com.draranor.audio_video_manager._enum

enum class PixelFormat(var value: String) {

    YUVJ420P("yuvj420p"),
    YUV420P("yuv420p"),
    UNKNOWN("unknown")

}
