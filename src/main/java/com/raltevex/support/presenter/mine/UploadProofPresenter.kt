/*
 * Starts two upload requests for the proof screen and hands each outcome back to the view. Text
 * plus images go through MineModel, and the single image goes through UsualModel. Each chain
 * subscribes on the io scheduler and delivers on the main thread. An error function turns failures
 * into BaseResult values, so the view's callback is reached through onNext for both success and
 * handled failure. The view is nullable, so a result that arrives with no view attached is
 * dropped.
 */
package com.raltevex.support.presenter.mine

import com.raltevex.network.entity.BaseResult
import com.raltevex.support.application.HttpRequest
import com.raltevex.support.base.BaseObserver
import com.raltevex.support.base.BasePresenter
import com.raltevex.support.base.HandleDelayOnError
import com.raltevex.support.base.HandleDelayOnNext
import com.raltevex.support.base.HandleDelayOnSubscribe
import com.raltevex.support.contract.MineContract
import com.raltevex.support.model.MineModel
import com.raltevex.support.model.UsualModel

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class UploadProofPresenter constructor(v: MineContract.IUploadProofView) :
        BasePresenter<MineContract.IUploadProofView, MineModel>(v),
        MineContract.IUploadProofPresenter {

    /**
     * Image uploads use this separate model instead of the MineModel held in model.
     */
    private val usualModel = UsualModel()

    override fun createModel() {
        // uploadAllInfoAndImage dereferences model with !!, so this must have run before that
        // call.
        model = MineModel()
    }

    /**
     * 上传打卡文字描述信息和图片
     *
     * @param httpRequest 打卡文字描述信息和图片
     */
    override fun uploadAllInfoAndImage(httpRequest: HttpRequest) {
        val observable = model!!.uploadProofAllInfoAndImage(httpRequest)
        // The same timestamp goes to both the next and the error handler of this request.
        val requestTimestamp = System.currentTimeMillis()
        // Operator order matters. doOnNext and doOnError sit before observeOn, so they run on the
        // io thread. onErrorReturn sits after it, so the replacement result is emitted on the main
        // thread.
        observable.subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .doOnNext(HandleDelayOnNext(requestTimestamp))
                .doOnError(HandleDelayOnError(requestTimestamp))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(HandleDelayOnSubscribe(this))
                .onErrorReturn(UploadAllInfoAndImageErrorFunction())
                .subscribe(object : BaseObserver<BaseResult<Any>, Any>() {
                    override fun onNext(t: BaseResult<Any>) {
                        // The base observer's handling runs before the view sees the result.
                        super.onNext(t)
                        view?.onUploadAllInfoAndImage(t)
                    }
                })
    }

    /**
     * 上传打卡图片,返回图片Url
     *
     * @param imageUrl 图片地址
     */
    override fun uploadProofImage(imageUrl: String) {
        // Each call builds a new observable, so repeated calls start independent uploads.
        val observable = usualModel.uploadImage(imageUrl)
        val requestTimestamp = System.currentTimeMillis()
        observable.subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .doOnNext(HandleDelayOnNext(requestTimestamp))
                .doOnError(HandleDelayOnError(requestTimestamp))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(HandleDelayOnSubscribe(this))
                .onErrorReturn(UploadProofImageErrorFunction())
                .subscribe(object : BaseObserver<BaseResult<String>, String>() {
                    override fun onNext(t: BaseResult<String>) {
                        super.onNext(t)
                        view?.onUploadProofImage(t)
                    }
                })
    }
}
