/*
 * Output channel choices, each carrying the text getLabel returns, such as "5.1" for SURROUND_5_1.
 */
package com.draranor.audio_video_manager._enum;

public enum AudioChannel {
    ORIGINAL("Original"),
    MONO("Mono"),
    STEREO("Stereo"),
    SURROUND_5_1("5.1"),
    SURROUND_7_1("7.1");

    private final String label;

    AudioChannel(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
