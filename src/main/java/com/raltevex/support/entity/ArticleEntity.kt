package com.raltevex.support.entity

import com.google.gson.annotations.SerializedName

/**
 * 首页-资讯文章列表文章列表
 */
class ArticleEntity(
    /**
     * 文章id
     */
    @SerializedName("id")
    var id: String,

    /**
     * 文章分类id
     */
    @SerializedName("type")
    var categoryId: String,

    /**
     * 文章分类信息
     */
    @SerializedName("type_name")
    var categoryName: String,

    /**
     * 标题
     */
    @SerializedName("title")
    var title: String,

    /**
     * 封面图
     */
    @SerializedName("cover")
    var coverImageUrl: NoSchemeImageUrl,

    /**
     * 内容
     */
    @SerializedName("content")
    var content: String,

    /**
     * 是否置顶
     */
    @SerializedName("first")
    var top: Boolean,

    /**
     * 来源
     */
    @SerializedName("author")
    var author: String,

    /**
     * 创建时间
     */
    @SerializedName("create_time")
    var createTime: String
)
