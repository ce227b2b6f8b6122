/*
 * Immutable StoredEvent that pairs a numeric id with its transport context and logged event. The
 * constructor rejects a null context or event with NullPointerException. As a result, the
 * field-based equals, hashCode and toString never dereference null.
 */
package eventstore;

import transport.LoggedEvent;
import transport.TransportEvent;

final class PersistedEvent extends StoredEvent {

  private final long eventId;
  private final TransportEvent transportContext;
  private final LoggedEvent event;

  PersistedEvent(long eventId, TransportEvent transportContext, LoggedEvent event) {
    this.eventId = eventId;
    if (transportContext == null) {
      throw new NullPointerException("Null transportContext");
    }
    this.transportContext = transportContext;
    if (event == null) {
      throw new NullPointerException("Null event");
    }
    this.event = event;
  }

  @Override
  public LoggedEvent getEvent() {
    return event;
  }

  @Override
  public long getId() {
    return eventId;
  }

  @Override
  public TransportEvent getTransportContext() {
    return transportContext;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Equality accepts any StoredEvent implementation and compares id, context and event through
    // its getters.
    if (o instanceof StoredEvent) {
      StoredEvent that = (StoredEvent) o;
      return (this.eventId == that.getId())
           && (this.transportContext.equals(that.getTransportContext()))
           && (this.event.equals(that.getEvent()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    // Folds the 64-bit id into 32 bits by xoring its high and low halves. Each field is mixed in
    // after multiplying the running hash by 1000003.
    h$ ^= (int) ((eventId >>> 32) ^ eventId);
    h$ *= 1000003;
    h$ ^= transportContext.hashCode();
    h$ *= 1000003;
    h$ ^= event.hashCode();
    return h$;
  }

  @Override
  public String toString() {
    return "PersistedEvent{"
        + "id=" + eventId + ", "
        + "transportContext=" + transportContext + ", "
        + "event=" + event
        + "}";
  }

}
