/*
 * Builds a startup task keyed "bugly" whose executor sets up a Bugly crash-report strategy with
 * fixed version and package values, then starts crash reporting for the application.
 */
package com.raltevex.support.init

import android.app.Application
import com.elvis.android.lib.smart_start.obj.AbsTask
import com.elvis.android.lib.smart_start.obj.ApplicationCPUTask
import com.tencent.bugly.crashreport.CrashReport

class BuglyInitTask(application: Application) : ApplicationCPUTask(TASK_KEY) {
    companion object {
        const val TASK_KEY = "bugly"
    }

    init {
        setExecutor(object : AbsTask.Executor {
            override fun execute() {
                val strategy = CrashReport.UserStrategy(application)
                strategy.setAppVersion("1.2.2")
                strategy.setAppPackageName("com.raltevex.support")
                // The report delay is in milliseconds, so reports wait 20 seconds after start-up.
                strategy.setAppReportDelay(20000L)

                CrashReport.initCrashReport(
                    application,
                    "YOUR_BUGLY_APP_ID",
                    false,
                    strategy
                )
            }

        })
    }
}
