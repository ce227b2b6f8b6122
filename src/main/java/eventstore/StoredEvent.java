package eventstore;

import transport.LoggedEvent;
import transport.TransportEvent;

/** An event kept in the EventStore, with its id and the transport it is bound for. */
public abstract class StoredEvent {

  public abstract long getId();

  public abstract TransportEvent getTransportContext();

  public abstract LoggedEvent getEvent();
}
