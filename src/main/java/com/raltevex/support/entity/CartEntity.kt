package com.raltevex.support.entity

import com.google.gson.annotations.SerializedName

/**
 * @Description    购物车
 */
data class CartEntity(
        @SerializedName("total")
        var total : Int = 0,
        @SerializedName("per_page")
        var per_page : String = "10",
        @SerializedName("current_page")
        var current_page : String = "",
        @SerializedName("last_page")
        var last_page : Int = 0,
        @SerializedName("data")
        var data: List<CartGoodsEntity> = arrayListOf(),
        @SerializedName("invalid")
        var invalidGoodsList: List<CartGoodsEntity> = ArrayList())
