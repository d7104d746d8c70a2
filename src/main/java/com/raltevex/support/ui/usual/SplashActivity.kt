/*
 * Launch screen that records the screen size in MyApp and then, after a 500 ms delay, opens the
 * main screen if the guide was already shown or the guide if not. It navigates only when fewer
 * than two activities are tracked or MyApp.instance.restartApp is set. onNewIntent repeats that
 * check, and onRestart closes the splash when other screens are already open.
 */
package com.raltevex.support.ui.usual

import android.content.Intent

import com.blankj.utilcode.util.ActivityUtils
import com.raltevex.support.R
import com.raltevex.support.application.MyApp
import com.raltevex.support.base.BaseActivity
import com.raltevex.support.inject.ContentView
import com.raltevex.support.ui.main.MainActivity
import com.raltevex.support.util.DimenUtils
import com.raltevex.support.util.SavedData

@ContentView(R.layout.activity_splash)
class SplashActivity : BaseActivity() {
    override fun initView() {
        config {
            fullScreen = true
        }

        // The size is stored before any navigation, so the screens opened next can read it.
        MyApp.screenWidth = DimenUtils.getScreenWidth(this)
        MyApp.screenHeight = DimenUtils.getScreenHeight(this)

        gotoMainActivity()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)

        gotoMainActivity()
    }

    override fun onRestart() {
        super.onRestart()

        if (ActivityUtils.getActivityList().size >= 2) {
            finish()
        }
    }

    private fun gotoMainActivity() {
        // A cold start with only the splash tracked gives size 1 and navigates. Clearing the flag
        // means a later call needs a small stack or a newly set flag.
        if (ActivityUtils.getActivityList().size < 2 || MyApp.instance.restartApp) {
            MyApp.instance.restartApp = false

            handler.postDelayed({
                startActivity(
                    Intent(
                        this@SplashActivity,
                        if (SavedData.instance.hasShowGuid) {
                            MainActivity::class.java
                        } else {
                            GuideActivity::class.java
                        }
                    )
                )
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
            }, 500)
        }
    }
}
