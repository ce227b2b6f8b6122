package app.player.captions;

import com.google.android.exoplayer2.Format;

/** Provides names for track selections. */
public interface TrackNameProvider {
    /**
     * Derives a name for a {@link Format}.
     *
     * @param format The track format.
     * @return A name corresponding to the track.
     */
    String describeFormat(Format format);
}
