/*
 * Stand-in for SmartStart's IModuleStart (com.elvis.android:smart_start): a module hands its start
 * tasks, in order, to SmartStart.
 */
package com.elvis.android.lib.smart_start.obj;

import java.util.ArrayList;

public interface IModuleStart {
    void buildTasks(ArrayList<AbsTask> list);
}
