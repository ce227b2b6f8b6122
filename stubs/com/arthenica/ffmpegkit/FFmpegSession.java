// Stand-in for ffmpeg-kit's FFmpegSession: not served by any registry; runs Debian's /usr/bin/ffmpeg
// with the caller's arguments, collects its log and reads statistics from `-progress pipe:1`.
package com.arthenica.ffmpegkit;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FFmpegSession {
    private final String[] arguments;
    private final StatisticsCallback statisticsCallback;
    private final StringBuilder output = new StringBuilder();
    private volatile Process process;
    private volatile boolean cancelled;
    private ReturnCode returnCode;

    FFmpegSession(String[] arguments, StatisticsCallback statisticsCallback) {
        this.arguments = arguments;
        this.statisticsCallback = statisticsCallback;
    }

    public synchronized String getOutput() {
        return output.toString();
    }

    public ReturnCode getReturnCode() {
        return returnCode;
    }

    void run() {
        // The added options make ffmpeg ignore stdin and print key=value progress blocks to
        // stdout, which readProgress parses in place of the library's native statistics.
        List<String> command = new ArrayList<>(Arrays.asList("/usr/bin/ffmpeg", "-nostdin", "-progress", "pipe:1"));
        command.addAll(Arrays.asList(arguments));
        try {
            process = new ProcessBuilder(command).start();
            if (cancelled) process.destroy();
            Thread progressReader = new Thread(this::readProgress, "ffmpeg-progress");
            progressReader.start();
            readLog();
            int exitCode = process.waitFor();
            progressReader.join();
            returnCode = new ReturnCode(cancelled ? ReturnCode.CANCEL : exitCode);
        } catch (IOException | InterruptedException e) {
            log(e.toString());
            returnCode = new ReturnCode(cancelled ? ReturnCode.CANCEL : 1);
        }
    }

    void cancel() {
        cancelled = true;
        if (process != null) process.destroy();
    }

    // ffmpeg ends its status lines with '\r', so both '\r' and '\n' end a log line.
    private void readLog() throws IOException {
        Reader reader = new InputStreamReader(process.getErrorStream(), StandardCharsets.UTF_8);
        StringBuilder line = new StringBuilder();
        int c;
        while ((c = reader.read()) != -1) {
            if (c == '\n' || c == '\r') {
                if (line.length() > 0) log(line.toString());
                line.setLength(0);
            } else {
                line.append((char) c);
            }
        }
        if (line.length() > 0) log(line.toString());
    }

    private void log(String line) {
        synchronized (this) {
            output.append(line).append('\n');
        }
    }

    // Each block of key=value lines ends with "progress=continue" or "progress=end".
    private void readProgress() {
        Map<String, String> values = new HashMap<>();
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                int eq = line.indexOf('=');
                if (eq < 0) continue;
                values.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
                if (line.startsWith("progress=") && statisticsCallback != null) {
                    statisticsCallback.apply(new Statistics(number(values.get("out_time_us")) / 1000,
                            (long) number(values.get("total_size")),
                            number(values.get("bitrate")), number(values.get("speed"))));
                }
            }
        } catch (IOException e) {
            log(e.toString());
        }
    }

    // Reads the leading number of values such as "128.0kbits/s", "1.5x" or "N/A" (0).
    private static double number(String value) {
        if (value == null) return 0;
        int end = 0;
        while (end < value.length() && "0123456789.-".indexOf(value.charAt(end)) >= 0) end++;
        try {
            return Double.parseDouble(value.substring(0, end));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
