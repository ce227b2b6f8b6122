/*
 * Sample rates carry string values, read only through getValue because the field is private.
 */
package com.draranor.audio_video_manager._enum

enum class SampleRate(private val value: String) {
    _12000("12000"),
    _11025("11025"),
    _22050("22050"),
    _24000("24000"),
    _32000("32000"),
    _44100("44100"),
    _48000("48000");


    fun getValue(): String {
        return value
    }

}
