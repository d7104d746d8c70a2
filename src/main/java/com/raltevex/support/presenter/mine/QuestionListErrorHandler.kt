/*
 * Turns any Throwable from the question-list stream into a BaseResult with an error code and a
 * user-facing message, so the stream emits a value instead of failing. It checks connectivity
 * first, then tests the exception type in a fixed order, and returns a new result whose data is
 * never set.
 */
package com.raltevex.support.presenter.mine

import android.net.ParseException
import com.raltevex.network.NetworkContextWrapper
import com.raltevex.network.entity.BaseResult
import com.raltevex.network.errorhandler.ErrorHandler
import com.raltevex.network.utils.NetworkUtil
import com.raltevex.support.entity.QuestionGroupEntity
import com.google.gson.JsonParseException
import com.google.gson.stream.MalformedJsonException
import io.reactivex.functions.Function
import java.net.ConnectException
import java.net.SocketTimeoutException
import javax.net.ssl.SSLHandshakeException
import org.apache.http.conn.ConnectTimeoutException
import org.json.JSONException
import retrofit2.HttpException

object QuestionListErrorHandler : Function<Throwable, BaseResult<List<QuestionGroupEntity>>> {

    override fun apply(it: Throwable): BaseResult<List<QuestionGroupEntity>> {
        ErrorHandler.apply {
            it.printStackTrace()
            //通过反射得到结果对象
            val result = (BaseResult::class.java.newInstance() as BaseResult<List<QuestionGroupEntity>>)
            // Connectivity is tested before the exception type, so while the device is offline
            // even an HttpException or a parse error is reported with NETWORK_ERROR_CODE.
            if (!NetworkUtil.isNetworkAvailable(NetworkContextWrapper.getContext())) {
                result.code = BaseResult.NETWORK_ERROR_CODE
                result.msg = "网络异常，请检查网络设置`"
            } else if (it is HttpException) {
                // Both branches set the same code and message; a status not listed, such as 400,
                // matches no branch and the result keeps the values newInstance left.
                when (it.code()) {

                    408, 401, 403, 404, 500 -> {//服务器异常
                        result.code = BaseResult.SERVER_ERROR_CODE
                        result.msg = "服务器开小差啦~"
                    }

                    502, 503, 504 -> {//服务器连接失败
                        result.code = BaseResult.SERVER_ERROR_CODE
                        result.msg = "服务器开小差啦~"
                    }
                }
            } else if (it is JsonParseException
                || it is JSONException
                || it is ParseException
                || it is MalformedJsonException
            ) {
                // Parse failures count as local errors, while the connection failures below use
                // SERVER_ERROR_CODE.
                result.code = BaseResult.LOCAL_ERROR_CODE
                result.msg = "数据解析失败~"
            } else if (it is ConnectException) {
                result.code = BaseResult.SERVER_ERROR_CODE
                result.msg = "连接失败~"
            } else if (it is SSLHandshakeException) {
                result.code = BaseResult.SERVER_ERROR_CODE
                result.msg = "证书验证失败~"
            } else if (it is ConnectTimeoutException) {
                result.code = BaseResult.SERVER_ERROR_CODE
                result.msg = "连接超时~"
            } else if (it is SocketTimeoutException) {
                result.code = BaseResult.SERVER_ERROR_CODE
                result.msg = "连接超时~"
            } else {
                // Anything not matched above ends here, including an index error thrown while the
                // presenter builds its list.
                result.code = BaseResult.LOCAL_ERROR_CODE
                result.msg = "未知错误~"
            }

            return result
        }
    }
}
