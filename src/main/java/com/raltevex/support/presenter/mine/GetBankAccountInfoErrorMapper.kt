/*
 * Converts a failed bank-account lookup into a BaseResult<BankAccountEntity> that carries only a
 * code and a message. Because it is used with onErrorReturn, the presenter's observer receives
 * failures through onNext. Branches are checked from connectivity, to HTTP status, to specific
 * exception types, with a catch-all local error at the end.
 */
package com.raltevex.support.presenter.mine

import android.net.ParseException
import com.raltevex.network.NetworkContextWrapper
import com.raltevex.network.entity.BaseResult
import com.raltevex.network.utils.NetworkUtil
import com.raltevex.support.entity.BankAccountEntity
import com.google.gson.JsonParseException
import com.google.gson.stream.MalformedJsonException
import io.reactivex.functions.Function
import java.net.ConnectException
import java.net.SocketTimeoutException
import javax.net.ssl.SSLHandshakeException
import org.apache.http.conn.ConnectTimeoutException
import org.json.JSONException
import retrofit2.HttpException

/**
 * The type parameter matches the upstream item type, which is what allows this object to be passed
 * to onErrorReturn on that stream.
 */
object GetBankAccountInfoErrorMapper : Function<Throwable, BaseResult<BankAccountEntity>> {
    override fun apply(t: Throwable): BaseResult<BankAccountEntity> {
        t.printStackTrace()
        // Only code and msg are set below; no BankAccountEntity is placed in the result.
        val result: BaseResult<BankAccountEntity> =
            BaseResult::class.java.newInstance() as BaseResult<BankAccountEntity>
        // Uses NetworkContextWrapper.context, so that context must be set before any request
        // fails.
        if (!NetworkUtil.isNetworkAvailable(NetworkContextWrapper.context)) {
            result.code = BaseResult.NETWORK_ERROR_CODE
            result.msg = "网络异常，请检查网络设置`"
        } else if (t is HttpException) {
            val error = t.code()
            // The eight statuses 401, 403, 404, 408, 500, 502, 503 and 504 share one outcome. Any
            // other status leaves the result exactly as constructed.
            when (error) {
                401 -> {
                    result.code = BaseResult.SERVER_ERROR_CODE
                    result.msg = "服务器开小差啦~"
                }
                408 -> {
                    result.code = BaseResult.SERVER_ERROR_CODE
                    result.msg = "服务器开小差啦~"
                }
                500 -> {
                    result.code = BaseResult.SERVER_ERROR_CODE
                    result.msg = "服务器开小差啦~"
                }
                502 -> {
                    result.code = BaseResult.SERVER_ERROR_CODE
                    result.msg = "服务器开小差啦~"
                }
                403 -> {
                    result.code = BaseResult.SERVER_ERROR_CODE
                    result.msg = "服务器开小差啦~"
                }
                404 -> {
                    result.code = BaseResult.SERVER_ERROR_CODE
                    result.msg = "服务器开小差啦~"
                }
                503 -> {
                    result.code = BaseResult.SERVER_ERROR_CODE
                    result.msg = "服务器开小差啦~"
                }
                504 -> {
                    result.code = BaseResult.SERVER_ERROR_CODE
                    result.msg = "服务器开小差啦~"
                }
            }
        } else if (t is JsonParseException || t is JSONException || t is ParseException || t is MalformedJsonException) {
            result.code = BaseResult.LOCAL_ERROR_CODE
            result.msg = "数据解析失败~"
        } else if (t is ConnectException) {
            result.code = BaseResult.SERVER_ERROR_CODE
            result.msg = "连接失败~"
        } else if (t is SSLHandshakeException) {
            result.code = BaseResult.SERVER_ERROR_CODE
            result.msg = "证书验证失败~"
        } else if (t is ConnectTimeoutException) {
            result.code = BaseResult.SERVER_ERROR_CODE
            result.msg = "连接超时~"
        } else if (t is SocketTimeoutException) {
            result.code = BaseResult.SERVER_ERROR_CODE
            result.msg = "连接超时~"
        } else {
            // The fallback for every throwable not named above.
            result.code = BaseResult.LOCAL_ERROR_CODE
            result.msg = "未知错误~"
        }
        return result
    }
}
