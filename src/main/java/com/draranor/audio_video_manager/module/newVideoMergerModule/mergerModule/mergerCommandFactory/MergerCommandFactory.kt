/*
 * Builds the complete ffmpeg argument array that merges the project's items either one after
 * another (SEQUENTIAL) or stacked in one frame. Inputs are declared in item order, with optional
 * external audio last, and the filter graph refers to streams by that input index. A FilterComplex
 * then chains per-item video scaling, concat or xstack, a final fit and pad, and per-item audio
 * chains that are concatenated or mixed. Encoding options and the output path are appended last;
 * all values come from cmdHelper and its project.
 */
package com.draranor.audio_video_manager.module.newVideoMergerModule.mergerModule.mergerCommandFactory

import com.draranor.audio_video_manager.module.newVideoMergerModule.mergerModule._enum.MergeType
import com.draranor.audio_video_manager.module.newVideoMergerModule.mergerModule.model.FfmpegCommand
import com.draranor.audio_video_manager.module.newVideoMergerModule.mergerModule.model.MediaItem
import app.util.SafPathHelper

class MergerCommandFactory(
    private val cmdHelper: MergeCommandFormatter,
) {
    private val debugLog = " 2021-11-02 12:40:49.138 7533-8248/com.video_joiner.video_merger D/COMMAND_DEBUG: -y -hide_banner -i /storage/emulated/0/VideoConverter/VideoCutter/testing_2.mp4 -i /storage/emulated/0/VideoConverter/VideoCutter/cutvidshort_1.mp4 -i /storage/emulated/0/snaptube/download/SnapTube Audio/Harrdy Sandhu - Kya Baat Ay _ Jaani _ B Praak _  Arvindr Khaira _ Official Music Video(MP3_160K)_1.mp3 -filter_complex [0:v]scale=iw:ih:force_original_aspect_ratio=decrease,setsar=1[v_1];[1:v]scale=iw:ih:force_original_aspect_ratio=decrease,setsar=1[v_2];[v_1][v_2]concat=n=2:v=1:a=0[concat_3];[concat_3]scale=iw*min(1280/iw\\,720/ih):ih*min(1280/iw\\,720/ih):force_original_aspect_ratio=decrease,setsar=1[scaled_4];[scaled_4]pad=1280:720:-1:-1:color=black[fit_out5];[0:a]volume=1[a_6];[2:a]atrim=duration=8.091,volume=1[a_7];[a_6][a_7]amix=inputs=2[audio8] -map [fit_out5] -map [audio8] -r 29.0 -acodec aac -ar 48000 -ac 2 -vcodec libx264 -profile:v high -level 3.0 -pix_fmt yuv420p -crf 26 -fflags +genpts -preset veryfast -video_track_timescale 30k /storage/emulated/0/VideoMerger/merged_video_1.mp4 \n"

    // Convert milliseconds to seconds.
    private fun Long.toSeconds(): Double = this / 1000.0


    fun buildArgs(): Array<String> {
        val project = cmdHelper.project
        val cmd = FfmpegCommand.Builder()
            .overwrite()
            .hideBanner()
        val fc = FilterComplex.create()

        val items: List<MediaItem> = project.inputFiles

        // 1) Inputs, with a seek before the items that need one
        items.forEachIndexed { videoID, videoFile ->
            if (cmdHelper.hasStartTrim(videoID))
                // The seek is added before that item's input, so it applies only to that file.
                cmd.seek(cmdHelper.getStartTime(videoID))

            cmd.input(SafPathHelper.readSafPathFromString(videoFile.uri, videoFile.fileFormat))
        }

        // Added after every item, so its input index equals items.size, which the audio graph
        // later uses.
        project.externalAudioPath?.let { audio ->
            cmd.input(audio)
        }

        // 2) Video graph (scale/pad per item)
        val scaledWidth = cmdHelper.durationLimit.toInt()
        val scaledHeight = cmdHelper.outputLength.toInt()

        // One chain is added per item, so takeLast(scalingCmdCounter) selects exactly this loop's
        // scale outputs.
        var scalingCmdCounter = 0
        items.forEachIndexed { idx, videoFile ->
            scalingCmdCounter++
            // map video: "idx:v" or a null source for items without video
            val videoVar = if (!videoFile.hasVideo()) {
                // An item without video gets a nullsrc source lasting its duration, so 5000 ms
                // gives 5.0 s. The label is not in outputs, but the following scale call reads it.
                val nullVar = "v_null_$idx"
                fc.addNullSource(
                    nullVar,
                    cmdHelper.height,
                    cmdHelper.width,
                    videoFile.duration.toSeconds()
                )
                nullVar
            } else "$idx:v"

            if (cmdHelper.mergeType != MergeType.SEQUENTIAL)
                fc.scaleSized(
                    videoVar,
                    cmdHelper.topBottomHeight,
                    cmdHelper.sideBySideWidth,
                    cmdHelper.getTrimDuration(idx),
                    cmdHelper.getClipLength(videoFile)
                )
            else
                fc.scaleToFit(
                    videoVar,
                    scaledWidth,
                    scaledHeight,
                    cmdHelper.getTrimDuration(idx),
                )
        }

        if (cmdHelper.mergeType == MergeType.SEQUENTIAL) {
            // Each scaled item is padded to the same frame because concat needs matching sizes.
            // After this step, the last scalingCmdCounter outputs are the pad labels, so the
            // concat below takes padded streams.
            fc.outputs.takeLast(scalingCmdCounter).forEach {
                fc.padFit(it, scaledWidth, scaledHeight)
            }
        }
        if (cmdHelper.mergeType == MergeType.SEQUENTIAL)
            fc.videoConcat(fc.outputs.takeLast(scalingCmdCounter))
        else fc.stackVideos(
            fc.outputs.takeLast((scalingCmdCounter)),
            cmdHelper.videoStackType,
        )


        //calculated concat or stack order, and resize to target
        fc.scaleToFitPlain(fc.outputs.last(), scaledWidth, scaledHeight)
        //add pad to extend to desired frame size
        val paddedVideoVar = if (cmdHelper.mergeType != MergeType.SEQUENTIAL) {
            fc.padFit(
                fc.outputs.last(), scaledWidth, scaledHeight
            ).outputs.last()
        } else fc.outputs.last()

        // 3) Audio graph
        var audioConcatCmdCounter = 0
        var audioVar = ""
        // In SEQUENTIAL mode this accumulates the durations of items without audio and is spent on
        // the next audio item. A 3000 ms video-only item followed by an audio item gives that item
        // adelay=3000|3000, and the value is then reset to 0.
        var delay: Long? = 0L
        items.forEachIndexed { audioIdx, audioFile ->
            if (audioFile.hasAudio()) {
                delay = if (cmdHelper.mergeType == MergeType.SEQUENTIAL)
                    delay
                else
                    cmdHelper.getClipLength(audioFile)
                // A deleted track still gets a chain, at volume 0, so the concat or mix keeps one
                // segment per audio item.
                fc.addVolume(
                    "$audioIdx:a",
                    cmdHelper.getTrimDuration(audioIdx),
                    if (audioFile.isDeleteAudio) 0f else 1f,
                    delay,
                )
                delay = 0L
                audioVar = fc.outputs.last()
                audioConcatCmdCounter++
            } else {
                // add duration if no audio is present
                delay =
                    delay?.plus(cmdHelper.getClipDuration(audioIdx))
            }
        }

        if (cmdHelper.mergeType == MergeType.SEQUENTIAL && audioConcatCmdCounter > 0) {
            // A single audio chain is used as-is; otherwise the new aconcat output becomes
            // outputs.last().
            if (audioConcatCmdCounter > 1)
                fc.audioConcat(fc.outputs.takeLast(audioConcatCmdCounter))
            audioVar = fc.outputs.last()
        }
        val audioFile = project.externalAudioPath

        if (audioFile != null) {
            // External audio is cut to the output duration of the merge type.
            fc.addVolume(
                "${items.size}:a",
                cmdHelper.getOutputDuration(project.mergeType),
                volume = 1f
            )
            audioConcatCmdCounter++
            if (audioConcatCmdCounter == 1)
                audioVar = fc.outputs.last()
        }

        // In non-SEQUENTIAL mode no concat was added, so the last audioConcatCmdCounter outputs
        // are the item chains followed by the external chain, and all of them are mixed.
        if (cmdHelper.mergeType != MergeType.SEQUENTIAL && audioConcatCmdCounter > 1) {
            fc.audioMix(fc.outputs.takeLast(audioConcatCmdCounter))
            audioVar = if (audioConcatCmdCounter > 0)
                fc.outputs.last()
            else ""
        } else if (audioConcatCmdCounter > 1 && audioFile != null) {
            // In SEQUENTIAL mode the last two outputs are the concatenated or single item audio
            // and the external chain. For example, aconcat_8 and a_9 are mixed.
            fc.audioMix(fc.outputs.takeLast(2))
            audioVar = fc.outputs.last()
        }

        cmd.addOption("-filter_complex", fc.build())
            .map(paddedVideoVar)
            .map(audioVar)
            .frameRate(project.frameRate)
            .audioCodec(project.audioCodec.toString())
            .audioBitrate(project.audioBitrate)
            .sampleRate(project.sampleRate)
            .audioChannels("2")
            .videoCodec(project.videoCodec.toString())
            .profile(project.conversionProfile)

        // Level 3.0 is set only when the project does not ask to remove the level restriction.
        if (!project.shouldRemoveLevelRestriction()) {
            // default level when none is set
            cmd.level("3.0")
        }
        cmd.pixelFormat(project.pixelFormat)
            .addKeyValue("-crf", "${project.rateFactor}")
            .fflags(null)
            .addKeyValue("-preset", project.preset)
            .videoTimeScale(project.videoTimeScale)
            .colorRange(project.colorRange)

        if (project.retryFlags != null) {
            cmd.addExtraArgs(project.retryFlags)
        }
        // =========== output name ==============================

        val outputFileName: String? = cmdHelper.outputUri
        // Without regeneration, the stored saved path is used if outputUri is set, else
        // outputSafPath, else outputPath. With regeneration, a write path is built from outputUri
        // or outputPath using the container format.
        if (!project.shouldRegenerateSafPath()) {
            when {
                outputFileName != null -> {
                    cmd.outputName(
                        cmdHelper.savedSafPath
                    )
                }
                cmdHelper.outputSafPath != null -> {
                    cmd.outputName(
                        cmdHelper.outputSafPath
                    )
                }
                else -> {
                    cmd.outputName(
                        cmdHelper.outputPath
                    )
                }
            }
        } else {
            when {
                outputFileName != null -> {
                    cmd.outputName(
                        SafPathHelper.writeSafPathFromString(
                            outputFileName,
                            cmdHelper.containerFormat
                        )
                    )
                }
                else -> {
                    cmd.outputName(
                        SafPathHelper.writeSafPathFromString(
                            cmdHelper.outputPath,
                            cmdHelper.containerFormat
                        )
                    )
                }
            }
        }
        return cmd.build().toArgArray()
    }
}
