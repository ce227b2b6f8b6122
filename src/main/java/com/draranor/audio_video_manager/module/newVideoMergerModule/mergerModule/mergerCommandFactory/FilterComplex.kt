/*
 * Builds an ffmpeg -filter_complex graph string by appending one filter chain per call. Each chain
 * reads bracketed input labels and writes to a fresh output label. That label is made unique by
 * the shared counter, recorded in outputs, and the method returns this so calls chain. Callers
 * pick later inputs from outputs, usually with last or takeLast, so the order of calls decides
 * which labels are selected. addNullSource differs from the rest: it writes to a caller-given
 * label and records nothing, and build joins all chains with semicolons.
 */
package com.draranor.audio_video_manager.module.newVideoMergerModule.mergerModule.mergerCommandFactory

import java.util.Locale

class FilterComplex private constructor() {
    /**
     * Pre-incremented by every label-producing method, so the first label ends in 1 and numbers
     * never repeat within one instance, even across different prefixes.
     */
    private var counter = 0
    private val filters = arrayListOf<String>()
    /**
     * For ["0:v", "1:v"] this yields "[0:v][1:v]".
     */
    private fun joinInputs(labels: List<String>) = labels.joinToString("") { "[$it]" }

    //xstack layout: each input is placed after the widths (or heights) of the ones before it
    private fun stackLayout(type: VideoStackType, count: Int): String {
        // For three inputs, SIDE_BY_SIDE gives "0_0|w0_0|w0+w1_0" and TOP_DOWN gives
        // "0_0|0_h0|0_h0+h1".
        return when (type) {
            VideoStackType.SIDE_BY_SIDE -> (0 until count).joinToString("|") { i ->
                if (i == 0) "0_0"
                else (0 until i).joinToString("+") { "w${it}" } + "_0"
            }
            VideoStackType.TOP_DOWN -> (0 until count).joinToString("|") { i ->
                if (i == 0) "0_0"
                else "0_" + (0 until i).joinToString("+") { "h$it" }
            }
        }
    }

    /**
     * Locale.US keeps a dot as the decimal separator. For example, 8091 ms becomes "8.091".
     */
    private fun formatSeconds(millis: Long): String = "%.3f".format(Locale.US, millis / 1000.0)
    private fun atrimFilter(durationMs: Long): String =
        "atrim=duration=${formatSeconds(durationMs)}"

    private fun trimFilter(durationMs: Long): String =
        "trim=duration=${formatSeconds(durationMs)}"

    fun addNullSource(
        nullOutputLocation: String,
        width: Int,
        height: Int,
        duration: Double,
    ): FilterComplex {
        // The duration is printed with Double's own toString, not formatSeconds. The label is not
        // added to outputs and the counter is untouched, so the caller must refer to
        // nullOutputLocation directly.
        filters.add("nullsrc=size=${width}x${height}:duration=$duration[${nullOutputLocation}]")
        return this
    }

    //output labels of the added filters, in order
    val outputs = arrayListOf<String>()
    /**
     * Chains appear in call order, and an instance with no filters yields an empty string.
     */
    fun build(): String = filters.joinToString(";")

    //concatenate the given audio streams
    fun audioConcat(buffers: List<String>): FilterComplex {
        // An empty list adds nothing and leaves counter and outputs unchanged, so outputs.last()
        // still names the previous filter.
        if (buffers.isEmpty()) return this
        val output = "aconcat_${++counter}"
        val filter = "${joinInputs(buffers)}concat=n=${buffers.size}:v=0:a=1[$output]"
        filters.add(filter)
        outputs.add(output)
        return this
    }

    //concatenate the given video streams
    fun videoConcat(buffers: List<String>): FilterComplex {
        val output = "concat_${++counter}"
        // v=1:a=0 tells concat to expect one video stream and no audio per segment, so every label
        // passed must be a video stream.
        val filter = "${joinInputs(buffers)}concat=n=${buffers.size}:v=1:a=0[$output]"
        filters.add(filter)
        outputs.add(output)
        return this
    }

    fun padFit(inputLocation: String, width: Int, height: Int): FilterComplex {
        val output = "fit_out${++counter}"
        // The -1:-1 offsets centre the input inside a width x height black frame. The input must
        // already fit within that size, which is why callers scale first.
        val filter = "[$inputLocation]pad=$width:$height:-1:-1:color=black[$output]"
        filters.add(filter)
        outputs.add(output)
        return this
    }

    //mix the given audio streams
    fun audioMix(buffers: List<String>): FilterComplex {
        // Like audioConcat, an empty list adds nothing.
        if (buffers.isEmpty()) return this
        val output = "audio${++counter}"
        val filter = "${joinInputs(buffers)}amix=inputs=${buffers.size}[$output]"
        filters.add(filter)
        outputs.add(output)
        return this
    }

    //scale graph to requested size
    fun scaleSized(
        inputLocation: String,
        width: Int?,
        height: Int?,
        trimDuration: Long?,
        delay: Long?,
    ): FilterComplex {
        val output = "v_${++counter}"
        // Trim runs before scale, on the source frames. A trimDuration of 2500 gives
        // "trim=duration=2.500,".
        val trimPart = if (trimDuration != null) "${trimFilter(trimDuration)}," else ""
        // tpad clones the first frame for the delay, converted to seconds, after scaling. A null
        // delay adds nothing.
        val delayPart =
            if (delay != null) ",tpad=start_duration=${formatSeconds(delay)}:start_mode=clone" else ""
        // A null dimension falls back to the input's own iw or ih.
        // force_original_aspect_ratio=decrease keeps the aspect ratio inside the box, and setsar=1
        // gives square pixels so later concat or xstack inputs agree.
        val widthToken = width?.toString() ?: "iw"
        val heightToken = height?.toString() ?: "ih"
        val filter =
            "[$inputLocation]${trimPart}scale=$widthToken:$heightToken" +
                ":force_original_aspect_ratio=decrease,setsar=1" +
                "$delayPart[$output]"
        filters.add(filter)
        outputs.add(output)
        return this
    }

    //scale graph to fit in frame
    fun scaleToFit(
        inputLocation: String,
        width: Int,
        height: Int,
        trimDuration: Long?,
    ): FilterComplex {
        val output = "v_${++counter}"
        val trimPart = if (trimDuration != null) "${trimFilter(trimDuration)}," else ""
        // The factor min(W/iw, H/ih) shrinks or grows the frame until one side touches the box.
        // Fitting 720x1280 into 1280x720 gives min(1.778, 0.5625) = 0.5625, so 405x720. The Kotlin
        // "\\," puts a backslash before the comma so the graph parser does not split there.
        val filter =
            "[$inputLocation]${trimPart}scale=" +
                "iw*min($width/iw\\,$height/ih):" +
                "ih*min($width/iw\\,$height/ih):" +
                "force_original_aspect_ratio=decrease,setsar=1" +
                "[$output]"
        filters.add(filter)
        outputs.add(output)
        return this
    }

    //scale graph to fit in frame
    fun scaleToFitPlain(
        inputLocation: String,
        width: Int,
        height: Int,
    ): FilterComplex {
        // Same fit formula as scaleToFit, but with no trim and a "scaled_" label.
        val output = "scaled_${++counter}"
        val filter =
            "[$inputLocation]scale=" +
                "iw*min($width/iw\\,$height/ih):" +
                "ih*min($width/iw\\,$height/ih):" +
                "force_original_aspect_ratio=decrease,setsar=1" +
                "[$output]"
        filters.add(filter)
        outputs.add(output)
        return this
    }

    //stacks several streams together
    fun stackVideos(buffers: List<String>, type: VideoStackType): FilterComplex {
        val output = "stack_${++counter}"
        // The layout is generated for buffers.size entries, so it has exactly one position per
        // input, matching inputs=.
        val filter =
            "${joinInputs(buffers)}xstack=inputs=${buffers.size}:layout=${
                stackLayout(
                    type,
                    buffers.size
                )
            }[$output]"
        filters.add(filter)
        outputs.add(output)
        return this

    }

    fun addVolume(
        inputLocation: String,
        trimDuration: Long? = null, //in millisecond
        volume: Float = 1f,
        delay: Long? = null, //in millisecond
    ): FilterComplex {
        val output = "a_${++counter}"
        // atrim takes seconds via formatSeconds, while adelay takes raw milliseconds for the first
        // two channels. A delay of 3000 gives "adelay=3000|3000".
        val trimPart = if (trimDuration != null) "${atrimFilter(trimDuration)}," else ""
        val delayPart = if (delay != null) ",adelay=$delay|$delay" else ""
        // volume is printed from a Float, so 0f gives "volume=0.0", which silences the stream but
        // keeps it in the graph.
        val filter = "[$inputLocation]${trimPart}volume=${volume}$delayPart[$output]"
        filters.add(filter)
        outputs.add(output)
        return this

    }

    companion object {
        /**
         * This is the only way to construct the class, and each call starts with a zero counter
         * and empty lists.
         */
        fun create() = FilterComplex()
    }

    enum class VideoStackType {
        SIDE_BY_SIDE,
        TOP_DOWN
    }
}
