/*
 * Forwards each news call unchanged to a NewsApi service that is fetched from SupportNetworkApi
 * once, on first use, and returns its Observable without mapping or error handling, so callers
 * subscribe and handle failures themselves.
 */
package com.raltevex.support.model

import com.raltevex.support.application.HttpRequest
import com.raltevex.support.application.SupportNetworkApi
import com.raltevex.support.base.IBaseModel

import retrofit2.http.GET
import retrofit2.http.QueryMap

class NewsModel : IBaseModel {

    private val newsApi: NewsApi by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { SupportNetworkApi.get(NewsApi::class.java) }

    fun getNewsIndexData(type: String) = newsApi.getNewsIndexData(type)

    fun getArticleCategoryListData() = newsApi.getArticleCategoryListData()

    fun getArticleListData(@QueryMap httpRequest: HttpRequest) = newsApi.getArticleListData(httpRequest)

    @GET("api/mall/article/List")
    fun getSingleArticleData(httpRequest: HttpRequest) = newsApi.getSingleArticleData(httpRequest)
}
