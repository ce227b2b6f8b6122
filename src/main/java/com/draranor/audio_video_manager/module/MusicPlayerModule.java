package com.draranor.audio_video_manager.module;

import android.util.Log;

import com.draranor.audio_video_manager.R;
import app.util.NetworkUtils;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.StyledPlayerView;

/**
 * Base of the older video tools: a preview player for the single selected input (inputUri) in the
 * screen's player_view. The player pauses with the screen and is released with it.
 */
public abstract class MusicPlayerModule extends BaseProcessingActivity {
    protected ExoPlayer player;
    /**
     * Whether the screen reloads its input when it comes back to the foreground.
     */
    protected boolean shouldRefreshOnResume;
    /**
     * The screen's rewarded ad, shown through adLoader.
     */
    protected final RewardedAd rewardedAdManager = new RewardedAd();

    /**
     * Builds the player for inputUri and shows it in player_view. setDuration runs each time the
     * player becomes ready.
     */
    protected void setUpMusicPlayer() {
        if (inputUri == null) return;
        player = new ExoPlayer.Builder(this).build();
        StyledPlayerView playerView = findViewById(R.id.player_view);
        if (playerView != null) playerView.setPlayer(player);
        player.addListener(new Player.Listener() {
            @Override
            public void onPlaybackStateChanged(int playbackState) {
                if (playbackState == Player.STATE_READY) {
                    setDuration();
                }
            }

            @Override
            public void onPlayerError(PlaybackException error) {
                Log.e("MusicPlayerModule", "onPlayerError: ", error);
            }
        });
        player.setMediaItem(MediaItem.fromUri(inputUri));
        player.prepare();
    }

    /**
     * Takes the input's length from the ready player.
     */
    public void setDuration() {
        duration = player.getDuration();
    }

    public void pausePlayer() {
        if (player != null && player.isPlaying()) {
            player.pause();
        }
    }

    /**
     * Id of the view the screen's dialogs are shown over.
     */
    protected int getRootViewId() {
        return android.R.id.content;
    }

    @Override
    protected void onPause() {
        super.onPause();
        pausePlayer();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (player != null) {
            player.release();
            player = null;
        }
    }

    /**
     * Sets the action run once the reward is earned, then shows the ad when the device is online.
     */
    protected class RewardedAd {
        public void setPendingTask(Runnable task) {
            adLoader.setOnRewardEarned(task);
        }

        public void checkNetworkAndShowRewardedAd() {
            if (NetworkUtils.isNetworkAvailable(MusicPlayerModule.this)) {
                adLoader.showAd(MusicPlayerModule.this);
            } else {
                showToast(getString(R.string.no_internet_connection));
            }
        }

        /**
         * The rewarded ad shows no progress dialog of its own, so there is nothing to close.
         */
        public void dismissProgressDialog() {
        }
    }
}
