/*
 * Submits a payment password and its confirmation through MineModel on the io scheduler and
 * delivers the BaseResult<String> to the view on the main thread. The result is either the
 * server's answer or one built by ModifyPwdOfPaymentErrorMapper. createModel must have run before
 * setPwdOfPayment, because model is dereferenced with !!.
 */
package com.raltevex.support.presenter.mine

import com.raltevex.network.entity.BaseResult
import com.raltevex.support.base.BaseObserver
import com.raltevex.support.base.BasePresenter
import com.raltevex.support.base.HandleDelayOnError
import com.raltevex.support.base.HandleDelayOnNext
import com.raltevex.support.base.HandleDelayOnSubscribe
import com.raltevex.support.contract.MineContract
import com.raltevex.support.model.MineModel
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class ModifyPwdOfPaymentPresenter(v: MineContract.IModifyPwdOfPaymentView) : BasePresenter<MineContract.IModifyPwdOfPaymentView, MineModel>(v), MineContract.IModifyPwdOfPaymentPresenter {
    override fun createModel() {
        model = MineModel()
    }

    /**
     * Both strings go to the model unchanged; this method does no check that they match.
     */
    override fun setPwdOfPayment(password: String, confirmPassword: String) {
        // Captured before subscribing and shared by the next and the error handlers.
        val startTime = System.currentTimeMillis()
        // doOnError precedes onErrorReturn, so its handler receives the raw throwable on the io
        // thread. The mapper runs after observeOn on the main thread, so a failure reaches onNext
        // as a mapped result and not onError.
        model!!.setPasswordOfPayment(password, confirmPassword)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .doOnNext(HandleDelayOnNext(startTime))
                .doOnError(HandleDelayOnError(startTime))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(HandleDelayOnSubscribe(this))
                .onErrorReturn(ModifyPwdOfPaymentErrorMapper)
                .subscribe(object : BaseObserver<BaseResult<String>, String>() {
                    override fun onNext(t: BaseResult<String>) {
                        super.onNext(t)
                        // Nothing is delivered when view is null, because of the ?. call.
                        view?.onSetPwdOfPayment(t)
                    }
                })
    }

}
