/*
 * Builds a complete FFmpeg video-conversion command from a ProcessingInfo and runs it.
 * buildCommand gets the body arguments from the app.ffmpeg2 VideoCommandBuilder singleton, wraps
 * them with a fixed input prefix and an output target, and logs the result. execute does this on
 * the base class worker thread, stores the command text on the info and notifies the listener. It
 * then either queues a VideoConverter built from the info on the media API queue or runs the
 * command through FFmpeg, depending on canUseHardwareEncoding. The info is updated with the
 * command, the hardware flag and the converter.
 */
package app.ffmpeg;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import app.callback.ProgressCallback;
import app.util.AppUtils;
import app.util.SafPathHelper;

import com.arthenica.ffmpegkit.usecase.ExecuteBinaryResponseHandler;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.draranor.audio_video_manager._enum.Codec;
import com.draranor.audio_video_manager._enum.FileFormat;
import com.draranor.audio_video_manager.adController.RemoteConfigManager;
import com.draranor.audio_video_manager.model.ProcessingInfo;
import com.draranor.audio_video_manager.module.mediaApiVideoConverter.MediaApiTaskQueue;
import com.draranor.audio_video_manager.module.mediaApiVideoConverter.VideoConverter;
import com.draranor.audio_video_manager.processorFactory.EncodingType;

/**
 * Builds FFmpeg command arguments for video conversion operations.
 *
 */

public class VideoCommandBuilder extends BaseCommandBuilder implements MediaTask {

    /**
     * Set from outside the class; when present, it is notified on the worker thread after the
     * command text has been stored on the info.
     */
    ConversionListener listener;
    /**
     * Passed only to the hardware converter; the FFmpeg path reports through the response handler
     * instead.
     */
    private ProgressCallback callback;

    public interface ConversionListener {
        void onPrepared();
    }

    public VideoCommandBuilder(Context context, ExecuteBinaryResponseHandler responseHandler) {
        super(context, responseHandler);
    }

    /**
     * Builds the FFmpeg input arguments list from the given {@link ProcessingInfo}.
     *
     */
    private String[] buildInputArgs(ProcessingInfo info) {
        String inputFile = info.getInputPath();
        String outputFile = info.getOutputPath();
        String inputExtension = AppUtils.getFileExtension(inputFile);
        // The output extension is everything after the last dot, so a path without a dot yields
        // the whole path and parses as UNKNOWN; a null output path throws.
        String outputExtension = outputFile.substring(outputFile.lastIndexOf('.') + 1, outputFile.length());
        FileFormat inputFileFormat = BaseCommandBuilder.parseContainerFormat(inputExtension);
        FileFormat outputFileFormat = BaseCommandBuilder.parseContainerFormat(outputExtension);
        int rotation = info.getRotation();
        // Both compression types count as compress mode for the delegated builder.
        boolean isCompressMode = info.getEncodingType() == EncodingType.COMPRESS
                || info.getEncodingType() == EncodingType.HIGH_QUALITY_COMPRESS;
        return app.ffmpeg2.VideoCommandBuilder.getInstance().buildFfmpegArgs(
                context, info, inputFileFormat, outputFileFormat, rotation, isCompressMode);
    }

    /**
     * Builds the full FFmpeg command array for video conversion.
     *
     */
    public String[] buildCommand(ProcessingInfo info) {
        // The body arguments are built first because their count sizes the final array.
        String[] args = buildInputArgs(info);
        String inputUri = SafPathHelper.readSafPath(info.getInputUri(), info.getInputSource());
        // 4 fixed prefix args (-y, -hide_banner, -i, input) + args.length body + 1 fixed suffix arg (output).
        String[] command = new String[4 + args.length + 1];
        command[0] = "-y";
        command[1] = "-hide_banner";
        command[2] = "-i";
        command[3] = inputUri;
        // Replace the space placeholder token in each argument
        for (int i = 0; i < args.length; i++) {
            // Restoring the token lets a value that contains spaces travel as one array element
            // instead of being split into several.
            command[4 + i] = args[i].replaceAll("#_@#_", " ");
        }
        // An output URI takes precedence over the output path, the output format is passed in
        // either case, and the target always fills the last slot.
        command[command.length - 1] = (info.getOutputUri() != null)
                ? SafPathHelper.writeSafPath(info.getOutputUri(), info.getOutputFormat())
                : SafPathHelper.writeSafPathFromString(info.getOutputPath(), info.getOutputFormat());
        // Logging here means every call to buildCommand or getCommand adds another entry to the
        // command log.
        logCommand("VIDEO_CONVERSION_COMMAND", command);
        return command;
    }

    /**
     * Builds and returns the FFmpeg command array without executing it.
     *
     */
    public String[] getCommand(ProcessingInfo info) {
        // Each call rebuilds and logs again; nothing is cached.
        return buildCommand(info);
    }

    /** Sets the progress callback used during conversion. */
    public void setCallback(ProgressCallback callback) {
        this.callback = callback;
    }

    /**
     * Cancels the current FFmpeg session and any background worker thread.
     *
     */
    @Override
    public void stop() {
        super.stop();
    }

    /**
     * Builds the command on a worker thread and runs it either through the
     * hardware video converter or through FFmpeg.
     *
     */
    @Override
    public void execute(ProcessingInfo info) {
        // All of the work, including building the command, runs off the caller's thread, so the
        // listener and analytics calls also happen on the worker.
        startWorkerThread(new Runnable() {
            @Override
            public void run() {
                // The command is built and stored even when the hardware path is taken, so the
                // info always carries the FFmpeg text.
                String[] cmd = getCommand(info);
                StringBuilder cmdDebug = new StringBuilder();
                for (String s : cmd) cmdDebug.append(s).append(" ");
                info.setCommand(cmdDebug.toString());
                if (listener != null) listener.onPrepared();
                FirebaseAnalytics.getInstance(context).logEvent("PROCESS_VIDEO_CONVERT", new Bundle());

                if (canUseHardwareEncoding(info)) {
                    info.setHardwareEncoding(true);
                    VideoConverter.VideoConverterBuilder builder = new VideoConverter.VideoConverterBuilder();
                    // The original and output fps must be numeric strings; a parse failure throws
                    // out of the worker's run method before anything is queued.
                    builder.setContext(context)
                            .setInputUri(info.getInputUri().toString())
                            .setVideoCodec(info.getVideoCodecName())
                            .setAudioCodec(info.getAudioCodecName())
                            .setDuration(info.getDuration())
                            .setVideoBitRateMb(info.getVideoBitrate())
                            .setOriginalFps(Double.parseDouble(info.getOriginalFps()))
                            .setOutputFps(Double.parseDouble(info.getOutputFps()))
                            .setOutputFormat(info.getOutputFormat())
                            .setListener(callback);
                    int rotation = info.getRotation();
                    // At 90 or 270 degrees the width and height are swapped, so a 1920x1080
                    // resolution is passed to the converter as width 1080 and height 1920.
                    if (rotation == 90 || rotation == 270) {
                        builder.setHeight(Integer.parseInt(info.getResolution().getWidth()))
                                .setWidth(Integer.parseInt(info.getResolution().getHeight()));
                    } else {
                        builder.setWidth(Integer.parseInt(info.getResolution().getWidth()))
                                .setHeight(Integer.parseInt(info.getResolution().getHeight()));
                    }
                    // A missing or non-numeric audio bitrate skips that setter instead of failing
                    // the conversion.
                    try {
                        builder.setAudioBitRateKb(Integer.parseInt(info.getAudioBitrate()));
                    } catch (Exception ignored) {}
                    // An output URI wins over a path; if both are null, neither target is set on
                    // the builder.
                    if (info.getOutputUri() != null) builder.setOutputFileUri(info.getOutputUri().toString());
                    else if (info.getOutputPath() != null) builder.setOutputFilePath(info.getOutputPath());
                    info.setVideoConverter(builder.build());
                    Bundle bundle = new Bundle();
                    bundle.putString("QUEUED", "VIDEO_CONVERTER");
                    FirebaseAnalytics.getInstance(context).logEvent("HARDWARE_ENCODING_STATS", bundle);
                    startConverter(info);
                } else {
                    info.setHardwareEncoding(false);
                    // Runs through the single-argument overload, so the builder's shared response
                    // handler gets the callbacks.
                    executeCommand(cmd);
                }
            }
        });
    }

    /**
     * Any failed check returns false: remote config, the exclusion and eligibility flags, the
     * output container (MP4, WEBM or none), the codecs, and then crop, multiple resolutions, sizes
     * or outputs, filters, a start offset, audio-only, forced rotation and high-quality
     * compression.
     */
    private boolean canUseHardwareEncoding(ProcessingInfo info) {
        // Codec names are matched by substring against this space-joined list, so a name such as
        // "h264" passes because it appears inside longer entries. AV1 is added only on Android 10
        // (API 29) and later.
        String videoEncoders = "h263 h264 (baseline) h264 (high) h264 (main) x265 (hevc) mpeg2 mpeg4 vp8 vp9";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            videoEncoders += " av1";
        }
        if (!RemoteConfigManager.getInstance().canUseMediaApi(context)) {
            return false;
        }
        if (info.isMediaApiExcluded()) {
            return false;
        }
        if (!info.isMediaApiEligible()) {
            return false;
        }
        if (info.getOutputFormat() != null) {
            if (!info.getOutputFormat().equalsIgnoreCase(FileFormat.MP4.toString()) &&
                    !info.getOutputFormat().equalsIgnoreCase(FileFormat.WEBM.toString())) {
                return false;
            }
        }
        if (!videoEncoders.contains(info.getVideoCodecName())) {
            return false;
        }
        // The audio codec uses the same substring check against this list.
        if (!"aac ac3 opus vorbis".contains(info.getAudioCodecName())) {
            return false;
        }
        if (info.isCropEnabled()) {
            return false;
        }
        if (info.isMultiResolution()) {
            return false;
        }
        if (info.getOutputSizes().size() > 1) {
            return false;
        }
        if (info.getOutputCount() != 1) {
            return false;
        }
        if (info.isFilterApplied()) {
            return false;
        }
        if (info.getStartMs() > 0) {
            return false;
        }
        if (info.isAudioOnly()) {
            return false;
        }
        if (info.isRotationForced()) {
            return false;
        }
        if (info.getEncodingType() == EncodingType.HIGH_QUALITY_COMPRESS) {
            return false;
        }
        // Asks the delegated builder whether the video stream would be copied, passing "null" for
        // a missing input codec and RECOMMENDED for a missing selected codec.
        boolean copyStreams = app.ffmpeg2.VideoCommandBuilder.getInstance().shouldCopyVideo(
                info.isFastMode(),
                info.getInputVideoCodec() == null ? "null" : info.getInputVideoCodec(),
                BaseCommandBuilder.parseContainerFormat(info.getOutputFormat()),
                info.isRotationForced(),
                info.isAudioOnly(),
                info.getOutputQuality(),
                info.getRotation(),
                info.getEncodingType() == EncodingType.COMPRESS || info.getEncodingType() == EncodingType.HIGH_QUALITY_COMPRESS,
                info.getVideoQuality(),
                info.getResolution(),
                info.getSelectedVideoCodec() == null ? Codec.RECOMMENDED : info.getSelectedVideoCodec(),
                info.getOriginalFps(),
                info.getOutputFps());
        Codec detectedVideoCodec = app.ffmpeg2.VideoCommandBuilder.getInstance().detectVideoCodec(
                info.getInputVideoCodec(), BaseCommandBuilder.parseContainerFormat(info.getOutputFormat()));
        // The second element of resolveVideoCodec's result is cast to Boolean, and hardware
        // encoding is chosen only when it is false; any other value type there throws
        // ClassCastException.
        return !(Boolean) app.ffmpeg2.VideoCommandBuilder.getInstance().resolveVideoCodec(
                info,
                BaseCommandBuilder.parseContainerFormat(info.getOutputFormat()),
                info.getSelectedVideoCodec() == null ? Codec.RECOMMENDED : info.getSelectedVideoCodec(),
                copyStreams,
                detectedVideoCodec).getSecond();
    }

    private void startConverter(ProcessingInfo info) {
        // Hands the prepared converter to the media API task queue.
        MediaApiTaskQueue.getInstance().enqueue(info.getVideoConverter());
    }

}
