/*
 * Checks the mall's screens in one running app logged in as the seed user: the mall tab and its
 * category pages, the goods list, the category browser, goods detail with its spec sheet, adding
 * to the cart, collecting, sharing and the store page. Tests find views by the text they show,
 * through clickIn, texts and find, and use tabGoods and mallView to reach views inside
 * MallFragment's pages. Because the seed user's data is shared, values that other tests can change
 * are read at run time, not hard-coded. The cart count comes from cartNumber and the stock from
 * stockOf103, and the collect test starts from whatever state it finds.
 */
package com.raltevex.support.mall

import android.Manifest
import android.app.Dialog
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.net.Uri
import android.os.Environment
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.blankj.utilcode.util.PathUtils
import com.raltevex.support.AppDriver
import com.raltevex.support.all
import com.raltevex.support.clickOn
import com.raltevex.support.texts
import com.raltevex.support.R
import com.raltevex.support.adapter.GoodsListAdapter
import com.raltevex.support.application.HttpRequest
import com.raltevex.support.entity.CategoryEntity
import com.raltevex.support.model.MallModel
import com.raltevex.support.ui.main.MainActivity
import com.raltevex.support.ui.mall.CartActivity
import com.raltevex.support.ui.mall.CategoryActivity
import com.raltevex.support.ui.mall.CategoryFragment
import com.raltevex.support.ui.mall.GoodsDetailActivity
import com.raltevex.support.ui.mall.GoodsListActivity
import com.raltevex.support.ui.mall.MallFragment
import com.raltevex.support.ui.mall.StoreActivity
import com.raltevex.support.ui.mine.CollectionActivity
import com.raltevex.support.ui.usual.SearchRecordActivity
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import java.io.File

/** The mall's jobs through its screens against the backend stand-in (seed: stubs/server/seed.json), logged in as the seed user. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h1400dp")
class MallJobsTest {

    @Before
    fun login() = AppDriver.login()

    /** Clicks the view showing [text] under [root] (or its nearest clickable ancestor). */
    private fun AppDriver.clickIn(root: View, text: String, ms: Long = 800): AppDriver {
        // Matches text exactly. The click goes to the first match or its nearest clickable
        // ancestor, then the app settles for ms milliseconds.
        root.clickOn { it is TextView && it.text.toString() == text }
        return settle(ms)
    }

    /**
     * Throws unless exactly one MallFragment is attached to the top activity, so the mall tab must
     * already be open.
     */
    private fun mallFragment(app: AppDriver) = (app.top as FragmentActivity).supportFragmentManager.fragments
        .filterIsInstance<MallFragment>().single()

    private fun mallView(app: AppDriver) = mallFragment(app).requireView()

    /** The goods names that the mall tab of category [name] shows. */
    private fun tabGoods(app: AppDriver, name: String) = mallFragment(app).childFragmentManager.fragments.filterIsInstance<CategoryFragment>()
        .single { (it.requireArguments().getSerializable("category") as CategoryEntity).name == name }.requireView()
        .let { page -> page.all().filter { it.id == R.id.goodsName }.map { (it as TextView).text.toString() }.toList() }

    /**
     * The wait ends only when the mall fragment shows its hot-goods heading, which means the index
     * data has loaded.
     */
    private fun openMall() = AppDriver().open(MainActivity::class.java).click("mallRb")
        .until(what = "mall index") { mallView(it).texts().contains("爆款商品") }

    /**
     * Opens detail with storeId "0" for every goods, and is ready once the name view exists.
     */
    private fun openDetail(goodsId: String) = AppDriver().open(GoodsDetailActivity::class.java,
        Intent().putExtra("goodsId", goodsId).putExtra("storeId", "0"))
        .until(what = "goods detail") { it.find("goodsName") != null }

    /**
     * Fails the test unless the most recent dialog is still showing.
     */
    private fun dialog(): Dialog = ShadowDialog.getLatestDialog()!!.also { assertTrue(it.isShowing) }

    private fun Dialog.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** A press on the right end of the spec sheet's quantity control ("+"). */
    private fun AppDriver.plus(sheet: Dialog): AppDriver {
        val c = sheet.findViewById<View>(R.id.operateContainer)
        // A bare ACTION_DOWN at x 2 px inside the right edge counts as one "+" press. Its event
        // times are 0, unlike tapQuantity's, which uses the current uptime.
        c.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, c.width - 2f, 5f, 0))
        return settle(100)
    }

    /**
     * Reads the cart through the app's model, up to 100 lines on page 1, and sums the quantity of
     * every line matching both goods id and spec. The result is 0 when nothing matches.
     */
    private fun cartNumber(goodsId: String, spec: String) = MallModel().getCartListData(HttpRequest().put("page", 1).put("page_size", 100))
        .blockingFirst().data!!.data.filter { it.goodsId == goodsId && it.specs == spec }.sumOf { it.quantityOfOrder }

    @Test
    fun mallTabShowsCategoryTabsAndItsButtonsOpenTheirScreens() {
        val app = openMall()
        val mall = mallView(app)
        assertTrue(mall.texts().containsAll(listOf("首页", "粮油米面", "茶叶饮品", "肉禽蛋品")))
        app.clickIn(mall, "茶叶饮品").until(what = "category tab") { tabGoods(it, "茶叶饮品") == listOf("明前绿茶") }
        // Pager index 2 is the third tab, after the home tab and the first category.
        assertEquals(2, mall.findViewById<ViewPager>(R.id.viewPager).currentItem)

        app.click("categoryIv")
        assertTrue(app.top is CategoryActivity)
        // The browser gets index 1 while the pager is at 2, so the home tab is not counted: 2 − 1
        // = 1.
        assertEquals(1, app.top.intent.getIntExtra("selectedPosition", -1))
        app.back().click("cart")
        assertTrue(app.top is CartActivity)
        app.back().click("searchBtn")
        assertTrue(app.top is SearchRecordActivity)
        // The search screen opens in goods mode.
        assertEquals(SearchRecordActivity.SearchType.Goods, app.top.intent.getSerializableExtra("searchType"))
    }

    @Test
    fun mallIndexShowsBannersAndGroupsThatOpenDetailAndList() {
        val app = openMall()
        val mall = mallView(app)
        // Expects the banner indicator to have 2 children.
        assertEquals(2, mall.findViewById<ViewGroup>(R.id.circleIndicator).childCount)
        assertTrue(mall.texts().containsAll(listOf("新品上架", "爆款商品", "高山大米", "菜籽油")))

        app.clickIn(mall, "菜籽油").until(what = "detail") { it.find("goodsName") != null }
        // Detail gets goods id 102 in its intent from the tapped item.
        assertEquals("102", app.top.intent.getStringExtra("goodsId"))
        assertEquals("菜籽油", app.text("goodsName"))

        // The mall view is fetched again because the test is back on the main screen after the
        // detail page.
        app.back().clickIn(mallView(app), "爆款商品")
        assertTrue(app.top is GoodsListActivity)
        assertEquals("爆款商品", app.text("title"))
    }

    @Test
    fun goodsListPagesRefreshesAndOpensDetail() {
        // The category has an empty first field and its name as the second, and the list title
        // shows that name.
        val app = AppDriver().open(GoodsListActivity::class.java, Intent().putExtra("category", CategoryEntity("", "新品上架")))
            .until(what = "first page") { it.find("烟熏腊肉") != null }
        assertEquals("新品上架", app.text("title"))
        val list = app.view("recyclerView") as RecyclerView
        val adapter = list.adapter as GoodsListAdapter
        assertEquals(listOf("高山大米", "菜籽油", "明前绿茶", "烟熏腊肉", "土鸡蛋"), adapter.data.map { it.goodsName })
        // scrolling to the end asks for the next page, which is empty
        list.scrollToPosition(adapter.itemCount - 1)
        app.until(what = "end of list") { it.find("没有更多了") != null }

        assertTrue((app.view("srl") as SmartRefreshLayout).autoRefresh())
        app.settle(1500)
        // A refresh replaces the rows with page 1 again, so the count stays 5 instead of growing.
        assertEquals(5, adapter.data.size)

        list.scrollToPosition(0)
        // Scrolls back to the top so the target row is laid out before clicking it.
        app.settle(300).clickIn(list, "烟熏腊肉").until(what = "detail") { it.find("goodsName") != null }
        assertEquals("烟熏腊肉", app.text("goodsName"))
    }

    @Test
    fun categoryBrowserOpensAtTheChosenCategoryAndTurnsPages() {
        // a second main screen (as after logging in again) loads the categories again
        AppDriver().open(MainActivity::class.java).click("mallRb")
        val app = openMall()
        app.clickIn(mallView(app), "茶叶饮品").click("categoryIv")
            .until(what = "category goods") { it.find("明前绿茶") != null }
        val rows = app.view("categoryRecycler") as RecyclerView
        // The browser lists 3 categories, the home tab not among them, with 茶叶饮品 at row 1
        // selected.
        assertEquals(3, rows.adapter!!.itemCount)
        assertTrue(rows.getChildAt(1).isSelected)
        assertEquals(1, (app.view("viewPager") as ViewPager).currentItem)

        app.clickIn(rows, "肉禽蛋品").until(what = "second page") { it.find("土鸡蛋") != null }
        // Choosing the row at index 2 turns the pager to page 2 and moves the selection from row 1
        // to row 2.
        assertEquals(2, (app.view("viewPager") as ViewPager).currentItem)
        assertTrue(rows.getChildAt(2).isSelected)
        assertFalse(rows.getChildAt(1).isSelected)
    }

    @Test
    fun goodsDetailShowsItsInfoStoreAndBottomBar() {
        val app = openDetail("103")
        assertEquals("明前绿茶", app.text("goodsName"))
        // the lowest of 68.00 and 158.00
        assertEquals("68.00起", app.text("currentPrice"))
        assertEquals("绵阳", app.text("placeOfOrigin"))
        assertEquals("已售88件", app.text("salesVolume"))
        assertEquals("¥8.00", app.text("postFee"))
        assertEquals("100g", app.text("specs"))
        // The stock is compared with the server's current value, not a constant, because other
        // tests' orders lower it.
        assertEquals(stockOf103(), app.text("reserve"))
        assertEquals("蒙顶山茶坊", app.text("storeName"))
        assertEquals("4.5", app.text("storeScore"))
        val screen = app.view("recyclerView") as ViewGroup
        // The detail list contains a nested list with 2 items.
        assertTrue(screen.all().any { it is RecyclerView && it.adapter?.itemCount == 2 })

        app.click("toCartBtn")
        assertTrue(app.top is CartActivity)
        val detail = app.back().top
        app.click("toIndexBtn")
        // Going home finishes the detail screen. Either finishing or destroyed is accepted,
        // depending on how far the teardown has got.
        assertTrue(detail.isFinishing || detail.isDestroyed)
    }

    @Test
    fun specSheetShowsSpecPriceAndHoldsQuantityToStock() {
        val app = openDetail("103").click("addToCartBtn")
        val sheet = dialog()
        assertEquals("库存${stockOf103()}件", sheet.text(R.id.reserve))
        // Choosing the 250g spec changes the price and the stock shown in the sheet.
        app.clickIn(sheet.window!!.decorView, "250g")
        assertEquals("¥158.00", sheet.text(R.id.currentPrice))
        assertEquals("库存5件", sheet.text(R.id.reserve))

        repeat(4) { app.plus(sheet) }
        // Four presses take the quantity from 1 to 5, which equals this spec's stock of 5, without
        // the stock toast.
        assertEquals("5", sheet.text(R.id.quantity))
        assertNotEquals("该商品库存不足", app.toast())
        app.plus(sheet)
        assertEquals("5", sheet.text(R.id.quantity))
        // A fifth press leaves 5 and shows the out-of-stock toast.
        assertEquals("该商品库存不足", app.toast())

        // Tapping the quantity opens a second dialog for typing a number, which becomes the latest
        // dialog.
        sheet.findViewById<View>(R.id.quantity).performClick()
        app.settle(300)
        val input = dialog()
        assertEquals("本商品库存:5", input.text(R.id.maxQuantity))
        input.findViewById<TextView>(R.id.quantity).text = "9"
        // Typing 9 is cut back to the stock of 5 as soon as the text is set.
        assertEquals("5", input.text(R.id.quantity))
        input.findViewById<View>(R.id.confirmBtn).performClick()
        app.settle(600)
        // Confirming carries the capped 5 back into the sheet.
        assertEquals("5", sheet.text(R.id.quantity))
    }

    @Test
    fun addToCartSendsTheChosenSpecAndQuantity() {
        // Reads the existing count first because earlier runs may already have put this spec in
        // the seed user's cart.
        val before = cartNumber("101", "10kg")
        val app = openDetail("101").click("addToCartBtn")
        val sheet = dialog()
        // One "+" takes the quantity from 1 to 2, which is why the cart must grow by exactly 2.
        app.clickIn(sheet.window!!.decorView, "10kg").plus(sheet)
        sheet.findViewById<View>(R.id.buyNowBtn).performClick()
        app.until(what = "cart message") { it.toast() == "已加入购物车" }
        assertEquals(before + 2, cartNumber("101", "10kg"))
    }

    @Test
    fun collectAndUncollectFromTheBottomBar() {
        val app = openDetail("102")
        // The starting collect state is read rather than assumed, because the seed user may
        // already have goods 102 collected.
        val was = app.view("collectBtn").isSelected
        fun listed(): Boolean {
            // Waits for either the end-of-list footer or the empty-collection text, so both a full
            // and an empty list count as loaded, then goes back to detail.
            app.open(CollectionActivity::class.java).until(what = "collections") { it.find("没有更多了") != null || it.find("暂无收藏商品哦～") != null }
            return (app.find("菜籽油") != null).also { app.back() }
        }
        assertEquals(was, listed())

        app.click("collectBtn").until(what = "collect") { it.view("collectBtn").isSelected != was }
        // The toast depends on the direction of the toggle: uncollect if it was selected, collect
        // if it was not.
        assertEquals(if (was) "已取消收藏" else "收藏成功", app.toast())
        assertEquals(!was, listed())

        app.click("collectBtn").until(what = "collect back") { it.view("collectBtn").isSelected == was }
        assertEquals(was, listed())
    }

    @Test
    fun shareSavesTheImageAndHandsItToWeChat() {
        // Grants storage and sets external storage as mounted so the image save can succeed under
        // Robolectric.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // as on a device, external storage is there and holds the public Pictures folder
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath())
        // Deletes any earlier copy so the later length check only passes if this share wrote the
        // file.
        val saved = File(PathUtils.getExternalPicturesPath(), "g103a.png").apply { delete() }
        val app = openDetail("103").click("shareBtn")
        app.clickIn(dialog().window!!.decorView, "微信好友")
            .until(what = "WeChat answer") { it.toast() == "您还没有安装微信" }
        // The image is saved even when the com.tencent.mm package is missing and only the toast
        // shows.
        assertTrue(saved.length() > 0)

        // with WeChat there, it gets the image as a content URI that it is allowed to read
        shadowOf(RuntimeEnvironment.getApplication().packageManager).installPackage(PackageInfo().apply {
            packageName = "com.tencent.mm"; applicationInfo = ApplicationInfo().apply { packageName = "com.tencent.mm" }
        })
        app.click("shareBtn").clickIn(dialog().window!!.decorView, "微信好友").until(what = "the share") { it.systemIntents.isNotEmpty() }
        val share = app.systemIntents.last()
        // The image is shared as a content URI, not a file path, and the intent grants read access
        // to it.
        assertEquals("content", share.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!.scheme)
        assertTrue(share.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
    }

    @Test
    fun storePageShowsHeaderGoodsAndCategories() {
        val app = AppDriver().open(StoreActivity::class.java, Intent().putExtra("storeId", "12"))
            .until(what = "store") { it.find("storeName") != null }
        // Store 12 is expected to show 蒙顶山茶坊 with 2 goods on sale, and goods 102 must not be
        // listed.
        assertEquals("蒙顶山茶坊", app.text("storeName"))
        assertEquals("所在地：四川省绵阳市涪城区", app.text("address"))
        assertEquals("在售商品数：2", app.text("goodsCount"))
        assertNotNull(app.find("明前绿茶"))
        assertNotNull(app.find("土鸡蛋"))
        assertNull(app.find("菜籽油"))

        app.click("店铺分类").until(what = "store categories") { it.find("明前绿茶") != null }
        assertEquals("店铺分类", app.text("centerTitle"))
        // The store's categories list only the two categories of its own goods.
        assertEquals(listOf("茶叶饮品", "肉禽蛋品"), app.view("categoryRecycler").texts())
        app.back().click("土鸡蛋").until(what = "detail") { it.find("goodsName") != null }
        // Back on the store page, tapping a goods opens detail with that goods' id, here 105.
        assertEquals("105", app.top.intent.getStringExtra("goodsId"))
    }

    /** The first spec's stock as the server has it now (orders of other tests take from it). */
    private fun stockOf103() = MallModel().getGoodsDetail("103").blockingFirst().data!!.reserve[0]
}
