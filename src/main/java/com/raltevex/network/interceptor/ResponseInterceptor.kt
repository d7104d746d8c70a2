/*
 * Forwards each request down the OkHttp chain and returns its response unchanged.
 */
package com.raltevex.network.interceptor

import okhttp3.Interceptor
import okhttp3.Response

/**
 * 响应拦截器
 */
class ResponseInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()

        return chain.proceed(request)
    }

}
