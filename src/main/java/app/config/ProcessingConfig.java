package app.config;

import app.util.AppPaths;

/**
 * Settings of the processors: the concat list the audio merger hands to ffmpeg, and how
 * MediaProcessor splits a long input into pieces that are converted side by side.
 */
public abstract class ProcessingConfig {
    public static final String concatListFileName = "concat_list.txt";
    /**
     * The concat list inside AppPaths.TEMP_DIR, where writeConcatList puts concatListFileName.
     */
    public static final String concatListPath = AppPaths.TEMP_DIR + concatListFileName;
    /**
     * Inputs up to this length (seconds) are converted in one piece.
     */
    public static final int splitThresholdSeconds = 600;
    public static final int shortFileSegmentCount = 1;
    public static final int longFileSegmentCount = 4;
    /**
     * Pieces of the running job, set by MediaProcessor.
     */
    public static int segmentCount = shortFileSegmentCount;
}
