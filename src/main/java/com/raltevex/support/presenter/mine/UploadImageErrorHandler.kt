/*
 * Maps a failure of the image upload to a BaseResult error value that onErrorReturn emits in place
 * of the error. It prints the stack trace, instantiates an empty BaseResult through reflection,
 * and assigns a code and message, checking network availability first and the exception's type
 * only when the network is up. PersonalInfoPresenter uses it on the first step of an avatar
 * change, before the avatar request.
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

object UploadImageErrorHandler : Function<Throwable, BaseResult<Any>> {
    override fun apply(e: Throwable): BaseResult<Any> {
        e.printStackTrace()
        // BaseResult must keep a public no-argument constructor for this reflective call; a new
        // instance each call keeps failures from sharing one result.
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
            // Each of the eight listed statuses yields SERVER_ERROR_CODE with one message; a 408
            // and a 500, for example, come out the same.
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
            // Unlisted statuses, such as 400, fall into the empty else and return the entity with
            // only what its constructor set.
            return errorEntity
        }
        // 本地异常
        else if (e is JsonParseException
                || e is JSONException
                || e is ParseException
                || e is MalformedJsonException) {
            // Parse failures from Gson, org.json or android.net are reported as local errors.
            errorEntity.setCode(BaseResult.LOCAL_ERROR_CODE)
            errorEntity.msg = "数据解析失败~"
            return errorEntity
        }
        // 连接异常
        else if (e is ConnectException) {
            // Refused connections, failed TLS handshakes and both kinds of timeout use
            // SERVER_ERROR_CODE with distinct messages.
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
            // Every other Throwable, including one thrown by app code within the stream, becomes
            // LOCAL_ERROR_CODE here.
            errorEntity.setCode(BaseResult.LOCAL_ERROR_CODE)
            errorEntity.msg = "未知错误~"
            return errorEntity
        }
    }
}
