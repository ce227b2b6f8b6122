package app.billing.ui;

/**
 * One change for the progress dialog: a title, a message, a progress step, a result or a
 * compression notice. Only the fields the change needs are set.
 */
public class ProgressUpdate {
    private String title;
    private String message;
    private String progressLabel;
    private String progressDetail;
    private float progress;
    private boolean success;

    /** A finished run and its message. */
    public ProgressUpdate(String message, boolean success) {
        this.message = message;
        this.success = success;
    }

    /** A compression result notice. */
    public ProgressUpdate(String message) {
        this.message = message;
    }

    public ProgressUpdate(String title, String message) {
        this.title = title;
        this.message = message;
    }

    /** A progress step: percent with its time and size labels. */
    public ProgressUpdate(String progressLabel, String progressDetail, float progress) {
        this.progressLabel = progressLabel;
        this.progressDetail = progressDetail;
        this.progress = progress;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getCompressionResult() {
        return message;
    }

    public String getProgressLabel() {
        return progressLabel;
    }

    public String getProgressDetail() {
        return progressDetail;
    }

    public float getProgress() {
        return progress;
    }

    public boolean isSuccess() {
        return success;
    }
}
