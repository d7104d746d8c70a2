/*
 * Requests a page of articles through NewsModel and hands the outcome to the news list view. The
 * request runs on the io scheduler and is observed on the Android main thread, with
 * HandleSubscribe attached at subscription and given this presenter. Any error is turned by
 * onErrorReturn into a BaseResult carrying an error code and message, so onGetNewsListData
 * receives successful and failed loads through the same callback. createModel must have set model
 * before getNewsListData is called.
 */
package com.raltevex.support.presenter.news

import android.net.ParseException
import com.raltevex.network.NetworkContextWrapper
import com.raltevex.network.entity.BaseResult
import com.raltevex.network.utils.NetworkUtil
import com.raltevex.support.application.HttpRequest
import com.raltevex.support.base.BaseObserver
import com.raltevex.support.base.BasePresenter
import com.raltevex.support.base.HandleSubscribe
import com.raltevex.support.contract.NewsContract
import com.raltevex.support.entity.ArticleEntity
import com.raltevex.support.entity.PageWrapperEntity
import com.raltevex.support.model.NewsModel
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

class NewsListPresenter(v: NewsContract.INewsListView) : BasePresenter<NewsContract.INewsListView, NewsModel>(v), NewsContract.INewsListPresenter {

    /**
     * Builds the NewsModel that getNewsListData reads; while model is null, a request throws
     * NullPointerException.
     */
    override fun createModel() {
        model = NewsModel()
    }

    override fun getNewsListData(httpRequest: HttpRequest) {
        // apply returns its receiver, so the elvis throw at the end fires only when model is null,
        // never because of anything the chain returns.
        model?.apply {
            // The chain is built and subscribed within this call; subscribeOn and unsubscribeOn
            // keep the request and its disposal on the io scheduler, while observeOn moves
            // everything below it, including the error mapping and onNext, to the main thread.
            model!!.getArticleListData(httpRequest).subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe(HandleSubscribe(this@NewsListPresenter))
                    .onErrorReturn { t ->
                        t.printStackTrace()
                        // Map the failure to a result carrying an error code and a user message
                        @Suppress("UNCHECKED_CAST")
                        val result = BaseResult::class.java.newInstance() as BaseResult<PageWrapperEntity<List<ArticleEntity>>>
                        // Connectivity is checked before the exception type, so it takes
                        // precedence: a SocketTimeoutException raised while the device is offline
                        // is reported with NETWORK_ERROR_CODE, not SERVER_ERROR_CODE.
                        if (!NetworkUtil.isNetworkAvailable(NetworkContextWrapper.context)) {
                            result.code = BaseResult.NETWORK_ERROR_CODE
                            result.msg = "\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u8bbe\u7f6e`"
                        } else if (t is HttpException) {
                            when (t.code()) {
                                // Only these eight HTTP statuses are mapped to SERVER_ERROR_CODE
                                // by this branch.
                                401, 408, 500, 403, 404, 502, 503, 504 -> {
                                    result.code = BaseResult.SERVER_ERROR_CODE
                                    result.msg = "\u670d\u52a1\u5668\u5f00\u5c0f\u5dee\u5566~"
                                }
                            }
                        } else if (t is JsonParseException || t is JSONException
                                || t is ParseException || t is MalformedJsonException) {
                            // Parsing failures from Gson, org.json or android.net are classed as
                            // local errors rather than server errors.
                            result.code = BaseResult.LOCAL_ERROR_CODE
                            result.msg = "\u6570\u636e\u89e3\u6790\u5931\u8d25~"
                        } else if (t is ConnectException) {
                            // A failed connection, a failed TLS handshake and both kinds of
                            // timeout are all reported as server errors and differ only in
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
                            // Any throwable not matched above falls back to LOCAL_ERROR_CODE.
                            result.code = BaseResult.LOCAL_ERROR_CODE
                            result.msg = "\u672a\u77e5\u9519\u8bef~"
                        }
                        // Returning the result turns the error into an ordinary emission followed
                        // by completion, so the observer gets the failure through onNext.
                        result
                    }
                    .subscribe(object : BaseObserver<BaseResult<PageWrapperEntity<List<ArticleEntity>>>, PageWrapperEntity<List<ArticleEntity>>>() {
                        override fun onNext(t: BaseResult<PageWrapperEntity<List<ArticleEntity>>>) {
                            // The BaseObserver handling runs first, then the view is notified.
                            super.onNext(t)
                            // If the view is null at this point, the result is dropped without any
                            // callback.
                            view?.apply {
                                onGetNewsListData(t)
                            }
                        }
                    })
        } ?: throw NullPointerException()
    }
}
