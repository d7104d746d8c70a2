/*
 * Drives a one-line buy-now order from ConfirmOrderActivity into the pay dialog and checks each
 * way of paying against StubServer's order records and the buyer's balance. Every test first
 * creates a buyer with Buyer.new, because order() finds the order by the current user's id.
 * orderAndPayWith then adds the address, commits and picks a way. statuses() lists the status of
 * each line of that order: one line stays at 1 until a balance payment moves it to 2.
 */
package com.raltevex.support.mall

import android.content.Intent
import com.raltevex.stubserver.StubServer
import com.raltevex.support.AppDriver
import com.raltevex.support.entity.CartGoodsEntity
import com.raltevex.support.ui.mall.ConfirmOrderActivity
import com.raltevex.support.ui.mine.AuthenticationActivity
import com.raltevex.support.ui.mine.ModifyPayPwdActivity
import com.raltevex.support.ui.mine.OrderActivity
import com.raltevex.support.ui.mine.UploadProofActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Paying the order that confirm order made (PayForOrderDialog, WayOfPayDialog, PwdOfPayInputDialog) against the stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2000dp")
class PayTest {
    /** Buys one box of eggs now (as the goods detail does) and picks [way] in the pay dialog. */
    private fun orderAndPayWith(way: String): AppDriver {
        Buyer.addAddress("甲", first = true)
        // The price of 36.00 plus the post fee of 6.00 makes the 42.00 that the balance test
        // expects to be taken from 100.00.
        val eggs = CartGoodsEntity(goodsId = "105", goodsName = "土鸡蛋", quantityOfOrder = 1, storeId = "12", storeName = "蒙顶山茶坊",
            currentPrice = "36.00", specs = "30枚", postFee = "6.00")
        return AppDriver().open(ConfirmOrderActivity::class.java, Intent().putExtra("goodsList", arrayListOf(eggs)))
            .until(what = "the address") { it.find("甲") != null }
            .click("commitBtn").until(what = "the pay dialog") { it.find("wayOfPay") != null }
            .click("wayOfPay").click(way).click("confirmBtn")
    }

    /**
     * first throws if the buyer has no order yet, so this is only called after commitBtn has
     * created one.
     */
    private fun order() = Buyer.server { StubServer.state.orders.first { it.uid == Buyer.me().id } }
    private fun statuses() = Buyer.server { order().lines.map { it.status } }

    @Test
    fun balancePaysWithThePayPassword() {
        Buyer.new(balance = "100.00", payPwd = true)
        val app = orderAndPayWith("抵扣金").until(what = "the password") { it.find("password") != null }
        // a whole password with its last digit deleted again is no entry
        app.type("password", Buyer.PAY_PWD).type("password", Buyer.PAY_PWD.dropLast(1)).click("confirmBtn", 1100)
        // The 1100 passed with the tap puts more than a second between it and the next confirmBtn
        // tap. The rejected entry leaves the line at status 1.
        assertEquals("请输入支付密码" to listOf(1), app.toast() to statuses())
        app.type("password", Buyer.PAY_PWD).click("confirmBtn").until(what = "the order list") { it.top is OrderActivity }
        assertEquals("2", app.top.intent.getStringExtra("type"))
        // 100.00 − (36.00 + 6.00) = 58.00 left, and the line has moved to status 2.
        assertEquals(listOf(2) to "58.00", statuses() to Buyer.server { Buyer.me().balance })
    }

    @Test
    fun withoutAPayPasswordOneIsSetFirstAndAWrongOneGetsTheServersMessage() {
        Buyer.new(balance = "100.00")
        val app = orderAndPayWith("抵扣金")
        // Without payPwd the buyer has no pay password, so picking the balance shows this dialog
        // instead of the password entry.
        assertEquals("您未设置支付密码，无法使用余额支付。", app.text("content"))
        app.click("confirm").until(what = "the SMS check") { it.top is AuthenticationActivity }.click("getRegCode")
            .type("regCode", StubServer.smsCode(Buyer.tel)!!).click("submit").until(what = "the new password") { it.top is ModifyPayPwdActivity }
            .type("password", "654321").type("confirmPassword", "654321").click("submit")
            .until(what = "the password dialog") { it.top is ConfirmOrderActivity && it.find("password") != null }
        // 111111 is not the 654321 just set. The app still moves to the order list and shows the
        // server's error, and the line stays unpaid.
        app.type("password", "111111").click("confirmBtn").until(what = "the order list") { it.top is OrderActivity }
        assertEquals("支付密码错误", app.toast())
        assertEquals(listOf(1), statuses())
    }

    @Test
    fun backingOutOfSettingAPayPasswordAsksForNone() {
        Buyer.new(balance = "100.00")
        val app = orderAndPayWith("抵扣金").click("confirm").until(what = "the SMS check") { it.top is AuthenticationActivity }
        // Backing out of the SMS check returns to confirm order with no password entry open.
        app.back().until(what = "confirm order") { it.top is ConfirmOrderActivity }
        assertNull(app.find("password"))
    }

    @Test
    fun otherWaysLeaveTheOrderUnpaidAndSaySo() {
        Buyer.new()
        val app = orderAndPayWith("云闪付")
        assertEquals("该支付渠道暂不可用，订单未支付", app.toast())
        app.click("wayOfPay").click("微信")
        assertEquals("检测到未安装微信,请您安装后再试！", app.toast())
        app.click("支付宝")
        assertEquals("检测到未安装支付宝,请您安装后再试！", app.toast())
        // The transfer way is the only one here that leaves the dialog. It opens the proof screen
        // for the order's parent_order, and backing out leaves the line at status 1.
        app.click("单位转账").click("confirmBtn").until(what = "the proof screen") { it.top is UploadProofActivity }
        assertEquals(order().parent_order, app.top.intent.getStringExtra("orderId"))
        app.back().until(what = "the order list") { it.top is OrderActivity }
        assertEquals(listOf(1), statuses())
    }
}
