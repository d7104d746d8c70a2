/*
 * Presents the category goods list. It asks MallModel for the goods matching an HttpRequest, runs
 * the call on the io scheduler and delivers the result on the main thread. GoodsListErrorMapper
 * turns failures into a BaseResult, so the view callback is reached for both success and failure.
 */
package com.raltevex.support.presenter.mall

import com.raltevex.network.entity.BaseResult
import com.raltevex.support.application.HttpRequest
import com.raltevex.support.base.BaseObserver
import com.raltevex.support.base.BasePresenter
import com.raltevex.support.base.BasePresenterHandle1
import com.raltevex.support.contract.MallContract
import com.raltevex.support.entity.BaseGoodsEntity
import com.raltevex.support.entity.PageWrapperEntity
import com.raltevex.support.model.MallModel

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class GoodsListPresenter : BasePresenter<MallContract.IGoodsListView, MallModel>, MallContract.IGoodsListPresenter {

    constructor(v: MallContract.IGoodsListView) : super(v)

    /**
     * model stays null until this runs, and getGoodsListData dereferences it with !!.
     */
    override fun createModel() {
        model = MallModel()
    }

    override fun getGoodsListData(httpRequest: HttpRequest) {
        model!!.getCategoryGoodsListData(httpRequest)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(BasePresenterHandle1(this))
                .onErrorReturn(GoodsListErrorMapper)
                .subscribe(object : BaseObserver<BaseResult<PageWrapperEntity<List<BaseGoodsEntity>>>,PageWrapperEntity<List<BaseGoodsEntity>>>() {
                    override fun onNext(result: BaseResult<PageWrapperEntity<List<BaseGoodsEntity>>>) {
                        super.onNext(result)
                        // The view is skipped silently when its reference is null.
                        view?.onGetGoodsListData(result)
                    }
                })
    }
}
