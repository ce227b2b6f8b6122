/*
 * Declares how dropped events are recorded with a count and reason, and how client metrics are
 * read and reset.
 */
package eventstore;

import com.google.android.datatransport.runtime.firebase.transport.LogEventDropped;

import metrics.ClientMetrics;

public interface DroppedEventRecorder {
    ClientMetrics getMetrics();
    void resetMetrics();
    void recordDrop(long count, LogEventDropped.Reason reason, String str);
}
