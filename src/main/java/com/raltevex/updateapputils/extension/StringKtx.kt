/*
 * Deletes the file at the receiver path only when it is a regular file.
 */
package com.raltevex.updateapputils.extension

import java.io.File

/**
 * @fileName StringKtx.kt
 */
fun String?.deleteFile() {
    // A null path does nothing.
    this ?: return
    try {
        val file = File(this)
        if (file.isFile) {
            file.delete()
            log("删除成功")
        }
    } catch (e: Throwable) {
        // Errors such as a SecurityException are logged, not thrown.
        log(e.message)
    }
}
