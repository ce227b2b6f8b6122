package com.draranor.audio_video_manager.module.newVideoMergerModule.mergerModule._enum;

/**
 * How the clips are laid out: one after another, or two clips stacked side by side or top and
 * bottom.
 */
public enum MergeType {
    SEQUENTIAL,
    SIDE_BY_SIDE,
    TOP_BOTTOM
}
