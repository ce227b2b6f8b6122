/*
 * Second action given to the subtitle rewarded-ad dialog: it applies the callback's pendingTracks
 * again through onSelectionsChanged, without touching the unlock flag.
 */
package com.draranor.audio_video_manager.activity.videoConverter;

class SubtitleTrackRetryTask implements Runnable {
    final SubtitleTrackCallback callback;

    SubtitleTrackRetryTask(SubtitleTrackCallback subtitleTrackCallback) {
        this.callback = subtitleTrackCallback;
    }

    @Override // java.lang.Runnable
    public void run() {
        SubtitleTrackCallback subtitleTrackCallback = this.callback;
        subtitleTrackCallback.onSelectionsChanged(subtitleTrackCallback.pendingTracks);
    }
}
