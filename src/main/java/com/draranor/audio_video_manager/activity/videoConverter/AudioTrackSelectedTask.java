/*
 * Applies a deferred audio-track selection once the reward is granted. It sets the session's audio
 * unlock flag, hides the lock view, and passes the cloned tracks from checkSelections to
 * onSelectionsChanged.
 */
package com.draranor.audio_video_manager.activity.videoConverter;

import com.draranor.audio_video_manager.activity.VideoConverterActivity;

import java.util.ArrayList;

class AudioTrackSelectedTask implements Runnable {
    final AudioTrackCallback callback;
    final ArrayList tracks;

    AudioTrackSelectedTask(AudioTrackCallback audioTrackCallback, ArrayList selectedTracks) {
        this.callback = audioTrackCallback;
        this.tracks = selectedTracks;
    }

    @Override // java.lang.Runnable
    public void run() {
        // checkSelections reads this flag, so later multi-track selections return 1 without
        // another ad.
        VideoConverterActivity.getSessionManager(this.callback.host).setAudioTrackUnlocked(true);
        this.callback.host.audioLockView.setVisibility(8);
        this.callback.onSelectionsChanged(this.tracks);
    }
}
