package player.session;

/**
 * The selection session a {@link player.trackselection.TrackSelector} is initialized with.
 */
public interface SelectionSession {}
