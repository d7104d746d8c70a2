/*
 * Declares the article endpoints as a Retrofit service interface. Each method returns a cold
 * RxJava Observable that sends its request on subscription and emits the body parsed into a
 * BaseResult with the declared payload type.
 */
package com.raltevex.support.model

import com.raltevex.network.entity.BaseResult
import com.raltevex.support.application.HttpRequest
import com.raltevex.support.entity.ArticleEntity
import com.raltevex.support.entity.CategoryEntity
import com.raltevex.support.entity.NewsIndexEntity
import com.raltevex.support.entity.PageWrapperEntity

import io.reactivex.Observable

import retrofit2.http.GET
import retrofit2.http.Query
import retrofit2.http.QueryMap

interface NewsApi {

    @GET("api/mall/article/index")
    fun getNewsIndexData(@Query("article_type") type: String): Observable<BaseResult<NewsIndexEntity>>

    @GET("api/admin/article/typeList")
    fun getArticleCategoryListData(): Observable<BaseResult<List<CategoryEntity>>>

    /**
     * This method and getSingleArticleData hit the same path with the same query map and differ
     * only in the type the response is parsed into.
     */
    @GET("api/mall/article/List")
    fun getArticleListData(@QueryMap httpRequest: HttpRequest): Observable<BaseResult<PageWrapperEntity<List<ArticleEntity>>>>

    @GET("api/mall/article/List")
    fun getSingleArticleData(@QueryMap httpRequest: HttpRequest): Observable<BaseResult<ArticleEntity>>
}
