/*
 * Checks the collection, footprint, FAQ and complaint screens of the mine section against
 * StubServer. Each test registers its own user with newUser, so a token is saved before any screen
 * opens. It seeds data through the same MallModel calls the app makes, reads lists back through
 * names(), which scans AppDriver's dump for goodsName lines, and checks the user's server record
 * with server.
 */
package com.raltevex.support.mine

import android.widget.EditText
import com.raltevex.support.AppDriver
import com.raltevex.support.R
import com.raltevex.support.model.MallModel
import com.raltevex.support.ui.mall.GoodsDetailActivity
import com.raltevex.support.ui.mine.CollectionActivity
import com.raltevex.support.ui.mine.FootprintActivity
import com.raltevex.support.ui.mine.QuestionActivity
import com.raltevex.support.ui.mine.QuestionDetailActivity
import com.raltevex.support.ui.mine.SuggestionActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MineListsTest {
    /** The goods names the list shows, in order. */
    private fun AppDriver.names() = dump().lines().filter { it.trim().startsWith("goodsName: ") }.map { it.substringAfter("goodsName: ") }

    @Test
    fun collectionsListOpenAndDeleteTheCheckedGoods() {
        val u = newUser("17318810101")
        // The list is first seen empty, then three goods are collected and the screen is opened
        // again to load them.
        val app = AppDriver().open(CollectionActivity::class.java).until(what = "empty page") { it.find("暂无收藏商品哦～") != null }

        listOf("101", "102", "103").forEach { MallModel().addGoodsToCollectionList(it).blockingFirst() } // as GoodsDetail's collect does
        app.back().open(CollectionActivity::class.java)
            .until(what = "collected goods") { it.names() == listOf("明前绿茶", "菜籽油", "高山大米") }
        app.click("菜籽油").until { it.top is GoodsDetailActivity }
        assertEquals("102", app.top.intent.getStringExtra("goodsId"))

        // rightImage turns on picking. Ticking 103 and 101 and tapping rightText deletes both,
        // leaving only 102 on screen and on the server.
        app.back().click("rightImage").click("明前绿茶").click("高山大米").click("rightText")
            .until(what = "deleted") { it.names() == listOf("菜籽油") }
        assertEquals(listOf("102"), server { u.collections.toList() })
    }

    @Test
    fun footprintsListNewestFirstAndClearAfterAsking() {
        val u = newUser("17318810102")
        // Loading three details records three footprints, which show newest first: 105, 101, 104.
        listOf("104", "101", "105").forEach { MallModel().getGoodsDetail(it).blockingFirst() } // as GoodsDetail's load does
        val app = AppDriver().open(FootprintActivity::class.java)
            .until(what = "footprints") { it.names() == listOf("土鸡蛋", "高山大米", "烟熏腊肉") }
        // rightImage asks before clearing; confirm empties both the page and the server's
        // footprints.
        app.click("rightImage").click("confirm").until(what = "empty page") { it.find("暂无浏览记录哦～") != null }
        assertTrue(server { u.footprints.isEmpty() })
    }

    @Test
    fun faqShowsTheTwoGroupsAndAQuestionsDetail() {
        newUser("17318810103")
        val app = AppDriver().open(QuestionActivity::class.java).until(what = "groups") { it.find("热门问题") != null }
        // The second group is matched in the dump by its type field.
        assertTrue(app.dump().contains("type: 常见问题"))
        app.click("4、如何开具发票？").until { it.top is QuestionDetailActivity }
            .until(what = "detail") { it.shown("question") == "4、如何开具发票？" }
        assertTrue(app.text("answer").contains("申请开票"))
    }

    @Test
    fun suggestionNeedsATypeAndDetailedTextThenGoesToTheServer() {
        val u = newUser("17318810104")
        val app = AppDriver().open(SuggestionActivity::class.java)
        val content = app.top.findViewById<EditText>(R.id.content)
        // Nothing is chosen yet, so the type check comes first; later taps use tapAgain because
        // rightText was just tapped.
        app.click("rightText").toast().let { assertEquals("请选择投诉建议类别", it) }
        app.click("typeBg").click("物流")
        assertEquals("物流", app.text("type"))
        app.tapAgain("rightText").toastIs("请填写投诉建议内容")
        // 14 characters once trimmed, which the app rejects as too short; the 21-character text
        // below is accepted.
        content.setText("  只有十四个字的投诉建议内容啊  ")
        app.tapAgain("rightText").toastIs("请详细填写投诉建议内容")
        content.setText("快递三天没有更新物流信息，请尽快处理一下。")
        app.tapAgain("rightText").toastIs("提交成功，感谢您的反馈")
        // The 物流 type reaches the server as "3", with the content unchanged.
        assertEquals(listOf("3" to "快递三天没有更新物流信息，请尽快处理一下。"), server { u.complaints.map { it["type"] to it["content"] } })
    }
}
