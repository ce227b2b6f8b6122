/*
 * Computes merged playback length from a list of media items, each contributing its trimmed
 * length, which is its duration scaled by endOffset minus startOffset, taken as percentages.
 * Audio, and video merged as SEQUENTIAL, add these lengths. Every other video merge type takes the
 * longest one instead. The public methods choose the rule, and the private loops apply it to all
 * items or only to those up to a given index.
 */
package app.merger.util;

import com.draranor.audio_video_manager.module.newVideoMergerModule.mergerModule._enum.MergeType;
import com.draranor.audio_video_manager.module.newVideoMergerModule.mergerModule.model.MediaItem;

import java.util.List;

public class MergeDurationCalculator {
  final  List<MediaItem> mergeItems;

    public MergeDurationCalculator(List<MediaItem> mergeItems) {
        this.mergeItems = mergeItems;
    }

    /**
     * Stops after the item at position start, inclusive; since the loop index is never -1, passing
     * -1 or an index past the end covers every item.
     */
    private long maxDurationUpTo(int start) {
        long totalMaxTime = 0;
        int index = 0;
        for (MediaItem item : mergeItems) {
            long duration = item.getDuration();
            float startTrim = item.getStartOffset();
            float endTrim = item.getEndOffset();

            // Offsets are percentages of duration: with duration 60000, start 10 and end 50,
            // startPoint is 6000, endPoint 30000 and the kept length 24000.
            long startPoint = scaleByPercent(duration, startTrim);
            long endPoint = scaleByPercent(duration, endTrim);
            long actualDuration = endPoint - startPoint;
            totalMaxTime = Math.max(totalMaxTime, actualDuration);
            if (index == start) {
                break;
            }
            index++;
        }
        return totalMaxTime;
    }
    /**
     * Multiplies in double and truncates toward zero, so 33.3% of 1000 ms gives 333.
     */
    private long scaleByPercent(long durationMillis, float percent) {
        return (long) (durationMillis * 1.0 * (percent / 100.0f));
    }

    /**
     * With kept lengths 24000 and 10000, start 0 stops after the first item and gives 24000, while
     * -1 gives 34000.
     */
    private long sumDurationUpTo(int start) {
        long totalTime = 0;
        int index = 0;
        for (MediaItem item : mergeItems) {
            long duration = item.getDuration();
            float startTrim = item.getStartOffset();
            float endTrim = item.getEndOffset();

            long startPoint = scaleByPercent(duration, startTrim);
            long endPoint = scaleByPercent(duration, endTrim);
            long actualDuration = endPoint - startPoint;
            totalTime += actualDuration;
            if (index == start) {
                break;
            }
            index++;
        }
        return totalTime;
    }

    /**
     * isAudio overrides mergeType, so audio lengths are always summed whatever the merge type.
     */
    public long totalDuration(boolean isAudio, MergeType mergeType) {
        if (isAudio) {
            return sumDurationUpTo(-1);
        }

        switch (mergeType) {
            case SEQUENTIAL:
                return sumDurationUpTo(-1);
            default:
                return maxDurationUpTo(-1);
        }
    }

    /**
     * The index is inclusive: index 0 gives the first item's kept length alone.
     */
    public long durationUpTo(boolean isAudio, MergeType mergeType, int index) {
        if (isAudio) {
            return sumDurationUpTo(index);
        }

        switch (mergeType) {
            case SEQUENTIAL:
                return sumDurationUpTo(index);
            default:
                return maxDurationUpTo(index);
        }
    }
}
