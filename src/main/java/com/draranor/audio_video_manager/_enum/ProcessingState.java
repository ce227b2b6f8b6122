package com.draranor.audio_video_manager._enum;

/**
 * Step of the running job: the processor moves currentState to nextState when it starts a step.
 */
public class ProcessingState {
    public static volatile State currentState = State.IDEAL;
    public static volatile State nextState = State.IDEAL;

    public enum State {
        IDEAL,
        FILE_COPYING,
        EXTRACTING_INFO,
        CUTTING_FILE,
        CUT_AND_CONVERT_VIDEO,
        MAKING_SUPPORT_CONVERSION,
        TRIMMING_FILE,
        SPLITTING_FILE,
        MERGING_FILES,
        CONVERTING_FILES,
        DIRECT_CONVERSION,
        EXTRACTING_AUDIO_FROM_VIDEO,
        COPYING_AUDIO_FROM_VIDEO,
        SAVING_FILE,
        FINISHING_PROCESS
    }
}
