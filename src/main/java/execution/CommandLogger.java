package execution;

import android.util.Log;

/**
 * Writes an ffmpeg command line to the log.
 */
public final class CommandLogger {
    private CommandLogger() {
    }

    public static void log(String tag, String[] args) {
        Log.d(tag, String.join(" ", args));
    }
}
