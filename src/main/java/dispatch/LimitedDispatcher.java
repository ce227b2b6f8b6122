/*
 * A kotlinx LockFreeTaskQueue subclass that only constructs the queue with false.
 */
package dispatch;

import kotlinx.coroutines.internal.LockFreeTaskQueue;

public final class LimitedDispatcher extends LockFreeTaskQueue {

    public LimitedDispatcher() {
        super(false);
    }
}
