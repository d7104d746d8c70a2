/*
 * Carries the wx handle and QR code image string that Gson reads from JSON.
 */
package com.raltevex.support.entity

import com.google.gson.annotations.SerializedName

data class CustomerServiceEntity(
    @SerializedName("wx")
    var wx: String,
    @SerializedName("wx_qrcode")
    var qrCodeImage: String
)
