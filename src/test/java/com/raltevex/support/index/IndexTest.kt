/*
 * Runs the home tab of MainActivity through AppDriver against the stub server for a logged-in
 * user. home() logs in, opens MainActivity, keeps the activity in main and waits until
 * IndexFragment shows its expected title. The tests then check the update prompt and the home
 * content, the failure page while the server is down and its retry by pull-to-refresh, and that
 * the honor-rank pages list the same rows as the matching IndexModel calls.
 */
package com.raltevex.support.index

import android.Manifest
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.raltevex.stubserver.StubServer
import com.raltevex.support.AppDriver
import com.raltevex.support.clickOn
import com.raltevex.support.texts
import com.raltevex.support.R
import com.raltevex.network.entity.BaseResult
import com.raltevex.support.adapter.LovingCareHonorRankInnerAdapter
import com.raltevex.support.entity.LovingCareHonorRankEntity
import com.raltevex.support.model.IndexModel
import com.raltevex.support.ui.index.IndexFragment
import com.raltevex.support.ui.index.LovingCareHonorRankActivity
import com.raltevex.support.ui.main.MainActivity
import com.raltevex.support.ui.mall.GoodsDetailActivity
import com.raltevex.support.util.SavedData
import com.raltevex.updateapputils.ui.UpdateAppActivity
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class IndexTest {

    /**
     * home() sets this field and the home() extension reads it, so the extension works only after
     * home() has run.
     */
    private lateinit var main: MainActivity

    /** The home page (first tab) of a logged-in user, once its data has come. */
    private fun home(): AppDriver {
        AppDriver.login()
        // settle(0) still runs one pass of its loop; the real waiting is left to the until below.
        val screen = AppDriver().open(MainActivity::class.java, settleMs = 0)
        main = screen.top as MainActivity
        return screen.until(what = "home data") { it.home().texts().contains("消费扶贫走进社区") }
    }

    /**
     * first throws if no IndexFragment is attached, and requireView throws if its view is not
     * created yet.
     */
    private fun AppDriver.home(): View = main.supportFragmentManager.fragments.first { it is IndexFragment }.requireView()

    @Test
    fun homePageShowsIndexDataAndVersionAndOpensGoods() {
        SavedData.instance.hasShowAgreement = true
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // until fails with a dump of the screen if UpdateAppActivity is never started.
        val screen = home().until(what = "update prompt") { it.top is UpdateAppActivity }
        assertEquals("修复已知问题，优化体验", screen.text("tv_update_content"))
        // back() leaves the update prompt, and the test then waits until MainActivity is on top
        // again.
        screen.back().until { it.top is MainActivity }
        val home = screen.home()
        // The circle indicator is expected to hold two child views.
        assertEquals(2, home.findViewById<ViewGroup>(R.id.circleIndicator).childCount)
        assertEquals(listOf("消费扶贫走进社区", "消费扶贫政策问答"), home.texts().filter { it.startsWith("消费") })
        // The scroll and settle lay out the row holding the goods; clickOn searches only shown
        // views, so a row off screen would not be found.
        home.findViewById<RecyclerView>(R.id.recyclerView).scrollToPosition(12)
        screen.settle(300)
        // The text itself need not be clickable: clickOn clicks its nearest clickable ancestor.
        home.clickOn { it is TextView && it.text.toString() == "高山大米" }
        screen.until { it.top is GoodsDetailActivity }
        // The goods row passes its id as the string extra goodsId.
        assertEquals("101", screen.top.intent.getStringExtra("goodsId"))
    }

    @Test
    fun failedLoadShowsFailurePageAndPullToRefreshRetries() {
        val screen = home()
        val srl = screen.home().findViewById<SmartRefreshLayout>(R.id.srl)
        // The server is stopped so that the reload fails. The finally block restarts it on the
        // same port even if the wait times out.
        StubServer.stop()
        try {
            // autoRefresh triggers the same reload that a pull would.
            srl.autoRefresh()
            screen.until(what = "failure page") { it.home().texts().contains("连接失败~") }
        } finally {
            StubServer.start(AppDriver.port)
        }
        srl.autoRefresh()
        // Both conditions are needed: the data is back and the failure text is gone.
        screen.until(what = "index data again") { it.home().texts().contains("消费扶贫走进社区") && !it.home().texts().contains("连接失败~") }
    }

    @Test
    fun honorRanksFromTheLoveRow() {
        val screen = home()
        // Position 7 is scrolled into view so that a view with id image is shown for clickOn to
        // find.
        screen.home().findViewById<RecyclerView>(R.id.recyclerView).scrollToPosition(7)
        screen.settle(300)
        screen.home().clickOn { it.id == R.id.image }
        // Two waits: first for the rank activity, then for a view with id name key to appear.
        screen.until { it.top is LovingCareHonorRankActivity }.until(what = "ranks") { it.find("key") != null }
        val pager = screen.view("viewPager") as ViewPager2
        // The pager opens on page 1, not page 0.
        assertEquals(1, pager.currentItem)
        // The pager's first child is its inner RecyclerView. Pages are looked up as its view
        // holders by adapter position, and !! fails if a page has no holder.
        val pages = (pager.getChildAt(0) as RecyclerView)
        // drop(1) skips the inner list's first data item, so only the rows after it are compared,
        // as name and amount pairs.
        fun rows(page: Int) = (pages.findViewHolderForAdapterPosition(page)!!.itemView.findViewById<RecyclerView>(R.id.recyclerView)
            .adapter as LovingCareHonorRankInnerAdapter).data.drop(1).map { it.name to it.amount }
        val model = IndexModel()
        // server calls IndexModel directly and blocks for the first result, giving the rows the
        // pages should show.
        fun server(call: () -> io.reactivex.Observable<BaseResult<List<LovingCareHonorRankEntity>>>) =
            call().blockingFirst().data!!.map { it.name to it.amount }
        assertEquals(server(model::getSalesCompanyRankList), rows(0))
        assertEquals(server(model::getContributionRankList), rows(1))
        val goods = server(model::getPopularGoodsRankList)
        assertEquals(goods, rows(2))
        // Inner position 1 is the first row after the skipped item, so it matches goods[0]. Its
        // value text is the amount followed by 元.
        val firstGoods = pages.findViewHolderForAdapterPosition(2)!!.itemView.findViewById<RecyclerView>(R.id.recyclerView)
            .findViewHolderForAdapterPosition(1)!!.itemView
        assertEquals("${goods[0].second}元", firstGoods.findViewById<TextView>(R.id.value).text.toString())
    }
}
