// Stand-in for ffmpeg-kit's Statistics: not served by any registry; one progress report read from
// Debian's ffmpeg `-progress` output.
package com.arthenica.ffmpegkit;

public class Statistics {
    private final double time;
    private final long size;
    private final double bitrate;
    private final double speed;

    public Statistics(double time, long size, double bitrate, double speed) {
        this.time = time;
        this.size = size;
        this.bitrate = bitrate;
        this.speed = speed;
    }

    /** Output time in milliseconds. */
    public double getTime() {
        return time;
    }

    /** Output size in bytes. */
    public long getSize() {
        return size;
    }

    /** Bitrate in kbits/s. */
    public double getBitrate() {
        return bitrate;
    }

    public double getSpeed() {
        return speed;
    }
}
