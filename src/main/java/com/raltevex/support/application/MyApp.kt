/*
 * Application class that registers startup tasks with SmartStart, keeps a process-wide instance
 * and offers static helpers to open the login or splash screen or exit the process.
 * attachBaseContext runs before onCreate, so the context and task module are registered there;
 * onCreate then starts the application tasks, waits for them to finish and starts the delayed
 * tasks. A main-thread handler schedules the delayed process exit and is cleared on terminate. The
 * companion init sets the default refresh header and footer for every SmartRefreshLayout.
 */
package com.raltevex.support.application

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import com.blankj.utilcode.util.ActivityUtils
import com.raltevex.support.R
import com.raltevex.support.init.LoadingInitTask
import com.raltevex.support.init.MMKVInitTask
import com.raltevex.support.init.OtherInitTask
import com.raltevex.support.ui.usual.LoginActivity
import com.raltevex.support.ui.usual.SplashActivity
import com.raltevex.support.util.SavedData
import com.elvis.android.lib.smart_start.SmartStart
import com.elvis.android.lib.smart_start.obj.AbsTask
import com.elvis.android.lib.smart_start.obj.IModuleStart
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import com.scwang.smartrefresh.layout.header.ClassicsHeader
import kotlin.system.exitProcess

class MyApp : Application() {

    /**
     * Created lazily on first access in attachBaseContext; the tasks are added as other, MMKV and
     * loading, in that order.
     */
    private val moduleStart by lazy {
        object : IModuleStart {
            override fun buildTasks(list: ArrayList<AbsTask>) {
                list.add(OtherInitTask(this@MyApp))
                list.add(MMKVInitTask(this@MyApp))
                list.add(LoadingInitTask())
            }
        }
    }

    var restartApp = true

    override fun onCreate() {
        super.onCreate()
        instance = this
        restartApp = true
        SmartStart.startApplicationTasks()
        // The delayed tasks start only after this wait returns.
        SmartStart.waitUntilApplicationTasksFinish()
        SmartStart.startDelayTasks()
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        SmartStart.setContext(base)
        SmartStart.addModuleStart(moduleStart)
    }

    override fun onTerminate() {
        super.onTerminate()
        handler.removeCallbacksAndMessages(null)
    }

    companion object {
        /**
         * Assigned in onCreate; reading it earlier throws UninitializedPropertyAccessException.
         */
        @SuppressLint("StaticFieldLeak")
        lateinit var instance: MyApp

        @JvmName("getInstanceFn")
        fun getInstance(): MyApp = instance
        var screenWidth = 0
        var screenHeight = 0

        /**
         * Synchronized on the companion. By default it clears the saved user info, then opens
         * login from the current top activity with a slide-from-left transition.
         */
        @JvmStatic
        @Synchronized
        fun startLoginActivity(isClearUserInfo: Boolean = true) {
            if (isClearUserInfo) {
                SavedData.instance.clearUserInfo()
            }
            val activity = ActivityUtils.getTopActivity()
            val intent = Intent(activity, LoginActivity::class.java)
            activity.startActivity(intent)
            activity.overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right)
        }

        fun startSplashActivity() {
            val activityList = ActivityUtils.getActivityList()
            // Walks the list from the end and finishes every activity that is not a
            // SplashActivity.
            for (i in activityList.indices.reversed()) {
                if (activityList[i] !is SplashActivity) {
                    activityList[i].finish()
                }
            }
            val i = Intent(instance, SplashActivity::class.java)
            // Started from the application context rather than an activity, which requires
            // FLAG_ACTIVITY_NEW_TASK.
            i.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            instance.startActivity(i)
        }

        @JvmStatic
        fun exit() {
            for (ac in ActivityUtils.getActivityList()) {
                ac.finish()
            }
            // Exits 500 ms later on the main looper, after every activity has been asked to
            // finish.
            handler.postDelayed({ exitProcess(0) }, 500)
        }

        /**
         * Main-looper handler shared by exit and onTerminate.
         */
        private val handler = Handler(Looper.getMainLooper())

        init {
            // Default refresh header and footer for every SmartRefreshLayout
            SmartRefreshLayout.setDefaultRefreshHeaderCreator { context, layout ->
                layout.setPrimaryColorsId(android.R.color.transparent, android.R.color.darker_gray)
                ClassicsHeader(context)
            }

            SmartRefreshLayout.setDefaultRefreshFooterCreator { context, _ ->
                ClassicsFooter(context).setDrawableSize(20f)
            }
        }
    }
}
