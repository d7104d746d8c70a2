package com.raltevex.support.entity

import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName

/**
 * "partnerid":"<PARTNER_ID>",
"prepayid":"<PREPAY_ID>",
"timestamp":<TIMESTAMP>,
"noncestr":
"<NONCE_STR>",
"sign":"<SIGN>",
"package":"Sign=WXPay"
 */
data class PayCallbackEntity(
        @SerializedName(value = "appid")
        var appId : String = "",
        @SerializedName(value = "partnerid")
        var partnerId : String = "",
        @SerializedName(value = "prepayid")
        var prepayId : String = "",
        @SerializedName(value = "noncestr")
        var noncestr : String = "",
        @SerializedName(value = "timestamp")
        var timestamp : String = "",
        @SerializedName(value = "sign")
        var sign : String = "",
        @SerializedName(value = "package")
        var packageValue : String = "Sign=WXPay",
        @SerializedName(value = "appPayRequest", alternate = ["miniPayRequest"])
        var appPayRequest : JsonObject = JsonObject()
)
