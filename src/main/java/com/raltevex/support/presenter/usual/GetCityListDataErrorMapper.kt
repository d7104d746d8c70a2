/*
 * Maps a failure of the city-list request to a BaseResult with an error code and message, letting
 * onErrorReturn in SearchRecordPresenter.getCityListData replace the error with a value the view
 * can show. The device's network state is checked first; only when it is online does the
 * throwable's type choose among server, parse, connection, certificate and timeout results.
 * Unmatched types fall through to a local unknown-error result.
 */
package com.raltevex.support.presenter.usual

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

object GetCityListDataErrorMapper : Function<Throwable, BaseResult<*>> {
    @Throws(Exception::class)
    override fun apply(throwable: Throwable): BaseResult<*> {
        throwable.printStackTrace()
        // newInstance calls the no-arg constructor reflectively and passes on anything it throws,
        // which is why apply is marked @Throws.
        val result = BaseResult::class.java.newInstance()
        // Offline wins over everything: an HttpException 500 seen without a network still yields
        // NETWORK_ERROR_CODE.
        if (!NetworkUtil.isNetworkAvailable(NetworkContextWrapper.getContext())) {
            result.code = BaseResult.NETWORK_ERROR_CODE
            result.msg = "网络异常，请检查网络设置`"
        } else if (throwable is HttpException) {
            // Only the eight listed statuses get a code and message; a 409, for instance, returns
            // the freshly constructed result untouched.
            when (throwable.code()) {
                401, 408, 500, 403, 404 -> {
                    result.code = BaseResult.SERVER_ERROR_CODE
                    result.msg = "服务器开小差啦~"
                }
                502, 503, 504 -> {
                    result.code = BaseResult.SERVER_ERROR_CODE
                    result.msg = "服务器开小差啦~"
                }
                else -> {
                }
            }
        } else if (throwable is JsonParseException
            || throwable is JSONException
            || throwable is ParseException
            || throwable is MalformedJsonException
        ) {
            // Gson, org.json and android.net parse failures all share LOCAL_ERROR_CODE, since they
            // arise on the device after a response arrived.
            result.code = BaseResult.LOCAL_ERROR_CODE
            result.msg = "数据解析失败~"
        } else if (throwable is ConnectException) {
            result.code = BaseResult.SERVER_ERROR_CODE
            result.msg = "连接失败~"
        } else if (throwable is SSLHandshakeException) {
            result.code = BaseResult.SERVER_ERROR_CODE
            result.msg = "证书验证失败~"
        } else if (throwable is ConnectTimeoutException) {
            result.code = BaseResult.SERVER_ERROR_CODE
            result.msg = "连接超时~"
        } else if (throwable is SocketTimeoutException) {
            result.code = BaseResult.SERVER_ERROR_CODE
            result.msg = "连接超时~"
        } else {
            result.code = BaseResult.LOCAL_ERROR_CODE
            result.msg = "未知错误~"
        }
        // A result is returned for every input; apply never rethrows the throwable.
        return result
    }
}
