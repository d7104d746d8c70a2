package com.raltevex.support.entity

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Func: 地址信息
 */
data class AddressEntity(
    // 地址ID
    @SerializedName("id")
    var id: String = "",
    // 收件人姓名
    @SerializedName("name")
    var name: String = "",
    // 联系方式
    @SerializedName("mobile")
    var tel: String = "",
    // 地区ID
    @SerializedName("area_id")
    var cityId: String = "",
    // 城市名称
    @SerializedName("area")
    var addressPrefix: String = "",
    // 详细地址
    @SerializedName("address")
    var addressPostfix: String = "",
    // 邮编
    @SerializedName("postcode")
    var postcode: String = "",
    // 默认地址
    @SerializedName("first")
    var isDefault: Boolean = false,
) : Serializable
