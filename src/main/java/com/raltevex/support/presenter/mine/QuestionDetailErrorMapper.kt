/*
 * Converts any Throwable from the question-detail request into a new BaseResult<QuestionEntity>
 * whose code and msg describe the failure, so the Rx stream can go on with a value instead of an
 * error. Network availability is checked first. Only when the device is online does the exception
 * type decide the result, tried in order: HTTP status, JSON or parse failure, connect failure, SSL
 * handshake, then the two timeout types. Anything else becomes a local unknown error.
 */
package com.raltevex.support.presenter.mine

import android.net.ParseException
import com.raltevex.network.NetworkContextWrapper
import com.raltevex.network.entity.BaseResult
import com.raltevex.network.utils.NetworkUtil
import com.raltevex.support.entity.QuestionEntity
import com.google.gson.JsonParseException
import com.google.gson.stream.MalformedJsonException
import io.reactivex.functions.Function
import org.apache.http.conn.ConnectTimeoutException
import org.json.JSONException
import retrofit2.HttpException
import java.net.ConnectException
import java.net.HttpURLConnection
import java.net.SocketTimeoutException
import javax.net.ssl.SSLHandshakeException

/**
 * Turns a request error into a result that carries an error code and a message for the user.
 */
object QuestionDetailErrorMapper : Function<Throwable, BaseResult<QuestionEntity>> {

    override fun apply(it: Throwable): BaseResult<QuestionEntity> {
        it.printStackTrace()
        // The result is built by reflection from the raw BaseResult class, so BaseResult needs an
        // accessible no-argument constructor, and the cast to the QuestionEntity type is
        // unchecked.
        val result: BaseResult<QuestionEntity> = BaseResult::class.java.newInstance() as BaseResult<QuestionEntity>
        // Being offline takes priority: with no network the exception type is ignored and a
        // network error is returned.
        if(!NetworkUtil.isNetworkAvailable(NetworkContextWrapper.context)) {
            result.code = BaseResult.NETWORK_ERROR_CODE
            result.msg = "网络异常，请检查网络设置`"
        } else if(it is HttpException) {
            // Only the listed statuses set a code and message. Any other status, such as 400,
            // leaves both as the new instance holds them.
            when(it.code()) {
                HttpURLConnection.HTTP_UNAUTHORIZED, HttpURLConnection.HTTP_CLIENT_TIMEOUT,
                HttpURLConnection.HTTP_INTERNAL_ERROR, HttpURLConnection.HTTP_FORBIDDEN,
                HttpURLConnection.HTTP_NOT_FOUND, HttpURLConnection.HTTP_BAD_GATEWAY,
                HttpURLConnection.HTTP_UNAVAILABLE, HttpURLConnection.HTTP_GATEWAY_TIMEOUT -> {
                    result.code = BaseResult.SERVER_ERROR_CODE
                    result.msg = "服务器开小差啦~"
                }
            }
        } else if(it is JsonParseException || it is JSONException || it is ParseException || it is MalformedJsonException) {
            result.code = BaseResult.LOCAL_ERROR_CODE
            result.msg = "数据解析失败~"
        } else if(it is ConnectException) {
            result.code = BaseResult.SERVER_ERROR_CODE
            result.msg = "连接失败~"
        } else if(it is SSLHandshakeException) {
            result.code = BaseResult.SERVER_ERROR_CODE
            result.msg = "证书验证失败~"
        } else if(it is ConnectTimeoutException) {
            result.code = BaseResult.SERVER_ERROR_CODE
            result.msg = "连接超时~"
        } else if(it is SocketTimeoutException) {
            result.code = BaseResult.SERVER_ERROR_CODE
            result.msg = "连接超时~"
        } else {
            result.code = BaseResult.LOCAL_ERROR_CODE
            result.msg = "未知错误~"
        }
        return result
    }
}
