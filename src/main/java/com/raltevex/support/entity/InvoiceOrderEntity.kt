package com.raltevex.support.entity

import com.google.gson.annotations.SerializedName

/**
 * 开票订单
 */
data class InvoiceOrderEntity(
    @SerializedName("invoice")
    var invoiceId: String = "",
    @SerializedName("gid")
    var goodsId: String = "",
    @SerializedName("merchant_id")
    var storeId: String = "",
    @SerializedName("merchant_name")
    var storeName: String = "",
    @SerializedName("goods_name")
    var goodsName: String = "",
    @SerializedName("goods_img")
    var goodsImage: String = "",
    @SerializedName("price")
    var currentPrice: String = "",
    @SerializedName("spec")
    var specs: String = "",
    @SerializedName("number")
    var quantity: String = "",
    @SerializedName("total_price")
    var totalAmount: String = "",
    @SerializedName("status")
    var status: Int = 0
)
