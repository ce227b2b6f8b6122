/*
 * Deferred start for a queued batch: when run, it sets canStartProcess back to true on the
 * activity and starts batch processing.
 */
package com.draranor.audio_video_manager.activity.videoToAudioActivity;

class ProcessStartRunnable implements Runnable {

    final VideoToAudioActivity activity;

    ProcessStartRunnable(VideoToAudioActivity activity){
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.canStartProcess = true;
        activity.startBatchProcessing(true);
    }
}
