package player.trackselection;

import com.google.android.exoplayer2.source.MediaSource;

import com.google.android.exoplayer2.source.TrackGroupArray;

import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Renderer;
import player.session.SelectionSession;

import com.google.android.exoplayer2.util.Assertions;

/**
 * Selects the tracks to be consumed by each of the player's {@link Renderer}s.
 */
public abstract class TrackSelector {

  /**
   * Sets the listener and the selection session of this track selector.
   *
   * @param listener The listener.
   * @param trackSelection The selection session.
   */
  public final void init(Listener listener, SelectionSession trackSelection) {
    // Each call replaces both values. Until init runs, getTrackSelection throws.
    this.listener = listener;
    this.trackSelection = trackSelection;
  }

  private Listener listener;
  private SelectionSession trackSelection;

  /**
   * Returns the selection session set by {@link #init}, which must not be null.
   */
  protected final SelectionSession getTrackSelection() {
    // Throws if init was never called or was given a null session.
    return Assertions.checkNotNull(trackSelection);
  }

  /**
   * Called with the info of an activated selection.
   *
   * @param info The info of the selection.
   */
  public abstract void onSelectionActivated(Object info);

  /**
   * Returns a {@link TrackSelectorResult} for the given renderers and their track groups.
   *
   * @param renderers The {@link Renderer}s.
   * @param rendererTrackGroups The {@link TrackGroupArray} of the renderers.
   * @return A {@link TrackSelectorResult} describing the selection.
   * @throws PlaybackException If an error occurs selecting tracks.
   */
  public abstract TrackSelectorResult selectTracks(
      Renderer[] renderers,
      TrackGroupArray rendererTrackGroups,
      MediaSource.MediaPeriodId mediaPeriodId,
      BandwidthMeter timeline)
      throws PlaybackException;

  /**
   * Listener passed to {@link #init}.
   */
  public interface Listener {}

}
