/*
 * Maps a failure from the express-info request into a BaseResult whose payload type matches that
 * stream, so onErrorReturn in ExpressInfoPresenter can replace the error with a value the observer
 * passes to the view. The checks run top to bottom and the first match wins, so a ConnectException
 * never falls through to the generic branch, and both timeout types share one message.
 */
package com.raltevex.support.presenter.mine

import android.net.ParseException
import com.raltevex.network.NetworkContextWrapper
import com.raltevex.network.entity.BaseResult
import com.raltevex.network.utils.NetworkUtil
import com.raltevex.support.entity.DeliveryInfoEntity
import com.google.gson.JsonParseException
import com.google.gson.stream.MalformedJsonException
import io.reactivex.functions.Function
import java.net.ConnectException
import java.net.SocketTimeoutException
import javax.net.ssl.SSLHandshakeException
import org.apache.http.conn.ConnectTimeoutException
import org.json.JSONException
import retrofit2.HttpException

object ExpressInfoErrorMapper : Function<Throwable, BaseResult<List<DeliveryInfoEntity>>> {

    override fun apply(throwable: Throwable): BaseResult<List<DeliveryInfoEntity>> {
        throwable.printStackTrace()
        // Built by reflection, so BaseResult must keep a no-argument constructor; only code and
        // msg are assigned below.
        val result = BaseResult::class.java.newInstance() as BaseResult<List<DeliveryInfoEntity>>

        // Offline state takes priority over the throwable's type: with no network, every error
        // gets NETWORK_ERROR_CODE.
        if (!NetworkUtil.isNetworkAvailable(NetworkContextWrapper.getContext())) {
            result.code = BaseResult.NETWORK_ERROR_CODE
            result.msg = "网络异常，请检查网络设置`"
        } else if (throwable is HttpException) {
            when (throwable.code()) {
                // Listed HTTP statuses map to SERVER_ERROR_CODE; an unlisted one, such as 409,
                // leaves the result's fields untouched.
                401, 408, 500, 403, 404, 502, 503, 504 -> {
                    result.code = BaseResult.SERVER_ERROR_CODE
                    result.msg = "服务器开小差啦~"
                }
            }
        } else if (throwable is JsonParseException
                || throwable is JSONException
                || throwable is ParseException
                || throwable is MalformedJsonException) {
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

        return result
    }
}
