/*
 * Turns any error from the category list request into a SuperBaseResult with an error code and a
 * user-facing message. An onErrorReturn stage can then emit a normal result instead of ending the
 * stream with an error. Connectivity is checked first, then HTTP status errors, then parsing,
 * connection, certificate and timeout failures, with a catch-all last.
 */
package com.raltevex.support.presenter.mall

import android.net.ParseException

import com.raltevex.network.NetworkContextWrapper
import com.raltevex.network.entity.BaseResult
import com.raltevex.network.utils.NetworkUtil
import com.raltevex.support.entity.CategoryEntity
import com.raltevex.support.entity.SuperBaseResult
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

object CategoryListErrorMapper : Function<Throwable, SuperBaseResult<List<CategoryEntity>>> {
    override fun apply(e: Throwable): SuperBaseResult<List<CategoryEntity>> {
        e.printStackTrace()
        // A fresh instance is built by reflection through the no-arg constructor, and any field
        // not set below keeps the value that constructor gives it.
        var superBaseResult : SuperBaseResult<List<CategoryEntity>> = SuperBaseResult::class.java.newInstance() as SuperBaseResult<List<CategoryEntity>>
        // Connectivity is tested before the exception type, so while offline every error, even a
        // parse failure, is reported with NETWORK_ERROR_CODE.
        if (!NetworkUtil.isNetworkAvailable(NetworkContextWrapper.getContext())) {
            //网络异常
            superBaseResult.code = BaseResult.NETWORK_ERROR_CODE
            superBaseResult.msg = "网络异常，请检查网络设置`"
        } else if (e is HttpException) {
            val code = e.code()
            // Only the eight listed statuses map to SERVER_ERROR_CODE. Any other status, for
            // example 400 or 409, matches no branch, and the instance is returned with its
            // constructor defaults.
            when (code) {
                HttpURLConnection.HTTP_UNAUTHORIZED, HttpURLConnection.HTTP_CLIENT_TIMEOUT, HttpURLConnection.HTTP_INTERNAL_ERROR, HttpURLConnection.HTTP_FORBIDDEN, HttpURLConnection.HTTP_NOT_FOUND, HttpURLConnection.HTTP_BAD_GATEWAY, HttpURLConnection.HTTP_UNAVAILABLE, HttpURLConnection.HTTP_GATEWAY_TIMEOUT -> {
                    superBaseResult.code = BaseResult.SERVER_ERROR_CODE
                    superBaseResult.msg = "服务器开小差啦~"
                }

            }
        } else {
            // Payloads that Gson, org.json or android.net fail to parse count as local failures,
            // not server ones.
            if (e is JsonParseException
                    || e is JSONException
                    || e is ParseException
                    || e is MalformedJsonException) {
                superBaseResult.code = BaseResult.LOCAL_ERROR_CODE
                superBaseResult.msg = "数据解析失败~"
            } else if (e is ConnectException) {
                superBaseResult.code = BaseResult.SERVER_ERROR_CODE
                superBaseResult.msg = "连接失败~"
            } else if (e is SSLHandshakeException) {
                superBaseResult.code = BaseResult.SERVER_ERROR_CODE
                superBaseResult.msg = "证书验证失败~"
            } else if (e is ConnectTimeoutException) {
                superBaseResult.code = BaseResult.SERVER_ERROR_CODE
                superBaseResult.msg = "连接超时~"
            } else if (e is SocketTimeoutException) {
                superBaseResult.code = BaseResult.SERVER_ERROR_CODE
                superBaseResult.msg = "连接超时~"
            } else {
                superBaseResult.code = BaseResult.LOCAL_ERROR_CODE
                superBaseResult.msg = "未知错误~"
            }

        }
        // The returned object replaces the error as the stream's last item, after which the stream
        // completes.
        return superBaseResult
    }

}
