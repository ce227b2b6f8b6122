/*
 * Holds a non-empty set of tracks from one TrackGroup, ordered by descending bitrate, and answers
 * the ExoTrackSelection queries about them. The constructor sorts the formats first and then
 * derives each group index from the sorted format, so position 0 has the highest bitrate.
 * Subclasses supply getSelectedIndex, which getSelectedFormat relies on. Enable, disable and speed
 * changes do nothing.
 */
package player.trackselection;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.trackselection.ExoTrackSelection;

import java.util.Arrays;

import com.google.android.exoplayer2.util.Assertions;

/**
 * A base track selection implementation.
 */
public abstract class BaseTrackSelection implements ExoTrackSelection {

    protected final TrackGroup trackGroup;
    protected final int[] trackIndices;
    private final int reason;

    private final long[] blacklistUntilTimes;
    private final Format[] formats;

    private int hashCode;

    protected final int trackCount;

    public BaseTrackSelection(TrackGroup trackGroup, int[] tracks, int reason) {
        // An empty track array fails here with IllegalArgumentException.
        Assertions.checkArgument(tracks.length > 0);
        this.reason = reason;
        this.trackGroup = Assertions.checkNotNull(trackGroup);
        trackCount = tracks.length;

        // Set the formats, sorted in descending order of their t value.
        formats = new Format[trackCount];
        for (int i = 0; i < tracks.length; i++) {
            formats[i] = trackGroup.getFormat(tracks[i]);
        }
        // Example: tracks {2, 0} with bitrates 500000 and 800000 come out as formats [track 0,
        // track 2].
        Arrays.sort(formats, (a, b) -> b.bitrate - a.bitrate);

        // Set the format indices in the same order.
        trackIndices = new int[trackCount];
        for (int i = 0; i < trackCount; i++) {
            // Indices are looked up from the sorted formats so trackIndices[i] stays aligned with
            // formats[i]; the example above yields {0, 2}.
            trackIndices[i] = trackGroup.indexOf(formats[i]);
        }

        blacklistUntilTimes = new long[trackCount];
    }

    // Track selection implementation.

    @Override
    public void enable() {
        // Do nothing.
    }

    @Override
    public void disable() {
        // Do nothing.
    }

    @Override
    public void onPlaybackSpeed(float playbackSpeed) {
        // Do nothing.
    }

    @Override
    public final TrackGroup getTrackGroup() {
        return trackGroup;
    }

    @Override
    public final int length() {
        return trackIndices.length;
    }

    @Override
    public final Format getFormat(int index) {
        return formats[index];
    }

    @Override
    public final int getIndexInTrackGroup(int index) {
        return trackIndices[index];
    }

    @Override
    public final Format getSelectedFormat() {
        return formats[getSelectedIndex()];
    }

    @Override
    public int hashCode() {
        // Computed once and cached, but a hash that works out to 0 is recomputed on every call.
        if (hashCode == 0) {
            hashCode = 31 * System.identityHashCode(trackGroup) + Arrays.hashCode(trackIndices);
        }
        return hashCode;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        BaseTrackSelection other = (BaseTrackSelection) obj;
        // The group is compared by identity, matching identityHashCode in hashCode, and the order
        // of the indices counts.
        return trackGroup == other.trackGroup && Arrays.equals(trackIndices, other.trackIndices);
    }
}
