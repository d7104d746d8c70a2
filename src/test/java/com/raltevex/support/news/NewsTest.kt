/*
 * Checks MainActivity's news tab, the paging of the news list screen and the two article detail
 * screens against StubServer's seeded articles. The tab test reaches NewsFragment's child pages
 * through the fragment managers and tells the two apart by their type argument:
 * NewsChildType.Policy or not. The paging test appends 25 articles to the seed under the
 * StubServer lock. It restores the old list in finally, so later tests see the seed unchanged even
 * if this one fails.
 */
package com.raltevex.support.news

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.loadmore.LoadMoreStatus
import com.raltevex.stubserver.Article
import com.raltevex.stubserver.StubServer
import com.raltevex.support.AppDriver
import com.raltevex.support.clickOn
import com.raltevex.support.texts
import com.raltevex.support.R
import com.raltevex.support.adapter.NewsListAdapter
import com.raltevex.support.entity.CategoryEntity
import com.raltevex.support.ui.main.MainActivity
import com.raltevex.support.ui.news.NewsChildFragment.NewsChildType
import com.raltevex.support.ui.news.NewsFragment
import com.raltevex.support.ui.news.NewsListActivity
import com.raltevex.support.ui.news.OnRoadDetailActivity
import com.raltevex.support.ui.news.PolicyDetailActivity
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NewsTest {

    @Test
    fun newsTabShowsBothTypesAndOpensArticlesAndGroups() {
        AppDriver.login()
        // settleMs = 0 opens without waiting; every wait follows with until.
        val screen = AppDriver().open(MainActivity::class.java, settleMs = 0)
        val main = screen.top as MainActivity
        screen.click("newsRb")
        val news = main.supportFragmentManager.fragments.first { it is NewsFragment }
        // first throws if no matching child fragment is attached yet, so page() is only called
        // inside until or after one.
        fun page(policy: Boolean) = news.childFragmentManager.fragments
            .first { (it.arguments?.getSerializable("type") is NewsChildType.Policy) == policy }.requireView()

        screen.until(what = "news groups") { page(false).texts().containsAll(listOf("扶贫动态", "山区茶叶喜获丰收")) }
        assertEquals(2, page(false).findViewById<ViewGroup>(R.id.indicatorContainer).getChildAt(0).let { it as ViewGroup }.childCount)
        page(false).clickOn { it is TextView && it.text.toString() == "山区茶叶喜获丰收" }
        screen.until { it.top is OnRoadDetailActivity }.until(what = "article") { it.find("tvTitle")?.let { t -> (t as TextView).text.toString() } == "山区茶叶喜获丰收" }
        // The cover has loaded once its ImageView has a drawable.
        screen.until(what = "cover") { (it.view("image") as ImageView).drawable != null }
        screen.back()

        // The policy page is switched to by clicking MainActivity's titlePolicy view directly.
        main.findViewById<View>(R.id.titlePolicy).performClick()
        screen.until(what = "policy groups") { page(true).texts().containsAll(listOf("政策解读", "农产品流通补贴政策")) }
        page(true).clickOn { it is TextView && it.text.toString() == "农产品流通补贴政策" }
        screen.until { it.top is PolicyDetailActivity }.until(what = "policy") { it.find("tvTitle")?.let { t -> (t as TextView).text.toString() } == "农产品流通补贴政策" }
        screen.back()

        // 更多 opens the whole list of that group, titled with the group's name.
        page(true).clickOn { it is TextView && it.text.toString() == "更多" }
        screen.until { it.top is NewsListActivity }.until(what = "policy list") { it.find("消费扶贫政策问答") != null }
        assertEquals("政策解读", screen.text("title"))
    }

    @Test
    fun newsListPagesByLoadMoreAndAgainAfterPullToRefresh() {
        // Numbered 1 to 25, each dated later than the one before, in a category of its own.
        val extra = (1..25).map { Article("pg$it", "paging", "分页测试", "分页文章$it", "", "<p>第${it}篇</p>", false, "测试", "2024-01-%02d".format(it)) }
        AppDriver.port
        // also hands back the old list while the extended one is stored, both under the lock.
        val before = synchronized(StubServer) { StubServer.state.seed.articles.also { StubServer.state.seed.articles = it + extra } }
        try {
            val screen = AppDriver().open(NewsListActivity::class.java, Intent().putExtra("category", CategoryEntity("paging", "分页测试")))
            val list = screen.top.findViewById<RecyclerView>(R.id.recyclerView)
            val adapter = list.adapter as NewsListAdapter
            fun loadMore(): AppDriver {
                // Scrolling to the last item starts load more. The second page brings the total to
                // 25, and End means no more remain.
                list.scrollToPosition(adapter.itemCount - 1)
                return screen.until(what = "second page") { adapter.data.size == 25 && adapter.loadMoreModule.loadMoreStatus == LoadMoreStatus.End }
            }
            // The first page holds 20 of the 25, newest first, so article 25 leads it.
            screen.until(what = "first page") { adapter.data.size == 20 }
            assertEquals("分页文章25", adapter.data[0].title)
            loadMore()
            (screen.view("srl") as SmartRefreshLayout).autoRefresh()
            screen.until(what = "refreshed first page") { adapter.data.size == 20 }
            loadMore()
        } finally {
            synchronized(StubServer) { StubServer.state.seed.articles = before }
        }
    }

    @Test
    fun newsListOfACategoryWithoutArticlesShowsTheEmptyPage() {
        val screen = AppDriver().open(NewsListActivity::class.java, Intent().putExtra("category", CategoryEntity("none", "空分类")))
            .until(what = "empty page") { it.find("加载中...") == null && it.find("image") is ImageView }
        assertEquals("空分类", screen.text("title"))
        assertFalse(screen.top.findViewById<View>(R.id.recyclerView).isShown)
    }

    @Test
    fun onRoadAndPolicyDetailsShowTheArticle() {
        val road = AppDriver().open(OnRoadDetailActivity::class.java, Intent().putExtra("articleId", "3"))
            .until(what = "article") { it.find("tvTitle")?.let { t -> (t as TextView).text.isNotEmpty() } == true }
        // Articles 3 and 5 come from the seed. The road detail shows its title, author, time and
        // image, and the policy detail its title and author.
        assertEquals(listOf("农产品电商培训开班", "示例晚报", "2024-05-06"), listOf("tvTitle", "author", "time").map(road::text))
        assertTrue(road.top.findViewById<TextView>(R.id.content).text.toString().contains("培训覆盖三个县。"))
        assertTrue(road.view("image").isShown)
        val policy = AppDriver().open(PolicyDetailActivity::class.java, Intent().putExtra("articleId", "5"))
            .until(what = "policy") { it.find("tvTitle")?.let { t -> (t as TextView).text.isNotEmpty() } == true }
        assertEquals(listOf("农产品流通补贴政策", "示例政务"), listOf("tvTitle", "author").map(policy::text))
        assertTrue(policy.top.findViewById<TextView>(R.id.content).text.toString().contains("补贴申请流程。"))
    }

    @Test
    fun unknownArticleShowsTheServersMessage() {
        // An unknown id shows the server's error on the failure page.
        AppDriver().open(OnRoadDetailActivity::class.java, Intent().putExtra("articleId", "404"))
            .until(what = "failure page") { it.find("文章不存在") != null }
    }
}
