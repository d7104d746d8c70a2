/*
 * Converts any Throwable from the suggestion request into a BaseResult<Any> holding a status code
 * and a message. onErrorReturn can then complete the stream with a value instead of an error. The
 * first matching branch of the when wins, and network availability is tested before any exception
 * type. The object is stateless, so one shared instance serves all subscriptions.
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
import java.net.HttpURLConnection
import java.net.SocketTimeoutException

import javax.net.ssl.SSLHandshakeException

import org.apache.http.conn.ConnectTimeoutException
import org.json.JSONException

import retrofit2.HttpException

object SuggestionErrorMapper : Function<Throwable, BaseResult<Any>> {
    override fun apply(it: Throwable): BaseResult<Any> {
        it.printStackTrace()
        // Reflection requires a public no-argument BaseResult constructor, or newInstance throws.
        // The cast to BaseResult<Any> is unchecked.
        @Suppress("UNCHECKED_CAST")
        val result = BaseResult::class.java.newInstance() as BaseResult<Any>
        when {
            // Because this is checked first, an offline device always yields NETWORK_ERROR_CODE,
            // even for an HttpException.
            !NetworkUtil.isNetworkAvailable(NetworkContextWrapper.getContext()) -> {
                result.code = BaseResult.NETWORK_ERROR_CODE
                result.msg = "网络异常，请检查网络设置`"
            }
            // Only statuses 401, 408, 500, 403, 404, 502, 503 and 504 are handled. Others, such as
            // 400, fall through both branches with code and msg untouched.
            it is HttpException ->
                when (it.code()) {
                    HttpURLConnection.HTTP_UNAUTHORIZED, HttpURLConnection.HTTP_CLIENT_TIMEOUT,
                    HttpURLConnection.HTTP_INTERNAL_ERROR, HttpURLConnection.HTTP_FORBIDDEN, HttpURLConnection.HTTP_NOT_FOUND -> {
                        result.code = BaseResult.SERVER_ERROR_CODE
                        result.msg = "服务器开小差啦~"
                    }
                    HttpURLConnection.HTTP_BAD_GATEWAY, HttpURLConnection.HTTP_UNAVAILABLE, 504 -> {
                        result.code = BaseResult.SERVER_ERROR_CODE
                        result.msg = "服务器开小差啦~"
                    }
                }
            // android.net.ParseException is meant here, not java.text.ParseException. All four
            // types are reported as LOCAL_ERROR_CODE.
            it is JsonParseException || it is JSONException || it is ParseException || it is MalformedJsonException -> {
                result.code = BaseResult.LOCAL_ERROR_CODE
                result.msg = "数据解析失败~"
            }
            it is ConnectException -> {
                result.code = BaseResult.SERVER_ERROR_CODE
                result.msg = "连接失败~"
            }
            it is SSLHandshakeException -> {
                result.code = BaseResult.SERVER_ERROR_CODE
                result.msg = "证书验证失败~"
            }
            // Both timeout types give the same code and message.
            it is ConnectTimeoutException -> {
                result.code = BaseResult.SERVER_ERROR_CODE
                result.msg = "连接超时~"
            }
            it is SocketTimeoutException -> {
                result.code = BaseResult.SERVER_ERROR_CODE
                result.msg = "连接超时~"
            }
            else -> {
                result.code = BaseResult.LOCAL_ERROR_CODE
                result.msg = "未知错误~"
            }
        }
        return result
    }
}
