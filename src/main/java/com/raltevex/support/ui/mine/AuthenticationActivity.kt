/*
 * Verifies the user's phone number by SMS code before the login or payment password is set or
 * changed. The phone field is prefilled from SavedData; onClick asks the presenter either to send
 * a code or to check the entered one. When the presenter reports a sent code, countDown disables
 * the resend button for 60 seconds, and compositeDisposable holds that timer until onDestroy
 * clears it. A successful check opens the matching password screen, choosing "set" or "modify" by
 * whether a password is already saved. Whatever result that screen returns is passed on to this
 * screen's caller, and then this screen finishes.
 */
package com.raltevex.support.ui.mine

import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import com.raltevex.network.entity.BaseResult
import com.raltevex.support.R
import com.raltevex.support.base.MvpActivity
import com.raltevex.support.contract.MineContract
import com.raltevex.support.ext.singleClick
import com.raltevex.support.ext.toast
import com.raltevex.support.holder.TitleBar
import com.raltevex.support.inject.ContentView
import com.raltevex.support.presenter.mine.AuthenticationPresenter
import com.raltevex.support.util.CommonUtil
import com.raltevex.support.util.SavedData
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.io.Serializable
import java.util.concurrent.TimeUnit

@ContentView(R.layout.activity_authentication)
class AuthenticationActivity : MvpActivity<MineContract.IAuthenticationPresenter>(), MineContract.IAuthenticationView {

    /**
     * Serializable so a value can travel as the "type" intent extra, both into this screen and on
     * to the password screens.
     */
    sealed class Type : Serializable {
        object SetPassword : Type()
        object SetPwdOfPayment : Type()
        object ModifyPassword : Type()
        object ModifyPwdOfPayment : Type()
    }

    /**
     * Defaults to SetPassword when the extra is missing; only SetPassword and SetPwdOfPayment lead
     * anywhere after verification.
     */
    val type: Type by lazy { intent.getSerializableExtra("type") as? Type ?: Type.SetPassword }

    private val compositeDisposable = CompositeDisposable()

    override fun createPresenter(): MineContract.IAuthenticationPresenter = AuthenticationPresenter(this)

    override fun initView() {
        config {
            it.setDarkFont(true)
        }
        TitleBar.getTitleBar(this, "手机号验证").setStatusColor(Color.TRANSPARENT)
        findViewById<FrameLayout>(R.id.leftImage).singleClick { finishWithAnimation() }
        findViewById<EditText>(R.id.tel).setText(SavedData.getInstance().tel)
    }

    /**
     * Every view other than getRegCode is treated as the verify button, so the entered code is
     * checked before anything is submitted.
     */
    fun onClick(view: View) {
        val tel = findViewById<EditText>(R.id.tel).text.toString().trim()
        when (view.id) {
            R.id.getRegCode -> {
                showProgressDialog("获取验证码")
                mPresenter?.getSmsVerificationCode(tel)
            }
            else -> {
                val regCode = findViewById<EditText>(R.id.regCode).text.toString().trim()
                if (regCode.isBlank()) {
                    toast("请输入验证码")
                } else {
                    showProgressDialog("校验中")
                    mPresenter?.verifyVerificationCode(tel, regCode)
                }
            }
        }
    }

    /**
     * intervalRange emits 0 through total, the first value at once and then one per second, so
     * total 60 shows "重新获取60S" down to "重新获取0S" before the button is re-enabled.
     */
    private fun countDown(total: Long) {
        findViewById<TextView>(R.id.getRegCode).run {
            isEnabled = false
            setTextColor(Color.parseColor("#999999"))
        }
        val disposable = Observable.intervalRange(0, total + 1, 0, 1, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext { findViewById<TextView>(R.id.getRegCode).text = "重新获取${total - it}S" }
                .doOnComplete {
                    findViewById<TextView>(R.id.getRegCode).run {
                        isEnabled = true
                        setTextColor(CommonUtil.getColor(R.color.themeCor))
                        text = "获取验证码"
                    }
                }
                .doOnSubscribe {
                    // The same subscription is also added after subscribe returns; clear()
                    // disposes it either way.
                    compositeDisposable.add(it)
                }.subscribe()
        compositeDisposable.add(disposable)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clearing stops the timer so its callbacks no longer update this screen's views after it
        // is destroyed.
        compositeDisposable.clear()
    }

    override fun onGetSmsVerificationCode(result: BaseResult<Any>) {
        hideProgressDialog()
        toast(result.msg)
        // The countdown starts even when the server reports a failure.
        countDown(60)
    }

    override fun onVerifyVerificationCode(result: BaseResult<Any>) {
        hideProgressDialog()
        if (result.isSuccess) {
            when (type) {
                is Type.SetPassword -> {
                    val intent = Intent(this, ModifyPwdActivity::class.java)
                    // With no saved login password the next screen gets SetPassword, otherwise
                    // ModifyPassword.
                    intent.putExtra("type", SavedData.getInstance().hasPwdOfLogin.not().let { if (it) Type.SetPassword else null } ?: Type.ModifyPassword)
                    jumpActivityForResult(intent, 0)
                }
                is Type.SetPwdOfPayment -> {
                    val intent = Intent(this, ModifyPayPwdActivity::class.java)
                    // Same choice for the payment password: SetPwdOfPayment when none is saved,
                    // otherwise ModifyPwdOfPayment.
                    intent.putExtra("type", SavedData.getInstance().hasPwdOfPayment.not().let { if (it) Type.SetPwdOfPayment else null } ?: Type.ModifyPwdOfPayment)
                    jumpActivityForResult(intent, 0)
                }
                else -> {}
            }
        } else {
            toast(result.msg)
        }
    }

    /**
     * Any returned request or result code ends this screen, passing the result code on unchanged,
     * e.g. a cancelled child screen's code reaches this screen's caller.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        setResult(resultCode)
        finishWithAnimation()
    }
}
