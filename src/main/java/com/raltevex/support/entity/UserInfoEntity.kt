/*
 * Holds a user's profile as Gson reads it, mapping JSON keys such as mobile and merchant_id onto
 * tel and storeId.
 */
package com.raltevex.support.entity

import com.google.gson.annotations.SerializedName

/**
 * Only avatar lacks a default, so code that builds this object directly must pass one.
 */
data class UserInfoEntity(
    @SerializedName("mobile") var tel: String = "",
    @SerializedName("user_login") var name: String = "",
    @SerializedName("user_nickname") var nickname: String = "",
    @SerializedName("avatar") var avatar: String,
    @SerializedName("balance") var balance: String = "",
    @SerializedName("merchant_id") var storeId: String = "",
    @SerializedName("user_pass") var hasPwdOfLogin: Boolean = false,
    @SerializedName("payment_pass") var hasPwdOfPayment: Boolean = false
)
