/*
 * Maps one invoice record from snake_case JSON keys onto differently named Kotlin properties
 * through Gson's SerializedName. It pairs item and order fields with invoice fields: type,
 * content, tax ID, company and title. Property names do not always echo their keys; for example,
 * title reads "ascription" and storeId reads "merchant_id".
 */
package com.raltevex.support.entity

import com.google.gson.annotations.SerializedName

/**
 * Every property has a default, so Kotlin generates a no-argument constructor, and keys missing
 * from the JSON keep these values: empty strings, status and orderStatus 1, and invoiceType "1".
 * Price, quantity and totalAmount arrive as strings, so they must be parsed before any arithmetic.
 */
data class InvoiceDetailEntity(
    @SerializedName("invoice")
    var invoiceId: String = "",
    @SerializedName("gid")
    var goodsId: String = "",
    @SerializedName("merchant_id")
    var storeId: String = "",
    @SerializedName("goods_name")
    var goodsName: String = "",
    @SerializedName("goods_img")
    var goodsImage: String = "",
    @SerializedName("price")
    var price: String = "",
    @SerializedName("spec")
    var specs: String = "",
    @SerializedName("number")
    var quantity: String = "",
    @SerializedName("total_price")
    var totalAmount: String = "",
    @SerializedName("status")
    var status: Int = 1,
    @SerializedName("order_status")
    var orderStatus: Int = 1,
    @SerializedName("parent_order")
    var parentOrderId: String = "",
    @SerializedName("create_time")
    var orderCreateTime: String = "",
    @SerializedName("invoice_type")
    var invoiceType: String = "1",//发票类型
    @SerializedName("content")
    var content: String = "",//发票内容
    @SerializedName("tax_id")
    var taxId: String = "",//纳税人识别号
    @SerializedName("company")
    var company: String = "",//公司名称
    @SerializedName("ascription")
    var title: String = "",//发票抬头
)
