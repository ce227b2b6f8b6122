/*
 * Provides the single shared scheduler-backed dispatcher, built from the DispatcherDefaults pool
 * sizes, keep-alive and name. A limited view with parallelism at or above the core pool size goes
 * through ProcessNameFormatter.limitedDispatcher on this instance, while smaller values use the
 * superclass version. close always throws, so the shared instance cannot be shut down.
 */
package dispatch;

import core.BaseDispatcher;

import internal.ProcessNameFormatter;

public final class DefaultDispatcher extends SchedulerDispatcher {

    public static final DefaultDispatcher Default = new DefaultDispatcher();

    private DefaultDispatcher() {
        super(DispatcherDefaults.CORE_POOL_SIZE, DispatcherDefaults.MAX_POOL_SIZE, DispatcherDefaults.IDLE_KEEP_ALIVE_NS, DispatcherDefaults.SCHEDULER_NAME);
    }

    @Override
    public BaseDispatcher limitedDispatcher(int parallelism, String name) {
        ProcessNameFormatter.checkParallelism(parallelism);
        return parallelism >= DispatcherDefaults.CORE_POOL_SIZE
                ? ProcessNameFormatter.limitedDispatcher(this, name) : super.limitedDispatcher(parallelism, name);
    }

    @Override
    public void close() {
        throw new UnsupportedOperationException("Dispatchers.Default cannot be closed");
    }

    @Override
    public String toString() {
        return "Dispatchers.Default";
    }
}
