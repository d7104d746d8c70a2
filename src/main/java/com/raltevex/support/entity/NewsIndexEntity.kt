package com.raltevex.support.entity

import com.google.gson.annotations.SerializedName

/**
 *
 * 首页数据实体类
 *
 */
class NewsIndexEntity(

    /**
     * 轮播图集合
     */
    @SerializedName("banner")
    var bannerList: List<BannerEntity> = ArrayList(),

    /**
     * 新闻列表
     */
    @SerializedName("article")
    var article: List<NewsGroupWrapperEntity> = ArrayList()
)
