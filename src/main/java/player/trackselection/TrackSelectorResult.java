package player.trackselection;

import com.google.android.exoplayer2.RendererConfiguration;
import com.google.android.exoplayer2.util.Util;

/**
 * The result of a {@link TrackSelector} operation.
 */
public final class TrackSelectorResult {

  /**
   * The number of renderer configurations.
   */
  public final int rendererCount;

  /**
   * The configurations for the renderers.
   */
  public final RendererConfiguration[] rendererConfigurations;

  /**
   * An array containing the selection for each renderer.
   */
  public final com.google.android.exoplayer2.trackselection.ExoTrackSelection[] selections;

  /**
   * Additional information of the selection.
   */
  public final Object info;

  /**
   * @param rendererConfigurations The configurations for the renderers.
   * @param selections An array containing the selection for each renderer.
   * @param info Additional information of the selection.
   */
  public TrackSelectorResult(
      RendererConfiguration[] rendererConfigurations,
      com.google.android.exoplayer2.trackselection.ExoTrackSelection[] selections,
      Object info) {
    this.rendererConfigurations = rendererConfigurations;
    // Shallow copy: the caller can reuse its array without changing this result. The
    // configurations array is kept as passed.
    this.selections = selections.clone();
    this.info = info;
    // The count comes from the configurations, not from the selections.
    this.rendererCount = rendererConfigurations.length;
  }

  /**
   * Returns whether this result is equivalent to {@code other} for renderer {@code i}.
   *
   * @param other The other {@link TrackSelectorResult}. May be null, in which case {@code false}
   *     will be returned.
   * @param i The renderer index.
   * @return Whether this result is equivalent to {@code other} for renderer {@code i}.
   */
  public boolean isRendererEquivalent(TrackSelectorResult other, int i) {
    if (other == null) {
      return false;
    }
    // i must be a valid index into both results' configuration and selection arrays.
    return Util.areEqual(rendererConfigurations[i], other.rendererConfigurations[i])
        && Util.areEqual(selections[i], other.selections[i]);
  }

  /**
   * Returns whether this result is equivalent to {@code other} for all renderer.
   *
   * @param other The other {@link TrackSelectorResult}. May be null, in which case {@code false}
   *     will be returned.
   * @return Whether this result is equivalent to {@code other} for all renderer.
   */
  public boolean isEquivalentTo(TrackSelectorResult other) {
    // Only the selection lengths are checked. Configurations are read with the same indices, so
    // both results need at least that many.
    if (other == null || other.selections.length != selections.length) {
      return false;
    }
    for (int i = 0; i < selections.length; i++) {
      if (!isRendererEquivalent(other, i)) {
        return false;
      }
    }
    return true;
  }

  /**
   * Returns whether renderer {@code i} is enabled.
   *
   * @param i The renderer index.
   * @return True if the renderer is enabled. False otherwise.
   */
  public boolean isRendererEnabled(int i) {
    // A null configuration marks a renderer as disabled.
    return rendererConfigurations[i] != null;
  }

}
