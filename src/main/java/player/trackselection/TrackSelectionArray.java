package player.trackselection;

import java.util.Arrays;

/**
 * An array of {@link TrackGroupView}s.
 */
public final class TrackSelectionArray {

  public final int trackCount;
  private final TrackGroupView[] trackSelections;

  // Lazily initialized hashcode.
  private int hashCodeValue;

  /**
   * @param trackSelections TrackSelections indexed by renderer index.
   */
  public TrackSelectionArray(TrackGroupView... trackSelections) {
    // The varargs array is stored as passed. Equality and the cached hash read its elements, which
    // may be null for a renderer.
    this.trackSelections = trackSelections;
    this.trackCount = trackSelections.length;
  }

  /**
   * Returns the {@link TrackGroupView} for the renderer at a given index.
   *
   * @param index The renderer index.
   * @return The corresponding {@link TrackGroupView}.
   */
  public TrackGroupView getTrack(int index) {
    return trackSelections[index];
  }

  // Object overrides.

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null || TrackSelectionArray.class != obj.getClass()) {
      return false;
    }
    TrackSelectionArray other = (TrackSelectionArray) obj;
    // Compares element by element with each selection's own equals, in renderer order.
    return Arrays.equals(trackSelections, other.trackSelections);
  }

  @Override
  public int hashCode() {
    // The hash is cached on first call, with 0 meaning "not computed". An empty array gives 31 *
    // 17 + 1 = 528.
    if (hashCodeValue == 0) {
      int result = 17;
      result = 31 * result + Arrays.hashCode(trackSelections);
      hashCodeValue = result;
    }
    return hashCodeValue;
  }

}
