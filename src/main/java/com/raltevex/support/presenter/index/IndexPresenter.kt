/*
 * Loads the home screen by combining the index request and a version check into one
 * BaseResult<IndexData> once both have answered. The work subscribes on the IO scheduler and
 * delivers on the main thread. Any failure is turned into a BaseResult with an error code and
 * message instead of an error signal. The observer therefore hands the view exactly one result per
 * call, success or failure, through onGetIndexData.
 */
package com.raltevex.support.presenter.index

import android.annotation.SuppressLint
import android.net.ParseException

import com.raltevex.network.NetworkContextWrapper
import com.raltevex.network.entity.BaseResult
import com.raltevex.network.utils.NetworkUtil
import com.raltevex.support.base.BaseObserver
import com.raltevex.support.base.BasePresenter
import com.raltevex.support.contract.IndexContract
import com.raltevex.support.entity.AppVersionEntity
import com.raltevex.support.entity.IndexData
import com.raltevex.support.entity.IndexEntity
import com.raltevex.support.model.IndexModel
import com.google.gson.JsonParseException
import com.google.gson.stream.MalformedJsonException

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.net.ConnectException
import java.net.SocketTimeoutException

import javax.net.ssl.SSLHandshakeException

import org.apache.http.conn.ConnectTimeoutException
import org.json.JSONException

import retrofit2.HttpException

class IndexPresenter(iIndexView: IndexContract.IIndexView) :
    BasePresenter<IndexContract.IIndexView, IndexModel>(iIndexView),
    IndexContract.IIndexPresenter {
    /**
     * Supplies the model used by getIndexData; the model!! calls there throw if this has not run
     * first.
     */
    override fun createModel() {
        model = IndexModel()
    }

    @SuppressLint("CheckResult")
    override fun getIndexData() {
        // zip pairs one item from each source, so the merged result appears only after both
        // requests answer; if either fails, the whole stream errors and goes to onErrorReturn
        // below.
        var zip: Observable<BaseResult<IndexData>> = Observable.zip(
            model!!.getIndexData(),
            model!!.checkVersion(6),
            BiFunction<BaseResult<IndexEntity>, BaseResult<AppVersionEntity>, BaseResult<IndexData>> { t1, t2 ->
                var baseResult: BaseResult<IndexData> = BaseResult()
                // Only the index response's code is kept and neither msg is copied, so the version
                // check's code does not affect how the merged result is judged.
                baseResult.code = t1.code
                baseResult.data = IndexData(t1.data, t2.data)
                baseResult
            }
        )
        val start = System.currentTimeMillis()
        zip.subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .doOnNext(handleDelayOnNext(start))
            .doOnError(handleDelayOnError(start))
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe(handleDelayOnSubscribe(this))
            .onErrorReturn {
                // onErrorReturn sits after observeOn, so this mapping runs on the main thread, and
                // its result replaces the error as a normal item.
                it.printStackTrace()
                // 将请求异常转换为带错误码和提示信息的结果
                val result = BaseResult<IndexData>()
                // Connectivity is checked before the exception type, so while offline every error,
                // even a timeout or an HTTP 500, becomes NETWORK_ERROR_CODE.
                if (!NetworkUtil.isNetworkAvailable(NetworkContextWrapper.context)) {
                    result.code = BaseResult.NETWORK_ERROR_CODE
                    result.msg = "网络异常，请检查网络设置`"
                } else if (it is HttpException) {
                    when (it.code()) {
                        // Only these statuses are mapped; a 400, for example, matches no branch
                        // and leaves code and msg at BaseResult's defaults.
                        401, 408, 500, 403, 404, 502, 503, 504 -> {
                            result.code = BaseResult.SERVER_ERROR_CODE
                            result.msg = "服务器开小差啦~"
                        }
                    }
                } else if (it is JsonParseException || it is JSONException
                    || it is ParseException || it is MalformedJsonException) {
                    // Parsing failures count as local errors because a response arrived but could
                    // not be read.
                    result.code = BaseResult.LOCAL_ERROR_CODE
                    result.msg = "数据解析失败~"
                } else if (it is ConnectException) {
                    result.code = BaseResult.SERVER_ERROR_CODE
                    result.msg = "连接失败~"
                } else if (it is SSLHandshakeException) {
                    result.code = BaseResult.SERVER_ERROR_CODE
                    result.msg = "证书验证失败~"
                } else if (it is ConnectTimeoutException) {
                    result.code = BaseResult.SERVER_ERROR_CODE
                    result.msg = "连接超时~"
                } else if (it is SocketTimeoutException) {
                    result.code = BaseResult.SERVER_ERROR_CODE
                    result.msg = "连接超时~"
                } else {
                    result.code = BaseResult.LOCAL_ERROR_CODE
                    result.msg = "未知错误~"
                }
                result
            }
            .subscribe(object :
                BaseObserver<BaseResult<IndexData>, IndexData>() {

                // Runs on the main thread for every item, including mapped errors; view?. skips
                // delivery once the view reference is null.
                override fun onNext(response: BaseResult<IndexData>) {
                    super.onNext(response)
                    view?.onGetIndexData(response)
                }
            })
    }
}
