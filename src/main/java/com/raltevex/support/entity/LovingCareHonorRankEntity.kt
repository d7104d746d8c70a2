package com.raltevex.support.entity

import com.google.gson.annotations.SerializedName

/**
 * amount reads the JSON key "top". drawableRes has no JSON key and stays 0 until set.
 */
data class LovingCareHonorRankEntity(
    @SerializedName("id")
    var id: String = "",
    @SerializedName("name")
    var name: String = "",
    @SerializedName("top")
    var amount: String = "", // 可能是数量、销售额或者爱心款
    var drawableRes: Int = 0
)

/** The rank screen's name for the same item. */
typealias LoveRankItem = LovingCareHonorRankEntity
