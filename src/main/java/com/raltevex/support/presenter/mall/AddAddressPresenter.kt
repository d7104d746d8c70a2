/*
 * Loads the city list, and saves or deletes an address, through MallModel, then passes each
 * outcome to the address view. Each of the three requests runs on the io scheduler, records its
 * start time for the delay handlers and switches to the main thread. Any error is then replaced by
 * a BaseResult built in errorResult. Because that replacement comes after observeOn, failures
 * reach the view through the same onNext callback as successes, carrying a code and message chosen
 * by error type.
 */
package com.raltevex.support.presenter.mall

import com.raltevex.network.NetworkContextWrapper
import com.raltevex.network.entity.BaseResult
import com.raltevex.network.utils.NetworkUtil
import com.raltevex.support.application.HttpRequest
import com.raltevex.support.base.BaseObserver
import com.raltevex.support.base.BasePresenter
import com.raltevex.support.base.HandleDelayOnError
import com.raltevex.support.base.HandleDelayOnNext
import com.raltevex.support.base.HandleDelayOnSubscribe
import com.raltevex.support.contract.MallContract
import com.raltevex.support.entity.CityItem
import com.raltevex.support.model.MallModel
import com.google.gson.JsonParseException
import com.google.gson.stream.MalformedJsonException
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import android.net.ParseException
import org.apache.http.conn.ConnectTimeoutException
import org.json.JSONException
import retrofit2.HttpException
import java.net.ConnectException
import java.net.SocketTimeoutException
import javax.net.ssl.SSLHandshakeException

class AddAddressPresenter(v: MallContract.IAddAddressView) :
    BasePresenter<MallContract.IAddAddressView,MallModel>(v), MallContract.IAddAddressPresenter {
    /**
     * Supplies the model that every request method reads through getModel()!!, so it must have run
     * before any request, or the !! throws NullPointerException.
     */
    override fun createModel() {
        setModel(MallModel())
    }

    override fun getCityListData() {
        // Taken before subscribing and handed to both delay handlers, so both measure from the
        // same starting point.
        val currentTimeMillis = System.currentTimeMillis()
        getModel()!!.getCityListData().subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).doOnNext(
            HandleDelayOnNext(
                currentTimeMillis
            )
        ).doOnError(
            HandleDelayOnError(
                currentTimeMillis
            )
        ).observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe(
                HandleDelayOnSubscribe(this)
            ).onErrorReturn { errorResult<List<CityItem>>(it) }
            .subscribe(object : BaseObserver<BaseResult<List<CityItem>>, List<CityItem>>() {
                override fun onNext(t: BaseResult<List<CityItem>>) {
                    super.onNext(t)
                    // With a null view the result, success or failure, is silently dropped.
                    view?.onGetCityListData(t)
                }
            })
    }

    override fun addOrModifyAddress(httpRequest: HttpRequest) {
        val currentTimeMillis = System.currentTimeMillis()
        // Same pipeline as getCityListData, differing only in the model call, the String payload
        // type and the view callback.
        getModel()!!.addOrModifyAddress(httpRequest).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).doOnNext(
            HandleDelayOnNext(
                currentTimeMillis
            )
        ).doOnError(
            HandleDelayOnError(
                currentTimeMillis
            )
        ).observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe(
                HandleDelayOnSubscribe(this)
            ).onErrorReturn { errorResult<String>(it) }
            .subscribe(object : BaseObserver<BaseResult<String>, String>() {
                override fun onNext(t: BaseResult<String>) {
                    super.onNext(t)
                    // The view must check t.code to tell a saved address from a failure, since
                    // both arrive here.
                    view?.onAddOrModifyAddress(t)
                }
            })
    }

    override fun deleteAddress(addressId: String) {
        val currentTimeMillis = System.currentTimeMillis()
        // addressId goes to the model unchanged.
        getModel()!!.deleteAddress(addressId).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).doOnNext(
            HandleDelayOnNext(
                currentTimeMillis
            )
        ).doOnError(
            HandleDelayOnError(
                currentTimeMillis
            )
        ).observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe(
                HandleDelayOnSubscribe(this)
            ).onErrorReturn { errorResult<String>(it) }
            .subscribe(object : BaseObserver<BaseResult<String>, String>() {
                override fun onNext(t: BaseResult<String>) {
                    super.onNext(t)
                    view?.onDeleteAddress(t)
                }
            })
    }

    // Turns a request failure into a result carrying an error code and a message for the user
    private fun <T> errorResult(it: Throwable): BaseResult<T> {
        it.printStackTrace()
        val result = BaseResult<T>()
        // Connectivity is checked before the exception type, so while offline even an
        // HttpException or parse error is reported as NETWORK_ERROR_CODE.
        if (!NetworkUtil.isNetworkAvailable(NetworkContextWrapper.context)) {
            result.code = BaseResult.NETWORK_ERROR_CODE
            result.msg = "\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u8bbe\u7f6e`"
        } else if (it is HttpException) {
            // Only these eight statuses are mapped; any other status, for example 400, leaves code
            // and msg as a fresh BaseResult sets them.
            when (it.code()) {
                401, 403, 404, 408, 500, 502, 503, 504 -> {
                    result.code = BaseResult.SERVER_ERROR_CODE
                    result.msg = "\u670d\u52a1\u5668\u5f00\u5c0f\u5dee\u5566~"
                }
            }
        } else if (it is JsonParseException || it is JSONException || it is ParseException || it is MalformedJsonException) {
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
            // Any exception not matched above, including a NullPointerException, ends up here with
            // LOCAL_ERROR_CODE.
            result.code = BaseResult.LOCAL_ERROR_CODE
            result.msg = "\u672a\u77e5\u9519\u8bef~"
        }
        return result
    }

}
