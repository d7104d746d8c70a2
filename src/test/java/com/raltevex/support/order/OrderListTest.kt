/*
 * Drives OrderActivity under Robolectric with the tab chosen by the "type" extra ("1", "3" and "4"
 * here). clickInRow acts on one row at a time, found by text that row shows. Orders made through
 * the app's models before the screen opens are what the list loads. Each test waits with until for
 * the row change on screen and for the status StubServer records, read under its lock. The paging
 * test also counts loaded rows from the list's BaseQuickAdapter data.
 */
package com.raltevex.support.order

import android.content.Intent
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.raltevex.stubserver.StubServer
import com.raltevex.support.AppDriver
import com.raltevex.support.model.MineModel
import com.raltevex.support.ui.mall.ConfirmOrderActivity
import com.raltevex.support.ui.mine.OrderActivity
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The order list (OrderActivity) by tab, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2000dp")
class OrderListTest {
    @Before
    fun buyer() = Orders.newBuyer()

    /**
     * Unlike the detail screen there is no settle here, so every test first waits with until for
     * its rows to load.
     */
    private fun open(type: String) = AppDriver().open(OrderActivity::class.java, Intent().putExtra("type", type))

    @Test
    fun unpaidTabCancelsOneOrderAndPaysAnother() {
        val kept = Orders.order("105" to "30枚")
        val dropped = Orders.order("102" to "2.5L")
        // Rows are found by their order-number text, so both orders must be listed before either
        // row can be clicked.
        val app = open("1").until(what = "both unpaid orders") { it.find("订单编号：$dropped") != null && it.find("订单编号：$kept") != null }
        // clickInRow keeps the click inside the row of the dropped order, and confirm answers the
        // confirmation that follows.
        app.clickInRow("订单编号：$dropped", "cancelOrderBtn").click("confirm")
            .until(what = "the cancelled order to go") { it.find("订单编号：$dropped") == null }
        assertEquals(listOf(8), Orders.statuses(dropped))

        // The pay dialog appearing shows that the row's pay button took.
        app.clickInRow("订单编号：$kept", "payBtn").until(what = "the pay dialog") { it.find("wayOfPay") != null }
        // Picks the 抵扣金 way and confirms, then types the pay password into the next dialog and
        // confirms again. The wait ends when StubServer has the line at status 2.
        app.click("wayOfPay").click("抵扣金").clickInDialog("confirmBtn")
            .typeInDialog("password", Orders.PAY_PWD).clickInDialog("confirmBtn")
            .until(what = "the payment") { Orders.statuses(kept) == listOf(2) }
        assertEquals("支付成功", app.toast())
    }

    @Test
    fun receivingTabConfirmsReceipt() {
        val order = Orders.paidOrder("101" to "5kg", shipped = true)
        // Tab 3 lists the shipped order. Status 4, together with the row leaving the tab, shows
        // that receipt was confirmed.
        open("3").until(what = "the shipped order") { it.find("高山大米") != null }
            .clickInRow("高山大米", "confirmReceiveBtn").click("confirm")
            .until(what = "the receipt") { Orders.statuses(order) == listOf(4) && it.find("高山大米") == null }
    }

    @Test
    fun completedTabAppliesForAnInvoiceAndBuysAgain() {
        val order = Orders.paidOrder("103" to "100g", received = true)
        val app = open("4").until(what = "the completed order") { it.find("明前绿茶") != null }
        // The invoice form opens from the row's own button and is given 1500 ms to load before it
        // is filled.
        app.clickInRow("明前绿茶", "invoiceBtn").settle(1500)
            .type("titleEt", "张三").type("toSendEmailEt", "zs@example.com").click("提交申请")
            .until(what = "the list again, reloaded") { it.top is OrderActivity && it.find("查看发票") != null }
        // Each line's invoice value, as a string and in line order, must equal the invoice
        // StubServer stored for the same parent order.
        assertEquals(Orders.lines(order).map { it.invoice.toString() }, synchronized(StubServer) { StubServer.state.invoices.filter { it.order.parent_order == order }.map { it.invoice } })

        app.clickInRow("明前绿茶", "buyOnceMoreBtn").settle(1500)
            .until(what = "confirm order with the goods") { it.top is ConfirmOrderActivity && it.find("明前绿茶") != null }
    }

    /** A full page of 20 asks for the next page once the list is scrolled to its end; the next page is added below. */
    @Test
    fun unpaidTabPagesByTwenty() {
        // Makes 21 orders, one more than a page of 20, so a second page is needed to show them
        // all.
        val orders = (1..21).map { Orders.order("105" to "30枚") }
        val app = open("1")
        // Counts rows from the adapter's data rather than child views, so rows that are not laid
        // out still count.
        fun rows() = ((app.view("recyclerView") as RecyclerView).adapter as BaseQuickAdapter<*, *>).data.size
        app.until(what = "the first page") { rows() == 20 }
        (app.view("recyclerView") as RecyclerView).run { scrollToPosition(adapter!!.itemCount - 1) }
        // After the second page all 21 rows are loaded, and the earliest order made must now be
        // among them. For example, 20 rows plus 1 row gives 21.
        app.until(what = "the second page") { rows() == 21 && it.find("订单编号：${orders.first()}") != null }
        // Cancels all 21 orders through MineModel directly, blocking on each one in turn.
        orders.forEach { MineModel().cancelOrder(it).blockingFirst() }
    }
}
