/*
 * Starts the in-app update flow from a version entity. It repairs the download URL, picks a cache
 * directory, and configures the update library's dialog, download settings and listener before
 * calling update.
 */
package com.raltevex.support.util

import com.blankj.utilcode.util.PathUtils
import com.raltevex.support.R
import com.raltevex.support.entity.AppVersionEntity
import com.raltevex.support.ext.log
import com.raltevex.updateapputils.listener.UpdateDownloadListener
import com.raltevex.updateapputils.model.UiConfig
import com.raltevex.updateapputils.model.UpdateConfig
import com.raltevex.updateapputils.update.UpdateAppUtils

object UpdateUtil {

    fun showUpdateDialog(versionEntity: AppVersionEntity) {
        var downUrl = versionEntity.downUrl
        if (downUrl.startsWith("http://https:") || downUrl.startsWith("https://http:")) {
            downUrl = downUrl.replace("http://", "")
        }
        var path = PathUtils.getExternalAppCachePath()
        // The external cache path is preferred, and a null or blank result falls back to the
        // internal cache path.
        if (path.isNullOrBlank()) {
            path = PathUtils.getInternalAppCachePath()
        }
        UpdateAppUtils
            .getInstance()
            .apkUrl(downUrl)
            .updateContent(
                versionEntity.content.takeUnless {
                    // Null or blank content is replaced by the default update text, so the dialog
                    // never shows an empty body.
                    it.isNullOrBlank()
                } ?: "修复已知问题"
            )
            .updateConfig(
                UpdateConfig(
                    isDebug = false,
                    alwaysShowDownLoadDialog = true,
                    isForce = versionEntity.forceUpdate,
                    apkSavePath = path,
                    apkSaveName = CommonUtil.getNewApkName(versionEntity),
                    isShowNotification = true,
                    notifyImgRes = R.mipmap.ic_launcher,
                )
            )
            .uiConfig(UiConfig("CUSTOM", R.layout.dialog_update))
            .setUpdateDownloadListener(object : UpdateDownloadListener {
                override fun onStart() {
                    log("onStart")
                }

                // Progress is ignored here; only start and finish are logged, and errors only
                // print a stack trace.
                override fun onDownload(progress: Int) {
                }

                override fun onFinish() {
                    log("onFinish")
                }

                override fun onError(e: Throwable) {
                    e.printStackTrace()
                }
            })
            .update()
    }
}
