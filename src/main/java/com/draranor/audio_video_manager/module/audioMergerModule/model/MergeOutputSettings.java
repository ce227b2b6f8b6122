/*
 * Carries the codec, quality and container format for a merge output; the output path is filled in
 * later through its setter.
 */
package com.draranor.audio_video_manager.module.audioMergerModule.model;

import java.io.Serializable;

public class MergeOutputSettings  implements Serializable {
    String quality;
    String codec;

    /**
     * The arguments come codec first, then quality, then format; outputPath stays null until
     * setOutputPath runs.
     */
    public MergeOutputSettings(String codec, String quality,
                               String format) {
        this.codec = codec;
        this.quality = quality;
        this.format = format;
    }

    String format;

    String outputPath;

    public void setOutputPath(String outputPath) {
        this.outputPath = outputPath;
    }
}
