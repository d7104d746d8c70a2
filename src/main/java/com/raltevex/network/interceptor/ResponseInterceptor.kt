package com.raltevex.network.interceptor

import okhttp3.Interceptor
import okhttp3.Response

/**
 * 响应拦截器
 */
class ResponseInterceptor : Interceptor {

    /**
     * The response passes through unchanged.
     */
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val requestStartTime = System.currentTimeMillis()
        val requestUrl = request.url().toString()

        val response = chain.proceed(request)

        return response
    }

}
