package com.raltevex.support.entity

import com.google.gson.annotations.SerializedName

/**
 * 新版本信息
 */
data class AppVersionEntity(
    /**
     * 是否强制更新
     */
    @SerializedName("update")
    var forceUpdate: Boolean = false,
    /**
     * 新版本版本号
     */
    @SerializedName("version")
    var version: String = "",
    /**
     * 更新内容
     */
    @SerializedName("content")
    var content: String = "检测到有新版本",
    /**
     * 下载地址
     */
    @SerializedName("down_url")
    var downUrl: String = ""
)
