/*
 * Pairs each view with its presenter through the type parameters of IBaseView and IBasePresenter.
 * One pair loads IndexData and the other loads LovingCareHonorRankData. The request methods return
 * nothing, so results reach the view only through its BaseResult callback.
 */
package com.raltevex.support.contract

import com.raltevex.network.entity.BaseResult
import com.raltevex.support.base.IBasePresenter
import com.raltevex.support.base.IBaseView
import com.raltevex.support.entity.IndexData
import com.raltevex.support.entity.LovingCareHonorRankData

interface IndexContract {

    interface IIndexView : IBaseView<IIndexPresenter> {
        fun onGetIndexData(result: BaseResult<IndexData>)
    }

    interface IIndexPresenter : IBasePresenter<IIndexView> {
        fun getIndexData()
    }

    interface ILovingCardHonorRankView : IBaseView<ILovingCardHonorRankPresenter> {
        fun onGetLovingCareHonorRankData(result: BaseResult<LovingCareHonorRankData>)
    }

    interface ILovingCardHonorRankPresenter : IBasePresenter<ILovingCardHonorRankView> {
        fun getLovingCareHonorRankData()
    }
}
