/*
 * Exposes the IndexApi calls through one lazily built proxy. Each method hands back the endpoint's
 * Observable unchanged, so subscribing, threading and unwrapping BaseResult are left to the
 * caller.
 */
package com.raltevex.support.model

import com.raltevex.network.entity.BaseResult
import com.raltevex.support.application.SupportNetworkApi
import com.raltevex.support.base.IBaseModel
import com.raltevex.support.entity.AppVersionEntity
import com.raltevex.support.entity.IndexEntity
import com.raltevex.support.entity.LovingCareHonorRankEntity

import io.reactivex.Observable

class IndexModel : IBaseModel {

    /**
     * The proxy is built on the first call from any method and reused afterwards. SYNCHRONIZED
     * makes concurrent first calls share one instance rather than build two.
     */
    private val indexApi by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        SupportNetworkApi[IndexApi::class.java]
    }

    fun getIndexData(): Observable<BaseResult<IndexEntity>> {
        return indexApi.getIndexData()
    }

    fun checkVersion(currentVersion: Int):Observable<BaseResult<AppVersionEntity>>{
        return indexApi.checkVersion(currentVersion)
    }

    fun getPopularGoodsRankList(): Observable<BaseResult<List<LovingCareHonorRankEntity>>> {
        return indexApi.getPopularGoodsRankList()
    }

    fun getSalesCompanyRankList(): Observable<BaseResult<List<LovingCareHonorRankEntity>>> {
        return indexApi.getSalesCompanyRankList()
    }

    fun getContributionRankList(): Observable<BaseResult<List<LovingCareHonorRankEntity>>> {
        return indexApi.getContributionRankList()
    }

}
