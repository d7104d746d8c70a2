/*
 * Shows the page named by the "url" intent extra in a WebView, with a title bar, pull-to-refresh
 * and a loading overlay. The WebViewClient keeps http and https navigation inside the view and
 * hands other schemes to ACTION_VIEW intents. It also tracks failures in hasLoadError, which
 * onPageStarted clears for each new load. The WebChromeClient reads that flag once progress
 * reaches 100, then finishes the refresh and shows either the error callback or the success state.
 * Back presses step through WebView history before closing.
 */
package com.raltevex.support.ui.usual

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.TextView

import com.raltevex.support.R
import com.raltevex.support.base.BaseActivity
import com.raltevex.support.ext.log
import com.raltevex.support.ext.singleClick
import com.raltevex.support.holder.TitleBar
import com.raltevex.support.inject.ContentView
import com.raltevex.support.loading.callback.WebPagerErrorCallback
import com.scwang.smartrefresh.layout.SmartRefreshLayout

@ContentView(R.layout.activity_web)
class WebActivity : BaseActivity()
{
    /**
     * Read on first use by loadUrl at the end of initView; it is null when the extra is missing.
     */
    private val url by lazy { intent.getStringExtra("url") }
    /**
     * Shared by both clients: set by onReceivedError, cleared by onPageStarted and read when
     * progress reaches 100.
     */
    private var hasLoadError = false
    /**
     * Set to true after any load reaches 100 percent.
     */
    private var loaded =  false

    override fun initView()
    {
        config { it.darkFont = true }
        TitleBar.getTitleBar(this, "").setStatusColor(Color.TRANSPARENT)
        findViewById<FrameLayout>(R.id.leftImage).singleClick { finishWithAnimation() }

        configLoading(findViewById<WebView>(R.id.webView))

        findViewById<WebView>(R.id.webView).settings.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
            // Fixed at 100 so page text ignores the system font scale.
            textZoom = 100
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                // This setting only exists from API 21, so older devices keep their default.
                mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
        }

        findViewById<WebView>(R.id.webView).webViewClient = object : WebViewClient()
        {
            override fun shouldOverrideUrlLoading(view: WebView?, url: String): Boolean
            {
                // Returning false lets the WebView load web URLs itself.
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    return false
                } else {
                    // Other schemes are handed to whatever app can view them
                    try {
                        // For example, a tel: link opens whatever dialer handles it.
                        jumpActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                    } catch (e: Throwable) {
                        // A failed launch, such as no app for the scheme, is only logged. The
                        // inner catch keeps a logging failure from escaping too.
                        try {
                            log(e.message)
                        } catch (logError: Throwable) {
                        }
                    }
                }

                // True stops the WebView from loading this URL, whether or not the launch worked.
                return true
            }

            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean
            {
                // The newer overload delegates so both API levels follow the same scheme rule.
                return shouldOverrideUrlLoading(view, request.url.toString())
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?)
            {
                super.onPageStarted(view, url, favicon)

                hasLoadError = false
            }

            override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String)
            {
                // The older callback has no frame information, so every error marks the page as
                // failed.
                hasLoadError = true
            }

            override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError)
            {
                // Only main-frame failures count, so a broken image or script does not bring up
                // the error screen.
                if (request.isForMainFrame)
                    hasLoadError = true
            }
        }

        findViewById<WebView>(R.id.webView).webChromeClient = object: WebChromeClient()
        {
            override fun onReceivedTitle(view: WebView?, title: String?)
            {
                super.onReceivedTitle(view, title)

                if (!title.isNullOrBlank()) {
                    val centerTitle = findViewById<TextView>(R.id.centerTitle)
                    centerTitle.text = title
                }
            }

            override fun onProgressChanged(view: WebView?, newProgress: Int)
            {
                super.onProgressChanged(view, newProgress)

                // Reaching 100 counts as the end of the load: refresh is enabled again and its
                // result is the inverse of hasLoadError.
                if (newProgress >= 100) {
                    findViewById<SmartRefreshLayout>(R.id.srl).setEnableRefresh(true)
                    findViewById<SmartRefreshLayout>(R.id.srl).finishRefresh(!hasLoadError)

                    loaded = true

                    if (hasLoadError)
                        loadingService?.showCallback(WebPagerErrorCallback::class.java)
                    else
                        loadingService?.showSuccess()
                }
            }
        }

        // Reloading fires onPageStarted again, so an earlier error flag is cleared before the
        // retry.
        findViewById<SmartRefreshLayout>(R.id.srl).setOnRefreshListener { findViewById<WebView>(R.id.webView).reload() }
        findViewById<WebView>(R.id.webView).loadUrl(url)
    }

    override fun finish()
    {
        // Loading stops and JavaScript is turned off before the activity closes.
        findViewById<WebView>(R.id.webView)?.stopLoading()
        findViewById<WebView>(R.id.webView)?.settings?.javaScriptEnabled = false
        super.finish()
    }

    override fun onBackPressed()
    {
        if (findViewById<WebView>(R.id.webView).canGoBack())
            findViewById<WebView>(R.id.webView).goBack()
        else
            finishWithAnimation()
    }

    companion object
    {
        // Only builds the Intent; the caller must start it.
        fun openUrl(currentActivity: BaseActivity, url: String) = Intent(currentActivity, WebActivity::class.java).apply {
            putExtra("url", url)
        }
    }
}
