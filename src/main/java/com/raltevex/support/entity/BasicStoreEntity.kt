package com.raltevex.support.entity

import com.google.gson.annotations.SerializedName
import java.math.BigDecimal

/**
 * @Description    店铺实体
 */
data class BasicStoreEntity(
        @SerializedName("uid")
        var id : String = "",
        @SerializedName("name")
        var name : String = "",
        @SerializedName("logo")
        var logo : String = "",
        @SerializedName("address")
        var address : String = "",
        @SerializedName("create_time")
        var openTime : String = "",
        @SerializedName("mobile")
        var mobile : String = "",
        var checked : Boolean = false, //这个表示该店铺是否是被选中的
        var quantityOfOrder : Int = 0,//这个用作下单操作的数字键，表示当前店铺购买的数量
        var postFee : BigDecimal = BigDecimal("0"),//这个用作下单支付操作，这个店铺购买的邮费
        var totalAmount : BigDecimal = BigDecimal("0")) //这个用作下单支付操作，这个店铺的所有商品价格总额
