/*
 * Holds a parent order's detail as read from JSON through the Gson field names, with its child
 * orders kept in childOrderDetail. The derived properties are recomputed on every read: a label
 * for the payment type, an overall status taken from the children, and the sum of the child
 * amounts.
 */
package com.raltevex.support.entity

import com.google.gson.annotations.SerializedName

import java.math.BigDecimal

/**
 * 订单详情
 */
data class OrderDetailEntity(

    // 父订单号
    @SerializedName("parent_order")
    var parentOrderNo: String = "",

    //物流公司
    @SerializedName("company")
    var expressCompany: String = "",

    //物流单号
    @SerializedName("logistics_no")
    var expressNo: String = "",

    //收货人
    @SerializedName("take_name")
    var receiverName: String = "",

    //电话
    @SerializedName("take_phone")
    var receiverTel: String = "",

    //地址
    @SerializedName("destination")
    var receiveAddress: String = "",

    //创建时间
    @SerializedName("create_time")
    var timeOfOrder: String = "",

    // 支付方式 1支付宝 2微信 3余额 4单位转账 5云闪付
    @SerializedName("payment_type")
    var wayOfPay: String = "",

    // 支付时间
    @SerializedName("payment_time")
    var timeOfPay: String = "",

    // 是否开发票
    @SerializedName("invoice")
    var hasInvoice: Boolean = false,

    // 支付凭证
    @SerializedName("prover_img")
    var proofImage: String = "",

    // 子订单放在这里
    @SerializedName("order")
    var childOrderDetail: MutableList<ChildOrderEntity> = mutableListOf()

) {

    /**
     * Maps the string code in wayOfPay to its label; any code other than 1 to 5 gives an empty
     * label.
     */
    val wayOfPayText: String
        get() {
            return when (wayOfPay) {
                "1" -> "支付宝"
                "2" -> "微信"
                "3" -> "余额"
                "4" -> "单位转账"
                "5" -> "云闪付"
                else -> ""
            }
        }

    val orderStatus: Int
        get() {
            // Takes the lowest child status, e.g. children at 3 and 2 give 2; with no children
            // min() yields null and the status falls back to 1.
            return childOrderDetail.map { it.orderStatus }.min() ?: 1
        }

    val totalAmount: BigDecimal
        get() {
            // Starts from zero so an empty child list totals 0; each child's totalAmount is added
            // with BigDecimal plus, e.g. 10.50 + 2.00 = 12.50.
            var ta = BigDecimal("0")
            for (cod in childOrderDetail) {
                ta += cod.totalAmount
            }
            return ta
        }
}
