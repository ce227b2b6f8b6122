/*
 * Wraps a Runnable as a Task2 that carries a submission time and a blocking flag; run simply calls
 * the block.
 */
package dispatch;

import kotlinx.coroutines.DebugStringsKt;

final class RunnableTask extends Task2 {

    public final Runnable block;

    public RunnableTask(Runnable block, long submissionTime, boolean isBlocking) {
        super(submissionTime, isBlocking);
        this.block = block;
    }

    @Override
    public void run() {
        block.run();
    }

    @Override
    public String toString() {
        // Renders as Task[SimpleName@hexAddress, submissionTime, blocking label], using the
        // kotlinx debug helpers and DispatcherDefaults.blockingLabel.
        return "Task[" + DebugStringsKt.getClassSimpleName(block) + '@' + DebugStringsKt.getHexAddress(block) + ", " + submissionTime + ", " + DispatcherDefaults.blockingLabel(isBlocking) + ']';
    }
}
