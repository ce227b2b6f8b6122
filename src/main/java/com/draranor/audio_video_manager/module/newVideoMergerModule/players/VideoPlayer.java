package com.draranor.audio_video_manager.module.newVideoMergerModule.players;

import observable.BaseObservable;

import T1.I_2;

import listeners.ScreenEventListener;

import android.app.Activity;
import android.net.Uri;

import h2.r_2;

import i2.P_2;

import v1.E0_2;
import v1.t_2;
import v1.v0_2;

/**
 * Relays the player's callbacks to every registered ScreenEventListener.
 */
public class VideoPlayer extends BaseObservable<ScreenEventListener> implements v0_2.c_2 {

    private Activity activity;
    private E0_2 player;

    public VideoPlayer(Activity activity) {
        t_2 trackSelector = new t_2.a_2()
                .b(false)
                .a();

        this.activity = activity;
        player = new E0_2.b_2(activity)
                .A(trackSelector)
                .z();
        // Registering this instance is what routes b0 and z to the listeners; without it no
        // listener is ever notified.
        player.f(VideoPlayer.this);
    }

    public enum State {
        PLAYING,
        PAUSED,
        IDLE
    }

    public long getCurrentPosition() {
        return getPlayer().X();
    }

    public E0_2 getPlayer() {
        return player;
    }

    public boolean isPlaying() {
        return getPlayer().O();
    }

    public void pause() {
        player.n(false);
    }

    /**
     * Each call builds a new source from the given Uri and hands it to the player, using
     * "CustomApplication" with the activity for the data source factory.
     */
    public void setVideoUri(Uri videoUri) {
        r_2 dataSourceFactory = new r_2(activity,
                P_2.c0(activity, "CustomApplication"));
        I_2 videoSource = new I_2.b_2(dataSourceFactory)
                .c(videoUri);
        player.g1(videoSource);
    }

    public void releasePlayer() {
        player.release();
    }

    public void seekTo(long position) {
        player.J(position);
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        getPlayer().n(playWhenReady);
    }

    /**
     * Unlike pause(), this checks isPlaying() first and then calls a different player method.
     */
    public void pauseIfPlaying() {
        if (getPlayer().O()) {
            getPlayer().o0();
        }
    }

    @Override
    public void b0(boolean playWhenReady, int playbackState) {
        // Listeners are only notified while the player field is set. State 3 is forwarded as
        // onReady and 4 as onEnded; any other state produces no callback.
        if (null != player) {
            for (ScreenEventListener listener : getListeners()) {
                switch (playbackState) {
                    case 3:
                        listener.onReady();
                        break;
                    case 4:
                        listener.onEnded();
                        break;
                }
            }
        }
    }

    @Override
    public void z(boolean isPlaying) {
        // Every playing-state change goes to all listeners unfiltered.
        for (ScreenEventListener listener : getListeners()) {
            listener.onPlayingChanged(isPlaying);
        }
    }

}
