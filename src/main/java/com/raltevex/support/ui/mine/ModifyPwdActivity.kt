/*
 * Sets or changes the login password. The "type" intent extra picks the title. onClick validates
 * both fields with RegexUtils.isLoginPassword and asks the presenter to save. onSetLoginPassword
 * then closes the dialog and shows the server message. On success it updates SavedData and returns
 * RESULT_OK.
 */
package com.raltevex.support.ui.mine

import android.app.Activity
import android.graphics.Color
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout

import com.raltevex.network.entity.BaseResult
import com.raltevex.support.R
import com.raltevex.support.base.MvpActivity
import com.raltevex.support.contract.MineContract
import com.raltevex.support.ext.singleClick
import com.raltevex.support.ext.toast
import com.raltevex.support.holder.TitleBar
import com.raltevex.support.inject.ContentView
import com.raltevex.support.presenter.mine.ModifyPasswordPresenter
import com.raltevex.support.util.RegexUtils
import com.raltevex.support.util.SavedData

@ContentView(R.layout.activity_modify_pwd)
class ModifyPwdActivity : MvpActivity<MineContract.IModifyPasswordPresenter>(), MineContract.IModifyPasswordView {

    /**
     * Falls back to SetPassword when the extra is absent or not a Type. Only ModifyPassword
     * switches the title to the modify wording.
     */
    val type: AuthenticationActivity.Type by lazy {
        intent.getSerializableExtra("type") as? AuthenticationActivity.Type ?: AuthenticationActivity.Type.SetPassword
    }

    override fun createPresenter(): MineContract.IModifyPasswordPresenter {
        return ModifyPasswordPresenter(this)
    }

    override fun initView() {
        config { it.darkFont = true }
        TitleBar.getTitleBar(this, when (type) {
            is AuthenticationActivity.Type.ModifyPassword -> "修改登录密码"
            else -> null
        } ?: "设置登录密码").setStatusColor(Color.TRANSPARENT)
        findViewById<FrameLayout>(R.id.leftImage).singleClick { finishWithAnimation() }
    }

    fun onClick(view: View) {
        // Both fields are trimmed, and each must pass the login-password format, with the same
        // toast for either failure, before equality is compared. Only the first value goes to the
        // presenter, since by then the two are equal.
        val password = findViewById<EditText>(R.id.password).text.toString().trim()
        val confirmPassword = findViewById<EditText>(R.id.confirmPassword).text.toString().trim()
        if (!RegexUtils.isLoginPassword(password)) {
            toast("密码格式不正确！")
            return
        }
        if (!RegexUtils.isLoginPassword(confirmPassword)) {
            toast("密码格式不正确！")
            return
        }
        if (password != confirmPassword) {
            toast("两次输入的密码不一致")
            return
        }
        showProgressDialog("设置中")
        mPresenter?.setLoginPassword(password)
    }

    override fun onSetLoginPassword(result: BaseResult<String>) {
        hideProgressDialog()
        toast(result.msg)
        if (result.isSuccess) {
            SavedData.getInstance().needRefreshMine = true
            // Records that a login password now exists, alongside the refresh flag, before
            // RESULT_OK is set and the screen closes.
            SavedData.getInstance().hasPwdOfLogin = true
            setResult(Activity.RESULT_OK)
            finishWithAnimation()
        }
    }
}
