/*
 * Maps any failure of the order-detail request to a BaseResult<OrderDetailEntity>, so the
 * order-detail callback handles success and failure with the same type. The checks go from no
 * connectivity, to HTTP status codes, to parse, connection, SSL and timeout exceptions. Anything
 * left over falls to a local unknown-error result.
 */
package com.raltevex.support.presenter.mine

import android.net.ParseException
import com.raltevex.network.NetworkContextWrapper
import com.raltevex.network.entity.BaseResult
import com.raltevex.network.utils.NetworkUtil
import com.raltevex.support.entity.OrderDetailEntity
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
 * Passed to onErrorReturn in getOrderDetailData. Since it keeps no fields, it can serve every
 * call.
 */
object GetOrderDetailDataErrorMapper : Function<Throwable, BaseResult<OrderDetailEntity>> {
    override fun apply(t: Throwable): BaseResult<OrderDetailEntity> {
        // This stack trace is the only record of the original throwable once this function
        // returns.
        t.printStackTrace()
        // Requires BaseResult to have a no-arg constructor; otherwise newInstance throws, and that
        // exception replaces the mapped result.
        val result: BaseResult<OrderDetailEntity> =
            BaseResult::class.java.newInstance() as BaseResult<OrderDetailEntity>
        // Checked first, so the throwable's type only matters while the network is reported as
        // available.
        if (!NetworkUtil.isNetworkAvailable(NetworkContextWrapper.context)) {
            result.code = BaseResult.NETWORK_ERROR_CODE
            result.msg = "网络异常，请检查网络设置`"
        } else if (t is HttpException) {
            val error = t.code()
            // Example: an HttpException with code 404 becomes SERVER_ERROR_CODE plus the server
            // message, while code 418 matches no branch and changes nothing.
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
            // Both timeout types give the same message, so the view cannot tell a connect timeout
            // from a read timeout.
            result.code = BaseResult.SERVER_ERROR_CODE
            result.msg = "连接超时~"
        } else {
            // Reached for every unlisted throwable type when the network is up.
            result.code = BaseResult.LOCAL_ERROR_CODE
            result.msg = "未知错误~"
        }
        return result
    }
}
