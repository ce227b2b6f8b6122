/*
 * Dispatches every block onto the Default dispatcher's scheduler, marked as blocking and not fair,
 * and ignores the context, so IO work shares that scheduler's threads. Its limited views switch to
 * ProcessNameFormatter.limitedDispatcher only at or above MAX_POOL_SIZE, not at the core size used
 * by Default.
 */
package dispatch;

import core.BaseDispatcher;

import coroutine.ExecutionContext;

import internal.ProcessNameFormatter;

final class IoDispatcher extends BaseDispatcher {

    public static final IoDispatcher INSTANCE = new IoDispatcher();

    private IoDispatcher() {}

    @Override
    public void dispatch(ExecutionContext context, Runnable block) {
        DefaultDispatcher.Default.dispatchTask(block, true, false);
    }

    @Override
    public BaseDispatcher limitedDispatcher(int parallelism, String name) {
        ProcessNameFormatter.checkParallelism(parallelism);
        return parallelism >= DispatcherDefaults.MAX_POOL_SIZE
                ? ProcessNameFormatter.limitedDispatcher(this, name) : super.limitedDispatcher(parallelism, name);
    }

    @Override
    public String toString() {
        return "Dispatchers.IO";
    }
}
