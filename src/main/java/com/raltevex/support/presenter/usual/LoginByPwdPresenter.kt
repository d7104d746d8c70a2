/*
 * Signs a user in with tel and password through UsualModel and reports the outcome to the login
 * view. The time of the request is captured up front and handed to HandleDelayOnNext and
 * HandleDelayOnError, which run on the io thread before the switch to the main thread. Failures
 * are mapped by onErrorReturn into a BaseResult<LoginEntity> with an error code and message, so
 * onLogin receives success and failure alike. createModel has to set model before login is called,
 * otherwise login throws NullPointerException.
 */
package com.raltevex.support.presenter.usual

import android.net.ParseException
import com.raltevex.network.NetworkContextWrapper
import com.raltevex.network.entity.BaseResult
import com.raltevex.network.utils.NetworkUtil
import com.raltevex.support.base.BaseObserver
import com.raltevex.support.base.BasePresenter
import com.raltevex.support.base.HandleDelayOnError
import com.raltevex.support.base.HandleDelayOnNext
import com.raltevex.support.base.HandleDelayOnSubscribe
import com.raltevex.support.contract.UsualContract
import com.raltevex.support.entity.LoginEntity
import com.raltevex.support.model.UsualModel
import com.google.gson.JsonParseException
import com.google.gson.stream.MalformedJsonException
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.net.ConnectException
import java.net.SocketTimeoutException
import javax.net.ssl.SSLHandshakeException
import org.apache.http.conn.ConnectTimeoutException
import org.json.JSONException
import retrofit2.HttpException

class LoginByPwdPresenter(v: UsualContract.ILoginByPwdView) : BasePresenter<UsualContract.ILoginByPwdView, UsualModel>(v), UsualContract.ILoginByPwdPresenter {

    /**
     * Supplies the UsualModel that login depends on; a null model makes login throw.
     */
    override fun createModel() {
        model = UsualModel()
    }

    override fun login(tel: String, password: String) {
        model?.apply {
            // let names the returned observable it, so the start time can be captured right beside
            // the chain that uses it.
            this@LoginByPwdPresenter.model!!.loginByPwd(tel, password).let {
                // Taken when login is called, just before subscribe in the same call, so it marks
                // the start of the request; the same value goes to both the success and the error
                // hook.
                val startTime = System.currentTimeMillis()
                // doOnNext and doOnError sit above observeOn, so they run on the io thread before
                // a result or error reaches the main thread; doOnSubscribe sits below observeOn
                // and receives this presenter.
                it.subscribeOn(Schedulers.io())
                        .unsubscribeOn(Schedulers.io())
                        .doOnNext(HandleDelayOnNext(startTime))
                        .doOnError(HandleDelayOnError(startTime))
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnSubscribe(HandleDelayOnSubscribe(this@LoginByPwdPresenter))
                        .onErrorReturn { t ->
                            t.printStackTrace()
                            // Map the failure to a result carrying an error code and a user message
                            @Suppress("UNCHECKED_CAST")
                            val result = BaseResult::class.java.newInstance() as BaseResult<LoginEntity>
                            // Network availability is tested before any exception type, so being
                            // offline wins: a ConnectException raised while offline yields
                            // NETWORK_ERROR_CODE.
                            if (!NetworkUtil.isNetworkAvailable(NetworkContextWrapper.context)) {
                                result.code = BaseResult.NETWORK_ERROR_CODE
                                result.msg = "\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u8bbe\u7f6e`"
                            } else if (t is HttpException) {
                                when (t.code()) {
                                    // These eight statuses, from 401 to 504, become
                                    // SERVER_ERROR_CODE.
                                    401, 408, 500, 403, 404, 502, 503, 504 -> {
                                        result.code = BaseResult.SERVER_ERROR_CODE
                                        result.msg = "\u670d\u52a1\u5668\u5f00\u5c0f\u5dee\u5566~"
                                    }
                                }
                            } else if (t is JsonParseException || t is JSONException
                                    || t is ParseException || t is MalformedJsonException) {
                                // Malformed or unparsable response bodies are classed under
                                // LOCAL_ERROR_CODE.
                                result.code = BaseResult.LOCAL_ERROR_CODE
                                result.msg = "\u6570\u636e\u89e3\u6790\u5931\u8d25~"
                            } else if (t is ConnectException) {
                                // Connection, certificate handshake and timeout failures share
                                // SERVER_ERROR_CODE, and the two timeout types also share one
                                // message.
                                result.code = BaseResult.SERVER_ERROR_CODE
                                result.msg = "\u8fde\u63a5\u5931\u8d25~"
                            } else if (t is SSLHandshakeException) {
                                result.code = BaseResult.SERVER_ERROR_CODE
                                result.msg = "\u8bc1\u4e66\u9a8c\u8bc1\u5931\u8d25~"
                            } else if (t is ConnectTimeoutException) {
                                result.code = BaseResult.SERVER_ERROR_CODE
                                result.msg = "\u8fde\u63a5\u8d85\u65f6~"
                            } else if (t is SocketTimeoutException) {
                                result.code = BaseResult.SERVER_ERROR_CODE
                                result.msg = "\u8fde\u63a5\u8d85\u65f6~"
                            } else {
                                // Catch-all for throwables not matched above, also treated as
                                // local.
                                result.code = BaseResult.LOCAL_ERROR_CODE
                                result.msg = "\u672a\u77e5\u9519\u8bef~"
                            }
                            // The mapped result becomes the single emission after the error, so
                            // the onNext below handles failed logins too.
                            result
                        }
                        .subscribe(object : BaseObserver<BaseResult<LoginEntity>, LoginEntity>() {
                            // Both real login results and mapped failures arrive here, and the
                            // code field is what separates them.
                            override fun onNext(t: BaseResult<LoginEntity>) {
                                super.onNext(t)
                                // With no view attached, no callback is made and the result is
                                // discarded.
                                view?.apply {
                                    onLogin(t)
                                }
                            }
                        })
            }

        } ?: throw NullPointerException()
    }
}
