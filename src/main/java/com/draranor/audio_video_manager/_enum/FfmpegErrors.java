/*
 * Holds one lower-case phrase per known ffmpeg failure, returned by getErrorMessage for matching
 * against a log; the constants only store the text and do no matching themselves.
 */
package com.draranor.audio_video_manager._enum;

/**
 * Texts that ffmpeg writes to its log for known failures; callers look for them in the
 * lower-cased log.
 */
public enum FfmpegErrors {
    /**
     * Every phrase is lower case, so a new entry must be lower case too or it will never match the
     * lower-cased log.
     */
    LOW_SPACE_MSG("no space left on device"),
    CORRUPTED_FILE_MSG("invalid data found when processing input"),
    DECODER_NOT_FOUND_MSG("not found for input stream"),
    FILE_NOT_FOUND("no such file or directory"),
    PERMISSION_DENIED("permission denied"),
    TOO_MANY_PACKETS_BUFFERED("too many packets buffered for output stream"),
    TIMESTAMPS_NOT_SET("can't write packet with unknown timestamp"),
    TIMESTAMPS_UNSET("timestamps are unset in a packet"),
    FRAME_RATE_VERY_HIGH("frame rate very high for a muxer not efficiently supporting it"),
    ERROR_PARSING_AAC_EXTRADATA("error parsing aac extradata"),
    CANNOT_DETERMINE_FORMAT("cannot determine format"),
    COULD_NOT_FIND_CODEC_PARAMETERS("could not find codec parameters"),
    OUT_OF_RANGE_FOR_MOV_MP4("out of range for mov/mp4 format"),
    CANNOT_WRITE_MOOV_ATOM_BEFORE_AC3_PACKETS("cannot write moov atom before ac3 packets"),
    /**
     * A short phrase like this one matches any log line that contains it, not only a whole
     * message.
     */
    GUESSED_CHANNEL_LAYOUT("guessed channel layout"),
    CHANNEL_LAYOUT_CHANGE_NOT_SUPPORTED("channel layout change is not supported"),
    INVALID_CHANNEL_LAYOUT("invalid channel layout"),
    MUXER_DOES_NOT_SUPPORT_NON_SEEKABLE_OUTPUT("muxer does not support non seekable output"),
    ERROR_SUBMITTING_VIDEO_FRAME_TO_THE_ENCODER("error submitting video frame to the encoder");

    /**
     * Set once per constant at construction and never changed afterwards.
     */
    private final String errorMessage;

    FfmpegErrors(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
