/*
 * Writes a debug log only while updateConfig.isDebug is true; a null message is logged as the text
 * null.
 */
package com.raltevex.updateapputils.extension

import android.util.Log
import com.raltevex.updateapputils.update.UpdateAppUtils

/**
 * 日志，仅在 UpdateConfig.isDebug 时输出
 */
internal fun log(content: String?) {
    UpdateAppUtils.updateConfig.isDebug.yes {
        Log.d("UpdateAppUtils", content ?: "null")
    }
}
