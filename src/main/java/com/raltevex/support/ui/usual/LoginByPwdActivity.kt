/*
 * Password login screen: onClick checks the account, the password and the agreement checkbox in
 * that order, shows a progress dialog and hands the credentials to the presenter. The presenter's
 * onLogin callback hides the dialog and then either stores the token and opens the main screen or
 * shows the server message. initView links two phrases in the agreement text to web pages, uses
 * the agreement's selected state as its checkbox, and gives the info container rounded corners.
 * onResume finishes every other tracked activity, so this screen ends up as the only one open.
 */
package com.raltevex.support.ui.usual

import android.app.Activity
import android.graphics.RectF
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RoundRectShape
import android.view.View

import com.blankj.utilcode.util.ActivityUtils
import com.raltevex.network.entity.BaseResult
import com.raltevex.support.R
import com.raltevex.support.base.MvpActivity
import com.raltevex.support.contract.UsualContract
import com.raltevex.support.entity.LoginEntity
import com.raltevex.support.ext.drawableClick
import com.raltevex.support.ext.setTextSpan
import com.raltevex.support.ext.singleClick
import com.raltevex.support.ext.toast
import com.raltevex.support.inject.ContentView
import com.raltevex.support.presenter.usual.LoginByPwdPresenter
import com.raltevex.support.ui.main.MainActivity
import com.raltevex.support.util.DimenUtils
import com.raltevex.support.util.RegexUtils
import com.raltevex.support.util.SavedData
import com.raltevex.support.widget.TextSpan
import kotlinx.android.synthetic.main.activity_login_by_pwd.*

@ContentView(R.layout.activity_login_by_pwd)
class LoginByPwdActivity : MvpActivity<UsualContract.ILoginByPwdPresenter>(), UsualContract.ILoginByPwdView {
    override fun createPresenter(): UsualContract.ILoginByPwdPresenter {
        // The presenter is given this view so it can report back through onLogin.
        return LoginByPwdPresenter(this)
    }

    override fun initView() {
        config {
            darkFont = true
        }

        // The chain marks two phrases inside the agreement's own text and gives each one the theme
        // color and a click that opens its web page.
        agreement.setTextSpan(
            TextSpan(agreement.text.toString()).first("《隐私政策》").onClick(agreement) {
                jumpActivity(WebActivity.openUrl(this, "http://support.example:8080/privacy_policy.html"))
            }.textColorRes(R.color.themeCor).first("《用户协议》").onClick(agreement) {
                jumpActivity(WebActivity.openUrl(this, "http://support.example:8080/registration_agreement.html"))
            }.textColorRes(R.color.themeCor)
        ).drawableClick {
            // The agreement's selected state is the only record of consent, and onClick reads it
            // before allowing a login.
            agreement.isSelected = !agreement.isSelected

            true
        }

        // Give the info container a rounded background in the parent's color
        parentView?.let {
            val bgDrawable = it.background
            // Only a plain ColorDrawable has a color to copy, so any other parent background
            // leaves the container unchanged.
            if (null != bgDrawable && bgDrawable is ColorDrawable) {
                val colorInt = bgDrawable.color

                // 7.5 dp becomes pixels for the current density, for example 15 px at density 2.
                val radius = DimenUtils.dip2px(this, 7.5F).toFloat()
                // The eight values are x/y radius pairs for the four outer corners, so all corners
                // get the same rounding.
                val roundRect = RoundRectShape(
                    floatArrayOf(radius, radius, radius, radius, radius, radius, radius, radius),
                    RectF(0F, 0F, 0F, 0F),
                    null
                )
                val drawable = ShapeDrawable(roundRect)
                val paint = drawable.paint
                paint.color = colorInt
                basicInfoContainerBg.setBackgroundDrawable(drawable)
            }
        }

        changeLoginTypeBtn.singleClick { jumpActivityWithAnimation(LoginActivity::class.java) }
    }

    override fun onResume() {
        super.onResume()
        val activities = ActivityUtils.getActivityList()

        arrayListOf<Activity>().also { list ->
            activities.forEach {
                // Other instances of this class survive, and so does the current one; all other
                // screens, including the main one, are closed.
                if (it !is LoginByPwdActivity) {
                    list.add(it)
                }
            }
            list.forEach {
                it.finish()
            }
        }
    }

    fun onClick(view: View) {
        val tel = this.tel.text.toString().trim()
        val password = password.text.toString().trim()

        // The account only has to be non-empty, while the password must pass
        // RegexUtils.isLoginPassword.
        if (tel.isEmpty()) {
            toast("请输入正确手机号或用户名")
            return
        }

        if (!RegexUtils.isLoginPassword(password)) {
            toast("请输入6-16位密码")
            return
        }

        if (!agreement.isSelected) {
            toast("登录须同意相关协议")
            return
        }

        showProgressDialog("登录中")
        mPresenter?.login(tel, password)
    }

    override fun onLogin(result: BaseResult<LoginEntity>) {
        hideProgressDialog()
        // A success that carries null data only hides the dialog and stays on this screen.
        if (result.isSuccess) {
            result.data?.let {
                // The token is saved before MainActivity starts, so it is already available there.
                SavedData.instance.token = it.token
                jumpActivity(MainActivity::class.java)
                finishWithAnimation()
            }
        } else {
            toast(result.msg)
        }
    }
}
