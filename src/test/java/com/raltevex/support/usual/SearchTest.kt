/*
 * Tests the goods search reached from a logged-in mall tab: search history on
 * SearchRecordActivity, area filtering, and results on SearchActivity. The @Before step logs in
 * and waits until both 腊肉 and the empty-history text show. Each test therefore starts from no
 * records. Records are read with items on searchRecordRv, and the expected lists put the newest
 * term first.
 */
package com.raltevex.support.usual

import com.raltevex.support.AppDriver
import com.raltevex.support.ui.main.MainActivity
import com.raltevex.support.ui.usual.SearchActivity
import com.raltevex.support.ui.usual.SearchRecordActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SearchTest : UsualTest() {

    private lateinit var app: AppDriver

    /** Logged in, on the goods search of the mall tab. */
    @Before
    fun openGoodsSearch() {
        // Login comes first, since the search button opens LoginActivity without a token.
        AppDriver.login()
        app = laterRun().click("mallRb").click("searchBtn").until { it.top is SearchRecordActivity }
        app.until { it.find("腊肉") != null && it.find("暂无搜索历史") != null }
    }

    @Test
    fun searchRecords() {
        // Clicking the empty-history placeholder does nothing, and the record screen stays on top.
        assertTrue(app.click("暂无搜索历史").top is SearchRecordActivity)
        // The area is chosen in three steps, province then city then district, and only the
        // district shows in areaTxt.
        app.click("areaContainer").until { it.find("四川省") != null }.click("四川省").click("成都市").click("锦江区")
        assertEquals("锦江区", app.text("areaTxt"))
        app.search("searchBtn", "高山").until { it.top is SearchActivity && it.find("高山大米") != null }
        assertNull(app.find("明前绿茶")) // 高山 too, but not in that area

        // Back on the record screen, the searched term is now the only record.
        app.back().until { it.items("searchRecordRv") == listOf("高山") }
        // Clicking a shown term searches for it and records it ahead of 高山.
        app.click("腊肉").until { it.top is SearchActivity && it.find("烟熏腊肉") != null }
        app.back().until { it.items("searchRecordRv") == listOf("腊肉", "高山") }
        // The label's right-hand drawable clears the history, once 继续 confirms.
        app.touchDrawable("searchRecordLabel", right = true).click("继续")
        app.until { it.items("searchRecordRv") == listOf("暂无搜索历史") }
    }

    @Test
    fun searchResults() {
        app.search("searchBtn", "油").until { it.top is SearchActivity && it.find("菜籽油") != null }
        // A term with no goods shows the empty-results text but is still recorded.
        app.search("searchBtn", "没有这种货").until { it.find("暂无相关商品哦") != null }
        app.back().back().until { it.top is MainActivity }
        // Coming back from main, both terms are listed with the later one first.
        app.click("searchBtn").until { it.top is SearchRecordActivity && it.items("searchRecordRv") == listOf("没有这种货", "油") }
    }
}
