/*
 * Adds every header from the injected INetworkRequestInfo to each outgoing request before passing
 * it on down the OkHttp chain.
 */
package com.raltevex.network.interceptor

import com.raltevex.network.INetworkRequestInfo
import okhttp3.Interceptor
import okhttp3.Response

/**
 * 请求拦截器
 */
class RequestInterceptor(
    private val networkRequestInfo: INetworkRequestInfo
) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val builder = chain.request().newBuilder()
        // A null or empty header map is skipped, so the request is rebuilt unchanged.
        networkRequestInfo.getRequestHeaderMap().takeIf {
            !it.isNullOrEmpty()
        }?.let {
            it.forEach { (k, v) ->
                builder.addHeader(k, v)
            }
        }

        return chain.proceed(builder.build())
    }

}
