/*
 * Turns any error from the avatar compression stream into a BaseResult<File> with a code and a
 * message, so the subscriber gets an ordinary result instead of an error. PersonalInfoActivity
 * installs it with onErrorReturn. The checks run in order and the first one that matches wins,
 * with network availability tested before the error's type.
 */
package com.raltevex.support.ui.mine

import android.net.ParseException
import com.raltevex.network.NetworkContextWrapper
import com.raltevex.network.entity.BaseResult
import com.raltevex.network.utils.NetworkUtil
import com.google.gson.JsonParseException
import com.google.gson.stream.MalformedJsonException
import io.reactivex.functions.Function
import java.io.File
import java.net.ConnectException
import java.net.SocketTimeoutException
import javax.net.ssl.SSLHandshakeException
import org.apache.http.conn.ConnectTimeoutException
import org.json.JSONException
import retrofit2.HttpException

/**
 * 压缩头像结果映射
 * 将获取压缩结果异常的异常集中处理
 */
object CompressAvatarErrorMapper : Function<Throwable, BaseResult<File>> {
    override fun apply(it: Throwable): BaseResult<File> {
        it.printStackTrace()
        // The result is built by reflection through BaseResult's no-argument constructor, and its
        // data is never set here, so the subscriber's onNext sees null data and shows its
        // crop-failure toast.
        val result = BaseResult::class.java.newInstance() as BaseResult<File>
        when {
            // This check runs first, so while the device is offline even a timeout or a parse
            // error is reported as NETWORK_ERROR_CODE.
            !NetworkUtil.isNetworkAvailable(NetworkContextWrapper.getContext()) -> {
                result.apply {
                    code = BaseResult.NETWORK_ERROR_CODE
                    msg = "网络异常，请检查网络设置`"
                }
            }
            it is HttpException -> {
                when (it.code()) {
                    // Only these HTTP statuses are mapped here. Any other status sets nothing, so
                    // code and msg stay as the freshly constructed BaseResult has them.
                    401, 408, 500, 403, 404, 502, 503, 504 -> {
                        result.apply {
                            code = BaseResult.SERVER_ERROR_CODE
                            msg = "服务器开小差啦~"
                        }
                    }
                }
            }
            // Malformed or unparseable response data counts as a local error, not a server error.
            it is JsonParseException
                    || it is JSONException
                    || it is ParseException
                    || it is MalformedJsonException -> {
                result.apply {
                    code = BaseResult.LOCAL_ERROR_CODE
                    msg = "数据解析失败~"
                }
            }
            it is ConnectException -> {
                // 连接错误
                result.apply {
                    code = BaseResult.SERVER_ERROR_CODE
                    msg = "连接失败~"
                }
            }
            it is SSLHandshakeException -> {
                // 证书验证失败
                result.apply {
                    code = BaseResult.SERVER_ERROR_CODE
                    msg = "证书验证失败~"
                }
            }
            it is ConnectTimeoutException -> {
                // 连接超时
                result.apply {
                    code = BaseResult.SERVER_ERROR_CODE
                    msg = "连接超时~"
                }
            }
            // A read timeout gets the same server code and message as a connect timeout, so the
            // two look identical to the user.
            it is SocketTimeoutException -> {
                // 读取超时
                result.apply {
                    code = BaseResult.SERVER_ERROR_CODE
                    msg = "连接超时~"
                }
            }
            else -> {
                // Any other throwable, such as an exception from the compressor that matches none
                // of the types above, becomes LOCAL_ERROR_CODE.
                result.apply {
                    code = BaseResult.LOCAL_ERROR_CODE
                    msg = "未知错误~"
                }
            }
        }
        return result
    }
}
