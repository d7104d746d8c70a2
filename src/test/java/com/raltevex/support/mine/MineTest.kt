/*
 * Shares helpers among the mine tests of this package and drives the mine tab and the screens it
 * opens against StubServer. newUser fetches an SMS code and logs in through UsualModel, saving the
 * token in SavedData so every screen opened afterwards acts as that user. server runs a block on
 * StubServer.state while holding the StubServer lock. mine() reaches MineFragment's views inside
 * MainActivity directly, and tap() clicks them by id. Most tests end by reading the user's record
 * back from the server once the app has shown the change.
 */
package com.raltevex.support.mine

import android.app.Activity
import android.graphics.Bitmap
import android.os.Environment
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.raltevex.stubserver.StubServer
import com.raltevex.stubserver.User
import com.raltevex.support.AppDriver
import com.raltevex.support.R
import com.raltevex.support.model.UsualModel
import com.raltevex.support.ui.main.MainActivity
import com.raltevex.support.ui.mine.AboutActivity
import com.raltevex.support.ui.mine.CollectionActivity
import com.raltevex.support.ui.mine.FootprintActivity
import com.raltevex.support.ui.mine.MineFragment
import com.raltevex.support.ui.mine.PersonalInfoActivity
import com.raltevex.support.ui.mine.QuestionActivity
import com.raltevex.support.ui.mine.RechargeActivity
import com.raltevex.support.ui.mine.SettingActivity
import com.raltevex.support.ui.mine.SuggestionActivity
import com.raltevex.support.util.SavedData
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Registers and logs in a new user through the app's models, as LoginActivity does; returns its server record. */
internal fun newUser(mobile: String): User {
    AppDriver.port
    // A code is requested first so that StubServer.smsCode has one for this mobile. Each !! throws
    // if no code was sent or login returned no data.
    UsualModel().getSmsVerificationCode(mobile).blockingFirst()
    SavedData.instance.token = UsualModel().login(mobile, StubServer.smsCode(mobile)!!).blockingFirst().data!!.token
    // first throws if login left no user with this mobile.
    return server { users.first { it.mobile == mobile } }
}

/**
 * Code that changes seed data also locks on StubServer, so reads and writes done here don't
 * interleave with it.
 */
internal fun <T> server(block: com.raltevex.stubserver.StubState.() -> T): T = synchronized(StubServer) { StubServer.state.block() }

/** singleClick ignores a second tap on the same view within a second. */
internal fun AppDriver.tapAgain(key: String) = settle(1000).click(key)

/** The text [key] shows, or null while it isn't shown (a loading page covers it). */
internal fun AppDriver.shown(key: String) = (find(key) as? TextView)?.text?.toString()

internal fun AppDriver.toastIs(text: String) = until(what = "toast $text") { it.toast() == text }

/**
 * Compares exact classes, so a subclass of cls does not count.
 */
internal fun AppDriver.shows(cls: Class<out Activity>) = until(what = cls.simpleName) { it.top.javaClass == cls }

/** Opens the mine tab as the user does: the main screen, then the 我的 tab. */
internal fun mineTab(): AppDriver = AppDriver().open(MainActivity::class.java).click("mineRb")

@RunWith(RobolectricTestRunner::class)
class MineTest {
    // single() throws unless exactly one MineFragment is attached, and requireView throws before
    // its view exists.
    private fun <V : View> AppDriver.mine(id: Int): V = (top as AppCompatActivity).supportFragmentManager.fragments
        .filterIsInstance<MineFragment>().single().requireView().findViewById(id)

    // performClick bypasses AppDriver's click, so nothing waits afterwards; callers follow it with
    // until or shows.
    private fun AppDriver.tap(id: Int) = apply { mine<View>(id).performClick() }

    /** The personal info screen, opened from the mine tab once its card has loaded. */
    private fun personalInfo(mobile: String): AppDriver {
        // The tel on the card shows the user's info has loaded before the entry is tapped.
        val app = mineTab().until(what = "card") { it.mine<TextView>(R.id.tel).text == mobile }
        app.tap(R.id.personalInfoBtn)
        return app.shows(PersonalInfoActivity::class.java).until(what = "info") { it.shown("tvTel") == mobile }
    }

    private fun AppDriver.card() = listOf(R.id.name, R.id.tel, R.id.balance).map { mine<TextView>(it).text.toString() }

    @Test
    fun mineTabShowsTheServersCardReloadsAndOpensItsEntries() {
        val u = newUser("17318810001")
        // A new user has no name set, a 0.00 balance and its own mobile.
        val app = mineTab().until(what = "card") { it.card() == listOf("暂未设置", "17318810001", "0.00") }

        // The server record changes behind the app's back. Setting needRefreshMine and returning
        // from settings must make the tab reload the card.
        server { u.user_login = "卡片用户"; u.balance = "12.50" }
        SavedData.instance.needRefreshMine = true
        app.click("setting").back()
        app.until(what = "reload on needRefreshMine") { it.card() == listOf("卡片用户", "17318810001", "12.50") }

        server { u.balance = "13.00" }
        shadowOf(Looper.getMainLooper()).idle()
        // autoRefresh starts a pull to refresh, which must fetch the new 13.00 balance.
        app.mine<SmartRefreshLayout>(R.id.srl).autoRefresh()
        app.until(what = "pull to refresh") { it.card()[2] == "13.00" }

        for ((id, screen) in listOf(R.id.personalInfoBtn to PersonalInfoActivity::class.java, R.id.rechargeBtn to RechargeActivity::class.java,
                R.id.collect to CollectionActivity::class.java, R.id.record to FootprintActivity::class.java,
                R.id.question to QuestionActivity::class.java, R.id.suggestion to SuggestionActivity::class.java)) {
            // Each entry is tapped after a one-second settle, and its screen must come up before
            // backing out.
            app.settle(1000)
            app.tap(id)
            app.shows(screen).back()
        }
    }

    @Test
    fun customerServiceAsksTheServerThenShowsTheMessage() {
        newUser("17318810002")
        val app = mineTab().settle(300)
        app.tap(R.id.customerService)
        // getLatestDialog is null until a dialog opens, so the safe calls keep the wait going
        // until then.
        app.until(what = "dialog") { ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.content)?.text?.startsWith("App暂不支持联系客服") == true }
    }

    @Test
    fun personalInfoChangesTheAvatarFromAPickedImage() {
        newUser("17318810003")
        val app = personalInfo("17318810003")
        // Both the name and the login password start unset.
        assertEquals(listOf("暂无设置", "暂无设置"), listOf(app.text("tvName"), app.text("password")))

        // A 300×200 solid PNG in the app's pictures folder gives the image picker one file to
        // list.
        val pictures = app.top.getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!.apply { mkdirs() }
        java.io.File(pictures, "me.png").outputStream().use {
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).apply { eraseColor(0xFF3366CC.toInt()) }.compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
        app.click("modifyAvatar").click("btnChoice1")
        pickFirstImage(app)
        // Waits until the server's avatar path contains /upload/, then reads it; its last segment
        // keys the uploaded bytes.
        val avatar = app.until(what = "avatar on server") { server { users.first { u -> u.mobile == "17318810003" }.avatar.contains("/upload/") } }
            .let { server { users.first { u -> u.mobile == "17318810003" }.avatar } }
        val jpeg = server { uploads[avatar.substringAfterLast('/')]!! }
        // FF D8 opens every JPEG, so the PNG was re-encoded before upload.
        assertTrue("a compressed JPEG", jpeg[0] == 0xFF.toByte() && jpeg[1] == 0xD8.toByte())

        // Backing out to the mine tab must reload the card and save the new avatar path in
        // SavedData.
        app.back().until(what = "mine card reload") { SavedData.instance.avatar == avatar }
    }

    private fun dialogText() = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.content).text.toString()

    private fun pickFirstImage(app: AppDriver) {
        // Depth-first search for the first ListView in the dialog's view tree.
        fun list(v: View): ListView? = v as? ListView ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { list(g.getChildAt(it)) } }
        val picker = list(ShadowDialog.getLatestDialog().window!!.decorView)!!
        // A ListView creates its rows only when laid out, so it is measured and laid out by hand;
        // without that, getChildAt(0) would be null.
        picker.measure(0, 0)
        picker.layout(0, 0, 480, 800)
        picker.performItemClick(picker.getChildAt(0), 0, 0)
        app.settle(300)
    }

    @Test
    fun nicknameAndPhoneChangeOnTheServerAndShowOnReturn() {
        newUser("17318810004")
        val app = personalInfo("17318810004")
        app.click("tvName").click("submit").toastIs("请输入用户名")
        // tapAgain waits past the one-second guard, since submit was just tapped.
        app.type("name", "新昵称甲").tapAgain("submit").shows(PersonalInfoActivity::class.java)
            .until(what = "new name") { it.shown("tvName") == "新昵称甲" }

        // A seven-digit number fails the phone check before any code is sent.
        app.click("tvTel").type("newTel", "1731881").click("getRegCode").toastIs("请输入正确的手机号")
        app.type("newTel", "17318810044").tapAgain("getRegCode").toastIs("验证码已发送")
        app.click("submit").toastIs("请输入验证码")
        // After the change, the server record is found under the new mobile and still has the new
        // nickname.
        app.type("regCode", StubServer.smsCode("17318810044")!!).tapAgain("submit").shows(PersonalInfoActivity::class.java)
            .until(what = "new tel") { it.shown("tvTel") == "17318810044" }
        assertEquals("新昵称甲", server { users.first { it.mobile == "17318810044" }.user_login })
        assertEquals("17318810044", SavedData.instance.tel)
    }

    @Test
    fun loginPasswordIsSetAfterTheSmsCheck() {
        newUser("17318810005")
        val app = personalInfo("17318810005")
        app.click("password").click("submit").toastIs("请输入验证码")
        app.click("getRegCode").toastIs("验证码已发送")
        app.type("regCode", StubServer.smsCode("17318810005")!!).tapAgain("submit").until { it.find("confirmPassword") != null }
        assertEquals("设置登录密码", app.text("title"))
        // 12345 fails the format check. pass1234 passes, but the confirmation must match it
        // exactly.
        app.type("password", "12345").click("submit").toastIs("密码格式不正确！")
        app.type("password", "pass1234").type("confirmPassword", "pass12345").tapAgain("submit").toastIs("两次输入的密码不一致")
        app.type("confirmPassword", "pass1234").tapAgain("submit").shows(PersonalInfoActivity::class.java)
            .until(what = "masked password") { it.shown("password") == "1234567890" }
        assertEquals("pass1234", server { users.first { it.mobile == "17318810005" }.password })
    }

    @Test
    fun payPasswordIsSetAfterTheSmsCheck() {
        newUser("17318810006")
        val app = personalInfo("17318810006")
        app.click("pwdOfPay").click("getRegCode").toastIs("验证码已发送")
        app.type("regCode", StubServer.smsCode("17318810006")!!).click("submit").until { it.find("labelForPassword") != null }
        assertEquals("设置支付密码", app.text("labelForPassword"))
        // The pay password must be six digits, so 12345a fails. A four-digit confirmation then
        // fails its own length check, and a six-digit mismatch fails the equality check.
        app.type("password", "12345a").click("submit").toastIs("请输入6位数字密码")
        app.type("password", "135790").type("confirmPassword", "1357").tapAgain("submit").toastIs("请输入6位数据确认密码")
        app.type("confirmPassword", "135791").tapAgain("submit").toastIs("两次输入的密码不一致")
        app.type("confirmPassword", "135790").tapAgain("submit").shows(PersonalInfoActivity::class.java)
        assertEquals("135790", server { users.first { it.mobile == "17318810006" }.pay_password })
        assertTrue(SavedData.instance.hasPwdOfPayment)
    }

    @Test
    fun rechargeRaisesTheBalanceOrSaysWhyNot() {
        newUser("17318810007")
        // Seeds a code worth 25.00 for recharge. The new user's balance starts at 0.00, so 25.00
        // is expected on both card and server.
        server { seed.coupons["MINE-T7"] = "25.00" }
        val app = mineTab().settle(300)
        app.tap(R.id.rechargeBtn)
        app.shows(RechargeActivity::class.java).click("submit").toastIs("请输入优惠券兑换码")
        app.type("couponCode", "NO-SUCH").tapAgain("submit").toastIs("兑换码无效或已使用")
        app.type("couponCode", "MINE-T7").tapAgain("submit").shows(MainActivity::class.java)
            .until(what = "balance") { it.mine<TextView>(R.id.balance).text == "25.00" }
        assertEquals("25.00", server { users.first { it.mobile == "17318810007" }.balance })
    }

    @Test
    fun settingsClearTheCacheAndLogOut() {
        newUser("17318810008")
        val token = SavedData.instance.token
        val app = AppDriver().open(SettingActivity::class.java)
        app.click("clearCache")
        // The dialog reports the current cache size, so only its frame is matched.
        assertTrue(dialogText().matches(Regex("当前含有.+缓存")))
        app.click("confirm").toastIs("清除成功")
        // Logging out must clear the saved token and remove it from the server's tokens.
        app.click("logout").click("confirm").until(what = "login screen") { it.top.javaClass.simpleName == "LoginActivity" }
        assertEquals("", SavedData.instance.token)
        assertTrue(server { token !in tokens })
    }

    @Test
    fun deletingTheAccountAsksFirstThenRemovesItOnTheServer() {
        newUser("17318810009")
        val app = AppDriver().open(SettingActivity::class.java)
        // Cancel keeps the account, and the second tap waits 300 ms after the first.
        app.click("logoutForever").click("cancel")
        assertTrue(server { users.any { it.mobile == "17318810009" } })
        app.settle(300).click("logoutForever")
        assertEquals("注销账号将删除您在平台的所有数据", dialogText())
        // The app then exits its process 500 ms later (MyApp.exit): run only the main looper's due work from here.
        app.click("confirm", 0)
        // Polls for up to eight seconds, idling the main looper every 50 ms, until the success
        // toast appears.
        val end = System.currentTimeMillis() + 8000
        while (app.toast() != "账号已注销" && System.currentTimeMillis() < end) {
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertEquals("账号已注销", app.toast())
        assertTrue(server { users.none { it.mobile == "17318810009" } })
        // The top activity is finishing once the account is gone.
        assertTrue(app.top.isFinishing)
    }

    @Test
    fun aboutShowsTheVersionTheAgreementsAndTheUpdate() {
        newUser("17318810010")
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val app = AppDriver().open(SettingActivity::class.java).click("about")
        assertEquals("v1.2.2", app.text("versionCode"))
        app.click("policy").until { it.top.javaClass.simpleName == "WebActivity" }
        assertTrue(app.top.intent.getStringExtra("url")!!.endsWith("privacy_policy.html"))
        // Each agreement link opens WebActivity with a url ending in its page.
        app.back().settle(1000).click("agree").until { it.top.javaClass.simpleName == "WebActivity" }
        assertTrue(app.top.intent.getStringExtra("url")!!.endsWith("registration_agreement.html"))
        app.back().shows(AboutActivity::class.java).click("update")
            .until(what = "update dialog") { it.top.javaClass.simpleName == "UpdateAppActivity" }
        assertEquals("修复已知问题，优化体验", app.text("tv_update_content"))
    }
}
