package error;

/**
 * Texts of ffmpeg's log that MergerService turns into a readable failure message.
 */
public final class ErrorKeywords {
    public static final String INSUFFICIENT_MEMORY = "Cannot allocate memory";
    public static final String FAILED_READ_TRACKS = "Could not find codec parameters";
    public static final String MDAT_BEFORE_MOOV = "moov atom not found";
    public static final String IO_ERROR = "I/O error";
    public static final String UNKNOWN_ENCODER = "Unknown encoder";

    private ErrorKeywords() {
    }
}
