package com.raltevex.support.presenter.mall

import android.net.ParseException

import com.raltevex.network.NetworkContextWrapper
import com.raltevex.network.entity.BaseResult
import com.raltevex.network.utils.NetworkUtil
import com.raltevex.support.entity.MallIndexEntity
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
 * Turns any throwable into a BaseResult<MallIndexEntity>, so onErrorReturn completes the stream
 * and the view sees errors as results.
 */
object MallIndexErrorMapper : Function<Throwable, BaseResult<MallIndexEntity>> {
    override fun apply(e: Throwable): BaseResult<MallIndexEntity> {
        e.printStackTrace()
        // This requires a public no-arg constructor on BaseResult. A throw here is passed on to
        // onError.
        var baseResult : BaseResult<MallIndexEntity> = BaseResult::class.java.newInstance() as BaseResult<MallIndexEntity>
        // Connectivity is tested first. When offline, the exception type is ignored and
        // NETWORK_ERROR_CODE is used.
        if (!NetworkUtil.isNetworkAvailable(NetworkContextWrapper.getContext())) {
            //网络异常
            baseResult.code = BaseResult.NETWORK_ERROR_CODE
            baseResult.msg = "网络异常，请检查网络设置`"
        } else if (e is HttpException) {
            val code = e.code()
            when (code) {
                // Other HTTP statuses match nothing, so the instance is returned with its
                // constructor defaults.
                HttpURLConnection.HTTP_UNAUTHORIZED, HttpURLConnection.HTTP_CLIENT_TIMEOUT, HttpURLConnection.HTTP_INTERNAL_ERROR, HttpURLConnection.HTTP_FORBIDDEN, HttpURLConnection.HTTP_NOT_FOUND, HttpURLConnection.HTTP_BAD_GATEWAY, HttpURLConnection.HTTP_UNAVAILABLE, HttpURLConnection.HTTP_GATEWAY_TIMEOUT -> {
                    baseResult.code = BaseResult.SERVER_ERROR_CODE
                    baseResult.msg = "服务器开小差啦~"
                }

            }
        } else {
            // Parse errors count as local. ConnectTimeoutException and SocketTimeoutException are
            // separate types, so each needs its own branch.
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
        return baseResult
    }

}
