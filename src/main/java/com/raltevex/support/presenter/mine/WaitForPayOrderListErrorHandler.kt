/*
 * Converts a Throwable from OrderFragPresenter.getWaitForPayOrderListData into a new BaseResult,
 * letting onErrorReturn pass the failure to onNext as a regular result before the stream
 * completes. Conditions are checked top down, and the first match sets code and msg.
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

// Turns a request failure into a BaseResult carrying an error code and message.
class WaitForPayOrderListErrorHandler<R> : Function<Throwable, R> {
    /**
     * R is erased at runtime, so the cast checks nothing; callers must bind R to a BaseResult
     * type, or a ClassCastException follows in their observer.
     */
    @Suppress("UNCHECKED_CAST")
    override fun apply(it: Throwable): R {
        it.printStackTrace()
        // Instantiated by reflection, which needs BaseResult's no-argument constructor; no result
        // object is shared between failures.
        val baseResult = BaseResult::class.java.newInstance()
        when {
            // This runs first, so when offline every exception, whatever its type, maps to
            // NETWORK_ERROR_CODE.
            !NetworkUtil.isNetworkAvailable(NetworkContextWrapper.context) -> {
                baseResult.code = BaseResult.NETWORK_ERROR_CODE
                baseResult.msg = "网络异常，请检查网络设置`"
            }
            // The listed statuses all yield SERVER_ERROR_CODE; for example, a 504 is matched by
            // the second branch.
            it is HttpException -> when (it.code()) {
                408, 404 , 403, 401, 500 -> {
                    baseResult.code = BaseResult.SERVER_ERROR_CODE
                    baseResult.msg = "服务器开小差啦~"
                }
                503, 502, 504 -> {
                    baseResult.code = BaseResult.SERVER_ERROR_CODE
                    baseResult.msg = "服务器开小差啦~"
                }
            }
            it is JsonParseException || it is JSONException || it is ParseException || it is MalformedJsonException -> {
                baseResult.code = BaseResult.LOCAL_ERROR_CODE
                baseResult.msg = "数据解析失败~"
            }
            it is ConnectException -> {
                baseResult.code = BaseResult.SERVER_ERROR_CODE
                baseResult.msg = "连接失败~"
            }
            it is SSLHandshakeException -> {
                baseResult.code = BaseResult.SERVER_ERROR_CODE
                baseResult.msg = "证书验证失败~"
            }
            it is ConnectTimeoutException -> {
                baseResult.code = BaseResult.SERVER_ERROR_CODE
                baseResult.msg = "连接超时~"
            }
            it is SocketTimeoutException -> {
                baseResult.code = BaseResult.SERVER_ERROR_CODE
                baseResult.msg = "连接超时~"
            }
            else -> {
                // Any exception not matched above ends as LOCAL_ERROR_CODE.
                baseResult.code = BaseResult.LOCAL_ERROR_CODE
                baseResult.msg = "未知错误~"
            }
        }
        return baseResult as R
    }
}
