/*
 * Produces a BaseResult error value for a failed load of search records by type, used by
 * onErrorReturn in SearchRecordPresenter.getSearchRecordByType so the view always receives a
 * result. A missing network is checked first and overrides the error's type; otherwise the
 * throwable is matched against HTTP statuses, parse errors, connection, SSL and timeout
 * exceptions, in that order. Anything unmatched becomes a local unknown error.
 */
package com.raltevex.support.presenter.usual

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

object GetSearchRecordByTypeErrorMapper : Function<Throwable, BaseResult<*>> {
    @Throws(Exception::class)
    override fun apply(throwable: Throwable): BaseResult<*> {
        // The trace is printed even though the error itself is swallowed.
        throwable.printStackTrace()
        val result = BaseResult::class.java.newInstance()
        // If the device is offline, the type checks below never run.
        if (!NetworkUtil.isNetworkAvailable(NetworkContextWrapper.getContext())) {
            result.code = BaseResult.NETWORK_ERROR_CODE
            result.msg = "网络异常，请检查网络设置`"
        } else if (throwable is HttpException) {
            // Statuses outside both lists return with no code or message set by this method.
            when (throwable.code()) {
                401, 408, 500, 403, 404 -> {
                    result.code = BaseResult.SERVER_ERROR_CODE
                    result.msg = "服务器开小差啦~"
                }
                502, 503, 504 -> {
                    result.code = BaseResult.SERVER_ERROR_CODE
                    result.msg = "服务器开小差啦~"
                }
                else -> {
                }
            }
        } else if (throwable is JsonParseException
            || throwable is JSONException
            || throwable is ParseException
            || throwable is MalformedJsonException
        ) {
            // Parse failures from Gson, org.json or android.net are reported with
            // LOCAL_ERROR_CODE.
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
        // Every path returns a result; nothing is rethrown.
        return result
    }
}
