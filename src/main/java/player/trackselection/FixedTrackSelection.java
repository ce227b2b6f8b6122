package player.trackselection;

import com.google.android.exoplayer2.source.TrackGroup;

/**
 * A track selection which uses a single fixed track.
 */
public final class FixedTrackSelection extends BaseTrackSelection {

    private final int reason;
    private final Object data;

    /**
     * @param trackGroup The {@link TrackGroup}.
     * @param track The index of the selected track within the {@link TrackGroup}.
     * @param reason A reason for the track selection.
     */
    public FixedTrackSelection(TrackGroup trackGroup, int track, int reason) {
        // Defaults the secondary reason to 0 and the data to null.
        this(trackGroup, track, reason, 0, null);
    }

    /**
     * @param trackGroup The {@link TrackGroup}.
     * @param track The index of the selected track within the {@link TrackGroup}.
     * @param reason A reason for the track selection.
     * @param reason2 A secondary reason for the track selection.
     * @param data Optional data associated with this selection of tracks. May be null.
     */
    public FixedTrackSelection(TrackGroup trackGroup, int track, int reason, int reason2, Object data) {
        // A single-element array, so length() is always 1 and the sort has nothing to reorder.
        super(trackGroup, new int[] {track}, reason);
        this.reason = reason2;
        this.data = data;
    }

    // Track selection implementation.

    @Override
    public int getSelectedIndex() {
        // The only track sits at position 0.
        return 0;
    }

}
