/*
 * Sets up a newly registered, logged-in buyer for the mall tests and gives them direct access to
 * that buyer's record in StubServer. new() requests an SMS code, reads that code back from
 * StubServer to log in, saves the token and user info, and optionally sets a payment password. It
 * then writes the balance straight into the server's state. server() runs any read or write of
 * that state while holding the StubServer monitor. me() looks up the current buyer there.
 * addToCart and addAddress go through the app's own models, and texts and tapQuantity read and
 * drive the screen.
 */
package com.raltevex.support.mall

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import com.raltevex.stubserver.StubServer
import com.raltevex.stubserver.User
import com.raltevex.support.AppDriver
import com.raltevex.support.all
import com.raltevex.support.idName
import com.raltevex.support.R
import com.raltevex.support.application.HttpRequest
import com.raltevex.support.model.MallModel
import com.raltevex.support.model.MineModel
import com.raltevex.support.model.UsualModel
import com.raltevex.support.util.SavedData

/** A buyer of its own (new number, logged in by SMS code through the app's model), so no other test's changes count. */
internal object Buyer {
    /**
     * new(payPwd = true) sets this as both the password and its confirmation.
     */
    const val PAY_PWD = "123456"
    /**
     * Set by new(), so me() and anything that calls it fail until new() has run.
     */
    lateinit var tel: String

    fun new(balance: String = "0.00", payPwd: Boolean = false) {
        AppDriver.port
        // Builds an 11-digit number from "136" plus 8 random digits, for example 13612345678, so
        // each run most likely gets a number no earlier buyer has.
        tel = "136" + (10000000..99999999).random()
        UsualModel().getSmsVerificationCode(tel).blockingFirst()
        // Logs in with the code StubServer recorded for this number. The token is stored before
        // any further model call, so the payment-password and profile calls below go out as this
        // buyer.
        SavedData.instance.token = UsualModel().login(tel, StubServer.smsCode(tel)!!).blockingFirst().data!!.token
        SavedData.instance.tel = tel
        if (payPwd) check(MineModel().setPasswordOfPayment(PAY_PWD, PAY_PWD).blockingFirst().isSuccess())
        SavedData.instance.saveUserInfo(MineModel().getMineInfo().blockingFirst().data!!)
        // The balance is written straight into the server's user record under the lock, not
        // through any app screen.
        server { me().balance = balance }
    }

    /**
     * Holds the StubServer monitor for the whole block, so a test's read or write of the server
     * state runs as one step with respect to anything else locking on StubServer.
     */
    fun <T> server(block: () -> T): T = synchronized(StubServer) { block() }
    /**
     * Returns the first server user whose mobile matches tel, and throws if none does.
     */
    fun me(): User = StubServer.state.users.first { it.mobile == tel }

    /**
     * The check fails the test unless the server accepts the line.
     */
    fun addToCart(gid: String, spec: String, number: Int) = check(MallModel().addGoodsToCart(HttpRequest().apply {
        this["gid"] = gid; this["spec"] = spec; this["number"] = number
    }).blockingFirst().isSuccess())

    /**
     * Every seeded address uses the same phone, area id and detail address. Only the name and the
     * first flag vary, and first is sent as 1 or 0.
     */
    fun addAddress(name: String, first: Boolean) = MallModel().addOrModifyAddress(HttpRequest().apply {
        this["name"] = name; this["mobile"] = "13900000000"; this["area_id"] = "510104"
        this["area"] = "四川省成都市锦江区"; this["address"] = "示例路8号"; this["first"] = if (first) 1 else 0
    }).blockingFirst().data!!
}

/** The shown texts of the views with these id names, in screen order. */
internal fun AppDriver.texts(vararg ids: String) =
    top.window.decorView.all().filter { it.idName() in ids }.map { (it as TextView).text.toString() }.toList()

/** Taps "+" (or "−") of the cart row showing goods [name], as a finger on the quantity box does. */
internal fun AppDriver.tapQuantity(name: String, plus: Boolean): AppDriver {
    // Takes the first name view whose text matches exactly, then walks up through its parents
    // until the current view contains an operateContainer. That view is the row that holds both.
    var row: View = top.window.decorView.all().first { it.id == R.id.name && (it as TextView).text == name }
    while (row.findViewById<View>(R.id.operateContainer) == null) row = row.parent as View
    val box = row.findViewById<View>(R.id.operateContainer)
    val t = SystemClock.uptimeMillis()
    // A single ACTION_DOWN with x 2 px inside the box's right edge counts as "+", and x 2 px from
    // its left edge counts as "−". The y position is 5 px from the top.
    box.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, if (plus) box.width - 2f else 2f, 5f, 0))
    // Settles 1500 ms so the quantity request and the list refresh finish before the caller reads
    // the screen or the server.
    return settle(1500)
}
