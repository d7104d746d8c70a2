/*
 * Drives the confirm-order screen. Each public method fetches from MallModel on the io scheduler,
 * switches to the Android main thread and hands the resulting BaseResult to the matching view
 * callback. Failures never reach the observer as errors, because every chain ends in onErrorReturn
 * with one of the error handlers, which turns the Throwable into a BaseResult with an error code.
 * order, pay and unionPay also record a start time and use the delay variants of the subscribe
 * hooks, while the two fetch methods use handleSubscribe. model must be set by createModel before
 * any request, or the model!! calls throw.
 */
package com.raltevex.support.presenter.mall

import com.raltevex.support.base.BaseObserver
import com.raltevex.support.base.BasePresenter
import com.raltevex.support.application.HttpRequest
import com.raltevex.support.contract.MallContract
import com.raltevex.support.entity.AddressEntity
import com.raltevex.support.entity.BankAccountEntity
import com.raltevex.support.entity.MakeOrderCallbackEntity
import com.raltevex.support.entity.PageWrapperEntity
import com.raltevex.support.entity.PayCallbackEntity
import com.raltevex.support.model.MallModel
import com.raltevex.network.entity.BaseResult
import com.google.gson.JsonArray

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class ConfirmOrderPresenter(v: MallContract.IConfirmOrderView) : BasePresenter<MallContract.IConfirmOrderView, MallModel>(v), MallContract.IConfirmOrderPresenter {

    override fun createModel() {
        model = MallModel()
    }

    /**
     * 获取地址列表
     */
    override fun getAddressListData(httpRequest: HttpRequest) {
        // onErrorReturn comes after observeOn, so the error handler, including its
        // network-availability check, runs on the main thread.
        model!!.getAddressListData(httpRequest)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(handleSubscribe(this@ConfirmOrderPresenter))
                .onErrorReturn(AddressListErrorHandler())
                .subscribe(object : BaseObserver<BaseResult<PageWrapperEntity<List<AddressEntity>>>, PageWrapperEntity<List<AddressEntity>>>() {
                    override fun onNext(t: BaseResult<PageWrapperEntity<List<AddressEntity>>>) {
                        super.onNext(t)
                        // The safe call drops the result without notice when view is null.
                        view?.onGetAddressListData(t)
                    }
                })
    }

    /**
     * 订单
     */
    override fun order(mutableList: MutableList<Map<String, Any>>) {
        // getRequestBodyForJson converts mutableList into the request body before makeOrder is
        // called.
        val observable = model!!.makeOrder(model!!.getRequestBodyForJson(mutableList))
        // startTiming is taken when order is called, before subscription. It is passed to both
        // delay hooks so they measure from the same instant.
        val startTiming = System.currentTimeMillis()
        observable
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .doOnNext(handleDelayNext(startTiming))
                .doOnError(handleDelayError(startTiming))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(handleDelaySubscribe(this@ConfirmOrderPresenter))
                .onErrorReturn(OrderErrorHandler())
                .subscribe(object : BaseObserver<BaseResult<MakeOrderCallbackEntity>, MakeOrderCallbackEntity>() {
                    override fun onNext(t: BaseResult<MakeOrderCallbackEntity>) {
                        super.onNext(t)
                        view?.onOrder(t)
                    }
                })
    }

    /**
     * 支付
     */
    override fun pay(httpRequest: HttpRequest) {
        val observable = model!!.pay(httpRequest)
        // This uses the same timing pattern as order: one timestamp shared by the success hook and
        // the error hook.
        val startTiming = System.currentTimeMillis()
        observable
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .doOnNext(handleDelayNext(startTiming))
                .doOnError(handleDelayError(startTiming))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(handleDelaySubscribe(this@ConfirmOrderPresenter))
                .onErrorReturn(PayErrorHandler())
                .subscribe(object : BaseObserver<BaseResult<PayCallbackEntity>, PayCallbackEntity>() {
                    override fun onNext(t: BaseResult<PayCallbackEntity>) {
                        super.onNext(t)
                        view?.onPay(t)
                    }
                })
    }

    /**
     * 银联支付
     */
    override fun unionPay(httpRequest: HttpRequest) {
        // The union-pay response arrives as a raw JsonArray rather than a typed entity.
        val observable = model!!.unionPay(httpRequest)
        val startTiming = System.currentTimeMillis()
        observable
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .doOnNext(handleDelayNext(startTiming))
                .doOnError(handleDelayError(startTiming))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(handleDelaySubscribe(this@ConfirmOrderPresenter))
                .onErrorReturn(UnionPayErrorHandler())
                .subscribe(object : BaseObserver<BaseResult<JsonArray>, JsonArray>() {
                    override fun onNext(t: BaseResult<JsonArray>) {
                        super.onNext(t)
                        view?.onUnionPay(t)
                    }
                })
    }

    /**
     * 获取银行账户信息
     */
    override fun getBankAccountInfo() {
        // This takes no request arguments and, like the address list, uses plain handleSubscribe
        // with no timing.
        model!!.getBankAccountInfo()
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(handleSubscribe(this@ConfirmOrderPresenter))
                .onErrorReturn(BankAccountErrorHandler())
                .subscribe(object : BaseObserver<BaseResult<BankAccountEntity>, BankAccountEntity>() {
                    override fun onNext(t: BaseResult<BankAccountEntity>) {
                        super.onNext(t)
                        // Error results built by BankAccountErrorHandler also arrive through this
                        // same callback, so code tells them apart from real data.
                        view?.onGetBankAccountInfo(t)
                    }
                })
    }
}
