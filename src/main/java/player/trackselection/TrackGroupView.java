package player.trackselection;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.TrackGroup;

/**
 * A selection of tracks from a {@link TrackGroup}.
 */
public interface TrackGroupView {

  /**
   * Returns the number of tracks in the selection.
   */
  int length();

  /**
   * Returns the format of the track at a given index in the selection.
   *
   * @param index The index of the track in the selection.
   * @return The track's format.
   */
  Format getFormat(int index);

  /**
   * Returns the index in the track group of the track at a given index in the selection.
   *
   * @param index The index of the track in the selection.
   * @return The index in the track group.
   */
  int getIndexInTrackGroup(int index);

  /**
   * The group that the indices returned by getIndexInTrackGroup refer to.
   */
  TrackGroup getTrackGroup();

}
