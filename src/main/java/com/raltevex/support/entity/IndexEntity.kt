/*
 * Gson-mapped container for three JSON arrays, "banner", "article" and "goods", each starting as
 * an empty mutable list when absent.
 */
package com.raltevex.support.entity

import com.google.gson.annotations.SerializedName

data class IndexEntity(
    @SerializedName("banner")
    var bannerList: MutableList<BannerEntity> = mutableListOf(),
    @SerializedName("article")
    var flashReportList: MutableList<ArticleEntity> = mutableListOf(),
    @SerializedName("goods")
    var goodsList: MutableList<BaseGoodsEntity> = mutableListOf(),
)
