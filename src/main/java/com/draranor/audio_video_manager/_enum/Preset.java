package com.draranor.audio_video_manager._enum;

import java.util.Locale;

/**
 * x264/x265 encoder presets; getPreset() is the value of ffmpeg's -preset option.
 */
public enum Preset {
    ULTRAFAST,
    SUPERFAST,
    VERYFAST,
    FASTER,
    FAST,
    MEDIUM,
    SLOW,
    SLOWER,
    VERYSLOW;

    public String getPreset() {
        return name().toLowerCase(Locale.US);
    }
}
