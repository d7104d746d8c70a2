/*
 * Submits a new login password through MineModel.setPassword on the io scheduler and passes the
 * BaseResult<String> to the view on the main thread. The result is either the server's answer or
 * one built by ModifyPasswordErrorMapper. createModel must be called before setLoginPassword,
 * since model is dereferenced with !!.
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

class ModifyPasswordPresenter(v: MineContract.IModifyPasswordView) : BasePresenter<MineContract.IModifyPasswordView, MineModel>(v), MineContract.IModifyPasswordPresenter {
    override fun createModel() {
        model = MineModel()
    }

    override fun setLoginPassword(password: String) {
        // One timestamp per request, shared by the next and the error handlers.
        val startTime = System.currentTimeMillis()
        // The error handler registered with doOnError gets the original throwable on the io thread
        // before onErrorReturn turns it into a result. The mapper, placed after observeOn, runs on
        // the main thread, and its output arrives through onNext instead of onError.
        model!!.setPassword(password)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .doOnNext(HandleDelayOnNext(startTime))
                .doOnError(HandleDelayOnError(startTime))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(HandleDelayOnSubscribe(this))
                .onErrorReturn(ModifyPasswordErrorMapper)
                .subscribe(object : BaseObserver<BaseResult<String>, String>(){
                    override fun onNext(t: BaseResult<String>) {
                        super.onNext(t)
                        // The ?. call skips delivery when the view is null.
                        view?.onSetLoginPassword(t)
                    }
                })
    }

}
