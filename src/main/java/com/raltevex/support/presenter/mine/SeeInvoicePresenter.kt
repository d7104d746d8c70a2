/*
 * Fetches an invoice image for an id through MineModel and delivers the resulting
 * BaseResult<String> to the invoice view on the main thread. Unlike the other two presenters here,
 * this one attaches no delay operators, and HandleOnSubscribe gets the presenter when the
 * subscription starts. SeeInvoiceErrorMapper folds errors into a result, so onGetInvoiceImage
 * receives both outcomes.
 */
package com.raltevex.support.presenter.mine

import com.raltevex.network.entity.BaseResult
import com.raltevex.support.base.BaseObserver
import com.raltevex.support.base.BasePresenter
import com.raltevex.support.base.HandleOnSubscribe
import com.raltevex.support.contract.MineContract
import com.raltevex.support.model.MineModel

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * @highlight 查看发票Presenter
 */
class SeeInvoicePresenter constructor(v: MineContract.ISeeInvoiceView) : BasePresenter<MineContract.ISeeInvoiceView, MineModel>(v), MineContract.ISeeInvoicePresenter {

    override fun createModel() {
        model = MineModel()
    }

    override fun getInvoiceImage(invoiceId: String) {
        // createModel must have run first, because a null model makes !! throw before any request
        // is made.
        model!!.getInvoiceImage(invoiceId)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(HandleOnSubscribe(this))
                .onErrorReturn(SeeInvoiceErrorMapper)
                .subscribe(object : BaseObserver<BaseResult<String>, String>() {
                    // When view is null, only super.onNext runs.
                    override fun onNext(t: BaseResult<String>) {
                        super.onNext(t)
                        view?.onGetInvoiceImage(t)
                    }
                })
    }
}
