package com.draranor.audio_video_manager.activity;

/**
 * Deferred batch start after an interstitial; it restores canStartProcess before starting.
 */
class StartProcessingTask implements Runnable {

    StartProcessingTask(VideoToAudioActivity o) {this.outer=o;}

    final VideoToAudioActivity outer;

    @Override
    public void run() {
        outer.canStartProcess = true;
        outer.startBatchProcessing(true);
    }
}
