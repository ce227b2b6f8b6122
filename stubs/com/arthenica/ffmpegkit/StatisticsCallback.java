// Stand-in for ffmpeg-kit's StatisticsCallback: not served by any registry; receives each
// progress report.
package com.arthenica.ffmpegkit;

public interface StatisticsCallback {
    void apply(Statistics statistics);
}
