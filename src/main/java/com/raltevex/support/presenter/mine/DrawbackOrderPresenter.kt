/*
 * Loads a paged list of drawback orders through MineModel and cancels orders through a separate
 * MallModel, subscribing on the io scheduler and delivering on the main thread. Each chain
 * registers its Disposable through addDisposable, and an error mapper turns any failure into a
 * BaseResult, so the view callbacks receive successes and failures alike through onNext.
 */
package com.raltevex.support.presenter.mine

import com.raltevex.network.entity.BaseResult
import com.raltevex.support.application.HttpRequest
import com.raltevex.support.base.BaseObserver
import com.raltevex.support.base.BasePresenter
import com.raltevex.support.base.IBaseView
import com.raltevex.support.contract.MineContract
import com.raltevex.support.entity.DrawbackOrderEntity
import com.raltevex.support.entity.PageWrapperEntity
import com.raltevex.support.model.MallModel
import com.raltevex.support.model.MineModel
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * The view is handed to the base class and is reached later through the nullable view
 * property.
 */
class DrawbackOrderPresenter(v : MineContract.IDrawbackOrderView)
    : BasePresenter<MineContract.IDrawbackOrderView,MineModel>(v)
    ,MineContract.IDrawbackOrderPresenter {

    /**
     * Separate from the MineModel supplied in createModel and used only by cancelDrawback.
     */
    private val mallModel = MallModel()

    override fun createModel() {
        // The list request reads this through model!!, so it throws NullPointerException if no
        // model has been set yet.
        setModel(MineModel())
    }

    override fun getDrawbackOrderListData(httpRequest: HttpRequest) {
        // onErrorReturn sits after observeOn, so the mapper and the mapped result both run on the
        // main thread and arrive in onNext rather than onError.
        model!!.getDrawbackOrderListData(httpRequest)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { addDisposable(it) }
                .onErrorReturn(DrawbackOrderListErrorMapper<BaseResult<PageWrapperEntity<List<DrawbackOrderEntity>>>>())
                .subscribe(object : BaseObserver<BaseResult<PageWrapperEntity<List<DrawbackOrderEntity>>>, PageWrapperEntity<List<DrawbackOrderEntity>>>() {
                    override fun onNext(value: BaseResult<PageWrapperEntity<List<DrawbackOrderEntity>>>) {
                        super.onNext(value)
                        // The view is nullable; if it is null when the result arrives, the result
                        // is dropped.
                        view?.onGetDrawbackOrderListData(value)
                    }
                })
    }

    override fun cancelDrawback(orderIdArray: Array<String>) {
        val observable = mallModel
                .cancelDrawback(orderIdArray)

        // start time of the request, used to hold back the result for a minimum duration
        val startTime = System.currentTimeMillis()
        // delayResult is placed before observeOn, so it runs on the emitting thread rather than
        // the main thread; doOnError comes before onErrorReturn, so failures are held back just
        // like successes.
        observable
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .doOnNext { delayResult(startTime) }
                .doOnError { delayResult(startTime) }
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { addDisposable(it) }
                .onErrorReturn(CancelDrawbackErrorMapper<BaseResult<Any>>())
                .subscribe(object : BaseObserver<BaseResult<Any>, Any>(){
                    override fun onNext(value: BaseResult<Any>) {
                        super.onNext(value)
                        // Receives both real and mapped results, so the view has to tell them
                        // apart by code.
                        view?.onCancelDrawback(value)
                    }
                })
    }
}
