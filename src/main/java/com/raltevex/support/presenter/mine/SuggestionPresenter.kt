/*
 * Submits a suggestion, built as an HttpRequest, through MineModel and passes the BaseResult<Any>
 * to the suggestion view on the main thread. model must already be set by createModel, or the !!
 * throws. DelayOnNext and DelayOnError share one timestamp taken before subscription.
 * SuggestionErrorMapper turns failures into results, so onSuggest is the only way out.
 */
package com.raltevex.support.presenter.mine

import com.raltevex.network.entity.BaseResult
import com.raltevex.support.application.HttpRequest
import com.raltevex.support.base.BaseObserver
import com.raltevex.support.base.BasePresenter
import com.raltevex.support.base.DelayOnError
import com.raltevex.support.base.DelayOnNext
import com.raltevex.support.base.DelayOnSubscribe
import com.raltevex.support.contract.MineContract
import com.raltevex.support.model.MineModel

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * @highlight 建议意见Presenter
 */
class SuggestionPresenter constructor(v: MineContract.ISuggestionView) : BasePresenter<MineContract.ISuggestionView, MineModel>(v), MineContract.ISuggestionPresenter {

    override fun createModel() {
        model = MineModel()
    }

    override fun suggest(httpRequest: HttpRequest) {
        val observable: Observable<BaseResult<Any>> = model!!.suggest(httpRequest)
        // One timestamp is captured here so DelayOnNext and DelayOnError both measure from the
        // same moment.
        val currentTimeMillis = System.currentTimeMillis()
        observable
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .doOnNext(DelayOnNext(currentTimeMillis))
                .doOnError(DelayOnError(currentTimeMillis))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(DelayOnSubscribe(this))
                .onErrorReturn(SuggestionErrorMapper)
                .subscribe(object : BaseObserver<BaseResult<Any>, Any>() {
                    // If view is null, only the base handling runs.
                    override fun onNext(t: BaseResult<Any>) {
                        super.onNext(t)
                        view?.onSuggest(t)
                    }
                })
    }
}
