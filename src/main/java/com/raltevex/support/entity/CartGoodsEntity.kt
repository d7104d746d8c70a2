/*
 * A cart line item that Gson fills from JSON, with a local goodsOrderId and checked flag added. It
 * converts the string price and freight fields to BigDecimal on each read to give exact per-line
 * totals.
 */
package com.raltevex.support.entity

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.math.BigDecimal

data class CartGoodsEntity(
    var goodsOrderId: String = "",    //   商品订单ID

    @SerializedName("id")
    var cartId: String = "",

    @SerializedName("gid")
    var goodsId: String = "",

    @SerializedName("goods_name")
    var goodsName: String = "",

    @SerializedName("number")
    var quantityOfOrder: Int = 0,        //   商品订单数量

    @SerializedName("merchant_name")
    var storeName: String = "",          //   店铺名称

    @SerializedName("merchant_id")
    var storeId: String = "",

    @SerializedName("img")
    var goodsImage: String = "",

    @SerializedName("price")
    var currentPrice: String = "",       //   "商品售价"

    @SerializedName(value = "spec", alternate = ["specs"])
    var specs: String = "",              //    商品规格

    @SerializedName("freight")
    var postFee: String = "",            //   "商品运费"

    @SerializedName("stock")
    var reserve: String = "",            //   商品剩余库存量

    var checked: Boolean = false
) : Serializable {

    /**
     * Freight is multiplied by the ordered quantity, so it is charged per unit: postFee "5" with
     * quantity 3 gives 15.
     */
    val totalPostFee: BigDecimal
        get() = BigDecimal(postFee).multiply(BigDecimal(quantityOfOrder.toString()))

    val totalAmount: BigDecimal
        get() {
            val quantity = BigDecimal(quantityOfOrder.toString())
            // Unit price times quantity plus total freight: price "20", freight "5", quantity 3
            // gives 60 + 15 = 75.
            return totalPostFee
                .add(BigDecimal(currentPrice).multiply(quantity)) //   运费和售价总和
        }
}
