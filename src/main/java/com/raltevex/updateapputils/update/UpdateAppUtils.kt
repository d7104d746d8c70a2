/*
 * Keeps the update settings, set through chained setters, and opens UpdateAppActivity from
 * update(); the apk is downloaded on a worker thread with OkHttp. init must run first, because
 * context is lateinit and every path reads it. During a download, callbacks go to up to three
 * listeners: the caller's downloadListener, the current screen and a Notifier when notifications
 * are on. All are posted to the main thread. isDownloading turns away a second download until the
 * first one ends.
 */
package com.raltevex.updateapputils.update

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.os.Looper
import androidx.core.app.NotificationCompat
import com.raltevex.support.R
import com.raltevex.updateapputils.extension.getAppName
import com.raltevex.updateapputils.extension.installApk
import com.raltevex.updateapputils.extension.log
import com.raltevex.updateapputils.listener.UpdateDownloadListener
import com.raltevex.updateapputils.model.UiConfig
import com.raltevex.updateapputils.model.UpdateConfig
import com.raltevex.updateapputils.ui.UpdateAppActivity
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File
import java.io.IOException
import kotlin.concurrent.thread

/**
 * 应用更新：设置好 apk 地址、更新内容和配置后 update() 打开更新弹窗，
 * 确认后用 OkHttp 下载 apk 并交给系统安装器
 */
object UpdateAppUtils {
    /**
     * Application context from init; using it before init throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var context: Context
    private val client by lazy { OkHttpClient() }
    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    internal var apkUrl = ""
    internal var updateContent = ""
    internal var updateConfig = UpdateConfig()
    internal var uiConfig = UiConfig()
    private var downloadListener: UpdateDownloadListener? = null

    /**
     * Written by the worker thread and read on the main thread, hence volatile.
     */
    @Volatile
    internal var isDownloading = false

    /**
     * 当前打开的更新弹窗：下载中重新打开的弹窗接替它收到进度（只在主线程读写）
     */
    internal var screen: UpdateDownloadListener? = null

    fun init(application: Application) {
        context = application.applicationContext
    }

    fun getInstance() = this

    fun apkUrl(apkUrl: String) = apply { this.apkUrl = apkUrl }

    fun updateContent(content: String) = apply { updateContent = content }

    fun updateConfig(config: UpdateConfig) = apply { updateConfig = config }

    fun uiConfig(config: UiConfig) = apply { uiConfig = config }

    fun setUpdateDownloadListener(listener: UpdateDownloadListener?) = apply { downloadListener = listener }

    /**
     * 打开更新弹窗
     */
    fun update() {
        // A blank url is only logged, and no dialog opens.
        if (apkUrl.isBlank()) {
            log("apkUrl is blank")
            return
        }
        // NEW_TASK is required when an activity is started from an application context.
        context.startActivity(Intent(context, UpdateAppActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    /**
     * apk保存的位置
     */
    internal fun apkFile(): File = File(
        updateConfig.apkSavePath.ifBlank { context.filesDir.absolutePath },
        updateConfig.apkSaveName.ifBlank { context.packageName + ".apk" }
    )

    /**
     * 在工作线程下载 apk，完成后安装；[screen] 与调用方的监听一样收到主线程回调
     */
    internal fun download(screen: UpdateDownloadListener?) {
        // A call while downloading returns without changing screen or any listener.
        if (isDownloading) return
        isDownloading = true
        this.screen = screen
        val notifier = if (updateConfig.isShowNotification) Notifier() else null
        // A function rather than a list, so each post reads the screen that is current at that
        // moment.
        fun listeners() = listOfNotNull(downloadListener, this.screen, notifier)
        // url and file are read now, so setter calls during the download do not affect it.
        val url = apkUrl
        val file = apkFile()
        mainHandler.post { listeners().forEach { it.onStart() } }
        thread(name = "UpdateAppUtils-download") {
            try {
                file.parentFile?.mkdirs()
                // Bytes go to a .part file first, so the final name appears only after the
                // download completes.
                val part = File(file.path + ".part")
                client.newCall(Request.Builder().url(url).build()).execute().use { response ->
                    val body = response.body()
                    // A non-2xx status or a missing body counts as a failure and goes to the
                    // catch.
                    if (!response.isSuccessful || body == null) throw IOException("HTTP ${response.code()} for $url")
                    val total = body.contentLength()
                    var done = 0L
                    var last = -1
                    body.byteStream().use { input ->
                        part.outputStream().use { output ->
                            val buffer = ByteArray(8192)
                            while (true) {
                                val read = input.read(buffer)
                                if (read == -1) break
                                output.write(buffer, 0, read)
                                done += read
                                // Percent of contentLength: 3,000,000 of 12,000,000 bytes gives
                                // 25. An unknown length (-1) keeps it at 0 throughout, and a post
                                // is made only when the whole percent changes.
                                val progress = if (total > 0) (done * 100 / total).toInt() else 0
                                if (progress != last) {
                                    last = progress
                                    mainHandler.post { listeners().forEach { it.onDownload(progress) } }
                                }
                            }
                        }
                    }
                }
                // renameTo can fail, for example across file systems; the fallback copies over the
                // target and deletes the part file.
                if (!part.renameTo(file)) {
                    part.copyTo(file, true)
                    part.delete()
                }
                log("downloaded to ${file.path}")
                // Cleared before the finish post, so a listener reacting to onFinish can start a
                // new download.
                isDownloading = false
                mainHandler.post {
                    listeners().forEach { it.onFinish() }
                    // Installation starts after every listener has received onFinish.
                    context.installApk(file.path)
                }
            } catch (e: Throwable) {
                log(e.message)
                // Any failure, from the network or from writing the file, clears the flag and
                // posts onError.
                isDownloading = false
                mainHandler.post { listeners().forEach { it.onError(e) } }
            }
        }
    }

    /**
     * 通知栏下载进度
     */
    private class Notifier : UpdateDownloadListener {
        private val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        private val builder = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(updateConfig.notifyImgRes.takeIf { it != 0 } ?: android.R.drawable.stat_sys_download)
            .setContentTitle(context.getAppName())
            .setOnlyAlertOnce(true)

        init {
            // Channels exist only from Android O; low importance posts the notification without
            // sound.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                manager.createNotificationChannel(
                    NotificationChannel(CHANNEL_ID, context.getString(R.string.update_title), NotificationManager.IMPORTANCE_LOW)
                )
            }
        }

        private fun show(text: String, progress: Int, ongoing: Boolean) {
            // The maximum of 100 matches the percent; ongoing keeps the notification from being
            // swiped away while downloading, and the error state can be dismissed.
            builder.setContentText(text).setProgress(100, progress, false).setOngoing(ongoing)
            manager.notify(NOTIFY_ID, builder.build())
        }

        override fun onStart() = show(context.getString(R.string.update_downloading, 0), 0, true)

        override fun onDownload(progress: Int) = show(context.getString(R.string.update_downloading, progress), progress, true)

        /**
         * Success removes the notification entirely.
         */
        override fun onFinish() = manager.cancel(NOTIFY_ID)

        override fun onError(e: Throwable) = show(context.getString(R.string.update_failed), 0, false)
    }

    private const val CHANNEL_ID = "app_update"
    /**
     * One fixed id, so every update replaces the same notification.
     */
    private const val NOTIFY_ID = 0x7570
}
