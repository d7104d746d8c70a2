/*
 * Loads the address list through MallModel and hands the outcome to the view. getAddressListData
 * runs the model's request on the IO scheduler and delivers on the Android main thread. It
 * registers the subscription with the presenter through addDisposable. Any error is replaced by a
 * BaseResult carrying an error code and message, so the view gets a result through
 * onGetAddressListData on both success and failure.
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
import com.raltevex.support.entity.AddressEntity
import com.raltevex.support.entity.PageWrapperEntity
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

class AddressListPresenter(v: MallContract.IAddressListView) : BasePresenter<MallContract.IAddressListView, MallModel>(v), MallContract.IAddressListPresenter {
    /**
     * Sets the model that getAddressListData dereferences; it must be set before that call, since
     * the !! there throws when model is null.
     */
    override fun createModel() {
        model = MallModel()
    }

    override fun getAddressListData(httpRequest: HttpRequest) {
        // Subscribing on IO and observing on the main thread means the view callback below runs on
        // the UI thread while the request itself does not.
        model?.getAddressListData(httpRequest)!!.subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { addDisposable(it) }
                // Turns any failure into a BaseResult carrying an error code and message
                .onErrorReturn {
                    it.printStackTrace()
                    // Builds an empty result by reflection, which needs BaseResult to have a
                    // public no-argument constructor; the generic cast is unchecked.
                    val resultPageWrapper = BaseResult::class.java.newInstance() as BaseResult<PageWrapperEntity<List<AddressEntity>>>
                    // Connectivity is checked first, so with no network the network error code
                    // wins over whatever exception type was thrown.
                    if (!NetworkUtil.isNetworkAvailable(NetworkContextWrapper.getContext()))
                        resultPageWrapper.apply {
                            code = BaseResult.NETWORK_ERROR_CODE
                            msg = "网络异常，请检查网络设置`"
                        }
                    else
                        when (it) {
                            is HttpException -> when (it.code()) {
                                // Status codes not listed in either branch set nothing, leaving
                                // code and msg at the values the no-argument constructor gave
                                // them.
                                401, 408, 500, 403, 404 -> resultPageWrapper.apply {
                                    code = BaseResult.SERVER_ERROR_CODE
                                    msg = "服务器开小差啦~"
                                }
                                502, 503, 504 -> resultPageWrapper.apply {
                                    code = BaseResult.SERVER_ERROR_CODE
                                    msg = "服务器开小差啦~"
                                }
                            }
                            is JsonParseException, is JSONException, is ParseException, is MalformedJsonException-> resultPageWrapper.apply {
                                // Parsing failures are classed as local errors rather than server
                                // errors.
                                code = BaseResult.LOCAL_ERROR_CODE
                                msg = "数据解析失败~"
                            }
                            is ConnectException -> resultPageWrapper.apply {
                                code = BaseResult.SERVER_ERROR_CODE
                                msg = "连接失败~"
                            }
                            is SSLHandshakeException -> resultPageWrapper.apply {
                                code = BaseResult.SERVER_ERROR_CODE
                                msg = "证书验证失败~"
                            }
                            is ConnectTimeoutException -> resultPageWrapper.apply {
                                code = BaseResult.SERVER_ERROR_CODE
                                msg = "连接超时~"
                            }
                            is SocketTimeoutException -> resultPageWrapper.apply {
                                // Socket read timeouts get the same code and message as connect
                                // timeouts.
                                code = BaseResult.SERVER_ERROR_CODE
                                msg = "连接超时~"
                            }
                            else -> resultPageWrapper.apply {
                                code = BaseResult.LOCAL_ERROR_CODE
                                msg = "未知错误~"
                            }
                        }
                    // Returning the filled result makes the stream emit it as a normal item
                    // instead of an error, so onNext below handles failures too.
                    resultPageWrapper
                }
                .subscribe(object : BaseObserver<BaseResult<PageWrapperEntity<List<AddressEntity>>>, PageWrapperEntity<List<AddressEntity>>>() {
                    override fun onNext(t: BaseResult<PageWrapperEntity<List<AddressEntity>>>) {
                        // BaseObserver's own onNext handling runs before the view is notified, and
                        // the view is skipped when it is null.
                        super.onNext(t)
                        view?.onGetAddressListData(t)
                    }
                })
    }
}
