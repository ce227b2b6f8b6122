/*
 * Derives the values needed to build a merge command from a MergeJob: trim start times and
 * lengths, output duration, stacking dimensions, and container format names. Each clip's start and
 * end offsets are percentages of its duration, and scaleTime turns them into milliseconds.
 * Per-clip methods look the item up by its position in the job. The nullable getters return null
 * when a value doesn't apply to the current merge type or trim.
 */
package com.draranor.audio_video_manager.module.newVideoMergerModule.mergerModule.mergerCommandFactory;

import com.draranor.audio_video_manager.module.newVideoMergerModule.mergerModule._enum.MergeType;
import com.draranor.audio_video_manager.module.newVideoMergerModule.mergerModule.model.MediaItem;
import com.draranor.audio_video_manager.module.newVideoMergerModule.mergerModule.model.MergeJob;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class MergeCommandFormatter {

    private MergeJob mergeProject;

    public MergeCommandFormatter(MergeJob mergeProject) {
        this.mergeProject = mergeProject;
    }

    /**
     * UTC keeps the device time zone out of the result, so 75500 ms gives "00:01:15.500". HH wraps
     * after 24 hours.
     */
    private String formatTimestamp(long timeMilliseconds) {
        Date date = new Date(timeMilliseconds);
        DateFormat formatter = new SimpleDateFormat("HH:mm:ss.SSS", Locale.US);
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        return formatter.format(date);
    }

    /**
     * A 60000 ms clip with offsets of 10 and 90 gives 54000 - 6000 = 48000 ms.
     */
    private long speedAdjustedDuration(long timeMilliSeconds, float startOffset, float endOffset) {
        return scaleTime(timeMilliSeconds, endOffset) - scaleTime(timeMilliSeconds, startOffset);
    }

    private long getMaxClipDuration() {
        long maxDuration = 0;
        for (MediaItem mediaItem : getProject().getInputFiles()) {
            maxDuration = Math.max(maxDuration,
                    speedAdjustedDuration(
                            mediaItem.getDuration(),
                            mediaItem.getStartOffset(),
                            mediaItem.getEndOffset()
                    ));
        }
        return maxDuration;
    }

    /**
     * Percentage to milliseconds, truncated: 60000 ms at 25 gives 15000.
     */
    private long scaleTime(long timeMilliseconds, float percentage) {
        return (long) (1. * timeMilliseconds * (percentage / 100f));
    }

    private long getTotalClipDuration() {
        long totalDuration = 0;
        for (MediaItem mediaItem : getProject().getInputFiles()) {
            totalDuration += speedAdjustedDuration(
                    mediaItem.getDuration(),
                    mediaItem.getStartOffset(),
                    mediaItem.getEndOffset()
            );
        }
        return totalDuration;
    }

    public long getDurationLimit() {
        return mergeProject.getWidth();
    }


    /**
     * A start offset other than 0 percent means the clip is trimmed at its start.
     */
    public boolean hasStartTrim(int position) {
        MediaItem mediaItem = mergeProject.getMediaItem(position);
        return mediaItem.getStartOffset() != .0f;
    }



    /**
     * Sequential merges play clips one after another, so their lengths add up; every other type
     * plays them together, so the longest clip sets the length.
     */
    public long getOutputDuration(MergeType mergeType) {
        switch (mergeType) {
            case SEQUENTIAL:
                return getTotalClipDuration();
            default:
                return getMaxClipDuration();
        }
    }


    /**
     * Only the end offset is checked: any value other than 100 percent counts as trimmed.
     */
    public boolean hasTrim(int position) {
        MediaItem mediaItem = mergeProject.getMediaItem(position);
        return mediaItem.getEndOffset() != 100f;
    }

    /**
     * 1500 ms gives "1.500", with a dot regardless of the device locale.
     */
    public String formatSeconds(long milliseconds) {
        return String.format(Locale.US, "%.3f", milliseconds / 1000.0);
    }

    public String getStartTime(int position) {
        MediaItem mediaItem = mergeProject.getMediaItem(position);
        long startTime = scaleTime(mediaItem.getDuration(), mediaItem.getStartOffset());
        return formatTimestamp(startTime);
    }

    /**
     * Returns null when the end is untouched, even if the start is trimmed; otherwise it gives the
     * same span as getClipDuration.
     */
    public Long getTrimDuration(int position) {
        if (!hasTrim(position)) {
            return null;
        }
        MediaItem mediaItem = mergeProject.getMediaItem(position);
        long startOffset = scaleTime(mediaItem.getDuration(), mediaItem.getStartOffset());
        long endOffset = scaleTime(mediaItem.getDuration(), mediaItem.getEndOffset());
        return endOffset - startOffset;
    }

    /**
     * The same span as getClipDuration, written as seconds by formatSeconds.
     */
    public String formatClipDuration(int position) {
        MediaItem mediaItem = mergeProject.getMediaItem(position);
        long startOffset = scaleTime(mediaItem.getDuration(), mediaItem.getStartOffset());
        long endOffset = scaleTime(mediaItem.getDuration(), mediaItem.getEndOffset());

        return formatSeconds(endOffset - startOffset);
    }


    public long getOutputLength() {
        return mergeProject.getHeight();
    }

    public int getWidth() {
        return mergeProject.getMaximumHeight();
    }


    /**
     * Null unless the merge type is SIDE_BY_SIDE.
     */
    public Integer getSideBySideWidth() {
        if (getMergeType() == MergeType.SIDE_BY_SIDE)
            return getWidth();
        else
            return null;
    }

    public int getHeight() {
        return mergeProject.getMaximumWidth();
    }

    /**
     * Null unless the merge type is TOP_BOTTOM.
     */
    public Integer getTopBottomHeight() {
        if (getMergeType() == MergeType.TOP_BOTTOM) {
            return getHeight();
        } else {
            return null;
        }
    }



    public MergeType getMergeType() {
        return mergeProject.getMergeType();
    }

    /**
     * @return Clip duration between its start and end offsets.
     */
    public Long getClipDuration(int position) {

        MediaItem mediaItem = mergeProject.getMediaItem(position);
        long startOffset = scaleTime(mediaItem.getDuration(), mediaItem.getStartOffset());
        long endOffset = scaleTime(mediaItem.getDuration(), mediaItem.getEndOffset());
        return endOffset - startOffset;
    }

    /**
     * Maps each output format to a format name; MPEG and MPG share one value, as do MTS, M2TS and
     * TS. An unmapped format gives "".
     */
    public String getContainerFormat() {
        switch (mergeProject.getOutputFormat()) {
            case MP4:
                return "mp4";
            case WEBM:
                return "webm";
            case MKV:
                return "matroska";
            case WMV:
                return "wmv2";
            case AVI:
                return "avi";
            case MOV:
                return "mov";
            case MPEG:
            case MPG:
                return "mpeg2video";
            case VOB:
                return "vob";
            case FLV:
                return "flv";
            case M4V:
                return "m4v";
            case MTS:
            case M2TS:
            case TS:
                return "mpegts";
            case GP3:
                return "3gp";
            default:
                return "";
        }
    }

    public String getOutputPath() {
        return mergeProject.getOutputPath();
    }

    public String getOutputSafPath() {
        return mergeProject.getOutputSafPath();
    }

    public String getOutputUri() {
        return mergeProject.getOutputUri();
    }

    public MergeJob getProject() {
        return mergeProject;
    }

    public String getSavedSafPath() {
        return mergeProject.getSavedSafPath();
    }

    /**
     * Every type other than SIDE_BY_SIDE, sequential included, maps to TOP_DOWN.
     */
    public FilterComplex.VideoStackType getVideoStackType() {
        if (mergeProject.getMergeType() == MergeType.SIDE_BY_SIDE)
            return FilterComplex.VideoStackType.SIDE_BY_SIDE;
        else
            return FilterComplex.VideoStackType.TOP_DOWN;
    }

    /**
     * A start delay applies only to non-sequential merges and only when it is nonzero; otherwise
     * this returns null.
     */
    public Long getClipLength(MediaItem mediaItem) {
        if (mediaItem.getStartDelay() != 0 && getMergeType() != MergeType.SEQUENTIAL) {
            return mediaItem.getStartDelay();
        } else {
            return null;
        }
    }
}
