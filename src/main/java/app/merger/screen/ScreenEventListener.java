package app.merger.screen;

/**
 * Events of the merger preview player: ready, playing state changed, playback ended.
 */
public interface ScreenEventListener {
    void pauseIfNeeded();

    void onScrubStateChanged(boolean isPlaying);

    void onPlaybackFinished();
}
