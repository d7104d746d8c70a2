/*
 * Exercises refunds under Robolectric. It applies for a refund from the order detail, writes the
 * return express from the refund progress screen, and cancels refunds from the refund list and the
 * order list. Orders sets up the paid, shipped or received orders. refund() applies through
 * MineModel.drawbackCommit whenever a refund must exist before any screen opens.
 * StubServer.reviewRefund plays the merchant's review, and line statuses are read back under
 * StubServer's lock.
 */
package com.raltevex.support.order

import android.content.Intent
import com.raltevex.stubserver.StubServer
import com.raltevex.support.AppDriver
import com.raltevex.support.application.HttpRequest
import com.raltevex.support.model.MineModel
import com.raltevex.support.ui.mine.DrawbackOrderActivity
import com.raltevex.support.ui.mine.DrawbackProcessActivity
import com.raltevex.support.ui.mine.OrderActivity
import com.raltevex.support.ui.mine.OrderDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Refunds: applying from the order detail, the refund list and progress, the return express, cancelling. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2000dp")
class RefundTest {
    @Before
    fun buyer() = Orders.newBuyer()

    /**
     * Sends each line id as oid[i] with the given refund type and a fixed reason; refund(0, a, b)
     * sends oid[0]=a and oid[1]=b. check throws unless the server reports success.
     */
    private fun refund(type: Int, vararg lines: String) = check(MineModel().drawbackCommit(HttpRequest().apply {
        lines.forEachIndexed { i, id -> this["oid[$i]"] = id }
        this["refund_type"] = type
        this["refund_result"] = "质量问题"
    }).blockingFirst().isSuccess)

    @Test
    fun refundIsAppliedForWithAReason() {
        val order = Orders.paidOrder("102" to "2.5L")
        val app = AppDriver().open(OrderDetailActivity::class.java, Intent().putExtra("parentOrderNo", order)).settle(1500)
            .click("申请退款").click("operate1")
        // The form offers the whole amount of this goods line, ¥59.00.
        assertEquals("¥59.00", app.text("amountOfDrawback"))
        // Confirming with no reason is refused with a toast. The 1100 ms wait gives that toast
        // time to show.
        assertEquals("请填写退款原因", app.click("confirmBtn", 1100).toast())
        app.type("reason", "不想要了").click("confirmBtn").until(what = "the order list") { it.top is OrderActivity }
        // A successful application leaves the single line at status 5, with refundType "0"
        // recorded for it.
        assertEquals(listOf(5), Orders.statuses(order))
        assertEquals("0", Orders.lines(order).single().refundType)
    }

    @Test
    fun returnExpressIsWrittenThenTheRefundIsCancelled() {
        val order = Orders.paidOrder("103" to "100g", received = true)
        // A received order from one goods has one line, which single takes and which also fails on
        // any other count.
        val line = Orders.lineIds(order).single()
        refund(1, line)
        // Approves the type-1 refund, after which the progress screen offers writeExpressInfoBtn.
        StubServer.reviewRefund(line, true)
        val app = AppDriver().open(DrawbackOrderActivity::class.java).settle(1500)
            .clickInRow("明前绿茶", "seeDrawbackBtn").settle(1500).click("writeExpressInfoBtn")
        // The express form checks the company first, then the number, with one toast each, so the
        // two fields are filled in that order.
        assertEquals("请填写物流公司", app.click("confirmBtn", 1100).toast())
        assertEquals("请填写物流单号", app.type("expressName", "顺丰速运").click("confirmBtn", 1100).toast())
        // Submitting returns to a reloaded progress screen whose text carries the written company
        // and number.
        app.type("expressNo", "SF1234567").click("confirmBtn").until(what = "the progress, reloaded") {
            it.top is DrawbackProcessActivity && it.find("seeOrderBtn") != null && it.find("买家已寄回商品：顺丰速运 SF1234567") != null
        }
        // Cancelling from the refund list puts the line back at status 4, as before the refund,
        // and removes its row.
        app.back().clickInRow("明前绿茶", "cancelDrawbackBtn").click("confirm")
            .until(what = "the refund cancelled") { Orders.statuses(order) == listOf(4) && it.find("明前绿茶") == null }
    }

    @Test
    fun orderListCancelsEveryRefundOfTheStoreOrder() {
        // Three goods make three lines under one parent order. also(Orders::pay) pays the order
        // right away and keeps its number.
        val order = Orders.order("101" to "5kg", "101" to "10kg", "102" to "2.5L").also(Orders::pay)
        // Only the first two lines get refunds; the third stays plain.
        val (a, b) = Orders.lineIds(order)
        refund(0, a, b)
        // One cancel click in the order list on tab 2 must return both refunded lines to status 2,
        // the same as the untouched third line.
        AppDriver().open(OrderActivity::class.java, Intent().putExtra("type", "2"))
            .until(what = "the order with refunds") { it.find("取消退款") != null }
            .clickInRow("菜籽油", "cancelDrawbackBtn")
            .until(what = "both refunds cancelled") { Orders.statuses(order) == listOf(2, 2, 2) }
    }
}
