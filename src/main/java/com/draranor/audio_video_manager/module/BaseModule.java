package com.draranor.audio_video_manager.module;

import android.os.Bundle;

import com.arthenica.ffmpegkit.usecase.ExecuteBinaryResponseHandler;
import com.draranor.audio_video_manager.model.ProcessingInfo;
import com.draranor.audio_video_manager.processorFactory.MediaProcessor;
import com.draranor.audio_video_manager.processorFactory.ProcessorsFactory;

import app.util.AppUtils;
import media.MediaItem;

/**
 * Base of the editor screens that run single ffmpeg tasks themselves (the audio cutter). The
 * screen must implement MediaProcessor.Callback: processorCallback turns the events of each task
 * into those calls, as a MediaProcessor job would report them.
 */
public abstract class BaseModule extends BaseProcessingActivity {
    protected final ExecuteBinaryResponseHandler processorCallback = new ExecuteBinaryResponseHandler() {
        @Override
        public void onStart() {
            callback().onPrepared();
        }

        /**
         * "<time ms> <size bytes> ..." against the input's duration.
         */
        @Override
        public void onProgress(String message) {
            String[] parts = message.split(" ");
            long time = (long) Double.parseDouble(parts[0]);
            float percent = mediaDurationMillis > 0 ? Math.min(100f, time * 100f / mediaDurationMillis) : 0f;
            callback().onProgress(percent, AppUtils.formatDurationWithMillis(time),
                    AppUtils.formatFileSize(Long.parseLong(parts[1])));
        }

        @Override
        public void onSuccess(String message) {
            callback().onSuccess();
        }

        @Override
        public void onFailure(String message) {
            callback().onFinishing();
            callback().onComplete(false, message);
        }
    };

    private MediaProcessor.Callback callback() {
        return (MediaProcessor.Callback) this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initModule();
    }

    protected void initModule() {
    }

    /**
     * Runs info with a new task of the given type, reporting to processorCallback.
     */
    protected void processSingle(ProcessorsFactory.ProcessorType type, MediaItem item, ProcessingInfo info) {
        new ProcessorsFactory(this, processorCallback).createProcessor(type).execute(info);
    }

    /**
     * A run the user cancelled: closes the progress dialog.
     */
    public void onProcessCancelled(boolean success, String message) {
        onProcessCompleted(success, message);
    }

    /**
     * The editor never asks for an output name through the rename dialog.
     */
    @Override
    public void onFileNameSaved(String fileName) {
    }

    public abstract void showMessage(String message);

    public abstract void showError(Throwable exception);
}
