package transport;

/** An event as the EventStore persists it. */
public interface LoggedEvent {
}
