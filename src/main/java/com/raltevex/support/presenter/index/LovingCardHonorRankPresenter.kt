/*
 * Fetches three ranking lists concurrently and merges them into one result for the honor-rank
 * view. getLovingCareHonorRankData reads all three request streams from the model, so the model
 * must already be set (createModel sets it) or the `model!!` calls throw. The zip waits for one
 * item from each source and builds a combined result. Any error in the chain is turned into an
 * error result carrying a code and message, so the observer receives a value through onNext.
 * Requests run on the IO scheduler, and the result is delivered on the Android main thread.
 */
package com.raltevex.support.presenter.index

import android.net.ParseException
import com.raltevex.network.NetworkContextWrapper
import com.raltevex.network.entity.BaseResult
import com.raltevex.network.utils.NetworkUtil
import com.raltevex.support.base.BaseObserver
import com.raltevex.support.base.BasePresenter
import com.raltevex.support.contract.IndexContract
import com.raltevex.support.entity.LovingCareHonorRankData
import com.raltevex.support.entity.LovingCareHonorRankEntity
import com.raltevex.support.model.IndexModel
import com.google.gson.JsonParseException
import com.google.gson.stream.MalformedJsonException
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function3
import io.reactivex.schedulers.Schedulers
import org.apache.http.conn.ConnectTimeoutException
import org.json.JSONException
import retrofit2.HttpException
import java.net.ConnectException
import java.net.SocketTimeoutException
import javax.net.ssl.SSLHandshakeException

class LovingCardHonorRankPresenter(v: IndexContract.ILovingCardHonorRankView) : BasePresenter<IndexContract.ILovingCardHonorRankView,IndexModel>(v),IndexContract.ILovingCardHonorRankPresenter {

    override fun createModel() {
        model=IndexModel()
    }

    override fun getLovingCareHonorRankData() {
        // Building these three streams starts no request; the requests start when the zipped chain
        // below is subscribed.
        val contributionRankList = model!!.getContributionRankList()
        val salesCompanyRankList = model!!.getSalesCompanyRankList()
        val popularGoodsRankList = model!!.getPopularGoodsRankList()

        // zip emits only after each source has emitted once. If any source errors, the chain goes
        // straight to onErrorReturn, and the data from the other two is lost.
        Observable.zip(contributionRankList, salesCompanyRankList, popularGoodsRankList, Function3<BaseResult<List<LovingCareHonorRankEntity>>, BaseResult<List<LovingCareHonorRankEntity>>, BaseResult<List<LovingCareHonorRankEntity>>, BaseResult<LovingCareHonorRankData>> { t1, t2, t3 ->
            val result = BaseResult<LovingCareHonorRankData>()
            // data is set before the success check, so when all three calls report failure the
            // view still gets a non-null, empty container, and code keeps its default value.
            result.data = LovingCareHonorRankData()
            //只要有一个接口调用成功就认为成功
            if (t1.isSuccess || t2.isSuccess || t3.isSuccess) {
                // The combined code comes from the first successful result.
                result.code = if (t1.isSuccess) t1.code else if (t2.isSuccess) t2.code else t3.code
                result.data?.apply {
                    // A null list becomes an empty list. For example, if t1 fails with null data
                    // and t2 succeeds, contributionRankList is empty and salesCompanyRankList
                    // holds t2's items.
                    this.contributionRankList = t1.data?.toMutableList() ?: ArrayList()
                }
                result.data?.apply {
                    this.salesCompanyRankList = t2.data?.toMutableList() ?: ArrayList()
                }
                result.data?.apply {
                   this.popularGoodsRankList = t3.data?.toMutableList() ?: ArrayList()
                }
            }
            result
        }).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(handle(this))
                .onErrorReturn {
                    it.printStackTrace()
                    // map the failure to an error result shown to the user
                    @Suppress("UNCHECKED_CAST")
                    val result = BaseResult::class.java.newInstance() as BaseResult<LovingCareHonorRankData>
                    // Connectivity is checked first, so while the device is offline every
                    // exception maps to NETWORK_ERROR_CODE, whatever its type.
                    if (!NetworkUtil.isNetworkAvailable(NetworkContextWrapper.context)) {
                        result.code = BaseResult.NETWORK_ERROR_CODE
                        result.msg = "\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u8bbe\u7f6e`"
                    } else if (it is HttpException) {
                        when (it.code()) {
                            // These HTTP statuses all map to SERVER_ERROR_CODE with the same
                            // message.
                            401, 408, 500, 403, 404, 502, 503, 504 -> {
                                result.code = BaseResult.SERVER_ERROR_CODE
                                result.msg = "\u670d\u52a1\u5668\u5f00\u5c0f\u5dee\u5566~"
                            }
                        }
                    } else if (it is JsonParseException || it is JSONException
                            || it is ParseException || it is MalformedJsonException) {
                        result.code = BaseResult.LOCAL_ERROR_CODE
                        result.msg = "\u6570\u636e\u89e3\u6790\u5931\u8d25~"
                    } else if (it is ConnectException) {
                        result.code = BaseResult.SERVER_ERROR_CODE
                        result.msg = "\u8fde\u63a5\u5931\u8d25~"
                    } else if (it is SSLHandshakeException) {
                        result.code = BaseResult.SERVER_ERROR_CODE
                        result.msg = "\u8bc1\u4e66\u9a8c\u8bc1\u5931\u8d25~"
                    } else if (it is ConnectTimeoutException) {
                        result.code = BaseResult.SERVER_ERROR_CODE
                        result.msg = "\u8fde\u63a5\u8d85\u65f6~"
                    } else if (it is SocketTimeoutException) {
                        result.code = BaseResult.SERVER_ERROR_CODE
                        result.msg = "\u8fde\u63a5\u8d85\u65f6~"
                    } else {
                        // Any throwable not matched above gets LOCAL_ERROR_CODE.
                        result.code = BaseResult.LOCAL_ERROR_CODE
                        result.msg = "\u672a\u77e5\u9519\u8bef~"
                    }
                    result
                }.subscribe(object : BaseObserver<BaseResult<LovingCareHonorRankData>, LovingCareHonorRankData>() {

                    override fun onNext(t: BaseResult<LovingCareHonorRankData>) {
                        // The base observer handles the result first. The view is then called
                        // null-safely, so nothing is delivered if the view is gone.
                        super.onNext(t)
                        view?.onGetLovingCareHonorRankData(t)
                    }
                })
    }


}
