/*
 * Checks the confirm-order screen reached from the cart's settle button for a new Buyer. settle()
 * opens the cart, waits for 明前绿茶 (goods 103), selects everything and settles, so every test puts
 * 103 in the cart. The first test checks that the default address is shown, the per-store totals
 * and that choosing another address carries into the order. It then reads the order back from
 * StubServer and expects the cart to be empty. The second test checks that committing without an
 * address is refused, then adds an address from the empty list and picks it.
 */
package com.raltevex.support.mall

import com.raltevex.stubserver.StubServer
import com.raltevex.support.AppDriver
import com.raltevex.support.ui.mall.AddAddressActivity
import com.raltevex.support.ui.mall.AddressListActivity
import com.raltevex.support.ui.mall.CartActivity
import com.raltevex.support.ui.mall.ConfirmOrderActivity
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Confirm order (ConfirmOrderActivity) from the cart's settle: address, goods by store, making the order, on to pay. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2000dp")
class ConfirmOrderTest {
    @Before
    fun buyer() = Buyer.new()

    /**
     * Both waits match the same goods, so the cart list and the confirm screen have each loaded
     * before the caller goes on.
     */
    private fun settle(): AppDriver = AppDriver().open(CartActivity::class.java).until(what = "the cart") { it.find("明前绿茶") != null }
        .click("allCbx").click("settleBtn").until(what = "confirm order") { it.top is ConfirmOrderActivity && it.find("明前绿茶") != null }

    @Test
    fun defaultAddressAnotherChosenGoodsByStoreAndTheOrderMade() {
        Buyer.addAddress("甲", first = false)
        Buyer.addAddress("乙", first = true)
        Buyer.addToCart("103", "100g", 2)
        Buyer.addToCart("101", "5kg", 1)
        // The extra 1500 ms lets the address and goods requests finish before any text is read.
        val app = settle().settle(1500)
        // With two addresses, the default one (乙) is shown first with its marker.
        assertEquals(listOf("乙", "默认"), app.texts("name", "isDefaultAddress"))
        // The second store's total is 2 × 68.00 + 16.00 = 152.00. The grand total is 44.90 +
        // 152.00 = 196.90.
        assertEquals(listOf("川西农家小店", "¥5.00", "共1件", "¥44.90", "蒙顶山茶坊", "¥16.00", "共2件", "¥152.00", "¥196.90"),
            app.texts("storeName", "postFee", "quantityOfGoods", "amountOfPay"))

        app.click("addressContainer").until(what = "the list to choose from") { it.top is AddressListActivity && it.find("甲") != null }
        // Tapping an address in the list opened from confirm order returns to confirm order with
        // that address shown.
        app.click("甲").until(what = "the chosen address") { it.top is ConfirmOrderActivity && it.find("甲") != null }
        app.click("commitBtn").until(what = "the pay dialog") { it.find("wayOfPay") != null }
        // Takes the first server order whose uid is this buyer's id. With a new buyer, that is the
        // order just committed.
        val order = Buyer.server { StubServer.state.orders.first { it.uid == Buyer.me().id } }
        assertEquals("甲" to "196.90", order.take_name to order.total.toPlainString())
        // The lines are sorted because the stored order of lines is not asserted, only their goods
        // id, spec and count.
        assertEquals(listOf("101:5kg:1", "103:100g:2"), order.lines.map { "${it.goods_id}:${it.spec}:${it.number}" }.sorted())
        assertEquals("¥196.90", app.text("amountOfPay"))
        // Committing the order also empties this buyer's cart on the server.
        assertEquals(emptyList<Any>(), Buyer.server { Buyer.me().cart.toList() })
    }

    @Test
    fun withoutAnAddressTheCardAddsOneAndTakesIt() {
        Buyer.addToCart("103", "100g", 1)
        // With no address on file, commit is refused with the address toast before any order is
        // made.
        val app = settle().click("commitBtn")
        assertEquals("请选择收货地址", app.toast())
        // The no-address card opens the address list, where a new address is added through the
        // form and then tapped to return.
        app.click("nonAddress").until(what = "the empty list") { it.top is AddressListActivity && it.find("暂无收货地址信息~") != null }
            .click("rightImage").until(what = "the form") { it.top is AddAddressActivity }
            .type("name", "丙").type("tel", "13900004444").type("addressPostfix", "示例路3号")
            .click("addressPrefix").until(what = "the areas") { it.find("四川省") != null }.click("四川省").click("成都市").click("武侯区")
            .click("saveBtn").until(what = "the list") { it.top is AddressListActivity && it.find("丙") != null }
            .click("丙").until(what = "the chosen address") { it.top is ConfirmOrderActivity && it.find("丙") != null }
        // The address text joins area and detail, like the list in the address tests.
        assertEquals("四川省成都市武侯区示例路3号", app.text("address"))
    }
}
