/*
 * Loads news index data for a type string through NewsModel and delivers it to the news child view
 * as a BaseResult<NewsIndexEntity>. The request runs on an io thread. A start time taken just
 * before subscribing, together with the constant 600, goes to both a next hook and an error hook.
 * After the switch to the main thread, onErrorReturn converts any upstream error into a result
 * carrying a classified code and msg. onGetNewsData therefore receives loaded data and mapped
 * failures alike.
 */
package com.raltevex.support.presenter.news

import android.net.ParseException
import com.raltevex.network.NetworkContextWrapper
import com.raltevex.network.entity.BaseResult
import com.raltevex.network.utils.NetworkUtil
import com.raltevex.support.base.BaseObserver
import com.raltevex.support.base.BasePresenter
import com.raltevex.support.base.DelayedOnError
import com.raltevex.support.base.DelayedOnNext
import com.raltevex.support.base.DelayedOnSubscribe
import com.raltevex.support.contract.NewsContract
import com.raltevex.support.entity.NewsIndexEntity
import com.raltevex.support.model.NewsModel
import com.raltevex.support.ui.news.NewsChildFragment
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
 * The constructor's type is a NewsChildType kept as a property. The String passed to getNewsData
 * is a separate value.
 */
class NewsChildPresenter(v: NewsContract.INewsChildView,
                         val type: NewsChildFragment.NewsChildType) : BasePresenter<NewsContract.INewsChildView, NewsModel>(v), NewsContract.INewsChildPresenter {

    /**
     * Sets a fresh NewsModel. getNewsData dereferences the model with !! and throws if this has
     * not run first.
     */
    override fun createModel() {
        setModel(NewsModel())
    }

    /**
     * 获取新闻首页
     * @param type String 新闻类型
     */
    override fun getNewsData(type: String) {
        // Inside this method, type names the String parameter, which shadows the constructor
        // property of the same name.
        var observable: Observable<BaseResult<NewsIndexEntity>> = model!!.getNewsIndexData(type)
        // Taken before subscription so both delayed hooks measure from the same instant.
        val startTime: Long = System.currentTimeMillis()
        // The next and error hooks get identical arguments and run upstream of observeOn, so the
        // error hook sees the original throwable. doOnSubscribe receives the presenter itself.
        observable.subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .doOnNext(DelayedOnNext(startTime, 600))
                .doOnError(DelayedOnError(startTime, 600))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(DelayedOnSubscribe(this))
                .onErrorReturn { throwable ->
                        throwable.printStackTrace()
                        // Built reflectively through BaseResult's no-arg constructor. Erasure
                        // makes the cast to BaseResult<NewsIndexEntity> unchecked, and the data
                        // field stays as the constructor sets it.
                        @Suppress("UNCHECKED_CAST")
                        val baseResult: BaseResult<NewsIndexEntity> = BaseResult::class.java.newInstance() as BaseResult<NewsIndexEntity>
                        // Checked first, so when the device is offline the throwable's type is
                        // never examined.
                        if (!NetworkUtil.isNetworkAvailable(NetworkContextWrapper.context)) {
                            baseResult.code = BaseResult.NETWORK_ERROR_CODE
                            baseResult.msg = "网络异常，请检查网络设置`"
                        } else if (throwable is HttpException) {
                            // An HTTP status in neither listed group, such as 429, assigns
                            // nothing, so that result keeps its constructed code and msg.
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
                            // Gson, org.json, android.net and malformed-stream failures all share
                            // LOCAL_ERROR_CODE.
                            baseResult.code = BaseResult.LOCAL_ERROR_CODE
                            // 解析错误
                            baseResult.msg = "数据解析失败~"
                        } else if (throwable is ConnectException) {
                            // Connection refusal, handshake failure and both timeouts are counted
                            // as server-side codes, each with its own message except the two
                            // timeouts.
                            baseResult.code = BaseResult.SERVER_ERROR_CODE
                            baseResult.msg = "连接失败~"
                        } else if (throwable is SSLHandshakeException) {
                            baseResult.code = BaseResult.SERVER_ERROR_CODE
                            baseResult.msg = "证书验证失败~"
                        } else if (throwable is ConnectTimeoutException) {
                            baseResult.code = BaseResult.SERVER_ERROR_CODE
                            baseResult.msg = "连接超时~"
                        } else if (throwable is java.net.SocketTimeoutException) {
                            baseResult.code = BaseResult.SERVER_ERROR_CODE
                            baseResult.msg = "连接超时~"
                        } else {
                            // The fallback catches every throwable not matched above.
                            baseResult.code = BaseResult.LOCAL_ERROR_CODE
                            baseResult.msg = "未知错误~"
                        }
                        // The lambda's last expression becomes the emitted item, and the stream
                        // then completes normally.
                        baseResult
                }
                .subscribe(object : BaseObserver<BaseResult<NewsIndexEntity>, NewsIndexEntity>() {
                                    override fun onNext(t: BaseResult<NewsIndexEntity>) {
                                        // The base observer runs before the view callback. If the
                                        // view is null, the result goes nowhere.
                                        super.onNext(t)
                                        this@NewsChildPresenter.view?.onGetNewsData(t)
                                    }
                                })
    }
}
