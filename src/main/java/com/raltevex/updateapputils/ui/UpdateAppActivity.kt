/*
 * Shows the update dialog in the configured layout. Its confirm button starts the download, or
 * installs the apk once the download has finished. progressListener turns that button into a
 * progress display and is handed to UpdateAppUtils.download, which calls it on the main thread. A
 * dialog opened during a running download makes itself the screen, so later progress goes to it.
 * Cancel and back both go through cancel(), which runs exitAppBlock when the update is forced.
 */
package com.raltevex.updateapputils.ui

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.raltevex.support.R
import com.raltevex.updateapputils.constant.UiType
import com.raltevex.updateapputils.extension.installApk
import com.raltevex.updateapputils.listener.UpdateDownloadListener
import com.raltevex.updateapputils.update.UpdateAppUtils

/**
 * 更新弹窗：显示更新内容，确认后下载并安装；强制更新时取消即退出应用
 */
class UpdateAppActivity : AppCompatActivity() {

    private val sureBtn by lazy { findViewById<TextView>(R.id.btn_update_sure)!! }
    private var downloaded = false

    private val progressListener = object : UpdateDownloadListener {
        override fun onStart() = onDownload(0)

        override fun onDownload(progress: Int) {
            sureBtn.isEnabled = false
            sureBtn.text = getString(R.string.update_downloading, progress)
        }

        override fun onFinish() {
            downloaded = true
            sureBtn.isEnabled = true
            sureBtn.setText(R.string.update_install)
        }

        override fun onError(e: Throwable) {
            sureBtn.isEnabled = true
            sureBtn.setText(R.string.update_failed)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(R.style.UpdateAppDialog)
        super.onCreate(savedInstanceState)
        val ui = UpdateAppUtils.uiConfig
        // The custom layout is used only when uiType is CUSTOM and a layout id is set; otherwise
        // the default layout is used.
        setContentView(ui.customLayoutId?.takeIf { ui.uiType == UiType.CUSTOM } ?: R.layout.update_app_activity)
        // Touches outside do not close the dialog; the user leaves through its buttons or back.
        setFinishOnTouchOutside(false)
        val config = UpdateAppUtils.updateConfig
        findViewById<TextView>(R.id.tv_update_title)!!.setText(R.string.update_title)
        findViewById<TextView>(R.id.tv_update_content)!!.text = UpdateAppUtils.updateContent
        findViewById<TextView>(R.id.btn_update_cancel)!!.apply {
            setText(if (config.isForce) R.string.update_exit else R.string.update_cancel)
            setOnClickListener { cancel() }
        }
        sureBtn.setOnClickListener {
            // downloaded is set only by this instance's onFinish, so the button installs only
            // after a finish has reached this dialog.
            if (downloaded) {
                installApk(UpdateAppUtils.apkFile().path)
                return@setOnClickListener
            }
            UpdateAppUtils.download(progressListener)
            // When the dialog need not stay open and the update is not forced, it closes right
            // after the download starts.
            if (!config.alwaysShowDownLoadDialog && !config.isForce) {
                finish()
            }
        }
        // Joins a running download: later progress goes to this dialog, which shows 0% until the
        // next update arrives.
        if (UpdateAppUtils.isDownloading) UpdateAppUtils.screen = progressListener.also { it.onStart() }
    }

    private fun cancel() {
        if (UpdateAppUtils.updateConfig.isForce) {
            // When exitAppBlock is null, a forced cancel only closes the dialog.
            exitAppBlock?.invoke()
        }
        finish()
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() = cancel()

    companion object {
        /**
         * 强制更新时取消所执行的退出应用操作
         */
        var exitAppBlock: (() -> Unit)? = null
    }
}
