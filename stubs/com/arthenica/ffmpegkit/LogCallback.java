// Stand-in for ffmpeg-kit's LogCallback: not served by any registry; the app passes none, so it
// declares nothing.
package com.arthenica.ffmpegkit;

public interface LogCallback {
}
