/*
 * Gson fills this shipment record from JSON, and the orderId field accepts either the id key or
 * the oid key.
 */
package com.raltevex.support.entity

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so any JSON key that is missing stays an empty string.
 */
data class DeliveryInfoEntity(
    @SerializedName("id", alternate = ["oid"])
    var orderId: String = "",
    @SerializedName("order_id")
    var orderNo: String = "",
    @SerializedName("logistics_no")
    var expressNo: String = "",
    @SerializedName("company")
    var expressCompany: String = "",
    @SerializedName("goods_name")
    var goodsName: String = "",
    @SerializedName("goods_img")
    var goodsImage: String = "",
    @SerializedName("spec")
    var specs: String = ""
)
