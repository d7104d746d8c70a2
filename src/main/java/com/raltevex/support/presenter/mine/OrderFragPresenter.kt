/*
 * Runs the order screen's requests. Each public method starts one model call with its work on the
 * io scheduler, maps any failure into a BaseResult through its own error handler, and hands the
 * result to the view on the Android main thread. The order list, pending-payment list, cancel and
 * confirm calls go through the MineModel held in model. Bank account, payment, refund cancel and
 * union pay go through mallModel. Every method except getBankAccountInfo records a start time
 * before the call and passes it to delayOnNext and delayOnError.
 */
package com.raltevex.support.presenter.mine

import com.raltevex.network.entity.BaseResult
import com.raltevex.support.application.HttpRequest
import com.raltevex.support.base.BaseObserver
import com.raltevex.support.base.BasePresenter
import com.raltevex.support.base.delayOnError
import com.raltevex.support.base.delayOnNext
import com.raltevex.support.base.delayOnSubscribe
import com.raltevex.support.contract.MineContract
import com.raltevex.support.entity.BankAccountEntity
import com.raltevex.support.entity.OrderEntity
import com.raltevex.support.entity.PageWrapperEntity
import com.raltevex.support.entity.PayCallbackEntity
import com.raltevex.support.entity.WaitForPayOrderStoreGroupEntity
import com.raltevex.support.model.MallModel
import com.raltevex.support.model.MineModel
import com.google.gson.JsonArray
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Binds to IOrderFragView through BasePresenter; because view may be null, every callback uses a
 * safe call and drops the result when it is.
 */
class OrderFragPresenter(v: MineContract.IOrderFragView) : BasePresenter<MineContract.IOrderFragView, MineModel>(v), MineContract.IOrderFragPresenter {


    /**
     * Supplies the MineModel that the list, cancel and confirm methods read through model!!. Those
     * calls throw if model is still null.
     */
    override fun createModel() {
        model = MineModel()
    }

    /**
     * Created with the presenter and never reassigned, so the mall requests do not depend on
     * createModel.
     */
    private val mallModel: MallModel = MallModel()

    override fun getOrderListData(httpRequest: HttpRequest) {
        // Captured before subscribing so delayOnNext and delayOnError receive the moment the
        // request began; the two list methods pass 300, while the others rely on the helpers'
        // default.
        val time = System.currentTimeMillis()
        // doOnNext and doOnError sit before observeOn, so they run on the io thread. onErrorReturn
        // sits after it, so the handler's network check and the view callback run on the main
        // thread. doOnSubscribe runs on whichever thread calls subscribe.
        model!!.getOrderListData(httpRequest)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .doOnNext(delayOnNext(time, 300))
                .doOnError(delayOnError(time, 300))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(delayOnSubscribe(this))
                .onErrorReturn(OrderListErrorHandler())
                .subscribe(object : BaseObserver<BaseResult<PageWrapperEntity<List<OrderEntity>>>, PageWrapperEntity<List<OrderEntity>>>() {
                    // Receives either the server's result or the BaseResult built by
                    // OrderListErrorHandler, so the view has to check the code rather than assume
                    // success.
                    override fun onNext(t: BaseResult<PageWrapperEntity<List<OrderEntity>>>) {
                        super.onNext(t)
                        view?.onGetOrderListData(t)
                    }
                })

    }


    /**
     * Follows the same pipeline as getOrderListData, with entries grouped by store and failures
     * mapped by WaitForPayOrderListErrorHandler.
     */
    override fun getWaitForPayOrderListData(httpRequest: HttpRequest) {
        val time = System.currentTimeMillis()
        model!!.getWaitForPayOrderList(httpRequest)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .doOnNext(delayOnNext(time, 300))
                .doOnError(delayOnError(time, 300))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(delayOnSubscribe(this))
                .onErrorReturn(WaitForPayOrderListErrorHandler())
                .subscribe(object : BaseObserver<BaseResult<PageWrapperEntity<List<WaitForPayOrderStoreGroupEntity>>>, PageWrapperEntity<List<WaitForPayOrderStoreGroupEntity>>>() {
                    override fun onNext(t: BaseResult<PageWrapperEntity<List<WaitForPayOrderStoreGroupEntity>>>) {
                        super.onNext(t)
                        view?.onGetWaitForPayOrderListData(t)
                    }
                })
    }

    override fun cancelOrder(parentOrderNo: String) {
        val time = System.currentTimeMillis()
        // The payload is typed as Any; onCancelOrder receives the whole BaseResult, whether it
        // succeeded or came from CancelOrderErrorHandler.
        model!!.cancelOrder(parentOrderNo)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .doOnNext(delayOnNext(time))
                .doOnError(delayOnError(time))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(delayOnSubscribe(this))
                .onErrorReturn(CancelOrderErrorHandler())
                .subscribe(object : BaseObserver<BaseResult<Any>, Any>() {
                    override fun onNext(t: BaseResult<Any>) {
                        super.onNext(t)
                        view?.onCancelOrder(t)
                    }
                })
    }

    override fun confirmReceive(orderIdArray: Array<String>) {
        val time = System.currentTimeMillis()
        // The whole id array goes in one request, so the view gets a single result covering every
        // listed order.
        model!!.confirmReceive(orderIdArray)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .doOnNext(delayOnNext(time))
                .doOnError(delayOnError(time))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(delayOnSubscribe(this))
                .onErrorReturn(ConfirmReceiveErrorHandler())
                .subscribe(object : BaseObserver<BaseResult<Any>, Any>() {
                    override fun onNext(t: BaseResult<Any>) {
                        super.onNext(t)
                        view?.onConfirmReceive(t)
                    }
                })
    }

    override fun getBankAccountInfo() {
        // No start time or delay operators are applied here, so a failure goes straight to
        // BankAccountInfoErrorHandler.
        mallModel.getBankAccountInfo()
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(delayOnSubscribe(this))
                .onErrorReturn(BankAccountInfoErrorHandler())
                .subscribe(object : BaseObserver<BaseResult<BankAccountEntity>, BankAccountEntity>() {
                    override fun onNext(t: BaseResult<BankAccountEntity>) {
                        super.onNext(t)
                        view?.onGetBankAccountInfo(t)
                    }
                })
    }

    override fun pay(httpRequest: HttpRequest) {
        val time = System.currentTimeMillis()
        // On failure, PayErrorHandler's result reaches onPay with only code and msg set and no
        // PayCallbackEntity filled in by the handler.
        mallModel.pay(httpRequest)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .doOnNext(delayOnNext(time))
                .doOnError(delayOnError(time))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(delayOnSubscribe(this))
                .onErrorReturn(PayErrorHandler())
                .subscribe(object : BaseObserver<BaseResult<PayCallbackEntity>, PayCallbackEntity>() {
                    override fun onNext(t: BaseResult<PayCallbackEntity>) {
                        super.onNext(t)
                        view?.onPay(t)
                    }
                })
    }

    override fun cancelDrawback(orderIdArray: Array<String>) {
        val time = System.currentTimeMillis()
        // Sends all ids in one request, like confirmReceive, but through mallModel.
        mallModel.cancelDrawback(orderIdArray)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .doOnNext(delayOnNext(time))
                .doOnError(delayOnError(time))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(delayOnSubscribe(this))
                .onErrorReturn(CancelDrawbackErrorHandler())
                .subscribe(object : BaseObserver<BaseResult<Any>, Any>() {
                    override fun onNext(t: BaseResult<Any>) {
                        super.onNext(t)
                        view?.onCancelDrawback(t)
                    }
                })
    }

    override fun uniPay(httpRequest: HttpRequest) {
        val time = System.currentTimeMillis()
        // Although the method is named uniPay, it calls mallModel.unionPay and reports through
        // onUnionPay with a JsonArray payload.
        mallModel.unionPay(httpRequest)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .doOnNext(delayOnNext(time))
                .doOnError(delayOnError(time))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(delayOnSubscribe(this))
                .onErrorReturn(UniPayErrorHandler())
                .subscribe(object : BaseObserver<BaseResult<JsonArray>, JsonArray>() {
                    override fun onNext(t: BaseResult<JsonArray>) {
                        super.onNext(t)
                        view?.onUnionPay(t)
                    }
                })
    }


}
