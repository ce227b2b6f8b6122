// Stand-in for ffmpeg-kit's FFmpegKit: not served by any registry; each session runs Debian's
// /usr/bin/ffmpeg on a background thread (see FFmpegSession).
package com.arthenica.ffmpegkit;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class FFmpegKit {
    private static final Set<FFmpegSession> running = ConcurrentHashMap.newKeySet();

    public static FFmpegSession executeWithArgumentsAsync(String[] arguments,
            FFmpegSessionCompleteCallback completeCallback, LogCallback logCallback,
            StatisticsCallback statisticsCallback) {
        FFmpegSession session = new FFmpegSession(arguments, statisticsCallback);
        running.add(session);
        new Thread(() -> {
            session.run();
            running.remove(session);
            FFmpegKitConfig.closeSafParameters(arguments);
            if (completeCallback != null) completeCallback.apply(session);
        }, "ffmpeg-session").start();
        return session;
    }

    /** Cancels every running session; their return code becomes 255. */
    public static void cancel() {
        for (FFmpegSession session : running) {
            session.cancel();
        }
    }
}
