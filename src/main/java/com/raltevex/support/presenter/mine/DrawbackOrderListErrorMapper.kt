/*
 * Maps a failure from the drawback order list request onto a BaseResult holding an error code and
 * message, letting onErrorReturn keep the stream alive and pass the failure on as data. Offline
 * state wins over every exception type; otherwise the first matching type in the chain below picks
 * the code, and the result is returned as the caller's R.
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

class DrawbackOrderListErrorMapper<R> : Function<Throwable,R>{
    @Suppress("UNCHECKED_CAST")
    override fun apply(t: Throwable): R {
        t.printStackTrace()
        // Reflection needs a no-argument constructor on BaseResult; a failure here is thrown from
        // the error path, and anything not assigned later keeps its default.
        val result = BaseResult::class.java.newInstance() as BaseResult<Any>
        // Runs before any type test, so a 404 received while the device reports no network still
        // gets NETWORK_ERROR_CODE.
        if (!NetworkUtil.isNetworkAvailable(NetworkContextWrapper.getContext())) {
            result.code = BaseResult.NETWORK_ERROR_CODE
            result.msg = "网络异常，请检查网络设置`"
        } else if (t is HttpException) {
            // Statuses outside this list, such as 400, fall through the when untouched, so code
            // and msg stay at whatever BaseResult starts with.
            when (t.code()) {
                401, 408,
                // 服务器内部错误
                500,
                // 服务器拒绝执行，拒绝服务
                403,
                // 服务器未找到请求的资源
                404,
                // 错误的网络网关
                502,
                // 服务超载，暂时无法处理客户端请求。
                503,
                // 没有及时地从上游服务器收到请求。
                504 -> {
                    result.code = BaseResult.SERVER_ERROR_CODE
                    result.msg = "服务器开小差啦~"
                }
            }
        } else if (t is JsonParseException
                || t is JSONException
                || t is ParseException
                || t is MalformedJsonException) {
            // Parse failures count as local, not server, errors; the ParseException here is the
            // android.net one.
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
        // Unchecked and erased at runtime: R must really be a BaseResult type, or a
        // ClassCastException appears later at the point of use.
        return result as R
    }

}
