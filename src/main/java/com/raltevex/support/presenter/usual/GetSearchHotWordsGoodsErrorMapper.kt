/*
 * Converts a failure of the goods hot-words request into a BaseResult holding an error code and
 * message, so SearchRecordPresenter can complete the stream through onErrorReturn. Network
 * availability decides first; if the device is online, the throwable's class is matched in order
 * against HTTP, parsing, connection, SSL and timeout types, and anything else becomes an unknown
 * local error.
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

object GetSearchHotWordsGoodsErrorMapper : Function<Throwable, BaseResult<*>> {
  @Throws(Exception::class)
  override fun apply(throwable: Throwable): BaseResult<*> {
    // Prints the trace to standard error before mapping.
    throwable.printStackTrace()
    val result = BaseResult::class.java.newInstance()
    // The connectivity check runs on whatever thread delivers the error; in the presenter that is
    // the main thread.
    if (!NetworkUtil.isNetworkAvailable(NetworkContextWrapper.getContext())) {
      result.code = BaseResult.NETWORK_ERROR_CODE
      result.msg = "网络异常，请检查网络设置`"
    } else if (throwable is HttpException) {
      // Listed 4xx and 5xx statuses set SERVER_ERROR_CODE; other statuses leave the result's
      // defaults in place.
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
      result.code = BaseResult.LOCAL_ERROR_CODE
      result.msg = "数据解析失败~"
    } else if (throwable is ConnectException) {
      // Failures to open a connection count as server-side, not local.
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
      // Fallback for every type not matched above.
      result.code = BaseResult.LOCAL_ERROR_CODE
      result.msg = "未知错误~"
    }
    return result
  }
}
