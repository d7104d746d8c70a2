/*
 * Gson maps each JSON region record here, and records nested under the list key form a tree of
 * this type.
 */
package com.raltevex.support.entity

import com.google.gson.annotations.SerializedName

/**
 * All parameters have defaults, so any JSON key that is absent keeps its default value here.
 */
data class CityItem(
    @SerializedName("id")
    var id: String = "1",
    @SerializedName("pid")
    var pid: String = "0",
    @SerializedName("name")
    var name: String = "",
    @SerializedName("shortname")
    var shortName: String = "",
    @SerializedName("level")
    var level: Int = 1,
    @SerializedName("pinyin")
    var pinyin: String = "",
    @SerializedName("code")
    var code: String = "",
    @SerializedName("zip_code")
    var zipCode: String = "",
    @SerializedName("list")
    var list: List<CityItem> = ArrayList()//子栏目
)
