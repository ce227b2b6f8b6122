/*
 * Wraps an ExoPlayer built with a default track selector and relays its playback callbacks to
 * registered ScreenEventListeners. The constructor registers the wrapper as the player's own
 * listener, so ExoPlayer calls onPlayerStateChanged and onIsPlayingChanged, and each of these
 * loops over getListeners. Callers load media with setVideoUri and drive playback through pause,
 * seekTo and setPlayWhenReady. They call releasePlayer when finished; the field keeps pointing at
 * the released player afterwards.
 */
package com.draranor.audio_video_manager.module.newVideoMergerModule.players;

import observable.BaseObservable;

import com.google.android.exoplayer2.source.ProgressiveMediaSource;

import app.merger.screen.ScreenEventListener;

import android.app.Activity;
import android.net.Uri;

import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

import com.google.android.exoplayer2.util.Util;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

public class VideoPlayer extends BaseObservable<ScreenEventListener> implements Player.Listener {

    private Activity activity;
    /**
     * Assigned only in the constructor and never replaced, so every control method and getPlayer
     * act on the same instance.
     */
    private ExoPlayer player;

    public VideoPlayer(Activity activity) {
        DefaultTrackSelector trackSelector = new DefaultTrackSelector(activity);

        this.activity = activity;
        player = new ExoPlayer.Builder(activity)
                .setTrackSelector(trackSelector)
                .build();
        // Registering this instance is what routes the state and playing changes to the listeners; without it no
        // listener is ever notified.
        player.addListener(VideoPlayer.this);
    }

    public enum State {
        PLAYING,
        PAUSED,
        IDLE
    }

    public long getCurrentPosition() {
        return getPlayer().getCurrentPosition();
    }

    public ExoPlayer getPlayer() {
        return player;
    }

    public boolean isPlaying() {
        return getPlayer().isPlaying();
    }

    /**
     * Only clears play-when-ready, so the loaded media and current position stay in place;
     * setPlayWhenReady(true) resumes from the same point.
     */
    public void pause() {
        player.setPlayWhenReady(false);
    }

    /**
     * Wraps the URI in a progressive media source whose data source factory is bound to the
     * activity, then prepares the player with it. Playback begins once the media is ready only if
     * play-when-ready is already set.
     */
    public void setVideoUri(Uri videoUri) {
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(activity,
                Util.getUserAgent(activity, "CustomApplication"));
        ProgressiveMediaSource videoSource = new ProgressiveMediaSource.Factory(dataSourceFactory)
                .createMediaSource(MediaItem.fromUri(videoUri));
        player.prepare(videoSource);
    }

    public void releasePlayer() {
        player.release();
    }

    /**
     * The position is in milliseconds, the unit ExoPlayer's seekTo takes.
     */
    public void seekTo(long position) {
        player.seekTo(position);
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        getPlayer().setPlayWhenReady(playWhenReady);
    }

    /**
     * The isPlaying check makes a call while paused, buffering or idle a no-op.
     */
    public void pauseIfPlaying() {
        if (getPlayer().isPlaying()) {
            getPlayer().pause();
        }
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // Listeners are only notified while the player field is set. State 3 (ready) is forwarded as
        // pauseIfNeeded and 4 (ended) as onPlaybackFinished; any other state produces no callback.
        if (null != player) {
            for (ScreenEventListener listener : getListeners()) {
                switch (playbackState) {
                    case 3:
                        listener.pauseIfNeeded();
                        break;
                    case 4:
                        listener.onPlaybackFinished();
                        break;
                }
            }
        }
    }

    @Override
    public void onIsPlayingChanged(boolean isPlaying) {
        // Each isPlaying transition is passed through unchanged as onScrubStateChanged to every
        // registered listener.
        for (ScreenEventListener listener : getListeners()) {
            listener.onScrubStateChanged(isPlaying);
        }
    }

}
