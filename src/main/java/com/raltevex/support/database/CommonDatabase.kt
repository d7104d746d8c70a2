/*
 * Room database at schema version 1 whose only table is the search-history entity; Room generates
 * the implementation of the DAO accessor below.
 */
package com.raltevex.support.database

import androidx.room.Database
import androidx.room.RoomDatabase
import com.raltevex.support.database.dao.SearchRecordDao
import com.raltevex.support.entity.SearchWordsEntity

/**
 * @Desc: 这是 app 数据库对象
 */
@Database(entities = [SearchWordsEntity::class], version = 1)
abstract class CommonDatabase: RoomDatabase() {

    abstract fun getSearchHistoryDao(): SearchRecordDao

}
