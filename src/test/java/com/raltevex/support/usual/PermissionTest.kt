/*
 * Checks CommonUtil.askRuntimePermissions for the camera on a WebActivity, with UsualTest's
 * answerPermissions supplying the user's answer. The callback sets ran, so ran tells whether the
 * guarded action went ahead. The texts shown after a denial tell which of the two follow-up
 * dialogs appeared, and that depends on whether a rationale is due.
 */
package com.raltevex.support.usual

import android.Manifest
import android.content.Intent
import com.raltevex.support.AppDriver
import com.raltevex.support.ui.usual.WebActivity
import com.raltevex.support.util.CommonUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PermissionTest : UsualTest() {

    private var ran = false
    /**
     * Opened lazily, so the screen starts the first time a test touches it.
     */
    private val screen by lazy { AppDriver().open(WebActivity::class.java, Intent().putExtra("url", "http://app.example:8080/")) }

    /**
     * mustAskPermissionText is empty, and mustNotAskPermissionText holds the camera reason that
     * the tests look for.
     */
    private fun ask() = CommonUtil.askRuntimePermissions(screen.top, arrayOf(Manifest.permission.CAMERA),
        mustAskPermissionText = "", mustNotAskPermissionText = "拍照需要相机权限") { ran = true }

    @Test
    fun asksAgainAfterADenialAndRunsWhenGranted() {
        // With a rationale due, a denial shows the reason dialog; its 授权 button asks again, and
        // granting then runs the action.
        shadowOf(RuntimeEnvironment.getApplication().packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true)
        ask()
        answerPermissions(screen.top, grant = false)
        assertFalse(ran)
        assertNotNull(screen.find("拍照需要相机权限"))
        screen.view("授权").performClick()
        answerPermissions(screen.top, grant = true)
        assertTrue(ran)
    }

    @Test
    fun denialForGoodOnlyInforms() {
        // With no rationale set, a denial only informs: the dialog has a 知道啦 button and the
        // settings hint, and the action does not run.
        ask()
        answerPermissions(screen.top, grant = false)
        assertFalse(ran)
        assertEquals("知道啦", (screen.view("confirm") as android.widget.TextView).text.toString())
        assertNotNull(screen.find("已拒绝非必需授权，您可自行到应用设置界面重新授权"))
    }
}
