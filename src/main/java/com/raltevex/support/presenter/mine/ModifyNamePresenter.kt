/*
 * Sends a new display name through MineModel on the io scheduler and hands the outcome to the view
 * on the main thread as a BaseResult<String>. The outcome is either the server's result or one
 * built by ModifyNameErrorMapper. createModel must have run before modifyName, because the model
 * is dereferenced with !!.
 */
package com.raltevex.support.presenter.mine

import com.raltevex.network.entity.BaseResult
import com.raltevex.support.base.BaseObserver
import com.raltevex.support.base.BasePresenter
import com.raltevex.support.base.HandleDelayOnError
import com.raltevex.support.base.HandleDelayOnNext
import com.raltevex.support.base.HandleDelayOnSubscribe
import com.raltevex.support.contract.MineContract
import com.raltevex.support.model.MineModel
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class ModifyNamePresenter(v: MineContract.IModifyNameView) : BasePresenter<MineContract.IModifyNameView, MineModel>(v), MineContract.IModifyNamePresenter {

    override fun createModel() {
        model = MineModel()
    }

    override fun modifyName(name: String) {
        // Taken before subscribing and given to both the next and the error handlers.
        val startTime = System.currentTimeMillis()
        // doOnError sits before onErrorReturn, so it sees the raw throwable on the io thread; the
        // mapper comes after observeOn, so it runs on the main thread and a failure reaches onNext
        // as a result instead of onError.
        model!!.modifyName(name)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .doOnNext(HandleDelayOnNext(startTime))
                .doOnError(HandleDelayOnError(startTime))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(HandleDelayOnSubscribe(this))
                .onErrorReturn(ModifyNameErrorMapper)
                .subscribe(object : BaseObserver<BaseResult<String>, String>(){
                    override fun onNext(t: BaseResult<String>) {
                        super.onNext(t)
                        // With ?., nothing is delivered when view is null.
                        view?.onModifyName(t)
                    }
                })
    }
}
