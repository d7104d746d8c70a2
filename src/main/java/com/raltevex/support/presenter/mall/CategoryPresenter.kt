/*
 * Loads the goods list for a category and passes it to the view on the main thread. The presenter
 * builds a MallModel, asks it for a page of goods, and runs the request on the IO scheduler. On
 * success and on failure alike, the result is held back to a minimum duration. Errors are turned
 * into a normal result by ErrorResultMapper, so the view gets a BaseResult through onNext in both
 * paths.
 */
package com.raltevex.support.presenter.mall

import com.raltevex.network.entity.BaseResult
import com.raltevex.support.application.HttpRequest
import com.raltevex.support.base.BaseObserver
import com.raltevex.support.base.BasePresenter
import com.raltevex.support.contract.MallContract
import com.raltevex.support.entity.BaseGoodsEntity
import com.raltevex.support.entity.PageWrapperEntity
import com.raltevex.support.model.MallModel

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class CategoryPresenter constructor(v: MallContract.ICategoryView) : BasePresenter<MallContract.ICategoryView, MallModel>(v),
        MallContract.ICategoryPresenter {
    /**
     * The model must be set here before getGoodsListData runs, because that method dereferences it
     * with !!.
     */
    override fun createModel() {
        model = MallModel()
    }

    override fun getGoodsListData(httpRequest: HttpRequest) {
        val startTime = System.currentTimeMillis()
        model!!.getCategoryGoodsListData(httpRequest)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                // hold the result back until at least 270 ms have passed since the request started
                .doOnNext {
                    val spent = System.currentTimeMillis() - startTime
                    // For example, a response that comes back after 100 ms sleeps for 170 ms on
                    // the IO thread, while one that takes 300 ms passes straight through.
                    if (spent < 270) Thread.sleep(270 - spent)
                }
                .doOnError {
                    val spent = System.currentTimeMillis() - startTime
                    if (spent < 270) Thread.sleep(270 - spent)
                }
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { addDisposable(it) }
                .onErrorReturn(ErrorResultMapper)
                .subscribe(object : BaseObserver<BaseResult<PageWrapperEntity<List<BaseGoodsEntity>>>, PageWrapperEntity<List<BaseGoodsEntity>>>() {
                    override fun onNext(t: BaseResult<PageWrapperEntity<List<BaseGoodsEntity>>>) {
                        super.onNext(t)
                        // The safe call skips the view callback when the view is null.
                        view?.onGetGoodsListData(t)
                    }
                })
    }
}
