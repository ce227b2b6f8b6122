/*
 * Produces a SchedulerConfig from a Clock: get reads the clock from its only InstanceSource, hands
 * it to SchedulerConfigs.create and passes the result through NullChecks.requireProvided.
 */
package transport.runtime.scheduling;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.SchedulerConfig;

import di.InstanceSource;

import time.Clock;

import wiring.InstanceFactory;
import wiring.NullChecks;

public final class SchedulerConfigFactory implements InstanceFactory {
    /**
     * Must yield a Clock, since get casts its value to one.
     */
    private final InstanceSource configProvider;

    public SchedulerConfigFactory(InstanceSource configProvider) {
        this.configProvider = configProvider;
    }

    public static SchedulerConfig createSchedulerConfig(Clock configProvider) {
        return (SchedulerConfig) NullChecks.requireProvided(SchedulerConfigs.create(configProvider));
    }

    public static SchedulerConfigFactory create(InstanceSource configProvider) {
        return new SchedulerConfigFactory(configProvider);
    }

    @Override
    public SchedulerConfig get() {
        return createSchedulerConfig((Clock) configProvider.get());
    }
}
