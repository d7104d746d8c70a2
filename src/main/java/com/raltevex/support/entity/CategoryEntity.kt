package com.raltevex.support.entity

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * 分类
 */
data class CategoryEntity(
    @SerializedName("id")
    var id: String = "0",

    @SerializedName("name")
    var name: String = "首页",

    @SerializedName("describe")
    var description: String = "",

    @SerializedName("status")
    var status: Int = 1
) : Serializable
