/*
 * Sends the express-info write request through the model and passes the outcome to the view as a
 * BaseResult. The request is subscribed on an io thread. A start time taken just before
 * subscribing goes to both the value hook and the error hook. Results then move to the main
 * thread. There onErrorReturn turns any upstream error into a BaseResult whose code and msg
 * classify the failure, so onWriteExpressInfo receives successes and mapped failures through one
 * callback.
 */
package com.raltevex.support.presenter.mine

import android.net.ParseException
import com.raltevex.network.NetworkContextWrapper
import com.raltevex.network.entity.BaseResult
import com.raltevex.network.utils.NetworkUtil
import com.raltevex.support.application.HttpRequest
import com.raltevex.support.base.BaseObserver
import com.raltevex.support.base.BasePresenter
import com.raltevex.support.base.HandleDelayOnError
import com.raltevex.support.base.HandleDelayOnNext
import com.raltevex.support.base.HandleDelayOnSubscribe
import com.raltevex.support.contract.MineContract
import com.raltevex.support.model.MallModel
import com.raltevex.support.model.MineModel
import com.google.gson.JsonParseException
import com.google.gson.stream.MalformedJsonException
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.net.ConnectException
import javax.net.ssl.SSLHandshakeException
import org.apache.http.conn.ConnectTimeoutException
import org.json.JSONException
import retrofit2.HttpException

/**
 * Presenter bound to an IWriteExpressInfoView, with MineModel as the model type held by
 * BasePresenter.
 */
class WriteExpressInfoPresenter(v: MineContract.IWriteExpressInfoView) :
        BasePresenter<MineContract.IWriteExpressInfoView, MineModel>(v), MineContract.IWriteExpressInfoPresenter {

    private val mallModel: MallModel = MallModel()

    /**
     * Installs a fresh MineModel. The model!! in writeExpressInfo throws unless this has already
     * set a model.
     */
    override fun createModel() {
        setModel(MineModel())
    }

    /**
     * 写快递信息
     * @param httpRequest HttpRequest
     */
    override fun writeExpressInfo(httpRequest: HttpRequest) {
        val observable: Observable<BaseResult<Any>> = model!!.writeExpressInfo(httpRequest)
        // Read once before subscribing, so the next hook and the error hook receive the same
        // request start time.
        val startTime: Long = System.currentTimeMillis()
        // doOnNext and doOnError sit upstream of observeOn and onErrorReturn, so they see the raw
        // value or the original throwable before it is replaced. Everything after observeOn runs
        // on the main thread.
        observable.subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .doOnNext(HandleDelayOnNext(startTime))
                .doOnError(HandleDelayOnError(startTime))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(HandleDelayOnSubscribe(this))
                .onErrorReturn { throwable ->
                    throwable.printStackTrace()
                    // newInstance needs a no-arg constructor on BaseResult. The cast is unchecked
                    // because the type argument is erased, and code and msg start as that
                    // constructor leaves them.
                    @Suppress("UNCHECKED_CAST")
                    val baseResult: BaseResult<Any> = BaseResult::class.java.newInstance() as BaseResult<Any>
                    // Connectivity is tested before the throwable's type, so while offline any
                    // error, even an HTTP 500 or a parse failure, becomes NETWORK_ERROR_CODE.
                    if (!NetworkUtil.isNetworkAvailable(NetworkContextWrapper.context)) {
                        baseResult.code = BaseResult.NETWORK_ERROR_CODE
                        baseResult.msg = "网络异常，请检查网络设置`"
                    } else if (throwable is HttpException) {
                        // Both status groups yield the same code and message. For example, a 503
                        // with the network up gives SERVER_ERROR_CODE. A status outside both
                        // groups, such as 400, matches no branch and leaves code and msg as
                        // constructed.
                        when (throwable.code()) {
                            // 服务器原因
                            401, 408, 500, 403, 404 -> {
                                baseResult.code = BaseResult.SERVER_ERROR_CODE
                                baseResult.msg = "服务器开小差啦~"
                            }
                            502, 503, 504 -> {
                                baseResult.code = BaseResult.SERVER_ERROR_CODE
                                baseResult.msg = "服务器开小差啦~"
                            }
                        }
                    } else if (throwable is JsonParseException
                            || throwable is JSONException
                            || throwable is ParseException
                            || throwable is MalformedJsonException) {
                        // All four parser exceptions count as local failures, not server ones.
                        baseResult.code = BaseResult.LOCAL_ERROR_CODE
                        // 解析错误
                        baseResult.msg = "数据解析失败~"
                    } else if (throwable is ConnectException) {
                        baseResult.code = BaseResult.SERVER_ERROR_CODE
                        baseResult.msg = "连接失败~"
                    } else if (throwable is SSLHandshakeException) {
                        baseResult.code = BaseResult.SERVER_ERROR_CODE
                        baseResult.msg = "证书验证失败~"
                    } else if (throwable is ConnectTimeoutException) {
                        // The Apache connect timeout and the socket timeout below share one
                        // message.
                        baseResult.code = BaseResult.SERVER_ERROR_CODE
                        baseResult.msg = "连接超时~"
                    } else if (throwable is java.net.SocketTimeoutException) {
                        baseResult.code = BaseResult.SERVER_ERROR_CODE
                        baseResult.msg = "连接超时~"
                    } else {
                        // Any throwable not matched above, runtime exceptions included, is
                        // reported as a local error.
                        baseResult.code = BaseResult.LOCAL_ERROR_CODE
                        baseResult.msg = "未知错误~"
                    }
                    // Returning this value makes the stream emit it and complete instead of
                    // failing, so the observer gets onNext for errors as well.
                    baseResult
                }
                .subscribe(object : BaseObserver<BaseResult<Any>, Any>() {
                    override fun onNext(t: BaseResult<Any>) {
                        // The base observer handles the result before the view does. view is
                        // nullable, so a detached view receives nothing.
                        super.onNext(t)
                        this@WriteExpressInfoPresenter.view?.onWriteExpressInfo(t)
                    }
                })
    }
}
