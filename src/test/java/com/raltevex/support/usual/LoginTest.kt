/*
 * Covers the SMS and password login screens, and login gating, under Robolectric on top of
 * UsualTest, using its laterRun to open the app in the gating tests. SMS tests request a code
 * through the screen and read it back with StubServer.smsCode. Every input check is read from the
 * toast that a click leaves. Success is judged by MainActivity on top and SavedData reporting a
 * login. Failure is judged by the error toast and the login screen staying on top.
 */
package com.raltevex.support.usual

import com.raltevex.stubserver.StubServer
import com.raltevex.support.AppDriver
import com.raltevex.support.ui.main.MainActivity
import com.raltevex.support.ui.usual.LoginActivity
import com.raltevex.support.ui.usual.LoginByPwdActivity
import com.raltevex.support.ui.usual.SearchRecordActivity
import com.raltevex.support.util.SavedData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LoginTest : UsualTest() {

    /**
     * Types the number, asks for a code and waits for the button's 重新获取 text, which shows the
     * request was sent. Then it reads the code StubServer kept for that number; !! fails if none
     * exists.
     */
    private fun smsCode(app: AppDriver, tel: String): String {
        app.type("tel", tel).click("verifyCodeBtn").until { it.text("verifyCodeBtn").startsWith("重新获取") }
        return StubServer.smsCode(tel)!!
    }

    @Test
    fun smsLogin() {
        val app = AppDriver().open(LoginActivity::class.java)
        // Touches the agreement's drawable before login, because the input-check test shows that
        // login is refused without it.
        app.type("verifyCode", smsCode(app, "13700001111")).touchDrawable("agreement").click("loginBtn")
        app.until { it.top is MainActivity }
        assertTrue(SavedData.instance.hasLoginIn())
    }

    @Test
    fun smsLoginChecksItsInput() {
        val app = AppDriver().open(LoginActivity::class.java)
        // A seven-digit number is refused both when asking for a code and when logging in.
        assertEquals("请输入正确的手机号", app.type("tel", "1370000").click("verifyCodeBtn").toast())
        assertEquals("请输入正确的手机号", app.click("loginBtn").toast())
        smsCode(app, "13700002222")
        assertEquals("请输入验证码", app.click("loginBtn").toast())
        // Any typed code passes the empty check, but login is still refused until the agreement is
        // touched.
        assertEquals("登录须同意相关协议", app.type("verifyCode", "000000").click("loginBtn").toast())
        // After agreeing, the wrong code 000000 reaches the server and comes back as the
        // expired-or-wrong toast, and the screen stays.
        app.touchDrawable("agreement").click("loginBtn").until { it.toast() == "验证码错误或已失效" }
        assertTrue(app.top is LoginActivity)
    }

    @Test
    fun passwordLogin() {
        val app = AppDriver().open(LoginActivity::class.java).click("changeLoginTypeBtn").until { it.top is LoginByPwdActivity }
        app.type("tel", "13800138000").type("password", "abc123456").touchDrawable("agreement").click("loginBtn")
        app.until { it.top is MainActivity }
        assertTrue(SavedData.instance.hasLoginIn())
    }

    @Test
    fun passwordLoginChecksItsInput() {
        val app = AppDriver().open(LoginByPwdActivity::class.java)
        // With no number typed, the number check fires before the password is looked at.
        assertEquals("请输入正确手机号或用户名", app.type("password", "abc123456").click("loginBtn").toast())
        // abc12 has five characters, one short of the 6 to 16 range.
        assertEquals("请输入6-16位密码", app.type("tel", "13800138000").type("password", "abc12").click("loginBtn").toast())
        // abc123457 is a valid length, so the agreement check comes next. After agreeing, the
        // server rejects it as a wrong password.
        assertEquals("登录须同意相关协议", app.type("password", "abc123457").click("loginBtn").toast())
        app.touchDrawable("agreement").click("loginBtn").until { it.toast() == "账号或密码错误" }
        assertTrue(app.top is LoginByPwdActivity)
    }

    @Test
    fun gatedClickOpensLoginUntilLoggedIn() {
        // Search on the mall tab needs a login, so with no token the click opens LoginActivity.
        val app = laterRun().click("mallRb").click("searchBtn").until { it.top is LoginActivity }
        // Logs in outside the screen, then leaves the login screen with back, so the next run
        // starts with a token.
        AppDriver.login()
        app.back()
        val again = laterRun()
        again.click("mineRb").settle(1500) // the mine tab's user info needs the token
        assertTrue(again.top is MainActivity)
        // With the token set, the same two clicks now reach SearchRecordActivity.
        again.click("mallRb").click("searchBtn").until { it.top is SearchRecordActivity }
    }

    @Test
    fun expiredSessionOpensLoginAndClearsTheToken() {
        // A token the server does not know makes the mine tab's request fail. The app answers by
        // opening login, showing a toast and emptying the stored token.
        SavedData.instance.token = "expired"
        val app = laterRun().click("mineRb").until { it.top is LoginActivity }
        assertEquals("请先登录", app.toast())
        assertEquals("", SavedData.instance.token)
    }
}
