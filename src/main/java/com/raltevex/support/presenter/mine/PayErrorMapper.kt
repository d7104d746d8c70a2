/*
 * Turns any failure of the pay request into a BaseResult<PayCallbackEntity>, so onErrorReturn in
 * OrderDetailPresenter.pay can emit it to the observer as an ordinary item. The throwable is
 * logged, a fresh result is built, and a single if-chain chooses the code and message.
 * Connectivity is checked first, an unknown type falls to a local error, and no payment data is
 * ever filled in.
 */
package com.raltevex.support.presenter.mine

import android.net.ParseException
import com.raltevex.network.NetworkContextWrapper
import com.raltevex.network.entity.BaseResult
import com.raltevex.network.utils.NetworkUtil
import com.raltevex.support.entity.PayCallbackEntity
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
 * A singleton with no fields, safe to reuse across pay calls.
 */
object PayErrorMapper : Function<Throwable, BaseResult<PayCallbackEntity>> {
    override fun apply(t: Throwable): BaseResult<PayCallbackEntity> {
        // Printed before mapping; after this only the code and message reach the view.
        t.printStackTrace()
        // The unchecked cast is needed because Class.newInstance returns a raw BaseResult.
        val result: BaseResult<PayCallbackEntity> =
            BaseResult::class.java.newInstance() as BaseResult<PayCallbackEntity>
        // While offline, every throwable gives NETWORK_ERROR_CODE, whatever its type.
        if (!NetworkUtil.isNetworkAvailable(NetworkContextWrapper.context)) {
            result.code = BaseResult.NETWORK_ERROR_CODE
            result.msg = "网络异常，请检查网络设置`"
        } else if (t is HttpException) {
            val error = t.code()
            // Example: online with HttpException code 502 gives SERVER_ERROR_CODE. Code 409 has no
            // branch, so code and msg stay as the constructor set them.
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
            // An SSL handshake failure gets its own certificate message, separate from the connect
            // and timeout cases.
            result.code = BaseResult.SERVER_ERROR_CODE
            result.msg = "证书验证失败~"
        } else if (t is ConnectTimeoutException) {
            result.code = BaseResult.SERVER_ERROR_CODE
            result.msg = "连接超时~"
        } else if (t is SocketTimeoutException) {
            result.code = BaseResult.SERVER_ERROR_CODE
            result.msg = "连接超时~"
        } else {
            // The catch-all for anything not listed, so this function only throws if building the
            // result fails.
            result.code = BaseResult.LOCAL_ERROR_CODE
            result.msg = "未知错误~"
        }
        return result
    }
}
