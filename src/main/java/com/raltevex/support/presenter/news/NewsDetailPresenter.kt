/*
 * Fetches a single article through NewsModel and hands the view a BaseResult<ArticleEntity>. The
 * request is subscribed on an io thread, moved to the main thread, and marked by a subscribe hook
 * that receives the presenter. There is no start time and no next or error hook. A failure goes
 * straight to onErrorReturn, which builds a result whose code and msg depend first on connectivity
 * and then on the throwable's type. onGetArticleData receives both fetched and mapped results.
 */
package com.raltevex.support.presenter.news

import android.net.ParseException
import com.raltevex.network.NetworkContextWrapper
import com.raltevex.network.entity.BaseResult
import com.raltevex.network.utils.NetworkUtil
import com.raltevex.support.application.HttpRequest
import com.raltevex.support.base.BaseObserver
import com.raltevex.support.base.BasePresenter
import com.raltevex.support.base.HandleOnSubscribe
import com.raltevex.support.contract.NewsContract
import com.raltevex.support.entity.ArticleEntity
import com.raltevex.support.model.NewsModel
import com.google.gson.JsonParseException
import com.google.gson.stream.MalformedJsonException
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.net.ConnectException
import javax.net.ssl.SSLHandshakeException
import org.apache.http.conn.ConnectTimeoutException
import org.json.JSONException
import retrofit2.HttpException

/**
 * Presenter for an INewsDetailView, holding NewsModel through BasePresenter.
 */
class NewsDetailPresenter(v: NewsContract.INewsDetailView) :
        BasePresenter<NewsContract.INewsDetailView, NewsModel>(v), NewsContract.INewsDetailPresenter {

    /**
     * getArticleData uses model!!, so this must have stored the NewsModel before any fetch.
     */
    override fun createModel() {
        setModel(NewsModel())
    }

    /**
     * 获取文章数据
     * @param httpRequest HttpRequest
     */
    override fun getArticleData(httpRequest: HttpRequest) {
        // observeOn comes before onErrorReturn, so the error mapping and the observer both run on
        // the main thread.
        model!!.getSingleArticleData(httpRequest)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(HandleOnSubscribe(this))
                .onErrorReturn { throwable ->
                    throwable.printStackTrace()
                    // Requires a public no-arg BaseResult constructor. The unchecked cast only
                    // relabels the erased type argument.
                    @Suppress("UNCHECKED_CAST")
                    val baseResult: BaseResult<ArticleEntity> = BaseResult::class.java.newInstance() as BaseResult<ArticleEntity>
                    // While offline every failure maps to NETWORK_ERROR_CODE, whatever its type.
                    if (!NetworkUtil.isNetworkAvailable(NetworkContextWrapper.context)) {
                        baseResult.code = BaseResult.NETWORK_ERROR_CODE
                        baseResult.msg = "网络异常，请检查网络设置`"
                    } else if (throwable is HttpException) {
                        // For example, a 404 with the network up gives SERVER_ERROR_CODE. A 400
                        // hits neither group and keeps the constructed code and msg.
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
                        // Parsing failures are classed as local, unlike the connection failures
                        // below.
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
                        baseResult.code = BaseResult.SERVER_ERROR_CODE
                        baseResult.msg = "连接超时~"
                    } else if (throwable is java.net.SocketTimeoutException) {
                        baseResult.code = BaseResult.SERVER_ERROR_CODE
                        baseResult.msg = "连接超时~"
                    } else {
                        // Reached by any throwable the earlier checks do not match.
                        baseResult.code = BaseResult.LOCAL_ERROR_CODE
                        baseResult.msg = "未知错误~"
                    }
                    // Emitting this value completes the stream without an error signal.
                    baseResult
                }
                .subscribe(object : BaseObserver<BaseResult<ArticleEntity>, ArticleEntity>() {
                    override fun onNext(t: BaseResult<ArticleEntity>) {
                        // Runs the base observer's handling, then passes the result to the view if
                        // one is still attached.
                        super.onNext(t)
                        this@NewsDetailPresenter.view?.onGetArticleData(t)
                    }
                })
    }
}
