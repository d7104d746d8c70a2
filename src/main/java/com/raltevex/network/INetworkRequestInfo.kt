package com.raltevex.network

import android.util.ArrayMap
import com.google.gson.TypeAdapter

/**
 * 网络请求配置信息类
 */
interface INetworkRequestInfo {

    /**
     * 网络请求加载时间，单位：毫秒
     */
    fun loadingDuration(): Long = 500

    /**
     * 是否为Debug模式
     */
    fun isDebug(): Boolean

    /**
     * 网络请求使用的请求头
     */
    fun getRequestHeaderMap(): ArrayMap<String, String>

    /**
     * Gson类型适配器映射表
     */
    fun getGsonTypeAdapterMap(): ArrayMap<Class<*>, TypeAdapter<*>>
}
