package dispatch;

import internal.TaskQueue;

public final class LimitedDispatcher extends TaskQueue {

    public LimitedDispatcher() {
        super(false);
    }
}
