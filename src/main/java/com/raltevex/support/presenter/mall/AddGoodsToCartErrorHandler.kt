/*
 * Maps a failure of the add-to-cart request to a BaseResult holding an error code and a message,
 * so the presenter's stream finishes with a value instead of an error. It is passed to
 * onErrorReturn, which calls apply once with the throwable and emits the returned result to the
 * observer's onNext; the object keeps no state, so one instance serves every request.
 */
package com.raltevex.support.presenter.mall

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
 * 类描述： 将请求异常转换为带错误码和提示的结果
 */

object AddGoodsToCartErrorHandler : Function<Throwable, BaseResult<Any>> {

    @Suppress("UNCHECKED_CAST")
    @Throws(IllegalAccessException::class, InstantiationException::class)
    override fun apply(throwable: Throwable): BaseResult<Any> {
        throwable.printStackTrace()
        // Reflection needs an accessible no-argument constructor on BaseResult; any field not set
        // below keeps whatever that constructor gives it.
        val result = BaseResult::class.java.newInstance()
        // Connectivity is checked before the exception type, so an offline device reports
        // NETWORK_ERROR_CODE even when the throwable is an HttpException.
        if (!NetworkUtil.isNetworkAvailable(NetworkContextWrapper.getContext())) {
            result.code = BaseResult.NETWORK_ERROR_CODE
            result.msg = "网络异常，请检查网络设置`"
        } else if (throwable is HttpException) {
            // There is no else branch here: 404 or 503 yields SERVER_ERROR_CODE, but a status such
            // as 429 matches neither list and leaves code and msg unset.
            when (throwable.code()) {
                401, 408, 500, 403, 404 -> {
                    result.code = BaseResult.SERVER_ERROR_CODE
                    result.msg = "服务器开小差啦~"
                }
                502, 503, 504 -> {
                    result.code = BaseResult.SERVER_ERROR_CODE
                    result.msg = "服务器开小差啦~"
                }
            }
        } else if (throwable is JsonParseException || throwable is JSONException || throwable is ParseException || throwable is MalformedJsonException) {
            result.code = BaseResult.LOCAL_ERROR_CODE
            result.msg = "数据解析失败~"
        } else if (throwable is ConnectException) {
            result.code = BaseResult.SERVER_ERROR_CODE
            result.msg = "连接失败~"
        } else if (throwable is SSLHandshakeException) {
            result.code = BaseResult.SERVER_ERROR_CODE
            result.msg = "证书验证失败~"
        } else if (throwable is ConnectTimeoutException) {
            result.code = BaseResult.SERVER_ERROR_CODE
            result.msg = "连接超时~"
        } else if (throwable is SocketTimeoutException) {
            result.code = BaseResult.SERVER_ERROR_CODE
            result.msg = "连接超时~"
        } else {
            result.code = BaseResult.LOCAL_ERROR_CODE
            result.msg = "未知错误~"
        }
        // The cast is unchecked because of type erasure, so it cannot fail at runtime.
        return result as BaseResult<Any>
    }
}
