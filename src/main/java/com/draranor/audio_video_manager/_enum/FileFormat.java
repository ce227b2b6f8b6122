package com.draranor.audio_video_manager._enum;

/**
 * Container formats. Some callers switch on ordinal(): AC3, MP3 and OPUS must stay at 26, 27 and 28.
 */
public enum FileFormat {
    GP3("3gp"),
    AVI("avi"),
    F4V("f4v"),
    FLV("flv"),
    MP4("mp4"),
    M4V("m4v"),
    MKV("mkv"),
    LVF("lvf"),
    MXF("mxf"),
    MOD("mod"),
    MOV("mov"),
    MPG("mpg"),
    MTS("mts"),
    TS("ts"),
    WMV("wmv"),
    VOB("vob"),
    DAT("dat"),
    DAV("dav"),
    MOVIE("movie"),
    H264("h264"),
    MPEG("mpeg"),
    WEBM("webm"),
    AAC("aac"),
    AMR("amr"),
    FLAC("flac"),
    M4A("m4a"),
    AC3("ac3"),
    MP3("mp3"),
    OPUS("opus"),
    OGG("ogg"),
    WAV("wav"),
    M4B("m4b"),
    PCM("pcm"),
    M2TS("m2ts"),
    UNKNOWN("unknown");

    private static final String[] MERGING_EXTENSIONS = {"mp4", "mkv", "mov", "avi", "3gp"};
    private static final String[] FREE_MERGING_EXTENSIONS = {"mp4", "mkv"};

    private final String extension;

    FileFormat(String extension) {
        this.extension = extension;
    }

    public String getExtension() {
        return extension;
    }

    /**
     * Output formats the video merger offers.
     */
    public static String[] getSupportedMergingExtension() {
        return MERGING_EXTENSIONS.clone();
    }

    /**
     * Merger output formats open to free users.
     */
    public static String[] getFreeMerginExtension() {
        return FREE_MERGING_EXTENSIONS.clone();
    }
}
