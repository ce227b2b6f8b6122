// Stand-in for ffmpeg-kit's LogCallback: not served by any registry; receives each log line.
package com.arthenica.ffmpegkit;

public interface LogCallback {
    void apply(Log log);
}
