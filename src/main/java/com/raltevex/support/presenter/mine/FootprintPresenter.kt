/*
 * Loads the user's footprint goods list and removes goods from it through MineModel, passing each
 * outcome to the IFootprintView. Each method builds an RxJava chain that runs the model call on
 * the io scheduler and switches to the main thread. It also hands its subscription to a
 * BasePresenter consumer before the request starts. onErrorReturn turns a failure into a fresh
 * BaseResult whose code and msg classify it, so the view gets success and failure through the same
 * callback. createModel must have assigned model before either request method is called.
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
import com.raltevex.support.entity.BaseGoodsEntity
import com.raltevex.support.entity.PageWrapperEntity
import com.raltevex.support.model.MineModel
import com.google.gson.JsonParseException
import com.google.gson.stream.MalformedJsonException
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.json.JSONException
import retrofit2.HttpException
import java.net.ConnectException
import java.net.SocketTimeoutException
import javax.net.ssl.SSLHandshakeException
import org.apache.http.conn.ConnectTimeoutException

/**
 * Holds the view given to BasePresenter and, once createModel has run, a MineModel; the view is
 * read with ?. so a result that arrives while it is null is dropped.
 */
class FootprintPresenter(v: MineContract.IFootprintView) : BasePresenter<MineContract.IFootprintView, MineModel>(v), MineContract.IFootprintPresenter {
    /**
     * model is the only data source for both requests; each call replaces it with a new MineModel.
     */
    override fun createModel() {
        model = MineModel()
    }

    /**
     * The request is passed to the model unchanged; unlike removeGoodsFromFootprint this chain
     * takes no start time and uses the plain subscribe consumer, not the delay variants.
     */
    override fun getFootprintListData(httpRequest: HttpRequest) {
        // model!! throws NullPointerException if createModel has not run yet. unsubscribeOn(io)
        // keeps disposal of the upstream call off the main thread, and observeOn sits upstream of
        // onErrorReturn, so the fallback result and onNext are both handled on the main thread.
        model!!.getFootprintListData(httpRequest)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(handleSubscribeConsumer(this))
                // Turn any failure into a result carrying an error code and a user-facing message
                .onErrorReturn { throwable -> throwable.also { it.printStackTrace() }.run { BaseResult::class.java.newInstance() }.apply { run {
                    // The first matching branch wins, so order matters: the connectivity check
                    // comes first and overrides the exception type, e.g. a SocketTimeoutException
                    // while the device is offline yields NETWORK_ERROR_CODE, not
                    // SERVER_ERROR_CODE.
                    when {
                        !NetworkUtil.isNetworkAvailable(NetworkContextWrapper.getContext()) -> {
                            code = BaseResult.NETWORK_ERROR_CODE
                            msg = "网络异常，请检查网络设置`"
                        }
                        // Only the listed status codes set a code and message; any other status,
                        // such as 400, falls into the empty else and leaves code and msg at
                        // whatever the newly created BaseResult holds.
                        throwable is HttpException -> when (throwable.code()) {
                            401, 408, 500, 403, 404 -> {
                                code = BaseResult.SERVER_ERROR_CODE
                                msg = "服务器开小差啦~"
                            }
                            502, 503, 504 -> {
                                code = BaseResult.SERVER_ERROR_CODE
                                msg = "服务器开小差啦~"
                            }
                            else -> {
                            }
                        }
                        // The four parsing exception types all map to LOCAL_ERROR_CODE with one
                        // shared message, marking a failure while reading the response rather than
                        // while reaching the server.
                        throwable is JsonParseException -> {
                            code = BaseResult.LOCAL_ERROR_CODE
                            msg = "数据解析失败~"
                        }
                        throwable is JSONException -> {
                            code = BaseResult.LOCAL_ERROR_CODE
                            msg = "数据解析失败~"
                        }
                        throwable is ParseException -> {
                            code = BaseResult.LOCAL_ERROR_CODE
                            msg = "数据解析失败~"
                        }
                        throwable is MalformedJsonException -> {
                            code = BaseResult.LOCAL_ERROR_CODE
                            msg = "数据解析失败~"
                        }
                        // Connection, certificate and timeout failures are classed as
                        // SERVER_ERROR_CODE, each kind with its own message; both timeout types
                        // share one message.
                        throwable is ConnectException -> {
                            code = BaseResult.SERVER_ERROR_CODE
                            msg = "连接失败~"
                        }
                        throwable is SSLHandshakeException -> {
                            code = BaseResult.SERVER_ERROR_CODE
                            msg = "证书验证失败~"
                        }
                        throwable is ConnectTimeoutException -> {
                            code = BaseResult.SERVER_ERROR_CODE
                            msg = "连接超时~"
                        }
                        throwable is SocketTimeoutException -> {
                            code = BaseResult.SERVER_ERROR_CODE
                            msg = "连接超时~"
                        }
                        else -> {
                            // Anything not matched above, e.g. an IllegalStateException raised
                            // upstream, is reported as LOCAL_ERROR_CODE.
                            code = BaseResult.LOCAL_ERROR_CODE
                            msg = "未知错误~"
                        }
                    }
                }
                } as BaseResult<PageWrapperEntity<List<BaseGoodsEntity>>>
                }.subscribe(object : BaseObserver<BaseResult<PageWrapperEntity<List<BaseGoodsEntity>>>, PageWrapperEntity<List<BaseGoodsEntity>>>() {
                    // The fallback result is cast unchecked to the list type and sets only code
                    // and msg, no page data, so code is what separates it from a real page.
                    override fun onNext(t: BaseResult<PageWrapperEntity<List<BaseGoodsEntity>>>) {
                        super.onNext(t)
                        // Runs after BaseObserver's own onNext handling.
                        view?.onGetFootprintListData(t)
                    }
                })
    }

    /**
     * Takes no argument, so which goods are removed is decided inside
     * MineModel.removeGoodsFromFootprint.
     */
    override fun removeGoodsFromFootprint() {
        // Start time taken at the call and handed to both delay consumers below, so each measures
        // from this moment.
        val t = System.currentTimeMillis()
        // doOnNext and doOnError sit before observeOn, so they run on the io thread. They also sit
        // before onErrorReturn, so doOnError sees the original exception before it is turned into
        // a result.
        model!!.removeGoodsFromFootprint()
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .doOnNext(handleDelayNextConsumer(t))
                .doOnError(handleDelayErrorConsumer(t))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(handleDelaySubscribeConsumer(this))
                // Turn any failure into a result carrying an error code and a user-facing message
                .onErrorReturn { throwable -> throwable.also { it.printStackTrace() }.run { BaseResult::class.java.newInstance() }.apply { run {
                    // Same classification as getFootprintListData; the tables are written out
                    // separately in each method and in InvoiceDetailPresenter, so each must be
                    // edited on its own.
                    when {
                        !NetworkUtil.isNetworkAvailable(NetworkContextWrapper.getContext()) -> {
                            code = BaseResult.NETWORK_ERROR_CODE
                            msg = "网络异常，请检查网络设置`"
                        }
                        throwable is HttpException -> when (throwable.code()) {
                            401, 408, 500, 403, 404 -> {
                                code = BaseResult.SERVER_ERROR_CODE
                                msg = "服务器开小差啦~"
                            }
                            502, 503, 504 -> {
                                code = BaseResult.SERVER_ERROR_CODE
                                msg = "服务器开小差啦~"
                            }
                            else -> {
                            }
                        }
                        throwable is JsonParseException -> {
                            code = BaseResult.LOCAL_ERROR_CODE
                            msg = "数据解析失败~"
                        }
                        throwable is JSONException -> {
                            code = BaseResult.LOCAL_ERROR_CODE
                            msg = "数据解析失败~"
                        }
                        throwable is ParseException -> {
                            code = BaseResult.LOCAL_ERROR_CODE
                            msg = "数据解析失败~"
                        }
                        throwable is MalformedJsonException -> {
                            code = BaseResult.LOCAL_ERROR_CODE
                            msg = "数据解析失败~"
                        }
                        throwable is ConnectException -> {
                            code = BaseResult.SERVER_ERROR_CODE
                            msg = "连接失败~"
                        }
                        throwable is SSLHandshakeException -> {
                            code = BaseResult.SERVER_ERROR_CODE
                            msg = "证书验证失败~"
                        }
                        throwable is ConnectTimeoutException -> {
                            code = BaseResult.SERVER_ERROR_CODE
                            msg = "连接超时~"
                        }
                        throwable is SocketTimeoutException -> {
                            code = BaseResult.SERVER_ERROR_CODE
                            msg = "连接超时~"
                        }
                        else -> {
                            code = BaseResult.LOCAL_ERROR_CODE
                            msg = "未知错误~"
                        }
                    }
                }
                } as BaseResult<Any>
                }.subscribe(object : BaseObserver<BaseResult<Any>, Any>() {
                    // Both successful removals and mapped failures arrive here as BaseResult<Any>;
                    // only code distinguishes them.
                    override fun onNext(t: BaseResult<Any>) {
                        super.onNext(t)
                        view?.onRemoveGoodsFromFootprint(t)
                    }
                })
    }
}
