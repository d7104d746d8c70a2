package com.raltevex.support.entity

import com.google.gson.annotations.SerializedName

/**
 * 店铺主页数据
 *
 * @property basicStoreInfo 店铺基本信息
 * @property runningTime 开店时长(天)
 * @property goodsTotalQuantity 在售商品数
 * @property categoryList 店铺商品分类
 * @property shopScore 店铺评分
 * @property goodsList 店铺商品(分页)
 */
class StoreEntity<T>(
    @SerializedName("merchant")
    var basicStoreInfo: BasicStoreEntity = BasicStoreEntity(),
    @SerializedName("running_days")
    var runningTime: Int = 0,
    @SerializedName("goods_count")
    var goodsTotalQuantity: Int = 0,
    @SerializedName("category")
    var categoryList: List<CategoryEntity> = ArrayList(),
    @SerializedName("shop_score")
    var shopScore: String = "5",
    @SerializedName("goods")
    var goodsList: T
)
