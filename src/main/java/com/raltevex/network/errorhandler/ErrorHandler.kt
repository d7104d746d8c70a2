/*
 * Converts any Throwable from a network call into a freshly created result object of the caller's
 * chosen BaseResult subtype, filling its code and msg. Checks run in a fixed order: the device's
 * network availability first, then HTTP status, then JSON or parse errors, then connection, TLS
 * handshake and timeout errors, with a local-error fallback. Because the network check comes
 * first, an HttpException raised while offline is still reported as a network error.
 */
package com.raltevex.network.errorhandler

import android.net.ParseException
import com.raltevex.network.NetworkContextWrapper
import com.raltevex.network.entity.BaseResult
import com.raltevex.network.utils.NetworkUtil
import com.google.gson.JsonParseException
import com.google.gson.stream.MalformedJsonException
import java.net.ConnectException
import java.net.SocketTimeoutException
import javax.net.ssl.SSLHandshakeException
import org.apache.http.conn.ConnectTimeoutException
import org.json.JSONException
import retrofit2.HttpException

/**
 * 错误类型处理
 */
object ErrorHandler {

    /**
     * HTTP status codes matched against HttpException.code() below; every one listed maps to the
     * same server error result.
     */
    const val UNAUTHORIZED = 401
    const val FORBIDDEN = 403
    const val NOT_FOUND = 404
    const val REQUEST_TIMEOUT = 408
    const val INTERNAL_SERVER_ERROR = 500
    const val BAD_GATEWAY = 502
    const val SERVICE_UNAVAILABLE = 503
    const val GATEWAY_TIMEOUT = 504

    @Throws(
        IllegalAccessException::class,
        InstantiationException::class
    )
    /**
     * Reified R lets the method create the result type itself, so R must have a public no-argument
     * constructor, or the declared reflection exceptions are thrown.
     */
    inline fun <reified R : BaseResult<T>, T> handleException(t: Throwable): R {
        t.printStackTrace()
        // The new instance starts with whatever code and msg its constructor sets, and any branch
        // that assigns nothing returns those values.
        val result = R::class.java.newInstance()
        // 没网络
        if (!NetworkUtil.isNetworkAvailable(NetworkContextWrapper.getContext())) {
            result.code = BaseResult.NETWORK_ERROR_CODE
            result.msg = "网络异常，请检查网络设置`"
        } else if (t is HttpException) {
            // Only the eight listed statuses set a result; for example a 400 or 429 falls into the
            // empty else and keeps the instance's defaults.
            when (t.code()) {
                UNAUTHORIZED, FORBIDDEN, NOT_FOUND, REQUEST_TIMEOUT, GATEWAY_TIMEOUT, INTERNAL_SERVER_ERROR, BAD_GATEWAY, SERVICE_UNAVAILABLE -> {
                    result.code = BaseResult.SERVER_ERROR_CODE
                    result.msg = "服务器开小差啦~"
                }
                else -> {
                }
            }
        } else if (t is JsonParseException
            || t is JSONException
            || t is ParseException
            || t is MalformedJsonException
        ) {
            // Parse failures count as local errors rather than server errors, since the response
            // arrived but could not be read.
            result.code = BaseResult.LOCAL_ERROR_CODE
            result.msg = "数据解析失败~"
        } else if (t is ConnectException) {
            result.code = BaseResult.SERVER_ERROR_CODE
            result.msg = "连接失败~"
        } else if (t is SSLHandshakeException) {
            result.code = BaseResult.SERVER_ERROR_CODE
            result.msg = "证书验证失败~"
        } else if (t is ConnectTimeoutException) {
            result.code = BaseResult.SERVER_ERROR_CODE
            result.msg = "连接超时~"
        } else if (t is SocketTimeoutException) {
            result.code = BaseResult.SERVER_ERROR_CODE
            result.msg = "连接超时~"
        } else {
            // Any throwable not matched above, such as an IllegalStateException, becomes a local
            // error.
            result.code = BaseResult.LOCAL_ERROR_CODE
            result.msg = "未知错误~"
        }
        return result
    }

}
