/*
 * Fetches one invoice's detail through MineModel and passes the outcome to the IInvoiceDetailView.
 * The request chain takes a start time at the call, hands it to BasePresenter's delay consumers
 * for next and error, and registers its subscription through the delay subscribe consumer. The
 * model call runs on the io scheduler and switches to the main thread. Any failure is replaced
 * with a new BaseResult whose code and msg classify it, so the view gets success and failure
 * through onGetInvoiceDetailData alone.
 */
package com.raltevex.support.presenter.mine

import android.net.ParseException
import com.raltevex.network.NetworkContextWrapper
import com.raltevex.network.entity.BaseResult
import com.raltevex.network.utils.NetworkUtil
import com.raltevex.support.base.BaseObserver
import com.raltevex.support.base.BasePresenter
import com.raltevex.support.contract.MineContract
import com.raltevex.support.entity.InvoiceDetailEntity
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
 * model must be set by createModel before getInvoiceDetailData is called, else the !! below throws
 * NullPointerException.
 */
class InvoiceDetailPresenter(v: MineContract.IInvoiceDetailView) : BasePresenter<MineContract.IInvoiceDetailView, MineModel>(v), MineContract.IInvoiceDetailPresenter {
    override fun createModel() {
        model = MineModel()
    }

    /**
     * invoiceId is passed to the model as is and is not validated here.
     */
    override fun getInvoiceDetailData(invoiceId: String) {
        // Captured once per call and given to both delay consumers so they measure from the start
        // of this request.
        val t = System.currentTimeMillis()
        // doOnNext and doOnError run on io, upstream of observeOn, and doOnError sees the raw
        // exception because it sits before onErrorReturn; unsubscribeOn(io) keeps disposal off the
        // main thread.
        model!!.getInvoiceDetailData(invoiceId)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .doOnNext(handleDelayNextConsumer(t))
                .doOnError(handleDelayErrorConsumer(t))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(handleDelaySubscribeConsumer(this))
                // Turn any failure into a result carrying an error code and a user-facing message
                .onErrorReturn { throwable -> throwable.also { it.printStackTrace() }.run { BaseResult::class.java.newInstance() }.apply { run {
                    // Checked in order with the first match winning; being offline overrides the
                    // type, e.g. a ConnectException with no network gives NETWORK_ERROR_CODE. HTTP
                    // statuses outside the listed ones leave code and msg as the new BaseResult's
                    // defaults, and anything unmatched becomes LOCAL_ERROR_CODE.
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
                } as BaseResult<InvoiceDetailEntity>
                }.subscribe(object : BaseObserver<BaseResult<InvoiceDetailEntity>, InvoiceDetailEntity>() {
                    // Fallback results are cast unchecked to BaseResult<InvoiceDetailEntity> and
                    // carry only code and msg, so code is what separates them from a real detail.
                    override fun onNext(t: BaseResult<InvoiceDetailEntity>) {
                        super.onNext(t)
                        // Skipped when view is null, after BaseObserver's onNext has already run.
                        view?.onGetInvoiceDetailData(t)
                    }
                })
    }
}
