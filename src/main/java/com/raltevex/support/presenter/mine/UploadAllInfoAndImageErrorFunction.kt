/*
 * Turns any error from the proof upload stream into an ordinary BaseResult holding an error code
 * and a message for the user. Used as an onErrorReturn function, it makes a failed request arrive
 * at the subscriber as a normal onNext value instead of onError. Network availability is checked
 * first. Only when the device is online is the exception type used to pick the code and message.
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
 * 上传打卡信息和图片异常检测Function
 */
class UploadAllInfoAndImageErrorFunction<R> : Function<Throwable, R> {

    override fun apply(it: Throwable): R {
        // Printing the trace keeps the original failure visible in the log, because the stream
        // itself never sees the error after this function returns.
        it.printStackTrace()
        // Reflection needs BaseResult to have a public no-argument constructor. A fresh object is
        // made on every call.
        val result = BaseResult::class.java.newInstance()

        // Being offline overrides the type mapping. For example, a SocketTimeoutException raised
        // while there is no network yields NETWORK_ERROR_CODE, not the timeout message.
        if (NetworkUtil.isNetworkAvailable(NetworkContextWrapper.context)) {
            when (it) {
                is HttpException -> when (it.code()) {
                    // These listed HTTP statuses and the 50x group below give the same code and
                    // message. For example, a 404 becomes SERVER_ERROR_CODE.
                    401, 408, 500, 403, 404 -> {
                        result.code = BaseResult.SERVER_ERROR_CODE
                        result.msg = "服务器开小差啦~"
                    }
                    502, 503, 504 -> {
                        result.code = BaseResult.SERVER_ERROR_CODE
                        result.msg = "服务器开小差啦~"
                    }
                }
                is JsonParseException, is JSONException, is ParseException, is MalformedJsonException -> {
                    // Failures in decoding the response are counted as local errors, not server
                    // errors.
                    result.code = BaseResult.LOCAL_ERROR_CODE
                    result.msg = "数据解析失败~"
                }
                is ConnectException -> {
                    result.code = BaseResult.SERVER_ERROR_CODE
                    result.msg = "连接失败~"
                }
                is SSLHandshakeException -> {
                    result.code = BaseResult.SERVER_ERROR_CODE
                    result.msg = "证书验证失败~"
                }
                is ConnectTimeoutException -> {
                    result.code = BaseResult.SERVER_ERROR_CODE
                    result.msg = "连接超时~"
                }
                is SocketTimeoutException -> {
                    result.code = BaseResult.SERVER_ERROR_CODE
                    result.msg = "连接超时~"
                }
                else -> {
                    result.code = BaseResult.LOCAL_ERROR_CODE
                    result.msg = "未知错误~"
                }
            }
        } else {
            result.code = BaseResult.NETWORK_ERROR_CODE
            result.msg = "网络异常，请检查网络设置`"
        }
        // The cast is unchecked, so R at the call site must be a BaseResult type.
        return result as R
    }
}
