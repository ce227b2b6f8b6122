/*
 * Applies a deferred subtitle-track selection once the reward is granted. It sets the session's
 * subtitle unlock flag, hides the subtitle lock view, and passes the cloned tracks from
 * checkSelections to onSelectionsChanged.
 */
package com.draranor.audio_video_manager.activity.videoConverter;

import com.draranor.audio_video_manager.activity.VideoConverterActivity;

import java.util.ArrayList;

class SubtitleTrackSelectedTask implements Runnable {
    final SubtitleTrackCallback callback;
    final ArrayList tracks;

    SubtitleTrackSelectedTask(SubtitleTrackCallback subtitleTrackCallback, ArrayList selectedTracks) {
        this.callback = subtitleTrackCallback;
        this.tracks = selectedTracks;
    }

    @Override // java.lang.Runnable
    public void run() {
        // checkSelections reads this flag, so later multi-track selections skip the ad and go on
        // to the codec check.
        VideoConverterActivity.getSessionManager(this.callback.host).setSubtitleTrackUnlocked(true);
        this.callback.host.subtitleLockView.setVisibility(8);
        this.callback.onSelectionsChanged(this.tracks);
    }
}
