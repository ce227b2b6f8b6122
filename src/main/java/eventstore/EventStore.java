package eventstore;

import transport.LoggedEvent;
import transport.TransportEvent;

import java.io.Closeable;

/** Local store of persisted events. */
public interface EventStore extends Closeable {

  /**
   * Returns the time stored for the next delivery call for this context.
   */
  long getNextCallTime(TransportEvent transportEvent);

  boolean hasPendingEvents(TransportEvent transportEvent);

  void deleteEvents(Iterable<StoredEvent> persistedTransportEvents);

  /**
   * Stores the event for the transport and returns it as a StoredEvent.
   */
  StoredEvent persist(TransportEvent transport, LoggedEvent event);

  /**
   * Returns a count as an int.
   */
  int cleanUp();

  /** Set next call time for a given transport context */
  void setNextCallTime(TransportEvent transportEvent, long nextCallTime );

  /** Record a failed attempt to deliver the given events */
  void recordFailure(Iterable<StoredEvent> persistedTransportEvents);

  /**
   * Get the events pending for the given transport context
   * @param transportEvent where events should be delivered
   * @return list of events
   */
  Iterable<StoredEvent> loadBatch(TransportEvent transportEvent);

  /** Get all contexts that have pending events */
  Iterable<TransportEvent> loadActiveContexts();
}
