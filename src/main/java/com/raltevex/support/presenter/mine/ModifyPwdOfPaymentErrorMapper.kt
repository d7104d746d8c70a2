/*
 * Converts any Throwable from the payment-password request stream into a BaseResult<String> with
 * an error code and a short Chinese message for the user. This lets onErrorReturn hand the
 * subscriber a regular value. The network state is tested before the exception type, and the type
 * checks run in a fixed order where the first match wins.
 */
package com.raltevex.support.presenter.mine

import android.net.ParseException
import com.raltevex.network.NetworkContextWrapper
import com.raltevex.network.entity.BaseResult
import com.raltevex.network.utils.NetworkUtil
import com.google.gson.JsonParseException
import com.google.gson.stream.MalformedJsonException
import java.net.ConnectException
import org.json.JSONException
import retrofit2.HttpException

/**
 * Stateless singleton, so the same instance is passed to onErrorReturn without being constructed.
 */
object ModifyPwdOfPaymentErrorMapper : io.reactivex.functions.Function<Throwable, BaseResult<String>> {
    @Throws(Exception::class)
    override fun apply(t: Throwable): BaseResult<String> {
        //打印异常栈
        t.printStackTrace()
        //根据不同的异常返回错误信息
        val result = BaseResult<String>()
        // Comes first, so while the device is offline every throwable, an HttpException with
        // status 503 included, maps to NETWORK_ERROR_CODE.
        if (!NetworkUtil.isNetworkAvailable(NetworkContextWrapper.context)) {
            result.code = BaseResult.NETWORK_ERROR_CODE
            result.msg = "网络异常，请检查网络设置`"
        } else if (t is HttpException) {
            // Both status groups give the same code and message; an unlisted status such as 400
            // hits no branch and keeps BaseResult's constructor values for code and msg.
            when (t.code()) {
                401,
                408,
                500,
                403,
                404 -> {
                    result.code = BaseResult.SERVER_ERROR_CODE
                    result.msg = "服务器开小差啦~"
                }
                502,
                503,
                504 -> {
                    result.code = BaseResult.SERVER_ERROR_CODE
                    result.msg = "服务器开小差啦~"
                }
            }
        } else if (t is JsonParseException
                || t is JSONException
                || t is ParseException
                || t is MalformedJsonException) {
            result.code = BaseResult.LOCAL_ERROR_CODE
            result.msg = "数据解析失败~"
        } else if (t is ConnectException) {
            result.code = BaseResult.SERVER_ERROR_CODE
            result.msg = "连接失败~"
        } else if (t is javax.net.ssl.SSLHandshakeException) {
            result.code = BaseResult.SERVER_ERROR_CODE
            result.msg = "证书验证失败~"
        } else if (t is org.apache.http.conn.ConnectTimeoutException) {
            result.code = BaseResult.SERVER_ERROR_CODE
            result.msg = "连接超时~"
        } else if (t is java.net.SocketTimeoutException) {
            result.code = BaseResult.SERVER_ERROR_CODE
            result.msg = "连接超时~"
        } else {
            // Throwables not matched above, for example a plain IOException or a
            // NullPointerException, end here as local errors.
            result.code = BaseResult.LOCAL_ERROR_CODE
            result.msg = "未知错误~"
        }
        return result
    }
}
