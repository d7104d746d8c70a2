/*
 * Holds one goods line of an order as Gson parses it, with each field read from the JSON key in
 * its SerializedName and the id also accepted under oid. Money values stay strings and become
 * BigDecimal only in the computed getters.
 */
package com.raltevex.support.entity

import com.google.gson.annotations.SerializedName
import java.math.BigDecimal

data class OrderGoodsEntity(
        @SerializedName(value = "id", alternate = ["oid"])
        var orderId: String = "",
        @SerializedName(value = "order_id")
        var orderNo: String = "",
        @SerializedName(value = "goods_id")
        var goodsId: String = "",
        @SerializedName(value = "goods_img")
        var goodsImage: String = "",
        @SerializedName(value = "goods_name")
        var goodsName: String = "",
        @SerializedName(value = "price")
        /** 当前价格 */
        var currentPrice: String = "",
        @SerializedName(value = "spec")
        var specs: String = "",
        @SerializedName(value = "number")
        var quantity: Int = 0,
        @SerializedName(value = "freight")
        /** 单件邮费 */
        var postFee : String = "0",
        @SerializedName(value = "total_price")
        /** 总额 */
        var totalAmount: String = "",
        @SerializedName(value = "status")
        var status: Int = 1,
        @SerializedName(value = "invoice")
        var invoice: Int = 0
) {
    // 全部邮费
    val totalPostFee: BigDecimal
        get() {
            // Freight is per item, so it is scaled by quantity: postFee "5.50" with quantity 3
            // gives 16.50.
            return BigDecimal(postFee).multiply(BigDecimal(quantity))
        }

    // 总额
    val totalAmountDecimal: BigDecimal
        get() {
            // Parsed on every read; BigDecimal rejects the empty default with
            // NumberFormatException, so total_price must be set first.
            return BigDecimal(totalAmount)
        }
}
