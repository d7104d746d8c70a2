/*
 * Groups one store's ordered goods under a parent order and derives freight, amount and status
 * from the goods in that group.
 */
package com.raltevex.support.entity

import com.google.gson.annotations.SerializedName
import java.math.BigDecimal

data class ChildOrderEntity(
    @SerializedName("parent_order")
    var parentOrderId: String = "",               //   父订单编号

    @SerializedName("merchant_id")
    var storeId: String = "",                     //   店铺ID

    @SerializedName("merchant_name")
    var storeName: String = "",                   //   店铺名称

    @SerializedName("list")
    var goodsList: List<OrderGoodsEntity> = listOf()  //   商品列表
) {

    val totalPostFee: BigDecimal
        get() {
            // Starts at zero, so an empty goodsList yields a total of 0.
            var total = BigDecimal("0")
            for (good in goodsList)
                total = total.add(good.totalPostFee)
            return total
        }

    val totalAmount: BigDecimal
        get() {
            var total = BigDecimal("0")
            for (good in goodsList)
                total = total.add(good.totalAmountDecimal)
            return total
        }

    val orderStatus: Int
        get() {
            return goodsList.run {
                // The group's status is the smallest status among its goods, so statuses [2, 3]
                // give 2, and an empty list gives 1.
                minOfOrNull { goods -> goods.status } ?: 1
            }
        }
}
