/*
 * Supplies a WorkScheduler. get reads a Context, an EventStore, a SchedulerConfig and a Clock from
 * four InstanceSources and passes them to JobSchedulerBuilder.createWorkScheduler. The result goes
 * through NullChecks.requireProvided before it is returned, and a new scheduler is built on every
 * call to get.
 */
package transport.runtime.scheduling;

import android.content.Context;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.SchedulerConfig;

import di.InstanceSource;

import eventstore.EventStore;

import jobs.WorkScheduler;

import time.Clock;

import wiring.InstanceFactory;
import wiring.NullChecks;

public final class JobSchedulerFactory implements InstanceFactory {
    private final InstanceSource contextProvider;
    /**
     * Supplies the EventStore.
     */
    private final InstanceSource registryProvider;
    private final InstanceSource configProvider;
    private final InstanceSource clockProvider;

    public JobSchedulerFactory(
            InstanceSource contextProvider,
            InstanceSource registryProvider,
            InstanceSource configProvider,
            InstanceSource clockProvider) {
        this.contextProvider = contextProvider;
        this.registryProvider = registryProvider;
        this.configProvider = configProvider;
        this.clockProvider = clockProvider;
    }

    public static JobSchedulerFactory create(
            InstanceSource contextProvider,
            InstanceSource registryProvider,
            InstanceSource configProvider,
            InstanceSource clockProvider) {
        return new JobSchedulerFactory(contextProvider, registryProvider, configProvider, clockProvider);
    }

    public static WorkScheduler createJobScheduler(
            Context context, EventStore store, SchedulerConfig config, Clock clock) {
        return (WorkScheduler) NullChecks.requireProvided(JobSchedulerBuilder.createWorkScheduler(context, store, config, clock));
    }

    @Override
    public WorkScheduler get() {
        // Sources are read in constructor order: context, store, config, clock. Each cast fails if
        // its source returns another type.
        return createJobScheduler(
                (Context) contextProvider.get(), (EventStore) registryProvider.get(),
                (SchedulerConfig) configProvider.get(), (Clock) clockProvider.get());
    }
}
