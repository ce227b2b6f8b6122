package com.arthenica.ffmpegkit.usecase;

import android.os.Handler;
import android.os.Looper;

import com.arthenica.ffmpegkit.FFmpegKit;
import com.arthenica.ffmpegkit.ReturnCode;

/**
 * Runs ffmpeg commands through FFmpegKit and reports them to an ExecuteBinaryResponseHandler on the
 * main thread. A cancelled or failed run ends in onFailure.
 */
public class FFmpegKitUseCase {
    private static FFmpegKitUseCase instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized FFmpegKitUseCase getInstance() {
        if (instance == null) {
            instance = new FFmpegKitUseCase();
        }
        return instance;
    }

    public void execute(String[] command, ExecuteBinaryResponseHandler handler) {
        mainHandler.post(handler::onStart);
        FFmpegKit.executeWithArgumentsAsync(command, session -> {
            String output = session.getOutput();
            if (ReturnCode.isSuccess(session.getReturnCode())) {
                mainHandler.post(() -> handler.onSuccess(output));
            } else {
                mainHandler.post(() -> handler.onFailure(output));
            }
            mainHandler.post(handler::onFinish);
        }, null, statistics -> {
            String progress = (long) statistics.getTime() + " " + statistics.getSize() + " "
                    + statistics.getBitrate() + " " + statistics.getSpeed();
            mainHandler.post(() -> handler.onProgress(progress));
        });
    }

    /** Stops every running ffmpeg command. */
    public void cancelTask() {
        FFmpegKit.cancel();
    }
}
