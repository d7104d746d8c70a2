/*
 * Sends a recharge request for a coupon number through MineModel and passes the outcome to the
 * recharge view on the main thread. createModel must have set model before recharge runs, or the
 * !! throws a NullPointerException. Failures never reach the view as errors, because
 * RechargeErrorMapper turns them into a BaseResult, so onRecharge receives both success and
 * failure.
 */
package com.raltevex.support.presenter.mine

import com.raltevex.network.entity.BaseResult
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
 * @highlight 充值Presenter
 */
class RechargePresenter constructor(v: MineContract.IRechargeView) : BasePresenter<MineContract.IRechargeView, MineModel>(v), MineContract.IRechargePresenter {

    override fun createModel() {
        model = MineModel()
    }

    override fun recharge(couponNo: String) {
        val observable: Observable<BaseResult<String>> = model!!.recharge(couponNo)
        // The time is taken once, before subscription, and shared by DelayOnNext and DelayOnError,
        // so both refer to the same starting moment.
        val currentTimeMillis = System.currentTimeMillis()
        observable
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .doOnNext(DelayOnNext(currentTimeMillis))
                .doOnError(DelayOnError(currentTimeMillis))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(DelayOnSubscribe(this))
                .onErrorReturn(RechargeErrorMapper)
                .subscribe(object : BaseObserver<BaseResult<String>, String>() {
                    // Because view is nullable, only the base handling in super.onNext runs once
                    // the view is gone.
                    override fun onNext(t: BaseResult<String>) {
                        super.onNext(t)
                        view?.onRecharge(t)
                    }
                })
    }
}
