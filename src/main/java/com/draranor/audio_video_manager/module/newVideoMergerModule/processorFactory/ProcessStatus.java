/*
 * Lists the stages and outcomes of a processing job, each paired with the label that
 * getStatusValue returns. Some labels are title-case phrases and others are lowercase underscore
 * keys.
 */
package com.draranor.audio_video_manager.module.newVideoMergerModule.processorFactory;

public enum ProcessStatus {
    CONVERTING_VIDEOS("Converting Videos"),
    CONCANATING_VIDEO("concanating_video"),
    EXTRACTING_AUDIO("extracting_audio"),
    MERGING_VIDEOS("Merging Videos"),
    SUCCESS("Successful"),
    FAILED("Failed"),
    VIDEO_COPY("Video Copy"),
    ON_PROGRESS("Processing"),
    IN_QUEUE("In Queue"),
    COMPLEX_MERGING("Complex Merging");

    private String status;

    private ProcessStatus(String v) {
        status = v;
    }

    public String getStatusValue() {
        return status;
    }
}
