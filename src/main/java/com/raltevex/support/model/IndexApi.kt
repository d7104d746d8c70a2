/*
 * Declares the Retrofit endpoints behind the home screen: index data, a version check and three
 * rank lists that share one entity type. Each call returns an RxJava Observable, wrapped in
 * BaseResult, that sends its request when subscribed.
 */
package com.raltevex.support.model

import com.raltevex.network.entity.BaseResult
import com.raltevex.support.entity.AppVersionEntity
import com.raltevex.support.entity.IndexEntity
import com.raltevex.support.entity.LovingCareHonorRankEntity

import io.reactivex.Observable

import retrofit2.http.GET
import retrofit2.http.Query

interface IndexApi {

    @GET("api/mall/index")
    fun getIndexData():Observable<BaseResult<IndexEntity>>

    /**
     * The caller's version number goes out as a query parameter, so 12 becomes current_version=12.
     */
    @GET("api/publics/index/checkVersion")
    fun checkVersion(@Query("current_version") currentVersion:Int):Observable<BaseResult<AppVersionEntity>>

    @GET("api/mall/index/goodsTop")
    fun getPopularGoodsRankList(): Observable<BaseResult<List<LovingCareHonorRankEntity>>>

    @GET("api/mall/index/enterpriseTop")
    fun getSalesCompanyRankList(): Observable<BaseResult<List<LovingCareHonorRankEntity>>>

    @GET("api/mall/index/loveTop")
    fun getContributionRankList(): Observable<BaseResult<List<LovingCareHonorRankEntity>>>
}
