/*
 * Builds one Retrofit service factory per base URL, and subclasses supply where HTTP logs go.
 * setNetworkRequestInfo stores the config and creates the two custom interceptors. The client,
 * Gson and Retrofit are all lazy: the first get() builds Retrofit, which builds the client and
 * Gson, and they read the fields only at that moment. So setNetworkRequestInfo must run before the
 * first get(), and later calls do not change the client already built.
 */
package com.raltevex.network

import com.raltevex.network.interceptor.RequestInterceptor
import com.raltevex.network.interceptor.ResponseInterceptor
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

/**
 * 网络请求API基类
 */
abstract class NetworkApi(private val baseUrl: String) {
    /**
     * These three stay null until setNetworkRequestInfo runs, and the lazy builders below read
     * them only once.
     */
    private var networkRequestInfo: INetworkRequestInfo? = null
    private var requestInterceptor: RequestInterceptor? = null
    private var responseInterceptor: ResponseInterceptor? = null

    /**
     * 网络请求延时时间
     */
    var loadingDuration: Long = 500

    /**
     * Built on first use and shared by every service created through get().
     */
    private val okHttpClient: OkHttpClient by lazy {
        with(OkHttpClient.Builder()) {
            //失败重连 false不重连
            retryOnConnectionFailure(true)

            //超时时间 单位:s
            connectTimeout(60, TimeUnit.SECONDS)
            readTimeout(30, TimeUnit.SECONDS)
            writeTimeout(30, TimeUnit.SECONDS)

            // OkHttp runs application interceptors in the order they are added. The logger comes
            // last, so it logs requests after the custom interceptors have changed them, and sees
            // responses before they do.
            addInterceptor(requestInterceptor)
            addInterceptor(responseInterceptor)

            // 请求、响应率日志拦截器
            var logLevel: HttpLoggingInterceptor.Level? = HttpLoggingInterceptor.Level.BODY
            // The level is BODY only when isDebug() is true. If it is false, or no request info
            // was set, the level is NONE.
            val httpInterceptor = HttpLoggingInterceptor(object : HttpLoggingInterceptor.Logger {
                override fun log(message: String) {
                    logHttpRequestContent(message)
                }
            }).apply {
                // Debug模式输出所有、非Debug模式不输出
                level = logLevel?.takeIf { networkRequestInfo?.isDebug() == true } ?: HttpLoggingInterceptor.Level.NONE
            }
            addInterceptor(httpInterceptor)

            // The limit is set on the built client's dispatcher, so it applies to every call made
            // through this client.
            build().apply {
                //请求数量是有限制的.如果需要发送很多请求则改动下 dispatcher 的参数
                dispatcher().maxRequestsPerHost = 20
            }
        }
    }

    /**
     * 输出Http请求信息，由子类实现
     * @param content String 要输出的日志
     */
    abstract fun logHttpRequestContent(content: String)

    /**
     * Registers every adapter from the request info map. If no info was set, a default Gson is
     * built.
     */
    private val gson: Gson by lazy {
        with(GsonBuilder()) {
            networkRequestInfo?.getGsonTypeAdapterMap()?.apply {
                for ((key, value) in entries) {
                    registerTypeAdapter(key, value)
                }
            }
            create()
        }
    }

    /**
     * Joins the shared client with Gson conversion and RxJava2 call adapters.
     */
    private val retrofit: Retrofit by lazy {
        with(Retrofit.Builder()) {
            baseUrl(baseUrl)
            client(okHttpClient)
            addConverterFactory(GsonConverterFactory.create(gson))
            addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            build()
        }
    }

    /**
     * 通过请求信息初始化网络框架
     */
    fun setNetworkRequestInfo(networkRequestInfo: INetworkRequestInfo) {
        // 保存请求信息
        this.networkRequestInfo = networkRequestInfo
        // 初始化拦截器
        requestInterceptor = RequestInterceptor(networkRequestInfo)
        // Unlike the request interceptor, this one gets no request info.
        responseInterceptor = ResponseInterceptor()
        // 初始化请求延时时间
        loadingDuration = networkRequestInfo.loadingDuration()
    }

    /**
     * Lets callers write api[Service::class.java]. Each call creates a new proxy from the one
     * shared Retrofit.
     */
    operator fun <T> get(clazz: Class<T>): T {
        return retrofit.create(clazz)
    }
}
