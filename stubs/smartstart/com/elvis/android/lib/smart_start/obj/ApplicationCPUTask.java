/*
 * Stand-in for SmartStart's ApplicationCPUTask (com.elvis.android:smart_start): a task that must
 * finish while the Application starts (SmartStart.startApplicationTasks).
 */
package com.elvis.android.lib.smart_start.obj;

public class ApplicationCPUTask extends AbsTask {
    public ApplicationCPUTask(String key) {
        super(key);
    }
}
