/*
 * Covers how the app starts under Robolectric. On a first run it goes through GuideActivity to
 * MainActivity and the agreement dialog. On a later run, refusing the agreement finishes the app.
 * A screen built from a saved state is sent back to SplashActivity. The SavedData flags
 * hasShowGuid and hasShowAgreement decide which path a launch takes, and the tests set or assert
 * them.
 */
package com.raltevex.support.usual

import android.Manifest
import android.os.Bundle
import android.view.View
import androidx.viewpager.widget.ViewPager
import com.raltevex.support.AppDriver
import com.raltevex.support.application.MyApp
import com.raltevex.support.ui.main.MainActivity
import com.raltevex.support.ui.usual.GuideActivity
import com.raltevex.support.ui.usual.SearchRecordActivity
import com.raltevex.support.ui.usual.SplashActivity
import com.raltevex.support.util.SavedData
import com.raltevex.updateapputils.ui.UpdateAppActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartTest : UsualTest() {

    @Test
    fun firstRunGoesThroughTheGuideToMainAndTheAgreement() {
        // agreeing hands on to the update prompt, which asks for this
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // launch starts the app as from the launcher, and with no flags set it lands on the guide.
        val app = AppDriver().launch()
        assertTrue(app.top is GuideActivity)
        // skipBtn is absent on the first guide page and appears once viewPager is paged to 2.
        assertNull(app.find("skipBtn"))
        app.page("viewPager", 2).click("skipBtn").until { it.top is MainActivity }
        assertTrue(SavedData.instance.hasShowGuid)

        app.click("mallRb")
        // The mall tab is item 1 of the main screen's ViewPager.
        assertEquals(1, (app.view("viewPager") as ViewPager).currentItem)
        // The agreement dialog's root is taken as the webView's parent, once agree is on screen.
        val dialog = app.until { it.find("agree") != null }.view("webView").parent as View
        // Converts the 300 dp layout width to pixels: at density 1 that is 300 px, at density 2 it
        // is 600 px.
        assertEquals((300 * dialog.resources.displayMetrics.density).toInt(), dialog.width) // its layout's width
        app.click("agree")
        assertTrue(SavedData.instance.hasShowAgreement)
        // Agreeing goes on to the update prompt, which is why storage is granted first.
        app.until { it.top is UpdateAppActivity }
    }

    @Test
    fun laterRunOpensMainAndRefusingTheAgreementExits() {
        // Marking the guide as seen makes launch go straight to MainActivity.
        SavedData.instance.hasShowGuid = true
        val app = AppDriver().launch().until { it.top is MainActivity }
        val main = app.top
        app.until { it.find("refuse") != null }.view("refuse").performClick()
        MyApp.instance.onTerminate() // drops the process exit that MyApp.exit posts
        // Refusing the agreement must finish the main activity.
        assertTrue(main.isFinishing)
    }

    @Test
    fun restoredScreenStartsOverFromTheSplash() {
        // setup(Bundle()) hands the screen a saved state, as when the system restores it. The
        // screen must then finish itself and start SplashActivity instead.
        val restored = Robolectric.buildActivity(SearchRecordActivity::class.java).setup(Bundle()).get()
        assertTrue(restored.isFinishing)
        assertEquals(SplashActivity::class.java.name, shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.component?.className)
    }
}
