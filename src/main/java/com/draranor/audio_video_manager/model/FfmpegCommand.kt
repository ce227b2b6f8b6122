/*
 * Collects ffmpeg command-line arguments as an ordered list of strings, filled by a nested builder
 * that appends each option flag followed by its value. The builder owns a single command and
 * mutates it on every call, returning itself so calls chain. For pixel format and colour range, a
 * null or UNKNOWN value is replaced by a default.
 */
package com.draranor.audio_video_manager.model

import com.google.gson.annotations.SerializedName
import com.draranor.audio_video_manager._enum.ColorRange
import com.draranor.audio_video_manager._enum.PixelFormat
import java.util.Locale

class FfmpegCommand private constructor() {

    /**
     * Gson maps this list to the JSON key "params". Entries keep the order in which builder calls
     * were made.
     */
    @SerializedName("params")
    val args: ArrayList<String> = arrayListOf()


    /**
     * Entries are joined with single spaces and no quoting is added, so ["-f", "mp4"] becomes "-f
     * mp4".
     */
    fun toArgString(): String {
        return args.joinToString(" ")
    }


    companion object {
        class Builder {
            /**
             * Created once per builder. build hands back this same object rather than a copy, so
             * builder calls made after build still change it.
             */
            private val command = FfmpegCommand()

            fun pixelFormat(pixelFormat: String?): Builder {
                command.args.add("-pix_fmt")
                // A null value falls back to YUV420P. The UNKNOWN value is then also swapped for
                // YUV420P, so the flag is followed by a concrete format.
                val pixelFormatCorrected = pixelFormat ?: PixelFormat.YUV420P.value
                command.args.add(
                    if (pixelFormatCorrected == PixelFormat.UNKNOWN.value) {
                        PixelFormat.YUV420P.value
                    } else {
                        pixelFormatCorrected
                    }
                )
                return this
            }

            fun colorRange(colorRange: String?): Builder {
                command.args.add("-color_range")
                // Same fallback as pixelFormat: null or UNKNOWN becomes the TV range.
                val colorRangeCorrected = colorRange ?: ColorRange.TV.value
                command.args.add(
                    if (colorRangeCorrected == ColorRange.UNKNOWN.value) {
                        ColorRange.TV.value
                    } else {
                        colorRangeCorrected
                    }
                )
                return this
            }

            fun tagVideo(value: String): Builder {
                command.args.add("-tag:v")
                command.args.add(value)
                return this
            }

            //drop the video stream from the output
            fun noVideo(): Builder {
                command.args.add("-vn")
                return this
            }

            fun format(format: String): Builder {
                command.args.add("-f")
                // Lowercasing uses Locale.US, so "MP4" becomes "mp4" whatever the device locale
                // is.
                command.args.add(format.lowercase(Locale.US))
                return this
            }

            fun build(): FfmpegCommand = command

        }

    }
}
