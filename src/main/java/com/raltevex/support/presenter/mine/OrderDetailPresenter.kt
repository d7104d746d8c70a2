/*
 * Drives the order-detail screen. Each method starts one request, runs it on the io scheduler,
 * delivers on the Android main thread and forwards the result to the matching view callback. Order
 * operations go through the MineModel in model, while bank-account and payment calls go through
 * this presenter's own MallModel. Every chain ends in onErrorReturn with a per-request mapper, so
 * the view receives failures as BaseResult values through the same callback as successes.
 */
package com.raltevex.support.presenter.mine

import com.raltevex.network.entity.BaseResult
import com.raltevex.support.application.HttpRequest
import com.raltevex.support.base.BaseObserver
import com.raltevex.support.base.BasePresenter
import com.raltevex.support.contract.MineContract
import com.raltevex.support.entity.BankAccountEntity
import com.raltevex.support.entity.OrderDetailEntity
import com.raltevex.support.entity.PayCallbackEntity
import com.raltevex.support.model.MallModel
import com.raltevex.support.model.MineModel
import com.google.gson.JsonArray
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class OrderDetailPresenter(v: MineContract.IOrderDetailView) :
    BasePresenter<MineContract.IOrderDetailView, MineModel>(v),
    MineContract.IOrderDetailPresenter {

    /**
     * Created with the presenter and never reassigned, so the bank-account and payment methods
     * need no null check, unlike the order methods.
     */
    private val mallModel = MallModel()

    /**
     * Sets the model field read by getOrderDetailData, cancelOrder and confirmReceive. If model is
     * still null when they run, they throw NullPointerException.
     */
    override fun createModel() {
        model = MineModel()
    }

    override fun getOrderDetailData(orderId: String) {
        model?.let {
            it.getOrderDetailData(orderId)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(HandleSubscribe(this@OrderDetailPresenter))
                .onErrorReturn(GetOrderDetailDataErrorMapper)
                .subscribe(object : BaseObserver<BaseResult<OrderDetailEntity>, OrderDetailEntity>() {
                    override fun onNext(t: BaseResult<OrderDetailEntity>) {
                        // super.onNext runs first. If view is null the result goes no further.
                        super.onNext(t)
                        view?.onGetOrderDetailData(t)
                    }
                })

        } ?: kotlin.run { throw NullPointerException() }
    }

    override fun cancelOrder(parentOrderNo: String) {
        model?.let {
            val observable = it.cancelOrder(parentOrderNo)
            // Read just before subscribe, so it marks the request start in epoch milliseconds for
            // both timing hooks.
            val startTime = System.currentTimeMillis()
            observable
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .doOnNext(HandleDelayNext(startTime))
                .doOnError(HandleDelayError(startTime))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(HandleDelaySubscribe(this@OrderDetailPresenter))
                .onErrorReturn(CancelOrderErrorMapper)
                .subscribe(object : BaseObserver<BaseResult<Any>, Any>() {
                    override fun onNext(t: BaseResult<Any>) {
                        super.onNext(t)
                        view?.onCancelOrder(t)
                    }
                })
        } ?: kotlin.run { throw NullPointerException() }
    }

    override fun confirmReceive(goodsOrderIds: Array<String>) {
        model?.let {
            // All ids in the array go to the model in one call, giving a single result for the
            // whole set.
            val observable = it.confirmReceive(goodsOrderIds)
            val startTime = System.currentTimeMillis()
            observable
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .doOnNext(HandleDelayNext(startTime))
                .doOnError(HandleDelayError(startTime))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(HandleDelaySubscribe(this@OrderDetailPresenter))
                .onErrorReturn(ConfirmReceiveErrorMapper)
                .subscribe(object : BaseObserver<BaseResult<Any>, Any>() {
                    override fun onNext(t: BaseResult<Any>) {
                        super.onNext(t)
                        view?.onConfirmReceive(t)
                    }
                })
        } ?: kotlin.run { throw NullPointerException() }
    }

    override fun getBankAccountInfo() {
        // Has the same shape as getOrderDetailData, with no timing hooks, but reads from mallModel
        // instead of model.
        mallModel.getBankAccountInfo()
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe(HandleSubscribe(this@OrderDetailPresenter))
            .onErrorReturn(GetBankAccountInfoErrorMapper)
            .subscribe(object : BaseObserver<BaseResult<BankAccountEntity>, BankAccountEntity>() {
                override fun onNext(t: BaseResult<BankAccountEntity>) {
                    super.onNext(t)
                    view?.onGetBankAccountInfo(t)
                }
            })
    }

    override fun pay(httpRequest: HttpRequest) {
        val observable = mallModel.pay(httpRequest)
        val startTime = System.currentTimeMillis()
        // Follows cancelOrder's chain, with PayErrorMapper typed for PayCallbackEntity.
        observable
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .doOnNext(HandleDelayNext(startTime))
            .doOnError(HandleDelayError(startTime))
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe(HandleDelaySubscribe(this@OrderDetailPresenter))
            .onErrorReturn(PayErrorMapper)
            .subscribe(object : BaseObserver<BaseResult<PayCallbackEntity>, PayCallbackEntity>() {
                override fun onNext(t: BaseResult<PayCallbackEntity>) {
                    super.onNext(t)
                    view?.onPay(t)
                }
            })
    }

    override fun unionPay(httpRequest: HttpRequest) {
        val observable = mallModel.unionPay(httpRequest)
        val startTime = System.currentTimeMillis()
        // The payload is a raw JsonArray and is handed to onUnionPay unparsed.
        observable
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .doOnNext(HandleDelayNext(startTime))
            .doOnError(HandleDelayError(startTime))
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe(HandleDelaySubscribe(this@OrderDetailPresenter))
            .onErrorReturn(UnionPayErrorMapper)
            .subscribe(object : BaseObserver<BaseResult<JsonArray>, JsonArray>() {
                override fun onNext(t: BaseResult<JsonArray>) {
                    super.onNext(t)
                    view?.onUnionPay(t)
                }
            })
    }
}
