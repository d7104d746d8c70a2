/*
 * Room DAO over the searchHistory table, with each operation scoped to one type string.
 */
package com.raltevex.support.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.raltevex.support.entity.SearchWordsEntity

/**
 * Reads return at most the 20 newest rows by time, an insert whose primary key matches an existing
 * row replaces that row, and clear deletes every row of the given type.
 */
@Dao
interface SearchRecordDao {

    /**
     *  根据产量类型获取搜索历史列表
     */
    @Query("select * from searchHistory where type=:type order by time desc limit 20")
    fun getSearchHistory(type: String): List<SearchWordsEntity>

    /**
     * 插入一条搜索历史
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(searchRecordKeywordEntity: SearchWordsEntity)

    /**
     * 根据产量类型清空所有搜索历史
     */
    @Query("delete from searchHistory where type=:type")
    fun clear(type: String)
}
