package transport;

/** The transport that stored events are delivered through. */
public interface TransportEvent {
}
