/*
 * Maps a failure of the paged goods list request to a BaseResult holding an error code and a
 * message for the user. The stream then ends with a result the observer can show. Checks run in
 * order: device connectivity, HTTP status, parse errors, then connection, certificate and timeout
 * errors, and finally a catch-all.
 */
package com.raltevex.support.presenter.mall

import android.net.ParseException

import com.raltevex.network.NetworkContextWrapper
import com.raltevex.network.entity.BaseResult
import com.raltevex.network.utils.NetworkUtil
import com.raltevex.support.entity.BaseGoodsEntity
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

object GoodsListErrorMapper : Function<Throwable,BaseResult<PageWrapperEntity<List<BaseGoodsEntity>>>> {
    override fun apply(e: Throwable): BaseResult<PageWrapperEntity<List<BaseGoodsEntity>>> {
        e.printStackTrace()
        // The result object is created reflectively with its no-arg constructor, so fields left
        // untouched by the branches below keep that constructor's values.
        var baseResult : BaseResult<PageWrapperEntity<List<BaseGoodsEntity>>> = BaseResult::class.java.newInstance() as BaseResult<PageWrapperEntity<List<BaseGoodsEntity>>>
        // The offline check wins over every exception type, so any failure without connectivity
        // becomes NETWORK_ERROR_CODE.
        if (!NetworkUtil.isNetworkAvailable(NetworkContextWrapper.getContext())) {
            //网络异常
            baseResult.code = BaseResult.NETWORK_ERROR_CODE
            baseResult.msg = "网络异常，请检查网络设置`"
        } else if (e is HttpException) {
            val code = e.code()
            // Just the eight listed HTTP statuses are handled. A status such as 400 falls through
            // the when with no branch, leaving code and msg at their defaults.
            when (code) {
                HttpURLConnection.HTTP_UNAUTHORIZED, HttpURLConnection.HTTP_CLIENT_TIMEOUT, HttpURLConnection.HTTP_INTERNAL_ERROR, HttpURLConnection.HTTP_FORBIDDEN, HttpURLConnection.HTTP_NOT_FOUND, HttpURLConnection.HTTP_BAD_GATEWAY, HttpURLConnection.HTTP_UNAVAILABLE, HttpURLConnection.HTTP_GATEWAY_TIMEOUT -> {
                    baseResult.code = BaseResult.SERVER_ERROR_CODE
                    baseResult.msg = "服务器开小差啦~"
                }

            }
        } else {
            // Four parse exception types from different libraries share one local-error outcome.
            if (e is JsonParseException
                    || e is JSONException
                    || e is ParseException
                    || e is MalformedJsonException) {
                baseResult.code = BaseResult.LOCAL_ERROR_CODE
                baseResult.msg = "数据解析失败~"
            } else if (e is ConnectException) {
                baseResult.code = BaseResult.SERVER_ERROR_CODE
                baseResult.msg = "连接失败~"
            } else if (e is SSLHandshakeException) {
                baseResult.code = BaseResult.SERVER_ERROR_CODE
                baseResult.msg = "证书验证失败~"
            } else if (e is ConnectTimeoutException) {
                baseResult.code = BaseResult.SERVER_ERROR_CODE
                baseResult.msg = "连接超时~"
            } else if (e is SocketTimeoutException) {
                baseResult.code = BaseResult.SERVER_ERROR_CODE
                baseResult.msg = "连接超时~"
            } else {
                baseResult.code = BaseResult.LOCAL_ERROR_CODE
                baseResult.msg = "未知错误~"
            }

        }
        // onErrorReturn emits this object in place of the error and then completes the stream.
        return baseResult
    }
}
