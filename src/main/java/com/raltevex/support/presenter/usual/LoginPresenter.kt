/*
 * Requests an SMS verification code and performs login through UsualModel, delivering each outcome
 * to the ILoginView on the main thread. Both methods run the model's observable on the io
 * scheduler and pad the elapsed time to at least one second before switching to the main thread.
 * onErrorReturn turns any error into a BaseResult carrying an error code and a fixed message. The
 * view's callback therefore receives a result on both success and failure instead of an error
 * signal. The model must exist before either method runs.
 */
package com.raltevex.support.presenter.usual

import android.net.ParseException
import android.util.Log
import com.raltevex.network.NetworkContextWrapper
import com.raltevex.network.entity.BaseResult
import com.raltevex.network.utils.NetworkUtil
import com.raltevex.support.base.BaseObserver
import com.raltevex.support.base.BasePresenter
import com.raltevex.support.contract.UsualContract
import com.raltevex.support.entity.LoginEntity
import com.raltevex.support.model.UsualModel
import com.google.gson.JsonParseException
import com.google.gson.stream.MalformedJsonException
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.apache.http.conn.ConnectTimeoutException
import org.json.JSONException
import retrofit2.HttpException
import java.net.ConnectException
import java.net.SocketTimeoutException
import javax.net.ssl.SSLHandshakeException

/**
 * Binds ILoginView to UsualModel through BasePresenter; the view and model fields used below come
 * from that base class.
 */
class LoginPresenter(v:UsualContract.ILoginView):BasePresenter<UsualContract.ILoginView,UsualModel>(v), UsualContract.ILoginPresenter {

    /**
     * Sets the model that both request methods dereference with !!; if it is still null when they
     * run, they throw before any chain is built.
     */
    override fun createModel() {
        model = UsualModel()
    }

    override fun getSmsVerificationCode(tel: String) {
        val observable = model!!.getSmsVerificationCode(tel)
        // startTime is taken before subscription, so the measured time covers chain setup as well
        // as the request itself.
        val startTime = System.currentTimeMillis()

        // doOnSubscribe sits below subscribeOn, so showLoading runs on the thread that calls
        // subscribe, not on io.
        observable.subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .doOnNext {
                    // Runs on the io thread because it sits above observeOn, so the sleep below
                    // blocks a background thread, not the main thread.
                    val endTime = System.currentTimeMillis() - startTime
                    Log.e("presenter", "请求服务器花费时间：$endTime")
                    // Pads the visible wait to at least 1000 ms. A reply after 300 ms sleeps 700
                    // ms, while one after 1500 ms gives -500 and does not sleep.
                    val duration = 1000 - endTime
                    if (duration > 0) Thread.sleep(duration)
                }
                .doOnError {
                    val endTime = System.currentTimeMillis() - startTime
                    Log.e("presenter", "请求服务器花费时间：$endTime")
                    val duration = 1000 - endTime
                    if (duration > 0) Thread.sleep(duration)
                }
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { view?.showLoading() }
                .onErrorReturn { e ->
                    e.printStackTrace()

                    // Builds an empty result by reflection, which needs BaseResult to have a
                    // no-arg constructor; the cast to BaseResult<Any> is unchecked.
                    val result = BaseResult::class.java.newInstance() as BaseResult<Any>

                    // Connectivity is checked first, so while the device is offline every error,
                    // an HttpException included, is reported as a network error.
                    if (!NetworkUtil.isNetworkAvailable(NetworkContextWrapper.getContext())) {
                        //网络不可用，请检查您的网络设置
                        result.code = BaseResult.NETWORK_ERROR_CODE
                        result.msg = "网络异常，请检查网络设置`"
                    } else if (e is HttpException) {

                        // Only the listed status codes set code and msg. Any other status, say
                        // 400, falls to the empty else and leaves both as the constructor set
                        // them.
                        when (e.code()) {
                            401, 408, 500, 403, 404 ->                                            //这些错误一般都是服务器的问题，直接提醒用户服务器开小差啦
                            {
                                result.code = BaseResult.SERVER_ERROR_CODE
                                result.msg = "服务器开小差啦~"
                            }

                            502, 503, 504 -> {
                                result.msg = "服务器开小差啦~"
                                result.code = BaseResult.SERVER_ERROR_CODE
                            }

                            else -> {
                            }
                        }
                    } else if (e is JsonParseException
                            || e is JSONException
                            || e is android.net.ParseException
                            || e is MalformedJsonException) {
                        // Parsing failures of any of these four types count as local errors rather
                        // than server errors.
                        result.code = BaseResult.LOCAL_ERROR_CODE
                        result.msg = "数据解析失败~"
                    } else if (e is ConnectException) {
                        // Connection, certificate and timeout failures below all use the server
                        // error code, each with its own message; the two timeout types share one
                        // message.
                        result.code = BaseResult.SERVER_ERROR_CODE
                        result.msg = "连接失败~"
                    } else if (e is javax.net.ssl.SSLHandshakeException) {
                        result.code = BaseResult.SERVER_ERROR_CODE
                        result.msg = "证书验证失败~"
                    } else if (e is ConnectTimeoutException) {
                        result.code = BaseResult.SERVER_ERROR_CODE
                        result.msg = "连接超时~"
                    } else if (e is java.net.SocketTimeoutException) {
                        result.code = BaseResult.SERVER_ERROR_CODE
                        result.msg = "连接超时~"
                    } else {
                        // Any throwable not matched above becomes a local error with a generic
                        // message.
                        result.code = BaseResult.LOCAL_ERROR_CODE
                        result.msg = "未知错误~"
                    }
                    // The returned result is emitted as a normal item and the stream then
                    // completes, so the subscriber sees one item whether the request worked or
                    // failed.
                    result
                }
                .subscribe(object: BaseObserver<BaseResult<Any>,Any>(){
                    // Runs on the main thread after observeOn. It calls BaseObserver's onNext,
                    // then hands the result, success or error, to the view; view?. skips delivery
                    // when the view is null.
                    override fun onNext(t: BaseResult<Any>) {
                        super.onNext(t)
                        view?.onGetSmsVerificationCode(t)
                    }
                })
    }

    /**
     * Follows the same chain as getSmsVerificationCode, differing only in the model call, the
     * LoginEntity result type and the view callback.
     */
    override fun login(tel: String, verificationCode: String) {
        val observable = model!!.login(tel, verificationCode)
        val startTime = System.currentTimeMillis()
        observable.subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .doOnNext {
                    val endTime = System.currentTimeMillis() - startTime
                    Log.e("presenter", "请求服务器花费时间：$endTime")
                    val duration = 1000 - endTime
                    if (duration > 0) Thread.sleep(duration)
                }
                .doOnError {
                    val endTime = System.currentTimeMillis() - startTime
                    Log.e("presenter", "请求服务器花费时间：$endTime")
                    val duration = 1000 - endTime
                    if (duration > 0) Thread.sleep(duration)
                }
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { view?.showLoading() }
                .onErrorReturn { e ->
                    e.printStackTrace()

                    // Error results are typed BaseResult<LoginEntity> so that onErrorReturn
                    // matches the element type the subscriber below expects.
                    val result = BaseResult::class.java.newInstance() as BaseResult<LoginEntity>

                    if (!NetworkUtil.isNetworkAvailable(NetworkContextWrapper.getContext())) {
                        //网络不可用，请检查您的网络设置
                        result.code = BaseResult.NETWORK_ERROR_CODE
                        result.msg = "网络异常，请检查网络设置`"
                    } else if (e is HttpException) {

                        // Same status mapping as above: listed codes become server errors, and
                        // others keep the constructor's values.
                        when (e.code()) {
                            401, 408, 500, 403, 404 ->                                            //这些错误一般都是服务器的问题，直接提醒用户服务器开小差啦
                            {
                                result.code = BaseResult.SERVER_ERROR_CODE
                                result.msg = "服务器开小差啦~"
                            }

                            502, 503, 504 -> {
                                result.msg = "服务器开小差啦~"
                                result.code = BaseResult.SERVER_ERROR_CODE
                            }

                            else -> {
                            }
                        }
                    } else if (e is JsonParseException
                            || e is JSONException
                            || e is android.net.ParseException
                            || e is MalformedJsonException) {
                        result.code = BaseResult.LOCAL_ERROR_CODE
                        result.msg = "数据解析失败~"
                    } else if (e is ConnectException) {
                        result.code = BaseResult.SERVER_ERROR_CODE
                        result.msg = "连接失败~"
                    } else if (e is javax.net.ssl.SSLHandshakeException) {
                        result.code = BaseResult.SERVER_ERROR_CODE
                        result.msg = "证书验证失败~"
                    } else if (e is ConnectTimeoutException) {
                        result.code = BaseResult.SERVER_ERROR_CODE
                        result.msg = "连接超时~"
                    } else if (e is java.net.SocketTimeoutException) {
                        result.code = BaseResult.SERVER_ERROR_CODE
                        result.msg = "连接超时~"
                    } else {
                        result.code = BaseResult.LOCAL_ERROR_CODE
                        result.msg = "未知错误~"
                    }
                    result
                }
                .subscribe(object:BaseObserver<BaseResult<LoginEntity>,LoginEntity>(){
                    override fun onNext(t: BaseResult<LoginEntity>) {
                        super.onNext(t)
                        // The view receives both real login responses and the error results built
                        // above, so it must inspect code to tell them apart.
                        view?.onLogin(t)
                    }
                })
    }

}
