/*
 * Exercises UsualModel's search-history calls against Room. Inserting returns the updated history
 * for that type. A repeated word moves to the front instead of appearing twice. Each type keeps at
 * most twenty entries, newest first. Clearing one type leaves the others alone. Every call is
 * subscribed on io and awaited with blockingFirst.
 */
package com.raltevex.support.database

import com.raltevex.support.entity.SearchWordsEntity
import com.raltevex.support.model.UsualModel
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The search history in Room (CommonDatabase, searchHistory table) as UsualModel reads and writes it. */
@RunWith(RobolectricTestRunner::class)
class SearchRecordDaoTest {
    private val model = UsualModel()

    // Room refuses the main thread, as the app's presenters do it runs on io
    private fun <T> Observable<T>.get(): T = subscribeOn(Schedulers.io()).blockingFirst()

    /**
     * insert returns the words of the type's history as it stands after the insert.
     */
    private fun insert(word: String, type: String, time: Long) =
        model.insertSearchRecord(SearchWordsEntity(word, type = type, timestamp = time)).get().data!!.map { it.word }

    @Test
    fun historyIsNewestFirstOnePerWordAndAtMostTwenty() {
        insert("腊肉", "Goods", 1)
        insert("茶叶", "Goods", 2)
        insert("政策", "Policy", 3)
        // Inserting 腊肉 again at time 4 puts it ahead of 茶叶 (time 2), and only once. 政策 is missing
        // because it is of type Policy.
        assertEquals(listOf("腊肉", "茶叶"), insert("腊肉", "Goods", 4))
        // These add 25 new Goods words at times 11 to 35, making 27 distinct words. The history is
        // cut to 20, and w25 is the newest.
        for (i in 1..25) insert("w$i", "Goods", 10L + i)
        val history = model.getSearchRecordByType("Goods").get().data!!
        assertEquals(20, history.size)
        assertEquals("w25", history.first().word)
    }

    @Test
    fun clearEmptiesOnlyItsType() {
        insert("腊肉", "Goods", 1)
        insert("政策", "Policy", 2)
        // Clearing returns the now-empty history of that type.
        assertEquals(emptyList<SearchWordsEntity>(), model.clearSearchRecordByType("Goods").get().data)
        assertEquals(listOf("政策"), model.getSearchRecordByType("Policy").get().data!!.map { it.word })
    }
}
