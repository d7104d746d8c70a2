/*
 * Converts a throwable from a request stream into a BaseResult so that onErrorReturn can pass it
 * downstream as a normal value. Connectivity is checked before the throwable's type, and each
 * branch sets a code constant and a user-facing message on one freshly created result.
 */
package com.raltevex.support.presenter.mine

import android.net.ParseException

import com.raltevex.network.NetworkContextWrapper
import com.raltevex.network.entity.BaseResult
import com.raltevex.network.utils.NetworkUtil
import com.google.gson.JsonParseException
import com.google.gson.stream.MalformedJsonException

import io.reactivex.functions.Function

import java.net.ConnectException
import java.net.SocketTimeoutException

import javax.net.ssl.SSLHandshakeException

import org.apache.http.conn.ConnectTimeoutException
import org.json.JSONException

import retrofit2.HttpException

/**
 * Turns a request failure into a [BaseResult] carrying an error code and message.
 */
internal class ApplyInvoiceErrorMapper<T> : Function<Throwable, BaseResult<T>> {
    /**
     * The cast is unchecked because the class literal carries no type argument, and the declared
     * exceptions come from reflective construction, which needs an accessible no-argument
     * constructor on BaseResult.
     */
    @Suppress("UNCHECKED_CAST")
    @Throws(IllegalAccessException::class, InstantiationException::class)
    override fun apply(it: Throwable): BaseResult<T> {
        it.printStackTrace()
        val baseResult = BaseResult::class.java.newInstance() as BaseResult<T>
        // Offline status wins over the throwable's type, so a SocketTimeoutException raised while
        // the device has no network still yields NETWORK_ERROR_CODE.
        if (!NetworkUtil.isNetworkAvailable(NetworkContextWrapper.context)) {
            baseResult.code = BaseResult.NETWORK_ERROR_CODE
            baseResult.msg = "网络异常，请检查网络设置`"
        } else if (it is HttpException) {
            // Only the listed statuses set fields; any other HTTP status, such as 400, returns the
            // result with code and msg left at the new instance's defaults.
            when (it.code()) {
                401, 403, 404, 408, 500, 502, 503, 504 -> {
                    baseResult.code = BaseResult.SERVER_ERROR_CODE
                    baseResult.msg = "服务器开小差啦~"
                }
            }
        } else if (it is JsonParseException || it is JSONException || it is ParseException || it is MalformedJsonException) {
            baseResult.code = BaseResult.LOCAL_ERROR_CODE
            baseResult.msg = "数据解析失败~"

        } else if (it is ConnectException) {
            baseResult.code = BaseResult.SERVER_ERROR_CODE
            baseResult.msg = "连接失败~"
        } else if (it is SSLHandshakeException) {
            baseResult.code = BaseResult.SERVER_ERROR_CODE
            baseResult.msg = "证书验证失败~"
        } else if (it is ConnectTimeoutException) {
            baseResult.code = BaseResult.SERVER_ERROR_CODE
            baseResult.msg = "连接超时~"
        } else if (it is SocketTimeoutException) {
            baseResult.code = BaseResult.SERVER_ERROR_CODE
            baseResult.msg = "连接超时~"
        } else {
            baseResult.code = BaseResult.LOCAL_ERROR_CODE
            baseResult.msg = "未知错误~"
        }
        return baseResult
    }
}
