/*
 * Base for dispatchers backed by one kotlinx CoroutineScheduler, created in the constructor from
 * the stored pool sizes, keep-alive and name. dispatch and dispatchTask both submit to that
 * scheduler, and getExecutor exposes the same scheduler. dispatchTask lets callers such as
 * IoDispatcher choose the blocking and fair flags.
 */
package dispatch;

import core.ExecutorDispatcher;

import coroutine.ExecutionContext;

import java.util.concurrent.Executor;

import kotlinx.coroutines.scheduling.CoroutineScheduler;

public abstract class SchedulerDispatcher extends ExecutorDispatcher {

    private CoroutineScheduler scheduler;
    private final int corePoolSize;
    private final int maxPoolSize;
    private final long idleKeepAliveNs;
    private final String schedulerName;

    public SchedulerDispatcher(int corePoolSize, int maxPoolSize, long idleKeepAliveNs, String schedulerName) {
        this.corePoolSize = corePoolSize;
        this.maxPoolSize = maxPoolSize;
        this.idleKeepAliveNs = idleKeepAliveNs;
        this.schedulerName = schedulerName;
        // Must run after the four fields are assigned, since createScheduler reads them.
        this.scheduler = createScheduler();
    }

    private CoroutineScheduler createScheduler() {
        return new CoroutineScheduler(corePoolSize, maxPoolSize, idleKeepAliveNs, schedulerName);
    }

    @Override
    public void dispatch(ExecutionContext context, Runnable block) {
        // The context is not consulted; the block goes to the scheduler with both boolean
        // arguments false.
        CoroutineScheduler.q(scheduler, block, false, false, 6, null);
    }

    @Override
    public Executor getExecutor() {
        return scheduler;
    }

    public final void dispatchTask(Runnable block, boolean blocking, boolean fair) {
        scheduler.l(block, blocking, fair);
    }

}
