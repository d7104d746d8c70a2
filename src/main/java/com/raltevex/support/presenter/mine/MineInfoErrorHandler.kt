/*
 * Turns any Throwable from a reactive request into a BaseResult error value, so that onErrorReturn
 * can emit it as a normal item instead of an error. It logs the stack trace, builds a fresh
 * BaseResult by reflection, then sets a code and message, deciding first on network reachability
 * and then on exception type. PersonalInfoPresenter uses it for the profile request.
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

object MineInfoErrorHandler : Function<Throwable, BaseResult<Any>> {
    override fun apply(e: Throwable): BaseResult<Any> {
        e.printStackTrace()
        // newInstance needs BaseResult to keep a public no-argument constructor; a new instance
        // per call keeps errors from sharing state in this singleton object.
        val errorEntity = BaseResult::class.java.newInstance() as BaseResult<Any>
        // 1、没有网络异常
        if (!NetworkUtil.isNetworkAvailable(NetworkContextWrapper.getContext())) {
            errorEntity.setCode(BaseResult.NETWORK_ERROR_CODE)
            errorEntity.msg = "网络异常，请检查网络设置`"
            return errorEntity
        }
        // 2、服务器异常
        // http协议 状态码异常
        else if (e is HttpException) {
            // All eight listed statuses map to SERVER_ERROR_CODE with one message; a 503, for
            // example, gives exactly what a 401 gives.
            when (e.code()) {
                401 -> {
                    errorEntity.setCode(BaseResult.SERVER_ERROR_CODE)
                    errorEntity.msg = "服务器开小差啦~"
                }
                408 -> {
                    errorEntity.setCode(BaseResult.SERVER_ERROR_CODE)
                    errorEntity.msg = "服务器开小差啦~"
                }
                500 -> {
                    errorEntity.setCode(BaseResult.SERVER_ERROR_CODE)
                    errorEntity.msg = "服务器开小差啦~"
                }
                403 -> {
                    errorEntity.setCode(BaseResult.SERVER_ERROR_CODE)
                    errorEntity.msg = "服务器开小差啦~"
                }
                404 -> {
                    errorEntity.setCode(BaseResult.SERVER_ERROR_CODE)
                    errorEntity.msg = "服务器开小差啦~"
                }
                502 -> {
                    errorEntity.setCode(BaseResult.SERVER_ERROR_CODE)
                    errorEntity.msg = "服务器开小差啦~"
                }
                503 -> {
                    errorEntity.setCode(BaseResult.SERVER_ERROR_CODE)
                    errorEntity.msg = "服务器开小差啦~"
                }
                504 -> {
                    errorEntity.setCode(BaseResult.SERVER_ERROR_CODE)
                    errorEntity.msg = "服务器开小差啦~"
                }
                else -> {

                }
            }
            // Other statuses, such as 400, pass through the empty else, so the entity comes back
            // with whatever code and msg its constructor left.
            return errorEntity
        }
        // 本地异常
        else if (e is JsonParseException
                || e is JSONException
                || e is ParseException
                || e is MalformedJsonException) {
            // Parse failures from Gson, org.json and android.net count as local errors, not server
            // errors.
            errorEntity.setCode(BaseResult.LOCAL_ERROR_CODE)
            errorEntity.msg = "数据解析失败~"
            return errorEntity
        }
        // 连接异常
        else if (e is ConnectException) {
            // Refused connections, TLS handshake failures and both timeout types share
            // SERVER_ERROR_CODE but keep separate messages.
            errorEntity.setCode(BaseResult.SERVER_ERROR_CODE)
            errorEntity.msg = "连接失败~"
            return errorEntity
        } else if (e is SSLHandshakeException) {
            errorEntity.setCode(BaseResult.SERVER_ERROR_CODE)
            errorEntity.msg = "证书验证失败~"
            return errorEntity
        } else if (e is ConnectTimeoutException) {
            errorEntity.setCode(BaseResult.SERVER_ERROR_CODE)
            errorEntity.msg = "连接超时~"
            return errorEntity
        } else if (e is SocketTimeoutException) {
            errorEntity.setCode(BaseResult.SERVER_ERROR_CODE)
            errorEntity.msg = "连接超时~"
            return errorEntity
        } else {
            // Anything unmatched, including exceptions thrown by app code inside the stream, ends
            // here as LOCAL_ERROR_CODE.
            errorEntity.setCode(BaseResult.LOCAL_ERROR_CODE)
            errorEntity.msg = "未知错误~"
            return errorEntity
        }
    }
}
