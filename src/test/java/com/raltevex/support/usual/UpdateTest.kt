package com.raltevex.support.usual

import android.Manifest
import android.content.Intent
import com.raltevex.support.AppDriver
import com.raltevex.support.application.MyApp
import com.raltevex.support.entity.AppVersionEntity
import com.raltevex.support.util.SavedData
import com.raltevex.support.util.UpdateUtil
import com.raltevex.updateapputils.ui.UpdateAppActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class UpdateTest : UsualTest() {

    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun seenBefore() {
        SavedData.instance.hasShowGuid = true
        SavedData.instance.hasShowAgreement = true
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    @Test
    fun appUpdate() {
        val screen = AppDriver().launch().until { it.top is UpdateAppActivity }
        assertEquals("修复已知问题，优化体验", screen.text("tv_update_content"))
        screen.view("btn_update_sure").performClick()
        idleUntil { shadowOf(app).peekNextStartedActivity()?.action == Intent.ACTION_VIEW }
        val install = shadowOf(app).nextStartedActivity
        assertEquals("application/vnd.android.package-archive", install.type)
        assertEquals("com.raltevex.support.fileprovider", install.data!!.authority)
        val apk = java.io.File(app.cacheDir, install.data!!.lastPathSegment!!).readBytes()
        assertEquals("PK", String(apk, 0, 2))
    }

    @Test
    fun cancellingAForcedUpdateExits() {
        val screen = laterRun()
        UpdateUtil.showUpdateDialog(AppVersionEntity(true, "9.9.9", "必须更新", "http://127.0.0.1:${AppDriver.port}/download/app-9.9.9.apk"))
        val main = screen.top
        screen.until { it.top is UpdateAppActivity }.view("btn_update_cancel").performClick()
        MyApp.instance.onTerminate() // drops the process exit that MyApp.exit posts
        assertTrue(main.isFinishing && screen.top.isFinishing)
    }
}
