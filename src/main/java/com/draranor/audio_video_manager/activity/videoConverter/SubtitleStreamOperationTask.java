/*
 * Deferred action run after the subtitle-track reward is granted. It sets the session's subtitle
 * unlock flag, hides the subtitle lock view and applies the operation that checkItem held back.
 */
package com.draranor.audio_video_manager.activity.videoConverter;

import com.draranor.audio_video_manager.activity.VideoConverterActivity;

import com.draranor.audio_video_manager.model.ProcessingInfo;

class SubtitleStreamOperationTask implements Runnable {
    final SubtitleTrackCallback callback;
    final ProcessingInfo.StreamOperationType operation;

    SubtitleStreamOperationTask(SubtitleTrackCallback subtitleTrackCallback, ProcessingInfo.StreamOperationType streamOperationType) {
        this.callback = subtitleTrackCallback;
        this.operation = streamOperationType;
    }

    @Override // java.lang.Runnable
    public void run() {
        // The flag is set before the operation runs. checkItem and checkSelections read it to skip
        // the ad next time.
        VideoConverterActivity.getSessionManager(this.callback.host).setSubtitleTrackUnlocked(true);
        this.callback.host.subtitleLockView.setVisibility(8);
        this.callback.onItemSelected(this.operation);
    }
}
