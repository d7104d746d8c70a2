package com.raltevex.support.entity

import com.google.gson.annotations.SerializedName

/**
 * Banner广告
 */
data class BannerEntity(
    /**
     * Banner id
     */
    @SerializedName("id")
    var id: String,
    /**
     * 广告图片链接
     */
    @SerializedName("url")
    var url: String,
    /**
     * 广告状态
     */
    @SerializedName("status")
    var status: Boolean,
)
