/*
 * Builds a DefaultEventScheduler from five InstanceSources. Each call to get asks every source for
 * its object, casts it to the matching dependency type and returns a new scheduler, so no instance
 * is cached here. A source that yields the wrong type fails with a ClassCastException.
 */
package transport.runtime.scheduling;

import app.resolve.ValueProvider;

import backends.BackendRegistry;

import di.InstanceSource;

import eventstore.EventStore;

import java.util.concurrent.Executor;

import jobs.WorkScheduler;

import wiring.InstanceFactory;

public final class EventSchedulerFactory implements InstanceFactory {
    private final InstanceSource executorProvider;
    private final InstanceSource registryProvider;
    /**
     * Supplies the WorkScheduler that is handed to the scheduler.
     */
    private final InstanceSource backendProvider;
    private final InstanceSource storeProvider;
    private final InstanceSource guardProvider;

    public EventSchedulerFactory(
            InstanceSource executorProvider,
            InstanceSource registryProvider,
            InstanceSource backendProvider,
            InstanceSource storeProvider,
            InstanceSource guardProvider) {
        this.executorProvider = executorProvider;
        this.registryProvider = registryProvider;
        this.backendProvider = backendProvider;
        this.storeProvider = storeProvider;
        this.guardProvider = guardProvider;
    }

    /**
     * Static entry point that only forwards to the constructor.
     */
    public static EventSchedulerFactory create(
            InstanceSource executorProvider,
            InstanceSource registryProvider,
            InstanceSource backendProvider,
            InstanceSource storeProvider,
            InstanceSource guardProvider) {
        return new EventSchedulerFactory(
                executorProvider, registryProvider, backendProvider, storeProvider, guardProvider);
    }

    public static DefaultEventScheduler createEventScheduler(
            Executor executor,
            BackendRegistry registry,
            WorkScheduler scheduler,
            EventStore store,
            ValueProvider synchronizer) {
        return new DefaultEventScheduler(executor, registry, scheduler, store, synchronizer);
    }

    @Override
    public DefaultEventScheduler get() {
        // The argument order must match the DefaultEventScheduler constructor: executor, registry,
        // work scheduler, store, runner.
        return createEventScheduler(
                (Executor) executorProvider.get(),
                (BackendRegistry) registryProvider.get(),
                (WorkScheduler) backendProvider.get(),
                (EventStore) storeProvider.get(),
                (ValueProvider) guardProvider.get());
    }
}
