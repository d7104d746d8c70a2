/*
 * Loads the user's profile and changes the avatar for an IPersonalInfoView, running requests on
 * the io scheduler and delivering results on the main thread. Every chain ends in onErrorReturn,
 * so failures reach onNext as BaseResult values from the error handlers instead of reaching
 * onError. An avatar change runs in order: upload the image, then send the upload's data to the
 * model.
 */
package com.raltevex.support.presenter.mine

import com.raltevex.network.entity.BaseResult
import com.raltevex.support.base.BaseObserver
import com.raltevex.support.base.BasePresenter
import com.raltevex.support.base.DelayErrorConsumer
import com.raltevex.support.base.DelayNextConsumer
import com.raltevex.support.base.DelaySubscribeConsumer
import com.raltevex.support.contract.MineContract
import com.raltevex.support.entity.UserInfoEntity
import com.raltevex.support.model.MineModel
import com.raltevex.support.model.UsualModel

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers

class PersonalInfoPresenter(view : MineContract.IPersonalInfoView)
    : BasePresenter<MineContract.IPersonalInfoView, MineModel>(view), MineContract.IPersonalInfoPresenter {

    /**
     * Used only for the upload; model, which createModel must set before either request, since
     * both use model!!, handles profile calls.
     */
    private val usualModel: UsualModel = UsualModel()

    override fun createModel() {
        model = MineModel()
    }

    override fun getMineInfoData() {
        model!!.getMineInfo()
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { disposable -> addSubscription(disposable) }
            .onErrorReturn(MineInfoErrorHandler as Function<Throwable, BaseResult<UserInfoEntity>>)
            .subscribe(object : BaseObserver<BaseResult<UserInfoEntity>, UserInfoEntity>() {
                override fun onNext(response: BaseResult<UserInfoEntity>) {
                    super.onNext(response)
                    view?.onGetMineInfoData(response)
                }
            })
    }

    override fun modifyAvatar(url: String) {
        usualModel.uploadImage(url)
            .run {
                // Taken when modifyAvatar is called, not at subscription, and passed to both delay
                // consumers as the same start time.
                val delayTime = System.currentTimeMillis()
                subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .doOnNext(DelayNextConsumer(delayTime))
                    .doOnError(DelayErrorConsumer(delayTime))
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe(DelaySubscribeConsumer(this@PersonalInfoPresenter))
                    .onErrorReturn(UploadImageErrorHandler as Function<Throwable, BaseResult<String>>)
            }
            .subscribe(object : BaseObserver<BaseResult<String>, String>() {
                override fun onNext(response: BaseResult<String>) {
                    super.onNext(response)
                    if (response.isSuccess()) {
                        // The second request starts only after a successful upload; data!! throws
                        // if a successful upload carries no data.
                        model!!.modifyAvatar(response.data!!)
                            .subscribeOn(Schedulers.io())
                            .unsubscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .doOnSubscribe { disposable -> addSubscription(disposable) }
                            .onErrorReturn(ModifyAvatarErrorHandler as Function<Throwable, BaseResult<String>>)
                            .subscribe(object : BaseObserver<BaseResult<String>, String>() {
                                override fun onNext(result: BaseResult<String>) {
                                    super.onNext(result)
                                    // The view receives the upload's data in place of whatever the
                                    // second call returned.
                                    result.data = response.data
                                    view?.onModifyAvatar(result)
                                }
                            })
                    } else {
                        // An upload result that is not a success goes straight to the view, and
                        // the second call is skipped.
                        view?.onModifyAvatar(response)
                    }
                }
            })
    }
}
