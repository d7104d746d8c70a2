/*
 * Loads the user's collected goods list and removes goods from that collection, giving each
 * outcome to the collection view as a BaseResult. Both operations build an RxJava chain that runs
 * the model request on the io scheduler and switches to the main thread. Any error is replaced
 * with a BaseResult whose code and message depend on the error type, so the view hears about
 * success and failure alike through onNext. Listing goes through the MineModel held by the base
 * class, while removal uses a separate MallModel owned here.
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
import com.raltevex.support.model.MallModel
import com.raltevex.support.model.MineModel
import com.google.gson.JsonParseException
import com.google.gson.stream.MalformedJsonException
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.apache.http.conn.ConnectTimeoutException
import org.json.JSONException
import retrofit2.HttpException
import java.net.ConnectException
import java.net.SocketTimeoutException
import javax.net.ssl.SSLHandshakeException

/**
 * Binds the collection view to a MineModel through BasePresenter and implements the collection
 * calls declared in MineContract.
 */
class CollectionPresenter(v: MineContract.ICollectionView) : BasePresenter<MineContract.ICollectionView, MineModel>(v), MineContract.ICollectionPresenter {

    /**
     * Used only by removeGoodsFromCollectionList; the listing call goes through model instead.
     */
    private val mallModel: MallModel = MallModel()
    /**
     * Supplies the MineModel that model returns later; getCollectedGoodsList reads model with !!,
     * which throws if no model has been set.
     */
    override fun createModel() {
        setModel(MineModel())
    }

    override fun getCollectedGoodsList(httpRequest: HttpRequest) {
        // subscribeOn runs the request on the io scheduler, while observeOn moves onErrorReturn
        // and the observer onto the main thread, where the view is called.
        model!!.getCollectedGoodsListData(httpRequest!!)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(handleOnSubscribe(this))
                .onErrorReturn {
                    it.printStackTrace()
                    // Builds an empty BaseResult through its no-argument constructor by
                    // reflection; the unchecked cast only gives it the type the observer expects,
                    // and code and msg are filled in below.
                    val baseResult = BaseResult::class.java.newInstance() as BaseResult<PageWrapperEntity<List<BaseGoodsEntity>>>
                    // Checked first, so while the device is offline every error is reported with
                    // NETWORK_ERROR_CODE, whatever its type; the type-based branches apply only
                    // when a network is available.
                    if (!NetworkUtil.isNetworkAvailable(NetworkContextWrapper.getContext())) {
                        baseResult.code = BaseResult.NETWORK_ERROR_CODE
                        baseResult.msg = "网络异常，请检查网络设置`"
                    } else if (it is HttpException) {
                        when (it.code()) {
                            // These HTTP statuses, for example 404 or 503, all map to
                            // SERVER_ERROR_CODE with one shared message.
                            401, 500, 408, 403, 404, 502, 503, 504 -> {
                                baseResult.code = BaseResult.SERVER_ERROR_CODE
                                baseResult.msg = "服务器开小差啦~"
                            }
                        }
                    } else if (it is JsonParseException
                            || it is JSONException
                            || it is ParseException
                            || it is MalformedJsonException) {
                        // Failures while parsing the response body count as local errors, not
                        // server errors.
                        baseResult.code = BaseResult.LOCAL_ERROR_CODE
                        baseResult.msg = "数据解析失败~"
                    } else if (it is ConnectException) {
                        baseResult.code = BaseResult.SERVER_ERROR_CODE
                        baseResult.msg = "连接失败~"
                    } else if (it is javax.net.ssl.SSLHandshakeException) {
                        baseResult.code = BaseResult.SERVER_ERROR_CODE
                        baseResult.msg = "证书验证失败~"
                    } else if (it is ConnectTimeoutException) {
                        baseResult.code = BaseResult.SERVER_ERROR_CODE
                        baseResult.msg = "连接超时~"
                    } else if (it is java.net.SocketTimeoutException) {
                        baseResult.code = BaseResult.SERVER_ERROR_CODE
                        baseResult.msg = "连接超时~"
                    } else {
                        // Any throwable not matched by the branches above ends up here with
                        // LOCAL_ERROR_CODE.
                        baseResult.code = BaseResult.LOCAL_ERROR_CODE
                        baseResult.msg = "未知错误~"
                    }
                    // Returning this result ends the stream normally, so the observer gets the
                    // failure through onNext instead of onError.
                    baseResult
                }
                .subscribe(object : BaseObserver<BaseResult<PageWrapperEntity<List<BaseGoodsEntity>>>, PageWrapperEntity<List<BaseGoodsEntity>>>() {
                    override fun onNext(t: BaseResult<PageWrapperEntity<List<BaseGoodsEntity>>>) {
                        super.onNext(t)
                        // If view is null, the result is dropped without error.
                        view?.onGetCollectedGoodsList(t)

                    }

                })
    }

    override fun removeGoodsFromCollectionList(goodsId: String) {
        // Removal uses mallModel, not the presenter's MineModel.
        val observable: Observable<BaseResult<Any>> = mallModel.removeGoodsFromCollectionList(goodsId)
        // One start time shared by the success and error delay handlers
        val currentTimeMillis = System.currentTimeMillis()
        // doOnNext and doOnError sit upstream of onErrorReturn, so they see the raw response or
        // throwable before an error is turned into a result.
        observable
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .doOnNext(handleDelayOnNext(currentTimeMillis))
                .doOnError(handleDelayOnError(currentTimeMillis))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(handleDelayOnSubscribe(this))
                .onErrorReturn {
                    it.printStackTrace()
                    // Uses the same error mapping as getCollectedGoodsList, producing a
                    // BaseResult<Any> for the removal observer.
                    val baseResult = BaseResult::class.java.newInstance() as BaseResult<Any>
                    if (!NetworkUtil.isNetworkAvailable(NetworkContextWrapper.getContext())) {
                        baseResult.code = BaseResult.NETWORK_ERROR_CODE
                        baseResult.msg = "网络异常，请检查网络设置`"
                    } else if (it is HttpException) {
                        when (it.code()) {
                            401, 500, 408, 403, 404, 502, 503, 504 -> {
                                baseResult.code = BaseResult.SERVER_ERROR_CODE
                                baseResult.msg = "服务器开小差啦~"
                            }
                        }
                    } else if (it is JsonParseException
                            || it is JSONException
                            || it is ParseException
                            || it is MalformedJsonException) {
                        baseResult.code = BaseResult.LOCAL_ERROR_CODE
                        baseResult.msg = "数据解析失败~"
                    } else if (it is ConnectException) {
                        baseResult.code = BaseResult.SERVER_ERROR_CODE
                        baseResult.msg = "连接失败~"
                    } else if (it is javax.net.ssl.SSLHandshakeException) {
                        baseResult.code = BaseResult.SERVER_ERROR_CODE
                        baseResult.msg = "证书验证失败~"
                    } else if (it is ConnectTimeoutException) {
                        baseResult.code = BaseResult.SERVER_ERROR_CODE
                        baseResult.msg = "连接超时~"
                    } else if (it is java.net.SocketTimeoutException) {
                        baseResult.code = BaseResult.SERVER_ERROR_CODE
                        baseResult.msg = "连接超时~"
                    } else {
                        baseResult.code = BaseResult.LOCAL_ERROR_CODE
                        baseResult.msg = "未知错误~"
                    }
                    baseResult
                }
                .subscribe(object : BaseObserver<BaseResult<Any>, Any>() {
                    override fun onNext(t: BaseResult<Any>) {
                        super.onNext(t)
                        // The view gets the removal outcome on both success and mapped failure; on
                        // failure, code and msg hold the values set in onErrorReturn.
                        view?.onRemoveGoodsFromCollectionList(t)

                    }

                })
    }

}
