package com.raltevex.support.entity

import com.google.gson.annotations.SerializedName

/**
 *
 * 创建订单返回的实体类
 *
 */
data class MakeOrderCallbackEntity(

    @SerializedName(value = "payment_type", alternate = ["pay_type"])
    var wayOfPay: String = "",
    @SerializedName(value = "order_id", alternate = ["parent_order"])
    var orderId: String = "",
    @SerializedName("name")
    var orderName: String = "",
    @SerializedName("price")
    var totalAmount: String = "",
    @SerializedName("describe")
    var describe: String = ""
)
