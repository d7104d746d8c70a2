/*
 * Converts any Throwable from the address-list request into a BaseResult for onErrorReturn in
 * ConfirmOrderPresenter.getAddressListData, so the view receives a value instead of an error.
 * apply checks NetworkUtil.isNetworkAvailable before the exception type. It then sets code to
 * NETWORK_ERROR_CODE, SERVER_ERROR_CODE or LOCAL_ERROR_CODE, with a matching message in msg.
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
import java.net.SocketTimeoutException

import javax.net.ssl.SSLHandshakeException

import org.apache.http.conn.ConnectTimeoutException
import org.json.JSONException

import retrofit2.HttpException

class AddressListErrorHandler<T> : Function<Throwable, BaseResult<T>> {
    override fun apply(it: Throwable): BaseResult<T> {
        it.printStackTrace()
        // The result is built by reflection through the no-argument constructor and cast
        // unchecked, because T is erased at runtime.
        val tResult = BaseResult::class.java.newInstance() as BaseResult<T>
        // This check comes first, so whenever isNetworkAvailable returns false, even an
        // HttpException or a parse error is reported with NETWORK_ERROR_CODE.
        if (!NetworkUtil.isNetworkAvailable(NetworkContextWrapper.getContext())) {
            tResult.code = BaseResult.NETWORK_ERROR_CODE
            tResult.msg = "网络异常，请检查网络设置`"
        } else if (it is HttpException) {
            // Only the listed status codes set code and msg. Any other status, such as 400,
            // returns the instance with its constructor defaults.
            when (it.code()) {
                401, 408, 500, 403, 404 -> {
                    tResult.code = BaseResult.SERVER_ERROR_CODE
                    tResult.msg = "服务器开小差啦~"
                }
                502, 503, 504 -> {
                    tResult.code = BaseResult.SERVER_ERROR_CODE
                    tResult.msg = "服务器开小差啦~"
                }
            }
        } else if (it is JsonParseException || it is JSONException
                || it is ParseException || it is MalformedJsonException) {
            tResult.code = BaseResult.LOCAL_ERROR_CODE
            tResult.msg = "数据解析失败~"
        } else if (it is ConnectException) {
            tResult.code = BaseResult.SERVER_ERROR_CODE
            tResult.msg = "连接失败~"
        } else if (it is SSLHandshakeException) {
            tResult.code = BaseResult.SERVER_ERROR_CODE
            tResult.msg = "证书验证失败~"
        } else if (it is ConnectTimeoutException) {
            tResult.code = BaseResult.SERVER_ERROR_CODE
            tResult.msg = "连接超时~"
        } else if (it is SocketTimeoutException) {
            tResult.code = BaseResult.SERVER_ERROR_CODE
            tResult.msg = "连接超时~"
        } else {
            tResult.code = BaseResult.LOCAL_ERROR_CODE
            tResult.msg = "未知错误~"
        }
        return tResult
    }
}
