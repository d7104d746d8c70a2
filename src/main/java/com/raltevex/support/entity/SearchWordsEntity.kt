package com.raltevex.support.entity

import androidx.room.ColumnInfo
import androidx.room.Entity

/**
 * 搜索记录(表 searchHistory，见 SearchRecordDao_Impl)，同一类型下同一关键词只保留最近一条
 *
 * @property word 关键词
 * @property hot 是否热搜词
 * @property type 搜索类型(Goods/Policy)
 * @property timestamp 搜索时间(毫秒)
 */
@Entity(tableName = "searchHistory", primaryKeys = ["word", "type"])
data class SearchWordsEntity(
    var word: String,
    val hot: Boolean = false,
    var type: String = "Goods",
    @ColumnInfo(name = "time")
    var timestamp: Long = System.currentTimeMillis()
)
