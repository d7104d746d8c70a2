package com.raltevex.support.entity

import com.google.gson.annotations.SerializedName

/**
 *
 * 资讯信息分组包装类
 *
 */
class NewsGroupWrapperEntity(

    /**
     * 类别ID
     */
    @SerializedName("type_id")
    var categoryId: String = "",
    /**
     * 类别名称
     */
    @SerializedName("type_name")
    var categoryName: String = "",
    /**
     * 文章列表
     */
    @SerializedName("list")
    var articleList: List<ArticleEntity> = ArrayList()
)
