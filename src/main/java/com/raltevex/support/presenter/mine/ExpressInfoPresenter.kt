/*
 * Requests delivery details for a set of order ids on the io scheduler and passes the result to
 * the view on the main thread, with errors mapped to a result by ExpressInfoErrorMapper.
 */
package com.raltevex.support.presenter.mine

import com.raltevex.network.entity.BaseResult
import com.raltevex.support.base.BaseObserver
import com.raltevex.support.base.BasePresenter
import com.raltevex.support.base.HandleOnSubscribe
import com.raltevex.support.contract.MineContract
import com.raltevex.support.entity.DeliveryInfoEntity
import com.raltevex.support.model.MineModel
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class ExpressInfoPresenter constructor(v: MineContract.IExpressInfoView) :
        BasePresenter<MineContract.IExpressInfoView, MineModel>(v),
        MineContract.IExpressInfoPresenter {

    override fun createModel() {
        model = MineModel()
    }

    override fun getExpressInfoListData(orderIdArray: Array<String>) {
        // Unlike the drawback request, this chain attaches no HandleDelay handlers and uses
        // HandleOnSubscribe instead.
        model!!.getExpressInfoListData(orderIdArray).subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(HandleOnSubscribe(this))
                .onErrorReturn(ExpressInfoErrorMapper)
                .subscribe(object:BaseObserver<BaseResult<List<DeliveryInfoEntity>>,List<DeliveryInfoEntity>>(){
                    // Errors arrive here as results too, so the view receives one callback either
                    // way; nothing is delivered when view is null.
                    override fun onNext(t: BaseResult<List<DeliveryInfoEntity>>) {
                        super.onNext(t)
                        view?.onGetExpressInfoListData(t)
                    }
                })
    }

}
