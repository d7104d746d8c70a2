/*
 * Stand-in for SmartStart's task base class (com.elvis.android:smart_start), which no registry serves.
 * A task has a key and an executor that does its work.
 */
package com.elvis.android.lib.smart_start.obj;

public abstract class AbsTask {

    public interface Executor {
        void execute();
    }

    private final String key;
    private Executor executor;

    protected AbsTask(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public AbsTask setExecutor(Executor executor) {
        this.executor = executor;
        return this;
    }

    /** Runs the executor, if one was set. */
    public void run() {
        if (executor != null) {
            executor.execute();
        }
    }
}
