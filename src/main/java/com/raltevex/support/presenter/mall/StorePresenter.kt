/*
 * Loads store data through MallModel and passes every outcome to the store view. getStoreData runs
 * the model's request on an io thread and delivers results on the Android main thread, showing the
 * loading state when the request is subscribed. Any upstream error is turned by errorResult into a
 * BaseResult holding an error code and message, so the view gets both successes and failures
 * through onGetStoreData. createModel supplies the MallModel that getStoreData reads from the
 * inherited model property.
 */
package com.raltevex.support.presenter.mall

import android.net.ParseException
import com.raltevex.network.NetworkContextWrapper
import com.raltevex.network.entity.BaseResult
import com.raltevex.network.utils.NetworkUtil
import com.raltevex.support.application.HttpRequest
import com.raltevex.support.base.BaseObserver
import com.raltevex.support.base.BasePresenter
import com.raltevex.support.contract.MallContract
import com.raltevex.support.entity.GoodsDetailEntity
import com.raltevex.support.entity.PageWrapperEntity
import com.raltevex.support.entity.StoreEntity
import com.raltevex.support.model.MallModel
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

class StorePresenter(v: MallContract.IStoreView) : BasePresenter<MallContract.IStoreView, MallModel>(v), MallContract.IStorePresenter {

    override fun getStoreData(httpRequest: HttpRequest) {

        // Expects model to be set already; if it is null, the !! throws at call time before any
        // subscription is made.
        model?.getStoreData(httpRequest)!!
                .subscribeOn(Schedulers.io())//指定Observable自身在哪个调度器上执行
                .unsubscribeOn(Schedulers.io())//指定取消订阅的操作在哪个调度器上执行
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { view?.showLoading() }
                .onErrorReturn { errorResult(it) }
                .subscribe(object : BaseObserver<BaseResult<PageWrapperEntity<StoreEntity<PageWrapperEntity<List<GoodsDetailEntity>>>>>, PageWrapperEntity<StoreEntity<PageWrapperEntity<List<GoodsDetailEntity>>>>>() {
                    override fun onNext(t: BaseResult<PageWrapperEntity<StoreEntity<PageWrapperEntity<List<GoodsDetailEntity>>>>>) {
                        // Lets BaseObserver handle the result first; the view then receives the
                        // same object.
                        super.onNext(t)
                        view?.onGetStoreData(t)
                    }
                })
    }

    override fun createModel() {
        setModel(MallModel())
    }

    // Maps a request failure to a result carrying an error code and message
    @Suppress("UNCHECKED_CAST")
    private fun <T> errorResult(throwable: Throwable): BaseResult<T> {
        throwable.printStackTrace()
        // Reflection needs BaseResult to have a no-argument constructor; the cast is unchecked
        // because the new instance carries no data of type T.
        val result = BaseResult::class.java.newInstance() as BaseResult<T>
        // This check comes first, so while the device is offline every throwable, even a parse
        // error, is reported with NETWORK_ERROR_CODE.
        if (!NetworkUtil.isNetworkAvailable(NetworkContextWrapper.context)) {
            result.code = BaseResult.NETWORK_ERROR_CODE
            result.msg = "\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u8bbe\u7f6e`"
        } else if (throwable is HttpException) {
            // A status outside this list, such as 400, sets nothing, so code and msg keep whatever
            // values the new instance was constructed with.
            when (throwable.code()) {
                401, 408, 500, 403, 404, 502, 503, 504 -> {
                    result.code = BaseResult.SERVER_ERROR_CODE
                    result.msg = "\u670d\u52a1\u5668\u5f00\u5c0f\u5dee\u5566~"
                }
            }
        } else if (throwable is JsonParseException || throwable is JSONException
                || throwable is ParseException || throwable is MalformedJsonException) {
            result.code = BaseResult.LOCAL_ERROR_CODE
            result.msg = "\u6570\u636e\u89e3\u6790\u5931\u8d25~"
        } else if (throwable is ConnectException) {
            result.code = BaseResult.SERVER_ERROR_CODE
            result.msg = "\u8fde\u63a5\u5931\u8d25~"
        } else if (throwable is SSLHandshakeException) {
            result.code = BaseResult.SERVER_ERROR_CODE
            result.msg = "\u8bc1\u4e66\u9a8c\u8bc1\u5931\u8d25~"
        } else if (throwable is ConnectTimeoutException) {
            result.code = BaseResult.SERVER_ERROR_CODE
            result.msg = "\u8fde\u63a5\u8d85\u65f6~"
        } else if (throwable is SocketTimeoutException) {
            result.code = BaseResult.SERVER_ERROR_CODE
            result.msg = "\u8fde\u63a5\u8d85\u65f6~"
        } else {
            result.code = BaseResult.LOCAL_ERROR_CODE
            result.msg = "\u672a\u77e5\u9519\u8bef~"
        }
        return result
    }
}
