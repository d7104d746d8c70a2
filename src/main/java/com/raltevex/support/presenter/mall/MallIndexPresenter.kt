/*
 * Loads the mall home page data through MallModel and hands it to the view on the main thread. The
 * request runs on the io scheduler. Timestamped handlers see the raw item or error before the
 * thread switch, and MallIndexErrorMapper turns any failure into a BaseResult, so the view
 * callback runs for both outcomes.
 */
package com.raltevex.support.presenter.mall

import com.raltevex.network.entity.BaseResult
import com.raltevex.support.base.BaseObserver
import com.raltevex.support.base.BasePresenter
import com.raltevex.support.base.BasePresenterHandleDelay6
import com.raltevex.support.base.BasePresenterHandleDelay7
import com.raltevex.support.base.BasePresenterHandleDelay8
import com.raltevex.support.contract.MallContract
import com.raltevex.support.entity.MallIndexEntity
import com.raltevex.support.model.MallModel
import com.raltevex.support.model.UsualModel

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class MallIndexPresenter : BasePresenter<MallContract.IMallIndexView, MallModel>,MallContract.IMallIndexPresenter{

    private val usualModel = UsualModel()

    constructor(v: MallContract.IMallIndexView) : super(v)

    override fun createModel() {
        model = MallModel()
    }

    override fun getMallIndexData() {
        val obs = model!!.getMallIndexData()

        // Captured while the chain is built, just before subscribing. The success and error
        // handlers share it, together with the value 550.
        val itemRequestTimeStamp = System.currentTimeMillis()
        obs.subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .doOnNext(BasePresenterHandleDelay6(itemRequestTimeStamp, 550))
                .doOnError(BasePresenterHandleDelay7(itemRequestTimeStamp, 550))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(BasePresenterHandleDelay8(this))
                .onErrorReturn(MallIndexErrorMapper)
                .subscribe(object : BaseObserver<BaseResult<MallIndexEntity>,MallIndexEntity>(){
                    override fun onNext(result: BaseResult<MallIndexEntity>) {
                        super.onNext(result)
                        // Receives either real data or the mapped error result; nothing is
                        // delivered when the view is null.
                        view?.onGetMallIndexData(result)
                    }

                })

    }
}
