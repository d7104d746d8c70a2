/*
 * Startup task keyed "other" that connects several modules to the application in one executor:
 * update checking, the network layer's context and request info, and the default load-more view
 * for adapters.
 */
package com.raltevex.support.init

import android.app.Application
import com.raltevex.network.NetworkContextWrapper
import com.raltevex.support.application.MyApp
import com.raltevex.support.application.SupportNetworkApi
import com.raltevex.support.application.SupportNetworkRequestInfo
import com.raltevex.support.widget.CustomLoadMoreView
import com.raltevex.updateapputils.ui.UpdateAppActivity
import com.raltevex.updateapputils.update.UpdateAppUtils
import com.chad.library.adapter.base.module.LoadMoreModuleConfig
import com.elvis.android.lib.smart_start.obj.AbsTask
import com.elvis.android.lib.smart_start.obj.ApplicationCPUTask

class OtherInitTask(application: Application) : ApplicationCPUTask(TASK_KEY) {
    companion object {
        const val TASK_KEY = "other"
    }

    init {
        setExecutor(object : AbsTask.Executor {
            override fun execute() {
                // Exiting from the update screen goes through MyApp.exit.
                UpdateAppActivity.exitAppBlock = {
                    MyApp.exit()
                }
                UpdateAppUtils.init(application)

                NetworkContextWrapper.attachContext(application)

                // Sets the request info with its headers and Gson adapters before the first request.
                SupportNetworkApi.setNetworkRequestInfo(SupportNetworkRequestInfo())

                // Assigned once at start-up, so adapters created afterwards pick up
                // CustomLoadMoreView as their default load-more view.
                LoadMoreModuleConfig.defLoadMoreView = CustomLoadMoreView()
            }
        })
    }
}
