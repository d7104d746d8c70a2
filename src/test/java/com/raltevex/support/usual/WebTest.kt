/*
 * Drives the web page screen from the login screen's agreement link to leaving it again. The link
 * opens the agreement address, and the title the page reports becomes the bar's title. A failed
 * load of a second page shows the error text, and pull-to-refresh reloads it. Back first steps
 * through the page history, and only then returns to login.
 */
package com.raltevex.support.usual

import android.webkit.WebView
import com.raltevex.support.AppDriver
import com.raltevex.support.R
import com.raltevex.support.ui.usual.LoginActivity
import com.raltevex.support.ui.usual.WebActivity
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WebTest : UsualTest() {

    @Test
    fun webPage() {
        val app = AppDriver().open(LoginActivity::class.java).clickLink("agreement", "《用户协议》").until { it.top is WebActivity }
        val web = app.top.findViewById<WebView>(R.id.webView)
        val engine = shadowOf(web) // the host has no web engine: the test plays its part
        assertEquals("http://app.example:8080/registration_agreement.html", engine.lastLoadedUrl)
        // Each load is pushed into the history by hand so that both pages are in the history
        // before the back presses below.
        engine.pushEntryToHistory(engine.lastLoadedUrl)
        engine.webChromeClient.onReceivedTitle(web, "用户协议")
        engine.webChromeClient.onProgressChanged(web, 100)
        assertEquals("用户协议", app.text("centerTitle"))
        assertTrue(web.isShown)

        val link = "http://app.example:8080/privacy_policy.html"
        // False means the screen lets the web view load the link itself rather than taking it
        // over.
        assertFalse(engine.webViewClient.shouldOverrideUrlLoading(web, link))
        web.loadUrl(link)
        engine.pushEntryToHistory(link)
        // The error code -2 is WebViewClient.ERROR_HOST_LOOKUP, sent with the message a failed
        // name lookup gives.
        engine.webViewClient.onReceivedError(web, -2, "net::ERR_NAME_NOT_RESOLVED", link)
        engine.webChromeClient.onProgressChanged(web, 100)
        assertNotNull(app.settle(100).find("网页加载失败，下拉刷新重试"))
        (app.view("srl") as SmartRefreshLayout).autoRefresh()
        // The autoRefresh call on the refresh layout above fires its refresh listener, which
        // reloads the page exactly once.
        assertEquals(1, engine.reloadInvocations)

        // With two pages in the history, the first back goes back a page inside the web view; the
        // second leaves for login.
        app.back()
        assertEquals(1, engine.goBackInvocations)
        app.back().until { it.top is LoginActivity }
    }
}
