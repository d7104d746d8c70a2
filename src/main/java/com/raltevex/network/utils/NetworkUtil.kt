/*
 * Reports whether the system's active network is connected, answering false when there is no
 * connectivity service or no active network.
 */
package com.raltevex.network.utils

import android.content.Context
import android.net.ConnectivityManager

/**
 * 网络状态工具类
 */
object NetworkUtil {

    /**
     * 当前是否有可用的网络连接
     */
    @JvmStatic
    @Suppress("DEPRECATION")
    fun isNetworkAvailable(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        return manager?.activeNetworkInfo?.isConnected == true
    }
}
