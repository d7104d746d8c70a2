package com.raltevex.support.entity

import com.google.gson.annotations.SerializedName

/**
 *
 * 商城首页实体类
 *
 */
data class MallIndexEntity(
    /**
     * 轮播图
     */
    @SerializedName("banner")
    var bannerList: List<BannerEntity> = ArrayList(),
    /**
     * 最新产品
     */
    @SerializedName("newest")
    var newestGoodsList: List<BaseGoodsEntity> = ArrayList(),
    /**
     * 热门产品
     */
    @SerializedName("popular_goods")
    var popularGoodsList: List<BaseGoodsEntity> = ArrayList()
)
