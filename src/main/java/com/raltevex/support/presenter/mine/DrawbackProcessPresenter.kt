/*
 * Fetches the refund progress of a single order through MineModel on the io scheduler and hands it
 * to the view on the main thread, with DrawbackProcessErrorMapper turning any failure into a
 * BaseResult so the result always arrives through onNext.
 */
package com.raltevex.support.presenter.mine

import com.raltevex.network.entity.BaseResult
import com.raltevex.support.base.BaseObserver
import com.raltevex.support.base.BasePresenter
import com.raltevex.support.base.IBaseView
import com.raltevex.support.contract.MineContract
import com.raltevex.support.entity.DrawbackProcessEntity
import com.raltevex.support.model.MineModel
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class DrawbackProcessPresenter(v : MineContract.IDrawbackProcessView)
    :BasePresenter<MineContract.IDrawbackProcessView,MineModel>(v)
    ,MineContract.IDrawbackProcessPresenter{
    override fun createModel() {
        setModel(MineModel())
    }

    override fun getDrawbackProcessData(orderId: String) {
        // model!! throws if createModel has not set a model; the Disposable is stored through
        // addDisposable as soon as subscription starts.
        model!!.getDrawbackProcess(orderId)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { addDisposable(it) }
                .onErrorReturn(DrawbackProcessErrorMapper<BaseResult<DrawbackProcessEntity>>())
                .subscribe(object : BaseObserver<BaseResult<DrawbackProcessEntity>, DrawbackProcessEntity>(){
                    override fun onNext(value: BaseResult<DrawbackProcessEntity>) {
                        super.onNext(value)
                        // Skipped silently when the view is null at delivery time.
                        view?.onGetDrawbackProcessData(value)
                    }
                })
    }
}
