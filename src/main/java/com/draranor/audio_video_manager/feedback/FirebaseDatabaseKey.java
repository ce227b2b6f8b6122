package com.draranor.audio_video_manager.feedback;

/**
 * Path segments of the realtime database. Callers join them with no separator, so each value
 * ends with its own "/".
 */
public enum FirebaseDatabaseKey {
    PRODUCTION_ROOT("production/"),
    BUG_REPORT("bug_reports/"),
    FEEDBACK("feedback/");

    private final String value;

    FirebaseDatabaseKey(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
