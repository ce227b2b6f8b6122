/*
 * Schedules transport events off the calling thread: schedule only queues a task on the executor
 * and returns at once. The task looks up the event's backend by name and lets it decorate the
 * event. Then, inside one call to synchronizedRunner.resolve, it persists the result to the event
 * store and asks the work scheduler to handle that context. The outcome goes to the
 * ScheduleCallback: null after success, an IllegalArgumentException for an unknown backend, or the
 * caught exception.
 */
package transport.runtime.scheduling;

import app.resolve.ValueProvider;

import backends.BackendRegistry;
import backends.TransportBackend;

import completion.ScheduleCallback;

import eventstore.EventStore;

import java.util.concurrent.Executor;
import java.util.logging.Logger;

import jobs.WorkScheduler;

import transportcore.EventData;
import transportcore.TransportEvent;
import transportcore.TransportRuntime;

/**
 * Decorates events through their registered backend, stores them and schedules work for them.
 */
public class DefaultEventScheduler implements EventHandler {
    /**
     * Messages are logged under the TransportRuntime class name, not under this class.
     */
    private static final Logger logger = Logger.getLogger(TransportRuntime.class.getName());
    private final Executor executor;
    private final BackendRegistry backendRegistry;
    private final WorkScheduler eventCounter;
    private final EventStore eventStore;
    private final ValueProvider synchronizedRunner;

    public DefaultEventScheduler(Executor executor, BackendRegistry backendRegistry, WorkScheduler eventCounter, EventStore eventStore, ValueProvider aSynchronizedRunner) {
        this.executor = executor;
        this.backendRegistry = backendRegistry;
        this.eventCounter = eventCounter;
        this.eventStore = eventStore;
        this.synchronizedRunner = aSynchronizedRunner;
    }


    @Override
    public void schedule(TransportEvent transportContext, EventData event, ScheduleCallback callback) {
        executor.execute(() -> {
            try {
                TransportBackend backend = backendRegistry.get(transportContext.getBackendName());
                // An unregistered backend name is reported through the callback rather than
                // thrown, and nothing is stored.
                if (backend == null) {
                    String msg = String.format("Transport backend '%s' is not registered", transportContext.getBackendName());
                    logger.warning(msg);
                    callback.onSchedule(new IllegalArgumentException(msg));
                    return;
                }
                EventData decoratedEvent = backend.decorate(event);
                // Persisting comes before the work request within the same resolve call; the
                // lambda returns null because no value is needed.
                synchronizedRunner.resolve(() -> {
                    eventStore.persist(transportContext, decoratedEvent);
                    eventCounter.schedule(transportContext, 1);
                    return null;
                });
                callback.onSchedule(null);

            } catch (Exception e) {
                // Any failure from the lookup, decorating, storing or scheduling lands here and is
                // passed on to the callback.
                logger.warning("Error scheduling event " + e.getMessage());
                callback.onSchedule(e);
            }
        });
    }
}
