package errors;

/**
 * Message of the innermost cause of a throwable, for log lines.
 */
public abstract class ThrowableUtils {

    public static String getRootErrorMessage(Throwable error) {
        Throwable root = error;
        while (root.getCause() != null && root.getCause() != root) {
            root = root.getCause();
        }
        return root.getMessage();
    }
}
