/*
 * Gson model of one parent order awaiting payment, grouping its per-store orders with an item
 * count and total.
 */
package com.raltevex.support.entity

import com.google.gson.annotations.SerializedName

/**
 * totalAmount is read from order_price or, failing that key, order_priec; goodsTotalQuantity has
 * no default.
 */
data class WaitForPayOrderStoreGroupEntity(
    @SerializedName("parent_order") var parentOrderNo: String = "",
    @SerializedName("total_number") var goodsTotalQuantity: Int,
    //所有商品数量
    @SerializedName("order_price", alternate = ["order_priec"]) var totalAmount: String = "",

    @SerializedName("order_info") var storeOrderList: MutableList<OrderEntity> = mutableListOf()
)
