/*
 * Checks the cart screen against the cart lines StubServer holds for a new Buyer: grouping by
 * store, quantity changes, selection totals, deletion and the move on to confirm order. Each test
 * seeds the cart with Buyer.addToCart, or by appending a CartLine straight into the server state.
 * open() waits for the cart to show 高山大米 (goods 101), so every test puts 101 in the cart first.
 * Results are checked both on screen and through numbers(), which reads each line's quantity from
 * the server.
 */
package com.raltevex.support.mall

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.raltevex.stubserver.CartLine
import com.raltevex.stubserver.StubServer
import com.raltevex.support.AppDriver
import com.raltevex.support.R
import com.raltevex.support.ui.mall.CartActivity
import com.raltevex.support.ui.mall.ConfirmOrderActivity
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The cart (CartActivity) against the backend stand-in, for a buyer of its own. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2000dp")
class CartTest {
    @Before
    fun buyer() = Buyer.new()

    /**
     * Waits for goods 101 to show, so the first page has loaded before the test reads it.
     */
    private fun open() = AppDriver().open(CartActivity::class.java).until(what = "the cart") { it.find("高山大米") != null }
    /**
     * Maps goods id to quantity. If two lines share a goods id, associate keeps only the last one.
     */
    private fun numbers() = Buyer.server { Buyer.me().cart.associate { it.gid to it.number } }

    @Test
    fun cartByStoreChangesQuantitiesSelectsAndSettles() {
        Buyer.addToCart("101", "10kg", 1)
        Buyer.addToCart("103", "100g", 2)
        Buyer.addToCart("102", "2.5L", 1)
        // The line is added directly with a new id from the server state, not through addToCart,
        // so goods 104 is in the cart even though the trailing comment marks it as sold out.
        Buyer.server { Buyer.me().cart += CartLine(StubServer.state.nextId(), "104", "500g", 1) } // sold out
        val app = open()
        assertEquals(listOf("川西农家小店", "菜籽油", "高山大米", "蒙顶山茶坊", "明前绿茶"), app.texts("storeName", "name"))
        // Goods 104 is listed by goodsName rather than among the store rows above, so it does not
        // appear in that list.
        assertEquals(listOf("烟熏腊肉"), app.texts("goodsName"))

        app.tapQuantity("明前绿茶", plus = true).tapQuantity("高山大米", plus = false) // "−" stops at 1
        // Goods 103 goes from 2 to 3. Goods 101 stays at 1 because "−" does not go below 1.
        assertEquals(mapOf("101" to 1, "103" to 3, "102" to 1, "104" to 1), numbers())
        app.tapQuantity("明前绿茶", plus = false)
        // Only the three normal rows have quantity views, shown in screen order: 菜籽油 1, 高山大米 1,
        // 明前绿茶 back to 2. Goods 104 has none.
        assertEquals(listOf("1", "1", "2"), app.texts("quantity"))
        assertEquals(2, numbers()["103"])

        app.click("childCbxContainer") // 菜籽油
        // Only 菜籽油 is selected here, so the total equals its 1 × 59.00.
        assertEquals("¥59.00", app.text("amount"))
        app.click("groupCbxContainer") // 川西农家小店: both
        // Selecting the whole store adds 高山大米 10kg, and 134.00 − 59.00 means that line counts as
        // 75.00.
        assertEquals("¥134.00", app.text("amount"))
        app.click("allCbx")
        // Select all adds 明前绿茶 at 2 × 68.00 = 136.00 to make 270.00. The goods 104 line adds
        // nothing.
        assertEquals("¥270.00", app.text("amount"))
        // A second press on select all clears every selection, so settling shows the
        // nothing-selected toast.
        app.click("allCbx").click("settleBtn")
        assertEquals("请选择商品", app.toast())
        app.click("allCbx").click("settleBtn").until(what = "confirm order") { it.top is ConfirmOrderActivity && it.find("明前绿茶") != null }
        // Only the selected, normal lines go on to confirm order, so goods 104 is not listed
        // there.
        assertEquals(listOf("菜籽油", "高山大米", "明前绿茶"), app.texts("goodsName"))
    }

    @Test
    fun aStoreRowReusedForTheOtherStoreChangesThatStore() {
        Buyer.addToCart("101", "10kg", 1)
        Buyer.addToCart("103", "100g", 1)
        val app = open()
        val list = app.view("recyclerView") as RecyclerView
        // Takes the holders of the visible rows that have a store name, which are the two store
        // headers. The destructuring needs at least two of them.
        val (first, second) = (0 until list.childCount).map { list.getChildViewHolder(list.getChildAt(it)) }
            .filter { it.itemView.findViewById<View>(R.id.storeName) != null }
        // the list hands each store's row to the other store, as it does with rows scrolled out and back in
        val (p1, p2) = first.adapterPosition to second.adapterPosition
        // Rebinding each store's holder at the other store's position makes every view hold data
        // last bound for another position. This shows whether quantity taps follow the current
        // binding.
        list.adapter!!.bindViewHolder(first, p2)
        list.adapter!!.bindViewHolder(second, p1)
        app.settle(300).tapQuantity("明前绿茶", plus = true)
        // Only goods 103 changes, from 1 to 2, so the tap reached the store row now bound to it.
        assertEquals(mapOf("101" to 1, "103" to 2), numbers())
        // Pairs each name with the quantity that follows it on screen, so both rows show their own
        // quantity after the rebinding.
        assertEquals(mapOf("高山大米" to "1", "明前绿茶" to "2"), app.texts("name", "quantity").chunked(2).associate { it[0] to it[1] })
    }

    @Test
    fun plusStopsAtTheStock() {
        // Reads the first spec's stock at test time, because orders from other tests may have
        // lowered it.
        val stock = Buyer.server { StubServer.state.goods("105")!!.stock[0] }
        Buyer.addToCart("105", "30枚", stock)
        Buyer.addToCart("101", "10kg", 1)
        open().tapQuantity("土鸡蛋", plus = true).apply { assertEquals("该商品库存不足", toast()) }
        // The quantity stays at the stock level after the refused "+".
        assertEquals(stock, numbers()["105"])
    }

    @Test
    fun manageModeDeletesTheSelectedAfterAsking() {
        Buyer.addToCart("101", "10kg", 1)
        Buyer.addToCart("102", "2.5L", 1)
        // The right-hand title text switches the cart into manage mode, where the bottom button
        // deletes.
        val app = open().click("rightText").click("deleteBtn")
        assertEquals("您还没有选择商品！", app.toast())
        app.click("childCbxContainer").click("deleteBtn") // 菜籽油
        // Pressing delete with a selection first shows a confirmation dialog. The server line is
        // removed only after confirm.
        assertEquals("您确山删除所选商品？", app.text("content"))
        app.click("confirm").until(what = "the reloaded cart") { it.find("菜籽油") == null }
        // Only goods 101 is left on the server once the cart reloads without 菜籽油.
        assertEquals(setOf("101"), numbers().keys)
    }
}
