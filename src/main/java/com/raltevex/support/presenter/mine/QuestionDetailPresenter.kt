/*
 * Presenter for the question-detail screen. It loads one question through MineModel on the io
 * scheduler and passes the result to the view on the Android main thread. Because
 * QuestionDetailErrorMapper turns failures into a BaseResult, the view gets both successes and
 * failures through onGetQuestionDetailData.
 */
package com.raltevex.support.presenter.mine

import com.raltevex.network.entity.BaseResult
import com.raltevex.support.base.BaseObserver
import com.raltevex.support.base.BasePresenter
import com.raltevex.support.base.BasePresenterHandleConsumer
import com.raltevex.support.contract.MineContract
import com.raltevex.support.entity.QuestionEntity
import com.raltevex.support.model.MineModel
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class QuestionDetailPresenter : BasePresenter<MineContract.IQuestionDetailView, MineModel>,
        MineContract.IQuestionDetailPresenter {

    constructor(v: MineContract.IQuestionDetailView) : super(v)

    override fun createModel() {
        model = MineModel()
    }

    override fun getQuestionDetailData(questionId: String) {
        // model must already be set by createModel, or the !! throws. The subscription is passed
        // to BasePresenterHandleConsumer when it starts.
        model!!.getQuestionDetailData(questionId).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(BasePresenterHandleConsumer(this)).onErrorReturn(QuestionDetailErrorMapper)
                .subscribe(object: BaseObserver<BaseResult<QuestionEntity>, QuestionEntity>() {
                    override fun onNext(t: BaseResult<QuestionEntity>) {
                        super.onNext(t)
                        // When view is null, the result is dropped.
                        view?.onGetQuestionDetailData(t)
                    }
                })

    }

}
