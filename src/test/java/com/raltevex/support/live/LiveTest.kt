/*
 * Drives the live-streaming screens under Robolectric: applying to stream, pushing to a local TCP
 * server, the live settings, the suggested-goods list, and watching with the keyboard open.
 * PushServer listens on a loopback port, and openLive points LiveActivity at it through the
 * support.pushUrl system property. The server counts received bytes, non-zero bytes and cleanly
 * closed connections, which tests read to see what the push client sends. setUp logs in, grants
 * camera and microphone, and feeds the shadow AudioRecord a constant non-silent signal. Because
 * that signal is non-zero, zero bytes mean muted audio and no bytes mean a paused push.
 */
package com.raltevex.support.live

import android.Manifest
import android.content.Intent
import android.widget.Checkable
import android.widget.SeekBar
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.raltevex.support.AppDriver
import com.raltevex.support.ui.live.ApplyForLivingActivity
import com.raltevex.support.ui.live.ChooseLivingSuggestionGoodsActivity
import com.raltevex.support.ui.live.LiveActivity
import com.raltevex.support.ui.live.LivePlayerActivity
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowDisplay
import java.net.InetAddress
import java.net.ServerSocket
import java.util.concurrent.atomic.AtomicLong
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class LiveTest {

    /** Where the push URL points: a loopback TCP server that counts what the push client sends. */
    private class PushServer : AutoCloseable {
        /**
         * Port 0 takes any free port, and a backlog of 1 is enough because only one push
         * connection is expected at a time. Binding to loopback keeps the server unreachable from
         * outside the test machine.
         */
        private val socket = ServerSocket(0, 1, InetAddress.getLoopbackAddress())
        /**
         * Total bytes read from every connection. quiet() resets this counter between
         * measurements.
         */
        val received = AtomicLong()
        /**
         * Bytes that are not zero. Microphone frames are filled with 7, so a rise here means sound
         * is getting through.
         */
        val nonZero = AtomicLong()
        /**
         * Counts connections whose input stream ended with read returning -1. If a read throws,
         * the thread exits before incrementing, so that connection is not counted.
         */
        val closed = AtomicLong()
        val url = "rtmp://127.0.0.1:${socket.localPort}/live/push"

        init {
            // The accept loop runs on a daemon thread so it cannot keep the JVM alive after the
            // tests finish. It ends when accept throws, which happens once close() shuts the
            // socket.
            thread(isDaemon = true) {
                while (true) {
                    val client = runCatching { socket.accept() }.getOrNull() ?: break
                    // Each client gets its own reader thread, so a second connection does not wait
                    // for the first one to end.
                    thread(isDaemon = true) {
                        val buf = ByteArray(65536)
                        client.use {
                            while (true) {
                                val n = it.getInputStream().read(buf)
                                if (n < 0) break
                                received.addAndGet(n.toLong())
                                // Counts the non-zero bytes among only the first n bytes of this
                                // read. For example, a read of 4 bytes 0,7,7,0 adds 4 to received
                                // and 2 to nonZero.
                                nonZero.addAndGet((0 until n).count { i -> buf[i] != 0.toByte() }.toLong())
                            }
                        }
                        closed.incrementAndGet()
                    }
                }
            }
        }

        /**
         * Closing the socket makes the pending accept fail, which stops the accept loop. Reader
         * threads for clients that are already connected keep running until their streams end.
         */
        override fun close() = socket.close()
    }

    @Before
    fun setUp() {
        // Login happens before the permission grant and the audio source, so every test starts
        // with a logged-in session.
        AppDriver.login()
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        // the host's microphone: a steady non-silent signal, one 1024-sample buffer each 23 ms
        ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
            // Sleeps 23 ms and then fills the whole requested range with 7. The read therefore
            // always returns the full size and never yields silence on its own.
            override fun readInByteArray(data: ByteArray, offset: Int, size: Int, blocking: Boolean): Int {
                Thread.sleep(23)
                data.fill(7, offset, offset + size)
                return size
            }
        })
    }

    /** Opens LiveActivity (as the mine tab does once the permissions are granted) pushing to [url]. */
    private fun openLive(url: String): AppDriver {
        // Saves the previous value so it can be put back in finally. The URL therefore applies
        // only while open runs, and later tests see the old value.
        val old = System.getProperty("support.pushUrl")
        System.setProperty("support.pushUrl", url)
        try {
            return AppDriver().open(LiveActivity::class.java)
        } finally {
            System.setProperty("support.pushUrl", old)
        }
    }

    /**
     * Settles 300 ms first so frames sent before the last change arrive before the counters reset.
     * It then counts only what arrives during the next ms milliseconds and returns that byte
     * count. After the call, nonZero holds the same window's non-zero count.
     */
    private fun AppDriver.quiet(ms: Long, server: PushServer): Long {
        settle(300)
        server.received.set(0)
        server.nonZero.set(0)
        settle(ms)
        return server.received.get()
    }

    /** The soft keyboard covers the bottom [px] of the window (0: it closes): the visible frame ends that far above the window's end. */
    private fun AppDriver.keyboard(px: Int): AppDriver {
        // The display height is set from the decor view's current height, so this assumes the
        // window has already been laid out.
        val decor = top.window.decorView
        // A shorter display models the keyboard's cover. For example, with a 2000 px decor and px
        // 200 the display becomes 1800, and px 0 restores the full 2000.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(decor.height - px)
        // Dispatching global layout lets listeners on the view tree see the new visible height
        // without waiting for a real layout pass.
        decor.viewTreeObserver.dispatchOnGlobalLayout()
        return settle(600)
    }

    @Test
    fun applyForLiving() {
        val app = AppDriver().open(ApplyForLivingActivity::class.java)
        assertEquals("* 直播理由", app.text("labelForReason"))
        // The typed reason is 11 characters long, so the counter shows 11 out of a limit of 100.
        assertEquals("11/100字", app.type("reason", "想在店里直播新到的苹果").text("wordCount"))
    }

    @Test
    fun pushLiveStream(): Unit = PushServer().use { server ->
        val app = openLive(server.url)
        // The test waits until the server has received at least one byte, rather than a fixed
        // time, before checking the started state.
        app.click("startPush").until(what = "frames at the push server") { server.received.get() > 0 }
        // After a second of pushing, the start button is expected to be fully transparent.
        assertEquals(0f, app.settle(1000).view("startPush").alpha)
        // While pushing, pressing back only shows this toast, and the next assert checks the live
        // screen is still on top.
        assertEquals("请先关闭直播！", app.back().toast())
        assertTrue(app.top is LiveActivity)
        // leaving the screen turns the button back into the start button
        assertEquals(1f, app.click("goods").back().until(what = "the live screen") { it.top is LiveActivity }.view("startPush").alpha)
        // The close button must end the connection cleanly, which is detected as exactly one
        // stream reaching end of input at the server.
        app.click("closeBtn").until(what = "the push to stop") { server.closed.get() == 1L }
    }

    @Test
    fun failedConnectIsReported() {
        // Binds and immediately closes a socket to get a port with nothing listening, so the push
        // connection is refused.
        val closedPort = ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { it.localPort }
        val app = openLive("rtmp://127.0.0.1:$closedPort/live/push")
        app.click("startPush").until(what = "the failure toast") { it.toast() == "连接推流服务器失败" }
        val live = app.top
        app.back()
        // After the failure, back is not blocked the way it is during a push, and the live
        // activity finishes.
        assertTrue(live.isFinishing)
    }

    @Test
    fun liveSettingsReachThePush(): Unit = PushServer().use { server ->
        val app = openLive(server.url)
        // Waiting for non-zero bytes, not just any bytes, ensures microphone audio is already in
        // the stream before the settings change.
        app.click("startPush").until(what = "sound at the push server") { server.nonZero.get() > 0 }
        app.click("settings")
        // the library starts with beauty and denoise on, and the switches say so
        assertTrue((app.view("beautySwitch") as Checkable).isChecked && (app.view("denoiseSwitch") as Checkable).isChecked)
        app.click("beautySwitch").click("denoiseSwitch")
        (app.view("bitrateSeekBar") as SeekBar).progress = 2
        // After turning beauty and denoise off and changing the bitrate, data must still flow for
        // 1.2 s.
        assertTrue(app.quiet(1200, server) > 0)
        app.click("audioSwitch")
        // With audio off, bytes still arrive but none of them are non-zero, so the microphone's 7s
        // no longer reach the stream.
        assertTrue(app.quiet(500, server) > 0 && server.nonZero.get() == 0L)
        app.click("pauseSwitch")
        // With the pause switch on, nothing at all arrives during the half-second window.
        assertEquals(0L, app.quiet(500, server))
        app.click("closeBtn")
    }

    @Test
    fun suggestionGoods() {
        // Opens LiveActivity without openLive, so the push URL property is not set by this test.
        val live = AppDriver().open(LiveActivity::class.java).click("goods").until { it.top is ChooseLivingSuggestionGoodsActivity }
        assertEquals("店铺商品", live.text("title"))
        val list = live.view("recyclerView") as RecyclerView
        fun rows() = (list.adapter as BaseQuickAdapter<*, *>).data.size
        // The first page holds 30 rows.
        assertEquals(30, rows())
        // after a pull to refresh, the list bottom adds the next page; coming back shows the first page again
        (live.view("srl") as SmartRefreshLayout).autoRefresh()
        // Gives the refresh time to finish before scrolling, so the load-more starts from the
        // refreshed first page.
        live.settle(300)
        list.scrollToPosition(list.adapter!!.itemCount - 1)
        // Scrolling to the last row loads one more page, so 30 + 30 = 60 rows.
        assertEquals(60, live.settle(500).let { rows() })
        live.open(ApplyForLivingActivity::class.java).back()
        // Opening another screen and pressing back brings the list back to its first 30 rows.
        assertEquals(30, rows())
        // LivePlayerActivity is opened with a bare ACTION_VIEW intent, with no data attached.
        val player = AppDriver().open(LivePlayerActivity::class.java, Intent(Intent.ACTION_VIEW)).click("goodsNavContainer")
        assertEquals(10, (player.view("goodsRecyclerView") as RecyclerView).adapter!!.itemCount)
    }

    @Test
    fun watchStream() {
        val app = AppDriver().open(LivePlayerActivity::class.java, Intent(Intent.ACTION_VIEW))
        // Expects 6 items in simpleRecyclerView when the player opens.
        assertEquals(6, (app.view("simpleRecyclerView") as RecyclerView).adapter!!.itemCount)
        app.click("inputPrompt").keyboard(200)
        // The bottom bar takes the keyboard's full 200 px height.
        assertEquals(200, app.view("bottomFixView").height)
        app.type("input", "你好主播").click("sendBtn")
        // After sending, the toast shows the text that was typed.
        assertEquals("你好主播", app.toast())
        assertEquals(0, app.keyboard(0).view("bottomFixView").height) // the bar goes back down with the keyboard
    }
}
