/*
 * Holds one goods detail record parsed from JSON by Gson, with each property bound to its wire key
 * through @SerializedName so the Kotlin names can differ from the server's keys. Prices, specs and
 * stock arrive as lists of strings, while sales volume, fees and shop score arrive as strings
 * rather than numbers.
 */
package com.raltevex.support.entity

import com.google.gson.annotations.SerializedName

/**
 * Because several parameters have no default, Kotlin generates no no-argument constructor, so Gson
 * creates instances without running this constructor and the defaults below hold only when the
 * object is built in Kotlin code; quantityOfOrder has no annotation and is read from the JSON key
 * quantityOfOrder.
 */
data class GoodsDetailEntity(@SerializedName("id") var goodsId: String,
                             @SerializedName("uid") var ownerId: String,
                             @SerializedName("goods_name") var goodsName: String,
                             @SerializedName("describe") var description: String,
                             @SerializedName("important_img") var mainImages: List<String>,
                             @SerializedName("spec") var specs: List<String> = ArrayList(),
                             @SerializedName("price") var currentPrice: List<String> = ArrayList(),
                             @SerializedName("secondary_img") var detailImages: List<String>,
                             @SerializedName("address") var placeOfOrigin: String,
                             //销量
                             @SerializedName("sales_volume") var salesVolume: String = "0",
                             //订单数量
                             var quantityOfOrder: Int = 0,
                             @SerializedName("freight") var postFee: String = "",
                             @SerializedName("express") var invoicePostFee: String = "",
                             @SerializedName("type") var categoryId: Int,
                             @SerializedName("type_name") var categoryName: String,
                             @SerializedName("stock") var reserve: List<String> = ArrayList(),
                             @SerializedName("merchant_name") var storeName: String = "",
                             @SerializedName("logo") var storeLogo: String = "",
                             @SerializedName("merchant_create_time") var openTime: String,
                             @SerializedName("isCollected") var isCollected: Boolean = false,
                             @SerializedName("label") var labels: List<String> = ArrayList(),
                             @SerializedName("shop_score") var shopScore: String = "0")
