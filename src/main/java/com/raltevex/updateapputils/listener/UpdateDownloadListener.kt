/*
 * Callbacks for an apk download. UpdateAppUtils posts each of them to the main thread: onStart
 * first, onDownload as the percent changes, then onFinish or onError.
 */
package com.raltevex.updateapputils.listener

/**
 * apk下载回调，均在主线程
 */
interface UpdateDownloadListener {
    fun onStart()

    /**
     * @param progress 0..100
     */
    fun onDownload(progress: Int)

    fun onFinish()

    fun onError(e: Throwable)
}
