/*
 * Drives the goods detail screen: each request method starts a call from MallModel, runs it on the
 * IO scheduler, delivers the result on the Android main thread and hands it to the matching view
 * callback. Errors never reach the observer as errors, because each chain ends with an error
 * handler under onErrorReturn that turns the throwable into a BaseResult with a code and message.
 * model must be set by createModel before any request method runs, or model!! throws.
 */
package com.raltevex.support.presenter.mall

import com.raltevex.network.entity.BaseResult
import com.raltevex.support.application.HttpRequest
import com.raltevex.support.base.BaseObserver
import com.raltevex.support.base.BasePresenter
import com.raltevex.support.base.BasePresenterHandle1
import com.raltevex.support.base.BasePresenterHandleDelay1
import com.raltevex.support.base.BasePresenterHandleDelay2
import com.raltevex.support.base.BasePresenterHandleDelay3
import com.raltevex.support.contract.MallContract
import com.raltevex.support.entity.GoodsDetailEntity
import com.raltevex.support.model.MallModel

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * 类描述： 商品详情页presenter
 */

class GoodsDetailPresenter(v: MallContract.IGoodsDetailView) : BasePresenter<MallContract.IGoodsDetailView, MallModel>(v), MallContract.IGoodsDetailPresenter {

    override fun createModel() {
        model = MallModel()
    }

    override fun getGoodsDetailData(goodsId: String) {
        // The chain subscribes on the IO scheduler, and because onErrorReturn comes after
        // observeOn, GetGoodsDetailDataErrorHandler runs on the main thread; BasePresenterHandle1
        // gets this presenter as the subscribe-time action.
        model!!.getGoodsDetail(goodsId)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(BasePresenterHandle1(this))
                .onErrorReturn(GetGoodsDetailDataErrorHandler)
                .subscribe(object : BaseObserver<BaseResult<GoodsDetailEntity>, GoodsDetailEntity>() {
                    override fun onNext(t: BaseResult<GoodsDetailEntity>) {
                        // BaseObserver's onNext runs first; view is nullable, and when it is null
                        // the result is dropped.
                        super.onNext(t)
                        view?.onGetGoodsDetailData(t)
                    }
                })
    }

    override fun addGoodsToCollectionList(goodsId: String) {
        model!!.addGoodsToCollectionList(goodsId)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(BasePresenterHandle1(this))
                .onErrorReturn(AddGoodsToCollectionListErrorHandler)
                .subscribe(object : BaseObserver<BaseResult<Any>, Any>() {
                    override fun onNext(t: BaseResult<Any>) {
                        super.onNext(t)
                        // Success and a mapped failure both arrive here as a BaseResult<Any>.
                        view?.onAddGoodsToCollectionList(t)
                    }
                })
    }

    override fun removeGoodsFromCollectionList(goodsId: String) {
        model!!.removeGoodsFromCollectionList(goodsId)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(BasePresenterHandle1(this))
                .onErrorReturn(RemoveGoodsFromCollectionListErrorHandler)
                .subscribe(object : BaseObserver<BaseResult<Any>, Any>() {
                    override fun onNext(t: BaseResult<Any>) {
                        super.onNext(t)
                        view?.onRemoveGoodsCollectionList(t)
                    }
                })
    }

    override fun addGoodsToCart(httpRequest: HttpRequest) {
        val observable = model!!.addGoodsToCart(httpRequest)
        // 同一个起始时间用于成功和失败两条路径的延时处理
        val currentTimeMillis = System.currentTimeMillis()
        // doOnNext and doOnError sit upstream of observeOn, so they run on the emitting thread
        // rather than the main thread; with subscribeOn above it, doOnSubscribe runs on the thread
        // that calls addGoodsToCart.
        observable
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .doOnNext(BasePresenterHandleDelay1<BaseResult<Any>>(currentTimeMillis))
                .doOnError(BasePresenterHandleDelay2(currentTimeMillis))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(BasePresenterHandleDelay3(this))
                .onErrorReturn(AddGoodsToCartErrorHandler)
                .subscribe(object : BaseObserver<BaseResult<Any>, Any>() {
                    override fun onNext(t: BaseResult<Any>) {
                        super.onNext(t)
                        // onAddGoodsToCart is reached only after the upstream delay hook has run
                        // for the emitted value or for the error.
                        view?.onAddGoodsToCart(t)
                    }
                })
    }
}
