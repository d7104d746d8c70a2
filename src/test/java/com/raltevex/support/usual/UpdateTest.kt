/*
 * Tests the update flow through UpdateAppActivity: downloading and handing the APK to the
 * installer, reopening the prompt while a download runs, and cancelling a forced update. The
 * @Before step marks the guide and agreement as seen and grants storage, so a launch goes straight
 * to the update check. One test runs its own one-connection HTTP server on loopback to hold a
 * download halfway. The other tests use the prompt from launch or from
 * UpdateUtil.showUpdateDialog.
 */
package com.raltevex.support.usual

import android.Manifest
import android.content.Intent
import com.raltevex.support.AppDriver
import com.raltevex.support.application.MyApp
import com.raltevex.support.entity.AppVersionEntity
import com.raltevex.support.ui.main.MainActivity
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
import java.net.InetAddress
import java.net.ServerSocket
import java.util.concurrent.CountDownLatch
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class UpdateTest : UsualTest() {

    private val app = RuntimeEnvironment.getApplication()

    /**
     * Runs before each test, so a launch skips the guide and agreement and storage writes are
     * allowed.
     */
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
        // idleUntil waits for the ACTION_VIEW intent that hands the file to the installer. peek
        // leaves that intent in the queue.
        idleUntil { shadowOf(app).peekNextStartedActivity()?.action == Intent.ACTION_VIEW }
        // nextStartedActivity takes the intent that peek found.
        val install = shadowOf(app).nextStartedActivity
        assertEquals("application/vnd.android.package-archive", install.type)
        // The file is shared through the app's fileprovider authority as a content URI.
        assertEquals("com.raltevex.support.fileprovider", install.data!!.authority)
        // The downloaded file in cacheDir, named by the URI's last segment, must start with PK,
        // the zip signature that APK files share.
        val apk = java.io.File(app.cacheDir, install.data!!.lastPathSegment!!).readBytes()
        assertEquals("PK", String(apk, 0, 2))
    }

    @Test
    fun reopenedWhileDownloadingItFollowsTheDownload() {
        // Holds the second half of the body back until the test has reopened the prompt.
        val rest = CountDownLatch(1)
        // Port 0 takes any free port, the backlog is 1, and the socket listens only on loopback.
        val server = ServerSocket(0, 1, InetAddress.getLoopbackAddress())
        thread {
            server.accept().use { s ->
                s.getInputStream().bufferedReader().let { r -> while (r.readLine()?.isNotEmpty() == true) Unit }
                val out = s.getOutputStream()
                // Announces 4 bytes but sends only 2, so the download sits at 2 of 4, which is
                // 50%, until the latch opens.
                out.write("HTTP/1.1 200 OK\r\nContent-Length: 4\r\n\r\nPK".toByteArray())
                out.flush()
                rest.await()
                // The remaining 2 bytes complete the 4 that were announced.
                out.write(byteArrayOf(3, 4))
            }
        }
        val screen = laterRun()
        // The first argument is false here and true in the forced-update test. The URL points at
        // the local server.
        val update = AppVersionEntity(false, "9.9.9", "修复", "http://127.0.0.1:${server.localPort}/app.apk")
        UpdateUtil.showUpdateDialog(update)
        screen.until { it.top is UpdateAppActivity }.click("btn_update_sure")
        // The button shows the halfway progress from the 2 of 4 bytes.
        assertEquals("下载中 50%", screen.text("btn_update_sure"))
        // Cancelling returns to MainActivity. The reopened prompt must then follow the same
        // download to 立即安装 once the latch lets the last bytes through.
        screen.click("btn_update_cancel").until { it.top is MainActivity }
        UpdateUtil.showUpdateDialog(update)
        screen.until { it.top is UpdateAppActivity }
        rest.countDown()
        screen.until(what = "the download to end") { it.text("btn_update_sure") == "立即安装" && it.view("btn_update_sure").isEnabled }
        server.close()
    }

    @Test
    fun cancellingAForcedUpdateExits() {
        val screen = laterRun()
        // A forced update whose URL is on StubServer's port.
        UpdateUtil.showUpdateDialog(AppVersionEntity(true, "9.9.9", "必须更新", "http://127.0.0.1:${AppDriver.port}/download/app-9.9.9.apk"))
        val main = screen.top
        screen.until { it.top is UpdateAppActivity }.view("btn_update_cancel").performClick()
        MyApp.instance.onTerminate() // drops the process exit that MyApp.exit posts
        // Cancelling a forced update must finish both the main screen and the update screen.
        assertTrue(main.isFinishing && screen.top.isFinishing)
    }
}
