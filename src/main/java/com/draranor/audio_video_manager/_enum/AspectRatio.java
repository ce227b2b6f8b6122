/*
 * Pairs each merger frame ratio with its width and height parts, read back through the two
 * getters; RATIO_16_9 gives 16 and 9.
 */
package com.draranor.audio_video_manager._enum;

/**
 * Output frame ratios of the video merger; RATIO_ORIGINAL keeps the source's ratio (0:0).
 */
public enum AspectRatio {
    RATIO_16_9(16, 9),
    RATIO_1_1(1, 1),
    RATIO_9_16(9, 16),
    RATIO_4_3(4, 3),
    RATIO_4_5(4, 5),
    RATIO_2_1(2, 1),
    RATIO_1_2(1, 2),
    /**
     * Zero parts here mark "keep the source", not a real ratio.
     */
    RATIO_ORIGINAL(0, 0);

    private final int widthRatio;
    private final int heightRatio;

    AspectRatio(int widthRatio, int heightRatio) {
        this.widthRatio = widthRatio;
        this.heightRatio = heightRatio;
    }

    public int getWidthRatio() {
        return widthRatio;
    }

    public int getHeightRatio() {
        return heightRatio;
    }
}
