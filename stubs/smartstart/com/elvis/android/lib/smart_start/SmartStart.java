/*
 * Stand-in for SmartStart (com.elvis.android:smart_start), the app's start-task runner, which no
 * registry serves. The application tasks (ApplicationCPUTask) of every registered module run in
 * order on one worker thread; waitUntilApplicationTasksFinish blocks until they are done;
 * startDelayTasks then runs the other tasks the same way.
 */
package com.elvis.android.lib.smart_start;

import android.content.Context;

import com.elvis.android.lib.smart_start.obj.AbsTask;
import com.elvis.android.lib.smart_start.obj.ApplicationCPUTask;
import com.elvis.android.lib.smart_start.obj.IModuleStart;

import java.util.ArrayList;
import java.util.List;

public final class SmartStart {
    private static Context context;
    private static final List<IModuleStart> modules = new ArrayList<>();
    private static final List<AbsTask> delayTasks = new ArrayList<>();
    private static Thread applicationThread;
    private static volatile Throwable applicationFailure;

    private SmartStart() {
    }

    /** Starts a new run: a process (or a test) that sets a new context registers its modules again. */
    public static synchronized void setContext(Context c) {
        if (context != c) {
            modules.clear();
        }
        context = c;
    }

    public static synchronized void addModuleStart(IModuleStart module) {
        modules.add(module);
    }

    private static Thread start(String name, List<AbsTask> tasks) {
        Thread thread = new Thread(() -> {
            try {
                for (AbsTask task : tasks) {
                    task.run();
                }
            } catch (Throwable t) {
                applicationFailure = t;
            }
        }, name);
        thread.start();
        return thread;
    }

    /** Builds the tasks of every module, in order, and starts the application tasks among them. */
    public static synchronized void startApplicationTasks() {
        if (context == null) {
            throw new IllegalStateException("SmartStart.setContext must be called first");
        }
        List<AbsTask> applicationTasks = new ArrayList<>();
        delayTasks.clear();
        for (IModuleStart module : modules) {
            ArrayList<AbsTask> list = new ArrayList<>();
            module.buildTasks(list);
            for (AbsTask task : list) {
                (task instanceof ApplicationCPUTask ? applicationTasks : delayTasks).add(task);
            }
        }
        applicationFailure = null;
        applicationThread = start("SmartStart-application", applicationTasks);
    }

    /** Blocks until the application tasks are done; rethrows what one of them threw. */
    public static void waitUntilApplicationTasksFinish() {
        Thread thread;
        synchronized (SmartStart.class) {
            thread = applicationThread;
        }
        if (thread == null) {
            return;
        }
        try {
            thread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        Throwable failure = applicationFailure;
        if (failure != null) {
            throw new IllegalStateException("an application start task failed", failure);
        }
    }

    public static synchronized void startDelayTasks() {
        start("SmartStart-delay", new ArrayList<>(delayTasks));
    }
}
