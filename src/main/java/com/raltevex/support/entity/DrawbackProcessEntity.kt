/*
 * Holds one record parsed by Gson from JSON, with each property filled from the key named in its
 * SerializedName. Every parameter has a default, so Kotlin adds a no-argument constructor, and
 * keys missing from the JSON keep "" or an empty list.
 */
package com.raltevex.support.entity

import com.google.gson.annotations.SerializedName

data class DrawbackProcessEntity(
        @SerializedName(value = "parent_order") var parentOrderNo: String = "",
        @SerializedName(value = "id", alternate = ["oid"]) var orderId: String = "",
        @SerializedName(value = "order_id") var orderNo: String = "",
        @SerializedName(value = "merchant_id") var storeId: String = "",
        @SerializedName(value = "goods_img") var goodsImage: String = "",
        @SerializedName(value = "goods_name") var goodsName: String = "",
        @SerializedName(value = "spec") var specs: String = "",
        @SerializedName(value = "refund_type") var drawbackType: String = "",
        @SerializedName(value = "refund_status") var drawbackStatus: String = "",
        @SerializedName(value = "name") var receiverName: String = "",
        @SerializedName(value = "iphone") var receiverTel: String = "",
        @SerializedName(value = "address") var receiverAddress: String = "",
        @SerializedName(value = "refund") var drawbackProcess: List<List<String>> = emptyList()
)
