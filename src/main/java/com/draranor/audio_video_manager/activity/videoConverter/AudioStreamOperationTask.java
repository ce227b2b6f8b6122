/*
 * Deferred action run after the audio-track reward is granted. It sets the session's audio unlock
 * flag, hides the lock view and applies the operation that checkItem held back.
 */
package com.draranor.audio_video_manager.activity.videoConverter;

import com.draranor.audio_video_manager.activity.VideoConverterActivity;

import com.draranor.audio_video_manager.model.ProcessingInfo;

class AudioStreamOperationTask implements Runnable {
    final AudioTrackCallback callback;
    final ProcessingInfo.StreamOperationType operation;

    AudioStreamOperationTask(AudioTrackCallback audioTrackCallback, ProcessingInfo.StreamOperationType streamOperationType) {
        this.callback = audioTrackCallback;
        this.operation = streamOperationType;
    }

    @Override // java.lang.Runnable
    public void run() {
        // The flag is set before the operation runs. checkItem and checkSelections read it to skip
        // the ad next time.
        VideoConverterActivity.getSessionManager(this.callback.host).setAudioTrackUnlocked(true);
        this.callback.host.audioLockView.setVisibility(8);
        this.callback.onItemSelected(this.operation);
    }
}
