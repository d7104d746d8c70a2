/*
 * Startup task keyed "loading" that configures the shared default Loading instance: its executor
 * adds each state callback class to a builder and commits it, so later register calls on
 * Loading.default use this set.
 */
package com.raltevex.support.init

import com.raltevex.support.loading.Loading
import com.raltevex.support.loading.callback.EmptyCallback
import com.raltevex.support.loading.callback.FailureCallback
import com.raltevex.support.loading.callback.LoadingCallback
import com.raltevex.support.loading.callback.LocalErrorCallback
import com.raltevex.support.loading.callback.NetworkErrorCallback
import com.raltevex.support.loading.callback.ServerErrorCallback
import com.raltevex.support.loading.callback.WebPagerErrorCallback
import com.elvis.android.lib.smart_start.obj.AbsTask
import com.elvis.android.lib.smart_start.obj.ApplicationCPUTask

class LoadingInitTask : ApplicationCPUTask(TASK_KEY) {
    companion object {
        const val TASK_KEY = "loading"
    }

    init {
        setExecutor(object : AbsTask.Executor {
            // Order matters: setDefaultCallback throws unless its class was already added, and
            // commit must come last because it stores this builder in Loading.default; adding a
            // class twice has no effect because the builder keeps a set.
            override fun execute() {
                //注册所有状态回调, 默认显示加载中
                Loading.begin()
                    .addCallback(LoadingCallback::class.java)
                    .addCallback(WebPagerErrorCallback::class.java)
                    .addCallback(EmptyCallback::class.java)
                    .addCallback(ServerErrorCallback::class.java)
                    .addCallback(NetworkErrorCallback::class.java)
                    .addCallback(LocalErrorCallback::class.java)
                    .addCallback(FailureCallback::class.java)
                    .setDefaultCallback(LoadingCallback::class.java)
                    .commit()
            }
        })
    }
}
