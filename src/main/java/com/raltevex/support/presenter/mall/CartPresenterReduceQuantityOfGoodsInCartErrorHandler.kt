/*
 * Maps errors from the reduce-quantity request to a BaseResult, which CartPresenter's
 * onErrorReturn then emits in place of the failure. The object is stateless, and every call builds
 * its own result. Conditions are tested in order and the first match decides, with network
 * availability tested before the exception's type.
 */
package com.raltevex.support.presenter.mall

import android.net.ParseException
import com.raltevex.network.NetworkContextWrapper
import com.raltevex.network.entity.BaseResult
import com.raltevex.network.utils.NetworkUtil
import com.google.gson.JsonParseException
import com.google.gson.stream.MalformedJsonException
import io.reactivex.functions.Function
import java.net.ConnectException
import java.net.HttpURLConnection
import java.net.SocketTimeoutException
import javax.net.ssl.SSLHandshakeException
import org.apache.http.conn.ConnectTimeoutException
import org.json.JSONException
import retrofit2.HttpException

/** Maps a request error to a BaseResult carrying an error code and message. */
object CartPresenterReduceQuantityOfGoodsInCartErrorHandler : Function<Throwable, BaseResult<*>> {

    /**
     * Printing happens unconditionally, before classification, so offline errors are logged as
     * well.
     */
    override fun apply(it: Throwable): BaseResult<*> {
        it.printStackTrace()
        // Reflective creation through the no-argument constructor; newInstance throws if
        // BaseResult lacks one.
        val baseResult = BaseResult::class.java.newInstance()
        // No connection wins over everything else, so all exceptions get NETWORK_ERROR_CODE while
        // offline.
        if (!NetworkUtil.isNetworkAvailable(NetworkContextWrapper.context)) {
            baseResult.code = BaseResult.NETWORK_ERROR_CODE
            baseResult.msg = "网络异常，请检查网络设置`"
        } else if (it is HttpException) {
            // Only 401, 403, 404, 408, 500, 502, 503 and 504 are mapped; another status such as
            // 422 leaves code and msg as constructed.
            when (it.code()) {
                HttpURLConnection.HTTP_UNAUTHORIZED, HttpURLConnection.HTTP_CLIENT_TIMEOUT, HttpURLConnection.HTTP_INTERNAL_ERROR, HttpURLConnection.HTTP_FORBIDDEN, HttpURLConnection.HTTP_NOT_FOUND, HttpURLConnection.HTTP_BAD_GATEWAY, HttpURLConnection.HTTP_UNAVAILABLE, HttpURLConnection.HTTP_GATEWAY_TIMEOUT -> {
                    baseResult.code = BaseResult.SERVER_ERROR_CODE
                    baseResult.msg = "服务器开小差啦~"
                }
            }
        } else if (it is JsonParseException || it is JSONException || it is ParseException || it is MalformedJsonException) {
            // Parsing errors from the three JSON/parse libraries are reported with the local code.
            baseResult.code = BaseResult.LOCAL_ERROR_CODE
            baseResult.msg = "数据解析失败~"
        } else if (it is ConnectException) {
            baseResult.code = BaseResult.SERVER_ERROR_CODE
            baseResult.msg = "连接失败~"
        } else if (it is SSLHandshakeException) {
            baseResult.code = BaseResult.SERVER_ERROR_CODE
            baseResult.msg = "证书验证失败~"
        } else if (it is ConnectTimeoutException) {
            baseResult.code = BaseResult.SERVER_ERROR_CODE
            // Apache's ConnectTimeoutException and java.net's SocketTimeoutException share this
            // code and message.
            baseResult.msg = "连接超时~"
        } else if (it is SocketTimeoutException) {
            baseResult.code = BaseResult.SERVER_ERROR_CODE
            baseResult.msg = "连接超时~"
        } else {
            // Any Throwable not caught above, such as an IllegalStateException, lands here with
            // LOCAL_ERROR_CODE.
            baseResult.code = BaseResult.LOCAL_ERROR_CODE
            baseResult.msg = "未知错误~"
        }
        // Becomes the stream's last item, reaching the observer through onNext.
        return baseResult
    }

}
