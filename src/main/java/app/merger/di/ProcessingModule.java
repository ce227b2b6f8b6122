package app.merger.di;

import app.merger.core.MergeExecutor;
import app.merger.core.MergerSession;

/**
 * App-wide parts of the video merger: the job store and the clip session.
 */
public class ProcessingModule {
    private final MergeExecutor mergeExecutor = new MergeExecutor();
    private final MergerSession session = new MergerSession();

    public MergeExecutor getMergeExecutor() {
        return mergeExecutor;
    }

    public MergerSession getSession() {
        return session;
    }
}
