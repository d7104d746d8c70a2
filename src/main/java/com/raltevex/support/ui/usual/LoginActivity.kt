/*
 * Phone-number login screen using an SMS code, built on an MVP base where LoginPresenter runs the
 * requests and calls back onGetSmsVerificationCode and onLogin. onClick validates the input, shows
 * a progress dialog and starts either a code request or a login; each callback hides that dialog.
 * After a code response, countDown locks the code button behind an Rx timer, whose subscriptions
 * live in compositeDisposable until onDestroy clears them. A successful login stores the token in
 * SavedData and opens MainActivity. Each time this screen resumes, it finishes every activity that
 * is not a LoginActivity.
 */
package com.raltevex.support.ui.usual

import android.graphics.Color
import android.graphics.RectF
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RoundRectShape
import android.view.View
import android.widget.EditText
import android.widget.TextView

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.KeyboardUtils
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
import com.raltevex.support.presenter.usual.LoginPresenter
import com.raltevex.support.ui.main.MainActivity
import com.raltevex.support.util.CommonUtil
import com.raltevex.support.util.DimenUtils
import com.raltevex.support.util.RegexUtils
import com.raltevex.support.util.SavedData
import com.raltevex.support.widget.ResizeDrawableTextView
import com.raltevex.support.widget.TextSpan
import com.noober.background.view.BLView

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

@ContentView(R.layout.activity_login)
class LoginActivity : MvpActivity<UsualContract.ILoginPresenter>(), UsualContract.ILoginView {
    /**
     * Holds the countdown subscriptions so that onDestroy can stop the timer from updating views
     * after this activity is gone.
     */
    private val compositeDisposable = CompositeDisposable()

    override fun createPresenter(): UsualContract.ILoginPresenter = LoginPresenter(this)

    override fun initView() {
        config { it.darkFont = true }

        val agreement = findViewById<ResizeDrawableTextView>(R.id.agreement)
        // Each quoted agreement title becomes a clickable span in the theme colour that opens its
        // page in WebActivity.
        agreement.setTextSpan(TextSpan(agreement.text.toString())
                .first("《隐私政策》")
                .onClick(findViewById<ResizeDrawableTextView>(R.id.agreement)) {
                    jumpActivity(WebActivity.openUrl(this, "http://app.example:8080/privacy_policy.html"))
                }.textColorRes(R.color.themeCor)
                .first("《用户协议》")
                .onClick(findViewById<ResizeDrawableTextView>(R.id.agreement)) {
                    jumpActivity(WebActivity.openUrl(this, "http://app.example:8080/registration_agreement.html"))
                }.textColorRes(R.color.themeCor)
        ).drawableClick {
            // The text view's selected state acts as the agreement checkbox, and onClick refuses
            // to log in unless it is set.
            isSelected = !isSelected
            true
        }
        (parentView?.background as? ColorDrawable)?.let {
            val color = it.color
            val rf = DimenUtils.dip2px(this, 7.5f).toFloat()
            // The eight values are the x and y radii of the four corners, so every corner gets the
            // same 7.5dp radius.
            val pd = ShapeDrawable(RoundRectShape(floatArrayOf(rf, rf, rf, rf, rf, rf, rf, rf), RectF(0f, 0f, 0f, 0f), null))
            pd.paint.color = color
            findViewById<BLView>(R.id.basicInfoContainerBg).setBackgroundDrawable(pd)
        }

        findViewById<TextView>(R.id.changeLoginTypeBtn).singleClick(false) {
            jumpActivityWithAnimation(LoginByPwdActivity::class.java)
        }

    }

    /**
     * The verifyCodeBtn id requests a code, and any other view routed here is treated as the login
     * trigger.
     */
    fun onClick(view: View) {
        // The phone number is read and trimmed once, and both branches require it to pass
        // RegexUtils.isTel.
        val phone = findViewById<EditText>(R.id.tel).text.toString().trim()
        when (view.id) {
            R.id.verifyCodeBtn -> {
                if (!RegexUtils.isTel(phone)) {
                    toast("请输入正确的手机号")
                } else {
                    KeyboardUtils.hideSoftInput(this)
                    showProgressDialog("获取验证码")
                    // The reply arrives in onGetSmsVerificationCode, which hides this dialog.
                    mPresenter?.getSmsVerificationCode(phone)
                }
            }
            else -> {
                if (!RegexUtils.isTel(phone)) {
                    toast("请输入正确的手机号")
                    return
                } else {
                    val code = findViewById<EditText>(R.id.verifyCode).text.toString().trim()
                    // The checks run in order (phone, then code, then agreement), and the first
                    // one that fails shows its toast and returns before any dialog or request.
                    if (code.isBlank()) {
                        toast("请输入验证码")
                        return
                    } else if (!findViewById<ResizeDrawableTextView>(R.id.agreement).isSelected) {
                        toast("登录须同意相关协议")
                        return
                    }
                    showProgressDialog("登录中")
                    mPresenter?.login(phone, code)
                }
            }
        }
    }

    private fun countDown(second: Long) {
        findViewById<TextView>(R.id.verifyCodeBtn).isEnabled = false
        findViewById<TextView>(R.id.verifyCodeBtn).setTextColor(Color.parseColor("#999999"))
        // intervalRange emits 0 through second at one-second steps starting immediately, so with
        // second=60 the label counts from 60S down to 0S over 60 seconds before doOnComplete
        // restores the button.
        val disposable = Observable.intervalRange(0, second + 1, 0, 1, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext {
                    findViewById<TextView>(R.id.verifyCodeBtn).text = "重新获取${second - it}S"
                }.doOnComplete {
                    findViewById<TextView>(R.id.verifyCodeBtn).isEnabled = true
                    findViewById<TextView>(R.id.verifyCodeBtn).setTextColor(CommonUtil.getColor(R.color.themeCor))
                    findViewById<TextView>(R.id.verifyCodeBtn).text = "获取验证码"
                }.doOnSubscribe {
                    compositeDisposable.add(it)
                }.subscribe()
        compositeDisposable.add(disposable)
    }

    override fun onResume() {
        super.onResume()
        // 关闭其他页面
        ActivityUtils.getActivityList().forEach {
            if (it !is LoginActivity) it.finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // clear disposes the countdown subscriptions so the timer stops.
        compositeDisposable.clear()
    }

    override fun onGetSmsVerificationCode(result: BaseResult<Any>) {
        hideProgressDialog()
        toast(result.msg)
        // The countdown starts on every response, with result.msg shown as the toast.
        countDown(60)
    }

    override fun onLogin(result: BaseResult<LoginEntity>) {
        hideProgressDialog()
        if (result.isSuccess) {
            // A successful result with null data only hides the dialog and stays on this screen.
            result.data?.let {
                // The token is saved before MainActivity is launched, and this login screen then
                // finishes.
                SavedData.getInstance().token = it.token
                jumpActivity(MainActivity::class.java)
                finishWithAnimation()
            }
        } else {
            toast(result.msg)
        }
    }

}
