/*
 * Second action given to the audio rewarded-ad dialog: it applies the callback's pendingTracks
 * again through onSelectionsChanged, without touching the unlock flag.
 */
package com.draranor.audio_video_manager.activity.videoConverter;

class AudioTrackRetryTask implements Runnable {
    final AudioTrackCallback callback;

    AudioTrackRetryTask(AudioTrackCallback audioTrackCallback) {
        this.callback = audioTrackCallback;
    }

    @Override // java.lang.Runnable
    public void run() {
        AudioTrackCallback audioTrackCallback = this.callback;
        audioTrackCallback.onSelectionsChanged(audioTrackCallback.pendingTracks);
    }
}
