package dispatch;

/**
 * Shared settings of the dispatchers in this package.
 */
final class DispatcherDefaults {
    private DispatcherDefaults() {
    }

    /** How a task's blocking mode reads in its toString. */
    static String blockingLabel(boolean isBlocking) {
        return isBlocking ? "Blocking" : "Non-blocking";
    }
}
