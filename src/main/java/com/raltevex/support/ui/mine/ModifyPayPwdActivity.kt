/*
 * Sets or changes the payment password. The "type" intent extra picks the title, label and hints,
 * but the submit flow is the same for every type. onClick checks both fields locally, shows a
 * progress dialog and passes the password pair to the presenter. The presenter answers through
 * onSetPwdOfPayment, which closes the dialog and, on success, updates SavedData flags and returns
 * RESULT_OK to the caller.
 */
package com.raltevex.support.ui.mine

import android.app.Activity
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
import com.raltevex.support.presenter.mine.ModifyPwdOfPaymentPresenter
import com.raltevex.support.util.RegexUtils
import com.raltevex.support.util.SavedData

@ContentView(R.layout.activity_modify_pay_pwd)
class ModifyPayPwdActivity : MvpActivity<MineContract.IModifyPwdOfPaymentPresenter>(), MineContract.IModifyPwdOfPaymentView {

    /**
     * This is read once, on first access. A missing extra, or one of another class, falls back to
     * SetPassword. SetPassword matches neither case checked in initView, so the screen keeps the
     * set-payment title and the layout's own label and hints.
     */
    val type: AuthenticationActivity.Type by lazy {
        intent.getSerializableExtra("type") as? AuthenticationActivity.Type ?: AuthenticationActivity.Type.SetPassword
    }

    override fun createPresenter(): MineContract.IModifyPwdOfPaymentPresenter {
        return ModifyPwdOfPaymentPresenter(this)
    }

    override fun initView() {
        config { it.darkFont = true }
        // Only ModifyPwdOfPayment gets the modify title. Every other type gives null, and the
        // elvis operator then falls through to the set title.
        TitleBar.getTitleBar(this, when (type) {
            is AuthenticationActivity.Type.ModifyPwdOfPayment -> "修改支付密码"
            else -> null
        } ?: "设置支付密码").setStatusColor(Color.TRANSPARENT)
        findViewById<FrameLayout>(R.id.leftImage).singleClick { finishWithAnimation() }
        when (type) {
            is AuthenticationActivity.Type.SetPwdOfPayment -> {
                findViewById<TextView>(R.id.labelForPassword).text = "设置支付密码"
                findViewById<EditText>(R.id.password).hint = "请输入支付密码"
                findViewById<EditText>(R.id.confirmPassword).hint = "请再次输入支付密码"
            }
            else -> {}
        }
    }

    fun onClick(view: View) {
        // The checks run in order: password format, confirm format, then equality. Each stops at
        // the first failure with its own toast. For example, "123456" and "123465" both pass the
        // format checks but fail equality.
        val password = findViewById<EditText>(R.id.password).text.toString().trim()
        val confirmPassword = findViewById<EditText>(R.id.confirmPassword).text.toString().trim()
        if (!RegexUtils.isPwdOfPayment(password)) {
            toast("请输入6位数字密码")
            return
        }
        if (!RegexUtils.isPwdOfPayment(confirmPassword)) {
            toast("请输入6位数据确认密码")
            return
        }
        if (password != confirmPassword) {
            toast("两次输入的密码不一致")
            return
        }
        showProgressDialog("设置中")
        mPresenter?.setPwdOfPayment(password, confirmPassword)
    }

    override fun onSetPwdOfPayment(result: BaseResult<String>) {
        hideProgressDialog()
        toast(result.msg)
        if (result.isSuccess) {
            SavedData.getInstance().needRefreshMine = true
            SavedData.getInstance().hasPwdOfPayment = true
            // The result is set before finishing, so a caller that started this screen for a
            // result sees RESULT_OK. A failure returns without setting any result.
            setResult(Activity.RESULT_OK)
            finishWithAnimation()
        }
    }
}
