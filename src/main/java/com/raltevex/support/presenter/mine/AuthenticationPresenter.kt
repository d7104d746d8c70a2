/*
 * Requests an SMS code for a phone number, or checks a phone number with a code, through
 * UsualModel, and passes each outcome to the view if one is attached. Both methods build the same
 * Rx chain. The request runs on the io scheduler and start-time handlers are attached. Results
 * then move to the main thread, and onErrorReturn turns any error into a BaseResult, so the view
 * gets a result for failures as well as successes.
 */
package com.raltevex.support.presenter.mine

import android.net.ParseException
import com.raltevex.network.NetworkContextWrapper
import com.raltevex.network.entity.BaseResult
import com.raltevex.network.utils.NetworkUtil
import com.raltevex.support.base.BaseObserver
import com.raltevex.support.base.BasePresenter
import com.raltevex.support.base.HandleDelayOnError
import com.raltevex.support.base.HandleDelayOnNext
import com.raltevex.support.base.HandleDelayOnSubscribe
import com.raltevex.support.contract.MineContract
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
 * Hands the view to BasePresenter, which supplies the view and model properties used below.
 */
class AuthenticationPresenter(v: MineContract.IAuthenticationView) : BasePresenter<MineContract.IAuthenticationView, UsualModel>(v), MineContract.IAuthenticationPresenter {


    /**
     * Sets the model that both request methods use; if this has not run, they throw at model!!.
     */
    override fun createModel() {
        model = UsualModel()
    }

    override fun getSmsVerificationCode(tel: String) {
        // Taken before the request is built and given to both delay handlers, so they share one
        // start time for this call.
        val currentTimeMillis = System.currentTimeMillis()
        // doOnNext and doOnError sit before observeOn, so they run on the upstream thread, not the
        // main thread. onErrorReturn sits after it, so the error mapping, including the network
        // check, runs on the main thread.
        model!!.getSmsVerificationCode(tel)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .doOnNext(HandleDelayOnNext(currentTimeMillis))
                .doOnError(HandleDelayOnError(currentTimeMillis))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(HandleDelayOnSubscribe(this))
                .onErrorReturn {
                    // Turns the failure into a result carrying an error code and message
                    it.printStackTrace()
                    // The class literal has no type argument, so the cast is unchecked;
                    // newInstance needs a public no-argument constructor on BaseResult.
                    @Suppress("UNCHECKED_CAST")
                    val result = BaseResult::class.java.newInstance() as BaseResult<Any>
                    // Connectivity is checked first, so an offline device gets NETWORK_ERROR_CODE
                    // even when the error is, for example, an HttpException 503 or a timeout.
                    if (!NetworkUtil.isNetworkAvailable(NetworkContextWrapper.context)) {
                        result.code = BaseResult.NETWORK_ERROR_CODE
                        result.msg = "\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u8bbe\u7f6e`"
                    } else if (it is HttpException) {
                        when (it.code()) {
                            // Only these status codes are mapped; for another, such as 400,
                            // nothing is set here and the result keeps the code and message a new
                            // BaseResult starts with.
                            401, 408, 500, 403, 404, 502, 503, 504 -> {
                                result.code = BaseResult.SERVER_ERROR_CODE
                                result.msg = "\u670d\u52a1\u5668\u5f00\u5c0f\u5dee\u5566~"
                            }
                        }
                    } else if (it is JsonParseException || it is JSONException
                            || it is ParseException || it is MalformedJsonException) {
                        result.code = BaseResult.LOCAL_ERROR_CODE
                        result.msg = "\u6570\u636e\u89e3\u6790\u5931\u8d25~"
                    } else if (it is ConnectException) {
                        result.code = BaseResult.SERVER_ERROR_CODE
                        result.msg = "\u8fde\u63a5\u5931\u8d25~"
                    } else if (it is SSLHandshakeException) {
                        result.code = BaseResult.SERVER_ERROR_CODE
                        result.msg = "\u8bc1\u4e66\u9a8c\u8bc1\u5931\u8d25~"
                    } else if (it is ConnectTimeoutException) {
                        result.code = BaseResult.SERVER_ERROR_CODE
                        result.msg = "\u8fde\u63a5\u8d85\u65f6~"
                    } else if (it is SocketTimeoutException) {
                        // Both timeout types map to the same code and message.
                        result.code = BaseResult.SERVER_ERROR_CODE
                        result.msg = "\u8fde\u63a5\u8d85\u65f6~"
                    } else {
                        // Any throwable not matched above falls back to LOCAL_ERROR_CODE.
                        result.code = BaseResult.LOCAL_ERROR_CODE
                        result.msg = "\u672a\u77e5\u9519\u8bef~"
                    }
                    // Returning a value makes the stream emit it through onNext and then complete,
                    // instead of ending with onError.
                    result
                }
                .subscribe(object : BaseObserver<BaseResult<Any>, Any>() {
                    override fun onNext(t: BaseResult<Any>) {
                        super.onNext(t)
                        // The safe call skips the update when no view is attached.
                        view?.onGetSmsVerificationCode(t)
                    }
                })
    }

    /**
     * Uses the same chain and error mapping as getSmsVerificationCode; only the model call and the
     * view callback differ, so a change to the mapping belongs in both methods.
     */
    override fun verifyVerificationCode(tel: String, verificationCode: String) {
        val currentTimeMillis = System.currentTimeMillis()
        model!!.verifyVerificationCode(tel, verificationCode)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .doOnNext(HandleDelayOnNext(currentTimeMillis))
                .doOnError(HandleDelayOnError(currentTimeMillis))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(HandleDelayOnSubscribe(this))
                .onErrorReturn {
                    // Turns the failure into a result carrying an error code and message
                    it.printStackTrace()
                    @Suppress("UNCHECKED_CAST")
                    val result = BaseResult::class.java.newInstance() as BaseResult<Any>
                    if (!NetworkUtil.isNetworkAvailable(NetworkContextWrapper.context)) {
                        result.code = BaseResult.NETWORK_ERROR_CODE
                        result.msg = "\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u8bbe\u7f6e`"
                    } else if (it is HttpException) {
                        when (it.code()) {
                            401, 408, 500, 403, 404, 502, 503, 504 -> {
                                result.code = BaseResult.SERVER_ERROR_CODE
                                result.msg = "\u670d\u52a1\u5668\u5f00\u5c0f\u5dee\u5566~"
                            }
                        }
                    } else if (it is JsonParseException || it is JSONException
                            || it is ParseException || it is MalformedJsonException) {
                        result.code = BaseResult.LOCAL_ERROR_CODE
                        result.msg = "\u6570\u636e\u89e3\u6790\u5931\u8d25~"
                    } else if (it is ConnectException) {
                        result.code = BaseResult.SERVER_ERROR_CODE
                        result.msg = "\u8fde\u63a5\u5931\u8d25~"
                    } else if (it is SSLHandshakeException) {
                        result.code = BaseResult.SERVER_ERROR_CODE
                        result.msg = "\u8bc1\u4e66\u9a8c\u8bc1\u5931\u8d25~"
                    } else if (it is ConnectTimeoutException) {
                        result.code = BaseResult.SERVER_ERROR_CODE
                        result.msg = "\u8fde\u63a5\u8d85\u65f6~"
                    } else if (it is SocketTimeoutException) {
                        result.code = BaseResult.SERVER_ERROR_CODE
                        result.msg = "\u8fde\u63a5\u8d85\u65f6~"
                    } else {
                        result.code = BaseResult.LOCAL_ERROR_CODE
                        result.msg = "\u672a\u77e5\u9519\u8bef~"
                    }
                    result
                }
                .subscribe(object : BaseObserver<BaseResult<Any>, Any>() {
                    override fun onNext(t: BaseResult<Any>) {
                        super.onNext(t)
                        // Failures reach this callback too, as results carrying the codes set
                        // above.
                        view?.onVerifyVerificationCode(t)
                    }
                })
    }

}
