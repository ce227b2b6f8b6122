package com.draranor.audio_video_manager.processorFactory;

import android.content.Context;

import com.arthenica.ffmpegkit.usecase.ExecuteBinaryResponseHandler;

import app.ffmpeg.AudioEncodeCommandBuilder;
import app.ffmpeg.AudioTrimCommandBuilder;
import app.ffmpeg.MediaTask;
import app.ffmpeg.VideoCommandBuilder;

/**
 * Gives the task that runs one kind of job. Every task reports to the handler passed here.
 */
public class ProcessorsFactory {
    private final Context context;
    private final ExecuteBinaryResponseHandler handler;

    public ProcessorsFactory(Context context, ExecuteBinaryResponseHandler handler) {
        this.context = context;
        this.handler = handler;
    }

    public MediaTask createProcessor(ProcessorType type) {
        switch (type) {
            case AUDIO_CUTTER:
            case AUDIO_TRIMMER:
                return new AudioTrimCommandBuilder(context, handler);
            case AUDIO_MERGER:
            case FILE_MERGER:
                return new AudioMergeProcessor(context, handler);
            case VIDEO_CONVERTER:
                return new VideoCommandBuilder(context, handler);
            case VIDEO_CUTTER:
                return new VideoCutterProcessor(context, handler);
            case MULTI_THREADED_PROCESSOR:
                return new MediaProcessor(context, handler);
            default:
                return new AudioEncodeCommandBuilder(context, handler);
        }
    }

    public MediaTask getProcessor(ProcessorType type) {
        return createProcessor(type);
    }

    /**
     * The tool a screen works for (extra "requested_for") and the kind of task a job needs.
     * TEMP names the temporary output folder only.
     */
    public enum ProcessorType {
        AUDIO_CUTTER,
        AUDIO_CONVERTER,
        AUDIO_MERGER,
        VIDEO_CONVERTER,
        VIDEO_TO_AUDIO,
        VIDEO_MERGER,
        VIDEO_CUTTER,
        AUDIO_TRIMMER,
        FILE_MERGER,
        MULTI_THREADED_PROCESSOR,
        TEMP
    }
}
