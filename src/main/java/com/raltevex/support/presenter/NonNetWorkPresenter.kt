/*
 * Presenter for the no-network screen; createModel is left empty, so it builds no model and works
 * only through its view.
 */
package com.raltevex.support.presenter

import com.raltevex.support.base.BasePresenter
import com.raltevex.support.base.IBaseModel
import com.raltevex.support.contract.UsualContract

/**
 * 无网络Presenter
 */
class NonNetWorkPresenter (v: UsualContract.INonNetWorkView) :
    BasePresenter<UsualContract.INonNetWorkView, IBaseModel>(v),
    UsualContract.INonNetWorkPresenter {
    override fun createModel() {

    }
}
