/*
 * Holds one goods record as read from or written to JSON by Gson, with each annotated property
 * mapped to the key named in its @SerializedName.
 */
package com.raltevex.support.entity

import com.google.gson.annotations.SerializedName

/**
 * Price, stock, sales volume and both fees are kept as the strings received, so callers must parse
 * them before doing arithmetic. quantityOfOrder has no annotation, so Gson reads and writes it
 * under its own property name. The default values apply when the constructor is called directly in
 * Kotlin.
 */
data class BaseGoodsEntity(
    @SerializedName("id")
    var goodsId: String,
    @SerializedName("uid")
    var ownerId: String,                //商家id
    @SerializedName("goods_name")
    var goodsName: String,
    @SerializedName("describe")
    var description: String,
    @SerializedName("important_img")
    var mainImages: MutableList<String>,               //首页商品展示图片
    @SerializedName("spec")
    var specs: String,                  //具体规格
    @SerializedName("price")
    var currentPrice: String,
    @SerializedName("secondary_img")
    var detailImages: MutableList<String>,             //商品详情页面的图片
    @SerializedName("address")
    var placeOfOrigin: String,
    @SerializedName("sales_volume")
    var salesVolume: String = "0",
    var quantityOfOrder: Int = 0,
    @SerializedName("freight")
    var postFee: String = "",
    @SerializedName("express")
    var invoicePostFee: String = "",
    @SerializedName("type")
    var categoryId: Int,                //商品类型Id
    @SerializedName("type_name")
    var categoryName: String,           //商品类名称
    @SerializedName("stock")
    var reserve: String,
    @SerializedName("label")
    var labels: MutableList<String> = mutableListOf()
)
