/*
 * Carries the token that Gson reads from the JSON key "token".
 */
package com.raltevex.support.entity

import com.google.gson.annotations.SerializedName

data class LoginEntity(
    @SerializedName("token")
    var token: String = ""
)
