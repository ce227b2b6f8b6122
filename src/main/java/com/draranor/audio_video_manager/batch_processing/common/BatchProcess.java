/*
 * Holds one queued job, which the service uses and Gson saves and restores. BatchJobBuilder
 * gathers the input items, settings and tool type, and build creates the job in QUEUED with the
 * queued status text. BatchManager.startNext moves it to RUNNING. The service then sets
 * SUCCESSFUL, FAILED or CANCELLED together with a status text and, on failure or cancel, an error
 * message. The helper predicates turn the status code into what a row shows: isPending for QUEUED
 * or RUNNING, isPlayActive for SUCCESSFUL and isStatusActive for RUNNING. Every field except
 * deleting goes into the saved batch.
 */
package com.draranor.audio_video_manager.batch_processing.common;

import android.content.Context;

import com.draranor.audio_video_manager.R;
import com.draranor.audio_video_manager.model.ProcessingInfo;
import com.draranor.audio_video_manager.processorFactory.ProcessorsFactory;

import java.util.ArrayList;
import java.util.List;

import media.MediaItem;

/**
 * One job of the batch queue: its input files, the settings it runs with, the tool that runs it
 * and where it stands.
 */
public class BatchProcess {

    /**
     * The order of constants carries no meaning in the shown code; jobs are compared only by
     * equality.
     */
    public enum StatusCode {
        QUEUED,
        RUNNING,
        SUCCESSFUL,
        FAILED,
        RETRYABLE,
        CANCELLED
    }

    /**
     * Final and filled only by build, which copies the builder's items into it.
     */
    private final List<MediaItem> mediaItems = new ArrayList<>();
    private ProcessingInfo processingInfo;
    private ProcessorsFactory.ProcessorType processorType;
    /**
     * A new job starts QUEUED so startNext can pick it up.
     */
    private StatusCode statusCode = StatusCode.QUEUED;
    private String statusText;
    private String errorMessage;
    // 0 while the original is kept, 1 once it was deleted, -1 when deleting it failed.
    private int resultCode;
    /**
     * transient, so Gson skips it and a job read back from the batch file starts with false.
     */
    private transient boolean deleting;

    public List<MediaItem> getMediaItems() {
        // Returns the job's own list, so a change by a caller changes the job.
        return mediaItems;
    }

    public ProcessingInfo getProcessingInfo() {
        return processingInfo;
    }

    public ProcessorsFactory.ProcessorType getProcessorType() {
        return processorType;
    }

    public StatusCode getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(StatusCode statusCode) {
        this.statusCode = statusCode;
    }

    public String getStatusText() {
        return statusText;
    }

    public void setStatusText(String statusText) {
        this.statusText = statusText;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public void setDeleting(boolean deleting) {
        this.deleting = deleting;
    }

    /**
     * Waiting or running, so the service still has work on it.
     */
    public boolean isPending() {
        // For example, QUEUED gives true, while SUCCESSFUL, FAILED, CANCELLED or RETRYABLE give
        // false.
        return statusCode == StatusCode.QUEUED || statusCode == StatusCode.RUNNING;
    }

    /**
     * True only for SUCCESSFUL.
     */
    public boolean isPlayActive() {
        return statusCode == StatusCode.SUCCESSFUL;
    }

    /**
     * True only for RUNNING.
     */
    public boolean isStatusActive() {
        return statusCode == StatusCode.RUNNING;
    }

    /**
     * Collects the parts of a job before build; the same builder can build several jobs with
     * identical inputs.
     */
    public static class BatchJobBuilder {
        private final List<MediaItem> mediaItems = new ArrayList<>();
        private ProcessingInfo processingInfo;
        private ProcessorsFactory.ProcessorType processorType;

        public BatchJobBuilder addItem(MediaItem item) {
            mediaItems.add(item);
            return this;
        }

        public BatchJobBuilder setProcessingInfo(ProcessingInfo processingInfo) {
            this.processingInfo = processingInfo;
            return this;
        }

        public BatchJobBuilder setProcessorType(ProcessorsFactory.ProcessorType processorType) {
            this.processorType = processorType;
            return this;
        }

        public BatchProcess build(Context context) {
            BatchProcess process = new BatchProcess();
            // Copies the items, so items added to the builder afterwards do not reach this job.
            process.mediaItems.addAll(mediaItems);
            process.processingInfo = processingInfo;
            process.processorType = processorType;
            // A Context is needed only to read this text, which is then saved with the job as
            // plain text.
            process.statusText = context.getString(R.string.batch_status_queued);
            return process;
        }
    }
}
