/*
 * Submits a drawback request through MineModel on the io scheduler and delivers the outcome to the
 * view on the main thread, with failures turned into an ordinary result by
 * DrawbackCommitErrorMapper.
 */
package com.raltevex.support.presenter.mine

import com.raltevex.network.entity.BaseResult
import com.raltevex.support.application.HttpRequest
import com.raltevex.support.base.BaseObserver
import com.raltevex.support.base.BasePresenter
import com.raltevex.support.base.HandleDelayOnError
import com.raltevex.support.base.HandleDelayOnNext
import com.raltevex.support.base.HandleDelayOnSubscribe
import com.raltevex.support.contract.MineContract
import com.raltevex.support.model.MineModel
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class DrawbackReasonPresenter constructor(v: MineContract.IDrawbackReasonView) :
        BasePresenter<MineContract.IDrawbackReasonView, MineModel>(v),
        MineContract.IDrawbackReasonPresenter {

    override fun createModel() {
        model = MineModel()
    }

    override fun drawbackCommit(httpRequest: HttpRequest) {
        // Captured once, before the chain is built, and shared by the onNext and onError handlers.
        val now = System.currentTimeMillis()
        // The !! throws if createModel has not set model yet.
        model!!.drawbackCommit(httpRequest)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .doOnNext(HandleDelayOnNext(now))
                .doOnError(HandleDelayOnError(now))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(HandleDelayOnSubscribe(this))
                .onErrorReturn(DrawbackCommitErrorMapper)
                .subscribe(object : BaseObserver<BaseResult<Any>, Any>() {
                    // Because onErrorReturn sits upstream, failures also reach here as a result,
                    // so the view gets onDrawbackCommit for both success and error. doOnError
                    // above still sees the raw throwable before it is mapped, and if view is null
                    // the result is dropped.
                    override fun onNext(t: BaseResult<Any>) {
                        super.onNext(t)
                        view?.onDrawbackCommit(t)
                    }
                })
    }
}
