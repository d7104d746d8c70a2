/*
 * Turns any failure from the cancel-order request into a BaseResult<Any> that holds a code and a
 * message. Because it is used in onErrorReturn, the stream ends with a normal value instead of an
 * error. The checks run in a fixed order: connectivity first, then HTTP status, then parse,
 * connect, certificate and timeout exceptions, and finally a local-error fallback.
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
 * A stateless singleton, so one instance can be shared by every subscription that passes it to
 * onErrorReturn.
 */
object CancelOrderErrorMapper : Function<Throwable, BaseResult<Any>> {
    override fun apply(t: Throwable): BaseResult<Any> {
        // Logs the trace first, because the returned result replaces the throwable downstream.
        t.printStackTrace()
        // Built by reflection, so BaseResult needs an accessible no-arg constructor. The cast is
        // unchecked because the type argument is erased at runtime.
        val result: BaseResult<Any> = BaseResult::class.java.newInstance() as BaseResult<Any>
        // This is tested before the throwable's type, so while the device is offline even an
        // HttpException or a parse error yields NETWORK_ERROR_CODE.
        if (!NetworkUtil.isNetworkAvailable(NetworkContextWrapper.context)) {
            result.code = BaseResult.NETWORK_ERROR_CODE
            result.msg = "网络异常，请检查网络设置`"
        } else if (t is HttpException) {
            val error = t.code()
            // All eight listed statuses give SERVER_ERROR_CODE with the same message. A status
            // that is not listed, such as 400, matches no branch, so code and msg keep their
            // constructor values.
            when (error) {
                401 -> {
                    result.code = BaseResult.SERVER_ERROR_CODE
                    result.msg = "服务器开小差啦~"
                }
                408 -> {
                    result.code = BaseResult.SERVER_ERROR_CODE
                    result.msg = "服务器开小差啦~"
                }
                500 -> {
                    result.code = BaseResult.SERVER_ERROR_CODE
                    result.msg = "服务器开小差啦~"
                }
                502 -> {
                    result.code = BaseResult.SERVER_ERROR_CODE
                    result.msg = "服务器开小差啦~"
                }
                403 -> {
                    result.code = BaseResult.SERVER_ERROR_CODE
                    result.msg = "服务器开小差啦~"
                }
                404 -> {
                    result.code = BaseResult.SERVER_ERROR_CODE
                    result.msg = "服务器开小差啦~"
                }
                503 -> {
                    result.code = BaseResult.SERVER_ERROR_CODE
                    result.msg = "服务器开小差啦~"
                }
                504 -> {
                    result.code = BaseResult.SERVER_ERROR_CODE
                    result.msg = "服务器开小差啦~"
                }
            }
        } else if (t is JsonParseException || t is JSONException || t is ParseException || t is MalformedJsonException) {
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
            result.code = BaseResult.LOCAL_ERROR_CODE
            result.msg = "未知错误~"
        }
        return result
    }
}
