/*
 * Loads the invoice order list for the view: the model's result stream does its work on an io
 * thread and is delivered on the Android main thread. Any failure is turned into an ordinary
 * BaseResult with an error code and a fixed message, so the view gets success and failure through
 * the same onGetInvoiceOrderListData callback. The model must be set by createModel before a
 * request is made, because the request dereferences it with !!.
 */
package com.raltevex.support.presenter.mine

import android.net.ParseException
import com.raltevex.network.NetworkContextWrapper
import com.raltevex.network.entity.BaseResult
import com.raltevex.network.utils.NetworkUtil
import com.raltevex.support.application.HttpRequest
import com.raltevex.support.base.BaseObserver
import com.raltevex.support.base.BasePresenter
import com.raltevex.support.contract.MineContract
import com.raltevex.support.entity.InvoiceOrderEntity
import com.raltevex.support.entity.PageWrapperEntity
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

class InvoiceOrderPresenter(v: MineContract.IInvoiceOrderView) :
    BasePresenter<MineContract.IInvoiceOrderView, MineModel>(v),
    MineContract.IInvoiceOrderPresenter {

    override fun createModel() {
        model = MineModel()
    }

    /**
     * Passes httpRequest unchanged to the model and starts the request at once; the result comes
     * back through the view, not as a return value.
     */
    override fun getInvoiceOrderListData(httpRequest: HttpRequest) {
        // subscribeOn moves the model call onto the io pool and unsubscribeOn makes disposal
        // happen there too. Everything after observeOn runs on the main thread, including
        // onErrorReturn and the observer.
        model!!.getInvoiceOrderListData(httpRequest)
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { addDisposable(it) }
            .onErrorReturn { throwable ->
                throwable.printStackTrace()
                // Turn the failure into a result carrying an error code and message
                val result = BaseResult::class.java.newInstance()
                // Branches are tried from top to bottom and the first match wins. With no network,
                // every failure gets NETWORK_ERROR_CODE whatever its type, so a
                // SocketTimeoutException thrown while offline never reaches its own branch.
                when {
                    !NetworkUtil.isNetworkAvailable(NetworkContextWrapper.context) -> {
                        result.code = BaseResult.NETWORK_ERROR_CODE
                        result.msg = "\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u8bbe\u7f6e`"
                    }
                    // Any HttpException ends the search at this branch. Each listed status, for
                    // example 404 or 503, gets SERVER_ERROR_CODE and one shared message.
                    throwable is HttpException -> when (throwable.code()) {
                        401, 408, 500, 403, 404, 502, 503, 504 -> {
                            result.code = BaseResult.SERVER_ERROR_CODE
                            result.msg = "\u670d\u52a1\u5668\u5f00\u5c0f\u5dee\u5566~"
                        }
                    }
                    // Parse failures from Gson, org.json or android.net are reported as local
                    // errors, not server errors.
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
                    // The connect-timeout and socket-timeout branches set the same code and the
                    // same message string.
                    throwable is ConnectTimeoutException -> {
                        result.code = BaseResult.SERVER_ERROR_CODE
                        result.msg = "\u8fde\u63a5\u8d85\u65f6~"
                    }
                    throwable is SocketTimeoutException -> {
                        result.code = BaseResult.SERVER_ERROR_CODE
                        result.msg = "\u8fde\u63a5\u8d85\u65f6~"
                    }
                    else -> {
                        // Any failure not matched above is reported as a local error with its own
                        // fixed message.
                        result.code = BaseResult.LOCAL_ERROR_CODE
                        result.msg = "\u672a\u77e5\u9519\u8bef~"
                    }
                }
                // The cast is unchecked because the BaseResult built by reflection has no payload
                // type. newInstance needs an accessible no-argument constructor, or it throws
                // inside onErrorReturn. The result is emitted as a normal item, so the error
                // reaches the observer through onNext.
                result as BaseResult<PageWrapperEntity<List<InvoiceOrderEntity>>>
            }
            .subscribe(object :
                BaseObserver<BaseResult<PageWrapperEntity<List<InvoiceOrderEntity>>>, PageWrapperEntity<List<InvoiceOrderEntity>>>() {
                override fun onNext(t: BaseResult<PageWrapperEntity<List<InvoiceOrderEntity>>>) {
                    // BaseObserver's own onNext handling runs before the view is told.
                    super.onNext(t)
                    // view is nullable, so if no view is attached the result is dropped without
                    // notice.
                    view?.onGetInvoiceOrderListData(t)
                }
            })
    }
}
