/*
 * Maps any Throwable from the goods-list request onto a new BaseResult, so the stream emits a
 * value instead of ending with an error. The checks run in a fixed order. Connectivity is tested
 * first, so with no network every failure is reported as a network error, whatever its type. HTTP
 * status, parsing, connection, TLS and timeout failures are then matched by type, and anything
 * else falls through to a local error. Only code and msg are set on the result.
 */
package com.raltevex.support.presenter.mall

import android.net.ParseException

import com.raltevex.network.NetworkContextWrapper
import com.raltevex.network.entity.BaseResult
import com.raltevex.network.errorhandler.ErrorHandler
import com.raltevex.network.utils.NetworkUtil
import com.raltevex.support.entity.BaseGoodsEntity
import com.raltevex.support.entity.PageWrapperEntity
import com.google.gson.JsonParseException
import com.google.gson.stream.MalformedJsonException

import io.reactivex.functions.Function

import java.net.ConnectException
import java.net.SocketTimeoutException

import javax.net.ssl.SSLHandshakeException

import org.apache.http.conn.ConnectTimeoutException
import org.json.JSONException

import retrofit2.HttpException

// Turns a request failure into a result carrying an error code and message.
object ErrorResultMapper : Function<Throwable, BaseResult<PageWrapperEntity<List<BaseGoodsEntity>>>> {
    @Suppress("UNCHECKED_CAST")
    override fun apply(t: Throwable): BaseResult<PageWrapperEntity<List<BaseGoodsEntity>>> {
        return with(ErrorHandler) {
            t.printStackTrace()
            // The BaseResult is created by reflection through its no-argument constructor. The
            // cast is unchecked because the generic type is erased at runtime, which is why the
            // warning is suppressed above.
            val result = BaseResult::class.java.newInstance() as BaseResult<PageWrapperEntity<List<BaseGoodsEntity>>>
            when {
                !NetworkUtil.isNetworkAvailable(NetworkContextWrapper.context) -> {
                    result.code = BaseResult.NETWORK_ERROR_CODE
                    result.msg = "\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u8bbe\u7f6e`"
                }
                t is HttpException -> when (t.code()) {
                    401, 408, 500, 403, 404, 502, 503, 504 -> {
                        result.code = BaseResult.SERVER_ERROR_CODE
                        result.msg = "\u670d\u52a1\u5668\u5f00\u5c0f\u5dee\u5566~"
                    }
                }
                // Gson and org.json parse failures, together with Android's ParseException, all
                // count as local errors rather than server errors.
                t is JsonParseException || t is JSONException || t is ParseException || t is MalformedJsonException -> {
                    result.code = BaseResult.LOCAL_ERROR_CODE
                    result.msg = "\u6570\u636e\u89e3\u6790\u5931\u8d25~"
                }
                t is ConnectException -> {
                    result.code = BaseResult.SERVER_ERROR_CODE
                    result.msg = "\u8fde\u63a5\u5931\u8d25~"
                }
                t is SSLHandshakeException -> {
                    result.code = BaseResult.SERVER_ERROR_CODE
                    result.msg = "\u8bc1\u4e66\u9a8c\u8bc1\u5931\u8d25~"
                }
                // The Apache connect timeout and the socket read timeout share one code and one
                // message.
                t is ConnectTimeoutException -> {
                    result.code = BaseResult.SERVER_ERROR_CODE
                    result.msg = "\u8fde\u63a5\u8d85\u65f6~"
                }
                t is SocketTimeoutException -> {
                    result.code = BaseResult.SERVER_ERROR_CODE
                    result.msg = "\u8fde\u63a5\u8d85\u65f6~"
                }
                else -> {
                    result.code = BaseResult.LOCAL_ERROR_CODE
                    result.msg = "\u672a\u77e5\u9519\u8bef~"
                }
            }
            result
        }
    }
}
