package com.raltevex.support.order

import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.raltevex.stubserver.StubServer
import com.raltevex.support.AppDriver
import com.raltevex.support.all
import com.raltevex.support.clickNearest
import com.raltevex.support.idName
import com.raltevex.support.application.HttpRequest
import com.raltevex.support.model.MallModel
import com.raltevex.support.model.MineModel
import com.raltevex.support.model.UsualModel
import com.raltevex.support.util.SavedData
import org.robolectric.shadows.ShadowDialog

/** The order tests' buyer and orders, made through the app's own models; the merchant's part is the stand-in's hooks. */
internal object Orders {
    const val PAY_PWD = "123456"
    private var addressId = ""

    /**
     * Logs a new buyer in by SMS code (a number of its own, so no other test's changes to the seed user count), with
     * an address and a pay password, as the mine tab leaves them; the test then tops the balance up on the server.
     */
    fun newBuyer() {
        AppDriver.port
        val tel = "137" + (10000000..99999999).random()
        UsualModel().getSmsVerificationCode(tel).blockingFirst()
        SavedData.instance.token = UsualModel().login(tel, StubServer.smsCode(tel)!!).blockingFirst().data!!.token
        addressId = MallModel().addOrModifyAddress(HttpRequest().apply {
            this["name"] = "张三"; this["mobile"] = "13900000000"; this["area_id"] = "510104"
            this["area"] = "四川省成都市锦江区"; this["address"] = "示例路8号"; this["first"] = "1"
        }).blockingFirst().data!!
        MineModel().setPasswordOfPayment(PAY_PWD, PAY_PWD).blockingFirst()
        SavedData.instance.saveUserInfo(MineModel().getMineInfo().blockingFirst().data!!)
        synchronized(StubServer) { StubServer.state.users.first { it.mobile == tel }.balance = "1000.00" }
    }

    /** Orders one of each goods (id to spec), grouped by store as the confirm-order screen sends them; the parent order no. */
    fun order(vararg goods: Pair<String, String>): String {
        val body = goods.groupBy { g -> synchronized(StubServer) { StubServer.state.goods(g.first)!!.uid } }.map { (store, list) ->
            mapOf("merchant_id" to store, "address_id" to addressId, "goods" to list.map { mapOf("gid" to it.first, "spec" to it.second, "number" to 1) })
        }
        return MallModel().run { makeOrder(getRequestBodyForJson(body)).blockingFirst() }.data!!.orderId
    }

    fun pay(parent: String) = check(MallModel().pay(HttpRequest().apply {
        this["pay_type"] = "3"; this["parent_order"] = parent; this["pass"] = PAY_PWD
    }).blockingFirst().isSuccess)

    /** Paid, shipped and, with [received], received. */
    fun paidOrder(goods: Pair<String, String>, shipped: Boolean = false, received: Boolean = false) = order(goods).also {
        pay(it)
        if (shipped || received) StubServer.ship(it)
        if (received) check(MineModel().confirmReceive(lineIds(it).toTypedArray()).blockingFirst().isSuccess)
    }

    fun lineIds(parent: String) = lines(parent).map { it.id }
    fun statuses(parent: String) = synchronized(StubServer) { lines(parent).map { it.status } }
    fun lines(parent: String) = synchronized(StubServer) { StubServer.state.orders.first { it.parent_order == parent }.lines }
}

private fun View.named(key: String) = idName() == key ||
    (this is TextView && text.toString().trim() == key)

/** Clicks [key] (id name or text) in the screen list's row that shows [rowText]. */
internal fun AppDriver.clickInRow(rowText: String, key: String, ms: Long = 1100): AppDriver {
    val chain = generateSequence(view(rowText)) { it.parent as? View }.toList()
    val row = chain[chain.indexOfLast { (it.parent as? RecyclerView)?.let { rv -> rv.named("recyclerView") } == true }]
    row.all().first { it.named(key) }.clickNearest()
    return settle(ms)
}

private fun dialogView(key: String) = ShadowDialog.getShownDialogs().filter { it.isShowing }.reversed()
    .firstNotNullOf { d -> d.window!!.decorView.all().firstOrNull { it.named(key) } }

/** Clicks [key] in the showing dialogs, the newest first (AppDriver reads only the newest dialog). */
internal fun AppDriver.clickInDialog(key: String, ms: Long = 1100): AppDriver {
    dialogView(key).clickNearest()
    return settle(ms)
}

internal fun AppDriver.typeInDialog(key: String, text: String): AppDriver {
    (dialogView(key) as EditText).setText(text)
    return settle(100)
}

/** Picks the first row of the showing list dialog (the image picker's), which a click on its text does not reach. */
internal fun AppDriver.pickFirstInDialog(ms: Long = 2000): AppDriver {
    val list = ShadowDialog.getLatestDialog().window!!.decorView.all().filterIsInstance<ListView>().first()
    list.performItemClick(list.getChildAt(0), 0, 0)
    return settle(ms)
}
