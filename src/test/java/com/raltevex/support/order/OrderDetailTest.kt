/*
 * Drives OrderDetailActivity under Robolectric, one order state per test: unpaid, paid by
 * transfer, shipped and received. Orders creates each order through the app's models before the
 * screen opens. Each test opens the detail with the parent order number as the "parentOrderNo"
 * extra and clicks its bottom buttons. It then waits with until on both the screen and what
 * StubServer recorded, and reads that state only inside synchronized(StubServer). The @Before step
 * must run first, because every order needs the buyer's token and address id.
 */
package com.raltevex.support.order

import android.Manifest
import android.content.Intent
import android.graphics.Bitmap
import android.os.Environment
import android.view.View
import com.raltevex.stubserver.StubServer
import com.raltevex.support.AppDriver
import com.raltevex.support.R
import com.raltevex.support.ui.mall.ConfirmOrderActivity
import com.raltevex.support.ui.mine.DeliveryInfoListActivity
import com.raltevex.support.ui.mine.InvoiceDetailActivity
import com.raltevex.support.ui.mine.OrderActivity
import com.raltevex.support.ui.mine.OrderDetailActivity
import com.raltevex.support.ui.mine.UploadProofActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** The order detail (OrderDetailActivity) and what its bottom buttons do by status, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2000dp")
class OrderDetailTest {
    /**
     * Runs before each test, so every test gets its own logged-in buyer with an address and a pay
     * password; Orders.order reads the address id this leaves behind.
     */
    @Before
    fun buyer() = Orders.newBuyer()

    /**
     * Opens the detail for one parent order and allows 1500 ms to settle, so the detail request
     * has answered before any button text is read.
     */
    private fun open(order: String) =
        AppDriver().open(OrderDetailActivity::class.java, Intent().putExtra("parentOrderNo", order)).settle(1500)

    @Test
    fun unpaidOrderIsCancelled() {
        val order = Orders.order("105" to "30枚")
        val app = open(order)
        // An unpaid order shows cancel in btn2 and pay in btn3. Comparing the two as a pair means
        // one failure reports both texts.
        assertEquals("取消订单" to "立即付款", app.text("btn2") to app.text("btn3"))
        // The wait ends only when StubServer has the order's single line at status 8 and btn2 has
        // left the screen. This checks the reloaded bar, not just the request.
        app.click("btn2").until(what = "the bar to go") { Orders.statuses(order) == listOf(8) && it.find("btn2") == null }
    }

    @Test
    fun transferIsPaidWithAProofThatTheDetailShows() {
        val order = Orders.order("102" to "2.5L")
        // Grants storage before the flow starts, so the proof screen and picker run as if the user
        // had allowed it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // confirmBtn sits in the pay dialog, so clickInDialog is used; it searches every showing
        // dialog, newest first.
        val app = open(order).click("btn3").until(what = "the pay dialog") { it.find("wayOfPay") != null }
            .click("wayOfPay").click("单位转账").clickInDialog("confirmBtn")
            .until(what = "the proof screen") { it.top is UploadProofActivity }
        // Puts a real 40 by 20 PNG in the app's external pictures directory before the upload.
        // mkdirs creates the directory if it is missing, and use closes the stream after compress.
        File(app.top.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "proof.png").apply { parentFile!!.mkdirs() }.outputStream().use {
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        // Fills each proof field by its id name. 59.00 is the same amount the refund test reads
        // for this goods line.
        listOf("proofNo" to "PZ001", "name" to "张三", "accountNo" to "6222001", "serialNo" to "LS001", "amount" to "59.00", "bank" to "示例银行")
            .forEach { (k, v) -> app.type(k, v) }
        // pickFirstInDialog clicks the picker's list row directly, because a click on its text
        // does not reach the row. Landing on OrderActivity marks the submission.
        app.click("upload").click("从相册选择").pickFirstInDialog().click("confirmBtn")
            .until(what = "the order list") { it.top is OrderActivity }
        // Reads the proof path StubServer stored on this order. The path is also the failure
        // message, so a failure shows what was stored instead of /upload/.
        val proof = synchronized(StubServer) { StubServer.state.orders.first { it.parent_order == order }.prover_img }
        assertTrue(proof, proof.contains("/upload/"))

        // Plays the merchant's confirmation of the transfer, after which a freshly opened detail
        // names the transfer as its pay way.
        StubServer.confirmTransfer(order)
        open(order).apply { assertEquals("支付方式：单位转账", text("wayOfPay")) }.click("seeWayOfProof")
        // The latest dialog may be null or hidden; either gives null, which fails assertNotNull.
        assertNotNull(ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.findViewById<View>(R.id.proofImage))
    }

    @Test
    fun shippedOrderShowsLogisticsAndIsReceived() {
        val order = Orders.paidOrder("101" to "5kg", shipped = true)
        // Reads the logistics number that shipping set, so the wait can look for that exact text
        // on the express screen.
        val no = synchronized(StubServer) { StubServer.state.orders.first { it.parent_order == order }.logistics_no }
        val app = open(order)
        app.click("查看物流").settle(1500).until(what = "the express info") { it.top is DeliveryInfoListActivity && it.find(no) != null }
        // back returns to the detail. The invoice button appearing marks receipt, and after it the
        // one line must be at status 4.
        app.back().click("确认收货").until(what = "the completed bar") { it.find("申请开票") != null }
        assertEquals(listOf(4), Orders.statuses(order))
    }

    @Test
    fun completedOrderAppliesForAndShowsItsInvoiceAndBuysAgain() {
        val order = Orders.paidOrder("103" to "100g", received = true)
        // A received order offers invoice application. The form shows the parent order number and
        // the order's total, ¥76.00 for this goods line.
        val app = open(order).click("申请开票").settle(1500)
        assertEquals(order to "¥76.00", app.text("orderNo") to app.text("totalAmount"))
        // Submitting must return to a reloaded detail that now offers the view-invoice button.
        app.type("titleEt", "张三").type("toSendEmailEt", "zs@example.com").click("提交申请")
            .until(what = "the detail, reloaded") { it.top is OrderDetailActivity && it.find("查看发票") != null }
        // The invoice screen is expected to show 待开票 for an invoice that has just been applied
        // for.
        app.click("查看发票").settle(1500).until(what = "the invoice") { it.top is InvoiceDetailActivity && it.find("待开票") != null }

        // Buying again opens ConfirmOrderActivity carrying the same goods.
        app.back().click("再次购买").settle(1500).until(what = "confirm order") { it.top is ConfirmOrderActivity && it.find("明前绿茶") != null }
        // Counts orders before committing, so the wait can detect exactly one more.
        val before = synchronized(StubServer) { StubServer.state.orders.size }
        app.click("commitBtn").until(what = "the new order") { synchronized(StubServer) { StubServer.state.orders.size } > before }
        // Takes the first order in StubServer's list as the new one and checks that its only line
        // is goods 103.
        assertEquals("103", synchronized(StubServer) { StubServer.state.orders.first().lines.single().goods_id })
    }
}
