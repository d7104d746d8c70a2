/*
 * Runs the cart requests of the mall screen and hands each outcome to the matching ICartView
 * callback. Every method takes an observable from MallModel, does the work on the IO scheduler,
 * delivers results on the Android main thread, and ends with onErrorReturn, which swaps any
 * failure for a BaseResult from that operation's own handler object. As a result, success and
 * failure both reach the view through onNext. The three write operations also record a start time
 * and pass it to the delay handlers on both the success and the error path. Every request method
 * dereferences model with !!, so createModel must have run first.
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
import com.raltevex.support.entity.CartEntity
import com.raltevex.support.model.MallModel
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers

class CartPresenter(v: MallContract.ICartView) : BasePresenter<MallContract.ICartView, MallModel>(v), MallContract.ICartPresenter {

    /**
     * Supplies the model that the request methods read; without it, their model!! throws
     * NullPointerException.
     */
    override fun createModel() {
        model = MallModel()
    }

    /**
     * The cast is unchecked because the handler is typed to return BaseResult<*>. Generics are
     * erased at runtime, so its result passes as BaseResult<CartEntity>, carrying whatever data
     * its no-argument constructor leaves.
     */
    @Suppress("UNCHECKED_CAST")
    override fun getCartListData(httpRequest: HttpRequest) {
        // doOnSubscribe sits after observeOn, but subscribe-time callbacks run on the thread that
        // calls subscribe, before subscribeOn moves the request to IO. onErrorReturn comes last,
        // so the observer below never receives onError.
        model!!.getCartListData(httpRequest)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(BasePresenterHandle1(this))
                .onErrorReturn(CartPresenterGetCartListDataErrorHandler as Function<Throwable, BaseResult<CartEntity>>)
                .subscribe(object : BaseObserver<BaseResult<CartEntity>, CartEntity>() {
                    override fun onNext(t: BaseResult<CartEntity>) {
                        // BaseObserver's own onNext handling runs before the view sees the result.
                        super.onNext(t)
                        // The view is nullable; if it is null when the response arrives, the
                        // result is dropped.
                        view?.onGetCartListData(t)
                    }
                })
    }

    @Suppress("UNCHECKED_CAST")
    override fun addGoodsToCart(httpRequest: HttpRequest) {
        val observable = model!!.addGoodsToCart(httpRequest)
        // start time of the request, passed to the delay handlers
        val currentTimeMillis = System.currentTimeMillis()
        // doOnNext and doOnError sit before observeOn, so they run on the IO thread as soon as the
        // response or raw error arrives. doOnError sees the original Throwable before
        // onErrorReturn replaces it. For example, a request started at 1000 ms and answered at
        // 1300 ms reaches the handler at 1300 with 1000 as its argument.
        observable
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .doOnNext(BasePresenterHandleDelay1(currentTimeMillis))
                .doOnError(BasePresenterHandleDelay2(currentTimeMillis))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(BasePresenterHandleDelay3(this))
                .onErrorReturn(CartPresenterAddGoodsToCartErrorHandler as Function<Throwable, BaseResult<Any>>)
                .subscribe(object : BaseObserver<BaseResult<Any>, Any>() {
                    override fun onNext(t: BaseResult<Any>) {
                        super.onNext(t)
                        // A failed add arrives here too, as the BaseResult built by the error
                        // handler, so the view must check its code.
                        view?.onAddGoodsToCart(t)
                    }
                })
    }

    @Suppress("UNCHECKED_CAST")
    override fun reduceQuantityOfGoodsInCart(cartId: String) {
        val observable = model!!.reduceQuantityOfGoodsInCart(cartId)
        // start time of the request, passed to the delay handlers
        val currentTimeMillis = System.currentTimeMillis()
        // Same pipeline and thread placement as addGoodsToCart; only the model call, error handler
        // and view callback differ.
        observable
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .doOnNext(BasePresenterHandleDelay1(currentTimeMillis))
                .doOnError(BasePresenterHandleDelay2(currentTimeMillis))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(BasePresenterHandleDelay3(this))
                .onErrorReturn(CartPresenterReduceQuantityOfGoodsInCartErrorHandler as Function<Throwable, BaseResult<Any>>)
                .subscribe(object : BaseObserver<BaseResult<Any>, Any>() {
                    override fun onNext(t: BaseResult<Any>) {
                        super.onNext(t)
                        view?.onReduceQuantityOfGoodsInCart(t)
                    }
                })
    }

    @Suppress("UNCHECKED_CAST")
    override fun removeGoodsFromCart(goodsId: String) {
        // Unlike reduceQuantityOfGoodsInCart, which is keyed by a cart id, this request is keyed
        // by a goods id.
        val observable = model!!.removeGoodsFromCart(goodsId)
        // start time of the request, passed to the delay handlers
        val currentTimeMillis = System.currentTimeMillis()
        // Same ordering as the other write requests: the timing handlers run on IO before the hop
        // to the main thread, and errors become items only after doOnError has seen them.
        observable
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .doOnNext(BasePresenterHandleDelay1(currentTimeMillis))
                .doOnError(BasePresenterHandleDelay2(currentTimeMillis))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(BasePresenterHandleDelay3(this))
                .onErrorReturn(CartPresenterRemoveGoodsFromCartErrorHandler as Function<Throwable, BaseResult<Any>>)
                .subscribe(object : BaseObserver<BaseResult<Any>, Any>() {
                    override fun onNext(t: BaseResult<Any>) {
                        super.onNext(t)
                        // The view gets the whole BaseResult, whether it came from the server or
                        // from the error handler.
                        view?.onRemoveGoodsFrom(t)
                    }
                })
    }

}
