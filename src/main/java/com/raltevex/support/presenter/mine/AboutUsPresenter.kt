/*
 * Checks the app version for the about-us view and shows the result only after a minimum loading
 * time. checkVersion records the start time, then runs the request from a separate IndexModel on
 * an io thread. It pads both success and failure to MIN_DELAY_MILLIS through waitForMinDelay, and
 * then switches to the main thread. Errors are turned by errorResult into a BaseResult with a code
 * and message, so the view always gets the outcome through onCheckUpdate. createModel sets a
 * MineModel as the inherited model, but checkVersion does not read it.
 */
package com.raltevex.support.presenter.mine

import android.net.ParseException
import com.raltevex.network.NetworkContextWrapper
import com.raltevex.network.entity.BaseResult
import com.raltevex.network.utils.NetworkUtil
import com.raltevex.support.base.BaseObserver
import com.raltevex.support.base.BasePresenter
import com.raltevex.support.contract.MineContract
import com.raltevex.support.entity.AppVersionEntity
import com.raltevex.support.model.IndexModel
import com.raltevex.support.model.MineModel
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

class AboutUsPresenter(v: MineContract.IAboutUsView) : BasePresenter<MineContract.IAboutUsView, MineModel>(v), MineContract.IAboutUsPresenter {

    /**
     * Created with the presenter and used only by checkVersion, separate from the model that
     * createModel sets.
     */
    private val indexModel: IndexModel = IndexModel()

    override fun checkVersion() {
        // The clock starts when checkVersion is called, before subscription, so time spent before
        // the io thread picks up the request also counts toward the minimum.
        val startTime = System.currentTimeMillis()
        indexModel.checkVersion(6)
                .subscribeOn(Schedulers.io())//指定Observable自身在哪个调度器上执行
                .unsubscribeOn(Schedulers.io())//指定取消订阅的操作在哪个调度器上执行
                .doOnNext { waitForMinDelay(startTime) }
                .doOnError { waitForMinDelay(startTime) }
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { view?.showLoading() }
                .onErrorReturn { errorResult<AppVersionEntity>(it) }
                .subscribe(object : BaseObserver<BaseResult<AppVersionEntity>, AppVersionEntity>() {
                    override fun onNext(t: BaseResult<AppVersionEntity>) {
                        super.onNext(t)
                        view?.onCheckUpdate(t)
                    }
                })
    }

    override fun createModel() {
        setModel(MineModel())
    }

    // Keeps the loading state visible for a minimum time after the request started
    private fun waitForMinDelay(startTime: Long) {
        // Example: a reply after 120 ms gives 500 - 120 = 380, so the thread sleeps 380 ms; a
        // reply after 700 ms gives -200, and there is no sleep.
        val remaining = MIN_DELAY_MILLIS - (System.currentTimeMillis() - startTime)
        if (remaining > 0) {
            Thread.sleep(remaining)
        }
    }

    // Maps a request failure to a result carrying an error code and message
    @Suppress("UNCHECKED_CAST")
    private fun <T> errorResult(throwable: Throwable): BaseResult<T> {
        throwable.printStackTrace()
        // This needs BaseResult to have a no-argument constructor; the cast to BaseResult<T> is
        // unchecked.
        val result = BaseResult::class.java.newInstance() as BaseResult<T>
        // Checked before the throwable's type, so when there is no network, any error is reported
        // as NETWORK_ERROR_CODE.
        if (!NetworkUtil.isNetworkAvailable(NetworkContextWrapper.context)) {
            result.code = BaseResult.NETWORK_ERROR_CODE
            result.msg = "\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u8bbe\u7f6e`"
        } else if (throwable is HttpException) {
            // For other HTTP codes, such as 400, no branch matches, and code and msg stay as
            // constructed.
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

    companion object {
        /**
         * Lower bound in milliseconds that waitForMinDelay enforces between the call to
         * checkVersion and delivery.
         */
        private const val MIN_DELAY_MILLIS = 500L
    }
}
