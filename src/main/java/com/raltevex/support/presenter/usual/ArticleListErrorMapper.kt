/*
 * Turns any error raised by the article-list request into a BaseResult carrying an error code and
 * message, so the stream can end with a normal value instead of an error. Connectivity is checked
 * first, and only when the network is up does the throwable's type pick the code and message. The
 * result is built by reflection and returned through an unchecked cast to R.
 */
package com.raltevex.support.presenter.usual

import android.net.ParseException

import com.raltevex.network.NetworkContextWrapper
import com.raltevex.network.entity.BaseResult
import com.raltevex.network.utils.NetworkUtil
import com.raltevex.support.entity.ArticleEntity
import com.raltevex.support.entity.PageWrapperEntity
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

/**
 * Nothing in apply reads T, and R must be a BaseResult type at the call site, because the cast to
 * R is unchecked and a mismatch would only fail where the value is used.
 */
class ArticleListErrorMapper<T, R> : Function<Throwable, R> {
    override fun apply(it: Throwable): R {
        it.printStackTrace()
        // Class.newInstance needs an accessible no-arg constructor on BaseResult and rethrows
        // whatever that constructor throws; only code and msg are set below, so any other fields
        // keep their constructed values.
        val result: BaseResult<PageWrapperEntity<List<ArticleEntity>>> = BaseResult::class.java.newInstance() as BaseResult<PageWrapperEntity<List<ArticleEntity>>>
        // This runs before any type check, so while offline every throwable, even a JSON parse
        // failure, maps to NETWORK_ERROR_CODE.
        if (!NetworkUtil.isNetworkAvailable(NetworkContextWrapper.getContext())) {
            result.code = BaseResult.NETWORK_ERROR_CODE
            result.msg = "网络异常，请检查网络设置`"
        } else {
            when (it) {
                is HttpException -> {
                    val statusCode: Int = it.code()
                    when (statusCode) {
                        // For example, a 404 response matches HTTP_NOT_FOUND here and yields
                        // SERVER_ERROR_CODE; 401, written as a literal, is the unauthorized
                        // status.
                        401, HttpURLConnection.HTTP_CLIENT_TIMEOUT, HttpURLConnection.HTTP_INTERNAL_ERROR, HttpURLConnection.HTTP_FORBIDDEN, HttpURLConnection.HTTP_NOT_FOUND -> {
                            result.code = BaseResult.SERVER_ERROR_CODE
                            result.msg = "服务器开小差啦~"
                        }
                        HttpURLConnection.HTTP_BAD_GATEWAY, HttpURLConnection.HTTP_UNAVAILABLE, HttpURLConnection.HTTP_GATEWAY_TIMEOUT -> {
                            result.code = BaseResult.SERVER_ERROR_CODE
                            result.msg = "服务器开小差啦~"
                        }
                    }
                }
                is JsonParseException, is JSONException, is ParseException, is MalformedJsonException -> {
                    result.code = BaseResult.LOCAL_ERROR_CODE
                    result.msg = "数据解析失败~"
                }
                is ConnectException -> {
                    result.code = BaseResult.SERVER_ERROR_CODE
                    result.msg = "连接失败~"
                }
                is SSLHandshakeException -> {
                    result.code = BaseResult.SERVER_ERROR_CODE
                    result.msg = "证书验证失败~"
                }
                is ConnectTimeoutException -> {
                    result.code = BaseResult.SERVER_ERROR_CODE
                    result.msg = "连接超时~"
                }
                is SocketTimeoutException -> {
                    result.code = BaseResult.SERVER_ERROR_CODE
                    result.msg = "连接超时~"
                }
                else -> {
                    result.code = BaseResult.LOCAL_ERROR_CODE
                    result.msg = "未知错误~"
                }
            }
        }
        return result as R
    }
}
