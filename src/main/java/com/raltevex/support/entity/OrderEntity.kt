/*
 * Holds one store's order as listed, with its goods in orderGoodsList; Gson also accepts alternate
 * keys for the store id and the goods. Totals, the invoice flag and the status label are derived
 * from the goods on each read, and the status getter also writes the status and statusTxt fields.
 */
package com.raltevex.support.entity

import com.google.gson.annotations.SerializedName

import java.math.BigDecimal

/**
 * 订单列表
 */
data class OrderEntity (

    @SerializedName("parent_order")
    var parentOrderNo: String = "",

    // 店铺id
    @SerializedName(value = "merchant_id", alternate = ["mid"])
    var storeId: String = "",

    // 店铺名称
    @SerializedName("merchant_name")
    var storeName: String = "",

    // 订单商品
    @SerializedName(value = "list", alternate = ["goods"])
    var orderGoodsList: List<OrderGoodsEntity> = emptyList(),

    // 1待付款 2待发货 3待收货 4已收货 5退款中 6退款成功 7退款失败 8已取消
    var status: Int = 1,

    // 状态文本
    var statusTxt: String = ""

) {

    val totalPostFee: BigDecimal
        get() {
            // Sums each goods item's post fee; with no goods the total is 0.
            var tpf = BigDecimal("0")
            for (og in orderGoodsList) {
                tpf += og.totalPostFee
            }
            return tpf
        }

    val totalAmount: BigDecimal
        get() {
            var ta = BigDecimal("0")
            for (og in orderGoodsList) {
                // Adds each item's totalAmountDecimal, so an order with no goods totals 0.
                ta += og.totalAmountDecimal
            }
            return ta
        }


    /**
     * Returns true at the first goods item with a nonzero invoice value; no goods gives false.
     */
    fun hasInvoice(): Boolean {
        for (og in orderGoodsList) {
            if (og.invoice != 0) {
                return true
            }
        }
        return false
    }

    val statusText: String
        get() {
            // Reading statusText overwrites status with the lowest goods status, e.g. goods at 2
            // and 3 set 2 and the label 待发货; with no goods it becomes 0, which gets the unknown
            // label.
            status = orderGoodsList.map { it.status }.min() ?: 0
            statusTxt = when (status) {
                1 -> "待付款"
                2 -> "待发货"
                3 -> "待收货"
                4 -> "已收货"
                5 -> "退款中"
                6 -> "退款成功"
                7 -> "退款失败"
                8 -> "已取消"
                else -> "未知状态"
            }
            return statusTxt
        }

}
