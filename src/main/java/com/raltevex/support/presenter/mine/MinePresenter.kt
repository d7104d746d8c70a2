/*
 * Loads data for the view's page: the user info, held back until a minimum time has passed, and
 * the customer service text. Each request works on an io thread and switches to the Android main
 * thread. Each request also turns any failure into a BaseResult with an error code and a fixed
 * message, so the view gets both outcomes through one callback per request. Both request methods
 * dereference model with !!, so createModel must have run before either is called.
 */
package com.raltevex.support.presenter.mine

import android.net.ParseException
import com.raltevex.network.NetworkContextWrapper
import com.raltevex.network.entity.BaseResult
import com.raltevex.network.utils.NetworkUtil
import com.raltevex.support.base.BaseObserver
import com.raltevex.support.base.BasePresenter
import com.raltevex.support.contract.MineContract
import com.raltevex.support.entity.UserInfoEntity
import com.raltevex.support.model.MineModel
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

class MinePresenter(v: MineContract.IMineView) :
    BasePresenter<MineContract.IMineView, MineModel>(v), MineContract.IMinePresenter {

    override fun createModel() {
        model = MineModel()
    }

    override fun getMineInfoData() {
        // Minimum time in milliseconds between the start of the call and the moment its outcome is
        // let through. A reply after 200 ms is held for another 350 ms, while one after 700 ms
        // passes at once.
        val delay = 550
        // This start time is taken when getMineInfoData runs, so the measured time covers the
        // whole model call.
        val currentTime = System.currentTimeMillis()
        model!!.getMineInfo()
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            // Hold the outcome back until at least `delay` ms have passed since the request started
            .doOnNext {
                // This sits before observeOn, so it runs on the io thread and Thread.sleep blocks
                // a background worker, not the main thread.
                val elapsed = System.currentTimeMillis() - currentTime
                if (elapsed < delay) Thread.sleep(delay - elapsed)
            }
            .doOnError {
                // The same padding applies on failure. An error converted by onErrorReturn
                // therefore also arrives no sooner than delay ms after the start.
                val elapsed = System.currentTimeMillis() - currentTime
                if (elapsed < delay) Thread.sleep(delay - elapsed)
            }
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { addDisposable(it) }
            .onErrorReturn { throwable ->
                throwable.printStackTrace()
                // Turn the failure into a result carrying an error code and message
                val result = BaseResult::class.java.newInstance()
                // The network check comes first, so when offline every throwable gets
                // NETWORK_ERROR_CODE, whatever its type.
                when {
                    !NetworkUtil.isNetworkAvailable(NetworkContextWrapper.context) -> {
                        result.code = BaseResult.NETWORK_ERROR_CODE
                        result.msg = "\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u8bbe\u7f6e`"
                    }
                    // Any HttpException stops at this branch. The listed statuses, such as 401 or
                    // 502, map to SERVER_ERROR_CODE with one shared message.
                    throwable is HttpException -> when (throwable.code()) {
                        401, 408, 500, 403, 404, 502, 503, 504 -> {
                            result.code = BaseResult.SERVER_ERROR_CODE
                            result.msg = "\u670d\u52a1\u5668\u5f00\u5c0f\u5dee\u5566~"
                        }
                    }
                    // Parse failures from Gson, org.json or android.net count as local, not
                    // server, errors.
                    throwable is JsonParseException || throwable is JSONException
                            || throwable is ParseException || throwable is MalformedJsonException -> {
                        result.code = BaseResult.LOCAL_ERROR_CODE
                        result.msg = "\u6570\u636e\u89e3\u6790\u5931\u8d25~"
                    }
                    throwable is ConnectException -> {
                        result.code = BaseResult.SERVER_ERROR_CODE
                        result.msg = "\u8fde\u63a5\u5931\u8d25~"
                    }
                    throwable is SSLHandshakeException -> {
                        result.code = BaseResult.SERVER_ERROR_CODE
                        result.msg = "\u8bc1\u4e66\u9a8c\u8bc1\u5931\u8d25~"
                    }
                    // This branch sets the same code and message string as the socket-timeout
                    // branch below it.
                    throwable is ConnectTimeoutException -> {
                        result.code = BaseResult.SERVER_ERROR_CODE
                        result.msg = "\u8fde\u63a5\u8d85\u65f6~"
                    }
                    throwable is SocketTimeoutException -> {
                        result.code = BaseResult.SERVER_ERROR_CODE
                        result.msg = "\u8fde\u63a5\u8d85\u65f6~"
                    }
                    else -> {
                        // Any failure not matched above becomes a local error with its own fixed
                        // message.
                        result.code = BaseResult.LOCAL_ERROR_CODE
                        result.msg = "\u672a\u77e5\u9519\u8bef~"
                    }
                }
                // Unchecked cast of the reflectively built raw BaseResult. It is emitted as a
                // normal item, so the observer sees failures through onNext rather than onError.
                result as BaseResult<UserInfoEntity>
            }
            .subscribe(object : BaseObserver<BaseResult<UserInfoEntity>, UserInfoEntity>() {
                override fun onNext(t: BaseResult<UserInfoEntity>) {
                    // BaseObserver's handling runs before the view callback.
                    super.onNext(t)
                    // If no view is attached, the result is discarded.
                    view?.onGetMineInfoData(t)
                }
            })
    }

    /**
     * Uses the same pipeline as getMineInfoData but with no minimum delay, so the outcome arrives
     * as soon as the model stream does. The payload is a plain String.
     */
    override fun getCustomerServiceData() {
        model!!.getCustomerServiceData()
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { addDisposable(it) }
            .onErrorReturn { throwable ->
                throwable.printStackTrace()
                // Turn the failure into a result carrying an error code and message
                val result = BaseResult::class.java.newInstance()
                // Branch order matters here as well: network availability is checked before the
                // exception type.
                when {
                    !NetworkUtil.isNetworkAvailable(NetworkContextWrapper.context) -> {
                        result.code = BaseResult.NETWORK_ERROR_CODE
                        result.msg = "\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u8bbe\u7f6e`"
                    }
                    throwable is HttpException -> when (throwable.code()) {
                        401, 408, 500, 403, 404, 502, 503, 504 -> {
                            result.code = BaseResult.SERVER_ERROR_CODE
                            result.msg = "\u670d\u52a1\u5668\u5f00\u5c0f\u5dee\u5566~"
                        }
                    }
                    throwable is JsonParseException || throwable is JSONException
                            || throwable is ParseException || throwable is MalformedJsonException -> {
                        result.code = BaseResult.LOCAL_ERROR_CODE
                        result.msg = "\u6570\u636e\u89e3\u6790\u5931\u8d25~"
                    }
                    throwable is ConnectException -> {
                        result.code = BaseResult.SERVER_ERROR_CODE
                        result.msg = "\u8fde\u63a5\u5931\u8d25~"
                    }
                    throwable is SSLHandshakeException -> {
                        result.code = BaseResult.SERVER_ERROR_CODE
                        result.msg = "\u8bc1\u4e66\u9a8c\u8bc1\u5931\u8d25~"
                    }
                    throwable is ConnectTimeoutException -> {
                        result.code = BaseResult.SERVER_ERROR_CODE
                        result.msg = "\u8fde\u63a5\u8d85\u65f6~"
                    }
                    throwable is SocketTimeoutException -> {
                        result.code = BaseResult.SERVER_ERROR_CODE
                        result.msg = "\u8fde\u63a5\u8d85\u65f6~"
                    }
                    else -> {
                        result.code = BaseResult.LOCAL_ERROR_CODE
                        result.msg = "\u672a\u77e5\u9519\u8bef~"
                    }
                }
                // The unchecked cast and the missing no-argument constructor risk are the same as
                // for the user info request.
                result as BaseResult<String>
            }
            .subscribe(object : BaseObserver<BaseResult<String>, String>() {
                override fun onNext(t: BaseResult<String>) {
                    super.onNext(t)
                    // view may be null, in which case the customer service result is dropped.
                    view?.onGetCustomerServiceData(t)
                }
            })
    }
}
