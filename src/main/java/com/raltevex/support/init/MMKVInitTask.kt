/*
 * Startup task keyed "mmkv" whose executor initialises MMKV with the application before any MMKV
 * storage is opened.
 */
package com.raltevex.support.init

import android.app.Application
import com.elvis.android.lib.smart_start.obj.AbsTask
import com.elvis.android.lib.smart_start.obj.ApplicationCPUTask
import com.tencent.mmkv.MMKV

class MMKVInitTask(application: Application) : ApplicationCPUTask(TASK_KEY) {
    companion object {
        const val TASK_KEY = "mmkv"
    }

    init {
        setExecutor(object : AbsTask.Executor {
            override fun execute() {
                MMKV.initialize(application)
            }
        })
    }
}
