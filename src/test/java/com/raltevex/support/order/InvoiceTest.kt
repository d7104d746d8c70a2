/*
 * Checks invoices for paid, received orders through the invoice list, order detail and invoice
 * image screens against StubServer. Orders.newBuyer sets up a buyer before each test, and each
 * test makes its own order. The first test applies through MineModel as the app would, then issues
 * the invoice through StubServer to move it from pending to issued. The others go through the
 * apply form in OrderDetailActivity and read what reached the server.
 */
package com.raltevex.support.order

import android.content.Intent
import android.widget.NumberPicker
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView
import com.raltevex.stubserver.StubServer
import com.raltevex.support.AppDriver
import com.raltevex.support.all
import com.raltevex.support.application.HttpRequest
import com.raltevex.support.model.MineModel
import com.raltevex.support.ui.mine.InvoiceOrderActivity
import com.raltevex.support.ui.mine.OrderDetailActivity
import com.raltevex.support.ui.mine.SeeInvoiceActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** Invoices: the invoice order list, the detail and image, and the checks of applying. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2000dp")
class InvoiceTest {
    @Before
    fun buyer() = Orders.newBuyer()

    @Test
    fun listShowsTheDetailAndOnceIssuedTheImage() {
        val order = Orders.paidOrder("105" to "30枚", received = true)
        // check throws if the application failed, and single throws unless the order has exactly
        // one line.
        check(MineModel().applyInvoice(HttpRequest().apply {
            this["oid[0]"] = Orders.lineIds(order).single(); this["invoice_type"] = "1"; this["ascription_type"] = "1"
            this["ascription"] = "张三"; this["e_mail"] = "zs@example.com"; this["content"] = "商品明细"
        }).blockingFirst().isSuccess)
        // The number the server gave the line's invoice, which the detail shows as orderNo.
        val invoice = Orders.lines(order).single().invoice.toString()
        // settle(1500) gives the list and the detail time to load before they are read.
        val app = AppDriver().open(InvoiceOrderActivity::class.java).settle(1500).click("土鸡蛋").settle(1500)
        assertEquals(listOf(invoice, "待开票", "电子普通发票", "张三", "商品明细"),
            listOf("orderNo", "status", "invoiceType", "invoiceTitle", "invoiceTxt").map(app::text))
        // Before issuing, asking for the image only gives a toast.
        assertEquals("开票中，暂无法查看发票图片", app.click("seeInvoice").toast())

        // Issuing on the server changes the status shown after the detail is reopened; the image
        // screen must then hold an image.
        StubServer.issueInvoice(invoice)
        app.back().click("土鸡蛋").settle(1500).until(what = "issued") { it.find("已开票") != null }
            .click("seeInvoice").settle(1500)
            .until(what = "the invoice image") { it.top is SeeInvoiceActivity && (it.view("image") as SubsamplingScaleImageView).hasImage() }
    }

    @Test
    fun companyInvoiceAsksForItsTaxNumberAndEmail() {
        val order = Orders.paidOrder("105" to "30枚", received = true)
        val app = AppDriver().open(OrderDetailActivity::class.java, Intent().putExtra("parentOrderNo", order)).settle(1500)
            .click("申请开票").settle(1500).click("receiverTypeTxt").click("确定")
        // The missing fields are reported one by one. The 1100 keeps each submit tap more than a
        // second from the next.
        assertEquals("请填写税号", app.type("titleCEt", "示例公司").click("提交申请", 1100).toast())
        assertEquals("请填写收票邮箱", app.type("dutyParagraphEt", "91510100MA000001").click("提交申请", 1100).toast())
        app.type("toSendEmailCEt", "cw@example.com").click("提交申请").until(what = "the detail") { it.top is OrderDetailActivity }
        // Reads the fields sent for this order's invoice, under the StubServer lock.
        val fields = synchronized(StubServer) { StubServer.state.invoices.first { it.order.parent_order == order }.fields }
        assertEquals(listOf("1", "2", "示例公司", "91510100MA000001", "cw@example.com"),
            listOf("invoice_type", "ascription_type", "ascription", "tax_id", "e_mail").map { fields[it] })
    }

    @Test
    fun aFailedAreaListLeavesTheFormUsable() {
        val order = Orders.paidOrder("105" to "30枚", received = true)
        val app = AppDriver().open(OrderDetailActivity::class.java, Intent().putExtra("parentOrderNo", order)).settle(1500)
            .click("申请开票").settle(1500).click("invoiceTypeTxt")
        // single throws unless the picker dialog holds exactly one NumberPicker.
        ShadowDialog.getLatestDialog().window!!.decorView.all().filterIsInstance<NumberPicker>().single().value = 1 // 增值税专用发票
        app.click("确定")
        // The server is down only for the area list request and restarts on the same port in
        // finally, so other tests still reach it.
        StubServer.stop()
        try {
            app.click("regionTxt").until(what = "the failure") { it.toast() != null }
        } finally {
            StubServer.start(AppDriver.port)
        }
        // No loading indicator is left after the failure, so the form stays usable.
        assertNull(app.find("加载中"))
    }
}
