// Stand-in for ffmpeg-kit's FFmpegSessionCompleteCallback: not served by any registry; called on
// the session's thread once ffmpeg has exited.
package com.arthenica.ffmpegkit;

public interface FFmpegSessionCompleteCallback {
    void apply(FFmpegSession session);
}
