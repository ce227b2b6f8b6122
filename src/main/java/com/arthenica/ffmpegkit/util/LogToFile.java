/*
 * Keeps the path of a log.txt file in the shared public Documents directory and can delete that
 * file, ignoring any exception raised while doing so.
 */
package com.arthenica.ffmpegkit.util;

import android.os.Environment;

import java.io.File;

public class LogToFile {
    /**
     * The path is computed once, when the class is first loaded.
     */
    private static final String LOG_FILE_PATH = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath() + "/log.txt";

    public static void appendLog(String tag, String message) {

    }

    public static void resetLogFile() {

    }

    public static void deleteLogFile() {
        try {
            File logFile = new File(LOG_FILE_PATH);
            if (logFile.exists()) {
                logFile.delete();
            }
        } catch (Exception ignored) {}
    }
}
