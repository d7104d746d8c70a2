/*
 * Presents the invoice screen's two requests: a city list fetched through a MallModel, and an
 * invoice application sent through the MineModel that createModel installs. Both methods build the
 * same Rx chain, with work on the io scheduler and results observed on the main thread. An error
 * mapper turns any error into a BaseResult, so the view gets a single callback for success and
 * failure alike.
 */
package com.raltevex.support.presenter.mine

import com.raltevex.network.entity.BaseResult
import com.raltevex.support.application.HttpRequest
import com.raltevex.support.base.BaseObserver
import com.raltevex.support.base.BasePresenter
import com.raltevex.support.base.BasePresenterHandleDelay1
import com.raltevex.support.base.BasePresenterHandleDelay2
import com.raltevex.support.base.BasePresenterHandleDelay3
import com.raltevex.support.contract.MineContract
import com.raltevex.support.entity.CityItem
import com.raltevex.support.model.MallModel
import com.raltevex.support.model.MineModel

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class ApplyInvoicePresenter(v: MineContract.IApplyInvoiceView) : BasePresenter<MineContract.IApplyInvoiceView, MineModel>(v), MineContract.IApplyInvoicePresenter {

    private val mallModel = MallModel()

    override fun createModel() {
        setModel(MineModel())
    }

    override fun getCityListData() {
        val dataObservable = mallModel.getCityListData()
        val requestTime = System.currentTimeMillis()
        // doOnError sits before onErrorReturn, so it still sees the raw throwable; the mapper
        // comes after observeOn and therefore runs on the main thread.
        dataObservable.subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .doOnNext(BasePresenterHandleDelay1(requestTime))
                .doOnError(BasePresenterHandleDelay2(requestTime))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(BasePresenterHandleDelay3(this))
                .onErrorReturn(CityListErrorMapper())
                .subscribe(object : BaseObserver<BaseResult<List<CityItem>>, List<CityItem>>() {
                    override fun onNext(t: BaseResult<List<CityItem>>) {
                        super.onNext(t)
                        view?.onGetCityListData(t)
                    }
                })
    }

    override fun applyInvoice(httpRequest: HttpRequest) {
        // Requires createModel to have run first; a null model throws here before any request is
        // built.
        val dataObservable = model!!.applyInvoice(httpRequest)
        val requestTime = System.currentTimeMillis()
        dataObservable.subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .doOnNext(BasePresenterHandleDelay1(requestTime))
                .doOnError(BasePresenterHandleDelay2(requestTime))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(BasePresenterHandleDelay3(this))
                .onErrorReturn(ApplyInvoiceErrorMapper())
                .subscribe(object : BaseObserver<BaseResult<Any>, Any>() {
                    override fun onNext(t: BaseResult<Any>) {
                        super.onNext(t)
                        // With no view attached, the result is dropped after BaseObserver has
                        // handled it.
                        view?.onApplyInvoice(t)
                    }
                })
    }
}
