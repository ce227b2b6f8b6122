package com.arthenica.ffmpegkit.usecase;

/**
 * Callbacks of one ffmpeg run, all on the main thread: onStart, onProgress("<time ms> <size bytes>
 * <bitrate kbit/s> <speed>") for each statistics report, then onSuccess or onFailure with the whole
 * log, then onFinish.
 */
public class ExecuteBinaryResponseHandler {
    public void onStart() {
    }

    public void onProgress(String message) {
    }

    public void onSuccess(String message) {
    }

    public void onFailure(String message) {
    }

    public void onFinish() {
    }
}
