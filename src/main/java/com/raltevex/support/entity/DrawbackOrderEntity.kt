/*
 * Holds one refund order record decoded from JSON by Gson, with each property bound to a JSON key
 * through @SerializedName and orderId also accepting the key "id". Prices, fees and totals stay as
 * strings, unparsed.
 */
package com.raltevex.support.entity

import com.google.gson.annotations.SerializedName

/**
 * Because every parameter has a default, Kotlin generates a no-argument constructor that Gson can
 * use, so keys missing from the JSON leave their properties at these defaults, such as status 5.
 */
data class DrawbackOrderEntity(
    @SerializedName("parent_order")
    var parentOrderNo: String = "",

    @SerializedName(value = "oid", alternate = ["id"])
    var orderId: String = "",

    @SerializedName("order_id")
    var orderNo: String = "",

    @SerializedName("merchant_id")
    var storeId: String = "",

    @SerializedName("merchant_name")
    var storeName: String = "",

    @SerializedName("goods_img")
    var goodsImage: String = "",

    @SerializedName("goods_name")
    var goodsName: String = "",

    @SerializedName("price")
    var currentPrice: String = "",

    @SerializedName("spec")
    var specs: String = "",

    @SerializedName("number")
    var quantity: Int = 0,

    @SerializedName("total_price")
    var totalAmount: String = "",

    @SerializedName("freight")
    var postFee: String = "",

    @SerializedName("status")
    var status: Int = 5,

    @SerializedName("refund_type")
    var drawbackType: String = "",

    @SerializedName("refund_status")
    var drawbackStatus: String = "",

    @SerializedName("logistics_no")
    var expressNo: String = "",

    @SerializedName("company")
    var expressCompany: String = ""
)
