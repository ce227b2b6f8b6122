package player.trackselection;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.trackselection.b_2;

import java.util.Arrays;

import util.Assertions;

/**
 * A base track selection implementation.
 */
public abstract class BaseTrackSelection implements b_2 {

    protected final TrackGroup trackGroup;
    protected final int[] trackIndices;
    private final int reason;

    private final long[] blacklistUntilTimes;
    private final Format[] formats;

    private int hashCode;

    protected final int trackCount;

    public BaseTrackSelection(TrackGroup trackGroup, int[] tracks, int reason) {
        // At least one track is required; an empty array fails here.
        Assertions.checkArgument(tracks.length > 0);
        this.reason = reason;
        this.trackGroup = Assertions.checkNotNull(trackGroup);
        trackCount = tracks.length;

        // Set the formats, sorted in descending order of their t value.
        formats = new Format[trackCount];
        for (int i = 0; i < tracks.length; i++) {
            formats[i] = trackGroup.getFormat(tracks[i]);
        }
        // Formats are ordered by descending t, so position 0 in the selection holds the highest t,
        // whatever order the tracks were passed in.
        Arrays.sort(formats, (a, b) -> b.t - a.t);

        // Set the format indices in the same order.
        trackIndices = new int[trackCount];
        for (int i = 0; i < trackCount; i++) {
            // Indices are looked up from the sorted formats, so they follow the sorted order. For
            // example, with tracks {0, 2} where format 2 has the larger t, trackIndices is {2, 0}.
            trackIndices[i] = trackGroup.indexOf(formats[i]);
        }

        blacklistUntilTimes = new long[trackCount];
    }

    // Track selection implementation.

    @Override
    public void j() {
        // Do nothing.
    }

    @Override
    public void e() {
        // Do nothing.
    }

    @Override
    public void g(float playbackSpeed) {
        // Do nothing.
    }

    @Override
    public final TrackGroup c() {
        return trackGroup;
    }

    @Override
    public final int length() {
        return trackIndices.length;
    }

    @Override
    public final Format a(int index) {
        return formats[index];
    }

    @Override
    public final int b(int index) {
        return trackIndices[index];
    }

    @Override
    public final Format k() {
        // f() is a position in the sorted selection, not a group index, and must lie in [0,
        // length()).
        return formats[f()];
    }

    @Override
    public int hashCode() {
        // The hash is computed on first use and cached. 0 means "not yet computed", so a hash that
        // really is 0 is recomputed on every call.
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
        // Groups are compared by reference, matching the identity hash above. Indices are compared
        // in their sorted order.
        return trackGroup == other.trackGroup && Arrays.equals(trackIndices, other.trackIndices);
    }
}
