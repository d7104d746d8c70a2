/*
 * Lets the user replace the saved phone number: it shows the current number, checks the new one,
 * asks the presenter for a verification code, and then submits the number together with that code.
 * The presenter answers through onGetVerificationCode and onModifyTel. Each of these closes the
 * progress dialog that onClick opened and shows the server's message. The first then starts a
 * 60-second resend countdown, and the second, on success, updates SavedData and closes the screen.
 * The countdown subscription is kept in compositeDisposable, and onDestroy clears it so the ticks
 * stop changing views once the screen is gone.
 */
package com.raltevex.support.ui.mine

import android.graphics.Color
import android.view.View
import com.raltevex.network.entity.BaseResult
import com.raltevex.support.R
import com.raltevex.support.base.MvpActivity
import com.raltevex.support.contract.MineContract
import com.raltevex.support.ext.singleClick
import com.raltevex.support.ext.toast
import com.raltevex.support.holder.TitleBar
import com.raltevex.support.inject.ContentView
import com.raltevex.support.presenter.mine.ModifyTelPresenter
import com.raltevex.support.util.CommonUtil
import com.raltevex.support.util.RegexUtils
import com.raltevex.support.util.SavedData
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.activity_modify_tel.*

@ContentView(R.layout.activity_modify_tel)
class ModifyTelActivity : MvpActivity<MineContract.IModifyTelPresenter>(), MineContract.IModifyTelView {
    override fun createPresenter(): MineContract.IModifyTelPresenter = ModifyTelPresenter(this)
    // Holds the countdown subscription so that onDestroy can clear it.
    private val compositeDisposable = CompositeDisposable()
    override fun initView() {
        config { darkFont = true }
        TitleBar.getTitleBar(this, "修改手机号").setStatusColor(0)
        leftImage.singleClick { finishWithAnimation() }
        // Fills the read-only field with the number saved locally, which onModifyTel overwrites
        // after a successful change.
        originalTel.setText(SavedData.getInstance().tel)
    }

    // The new number is read and trimmed once, before the branch, so both paths check the same
    // text. The getRegCode button asks for a code. Any other view id counts as submit, which also
    // needs a non-blank code.
    fun onClick(view: View) {
        val newTel = newTel.text.toString().trim()
        when (view.id) {
            R.id.getRegCode -> {
                if (!RegexUtils.isTel(newTel)) {
                    toast(this, "请输入正确的手机号")
                    return
                }
                showProgressDialog("获取验证码")
                mPresenter?.getVerificationCode(newTel)
            }
            else -> {
                if (!RegexUtils.isTel(newTel)) {
                    toast(this, "请输入正确的手机号")
                    return
                }
                val code = regCode.text.toString().trim()
                if (code.isBlank()) {
                    toast(this, "请输入验证码")
                    return
                }
                showProgressDialog("修改中")
                mPresenter?.modifyTel(newTel, code)
            }
        }
    }


    // Disables the button and counts down once per second. intervalRange emits 0..maxTime, which
    // is maxTime + 1 values, starting at once. With maxTime 60 the label runs from 60S down to 0S
    // over about 60 seconds. doOnComplete then turns the button back on and restores the theme
    // colour and the original text.
    private fun countDown(maxTime: Long) {
        getRegCode.isEnabled = false
        getRegCode.setTextColor(Color.parseColor("#999999"))
        val disposable = Observable.intervalRange(0, maxTime + 1, 0, 1, TimeUnit.SECONDS)
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext { getRegCode.text = "重新获取" + (maxTime - it) + "S" }
            .doOnComplete {
                getRegCode.isEnabled = true
                getRegCode.setTextColor(CommonUtil.getColor(R.color.themeCor))
                getRegCode.text = "获取验证码"
            }
            .doOnSubscribe { compositeDisposable.add(it) }
            .subscribe()
        compositeDisposable.add(disposable)
    }

    override fun onDestroy() {
        super.onDestroy()
        compositeDisposable.clear()
    }

    override fun onGetVerificationCode(result: BaseResult<Any>) {
        hideProgressDialog()
        toast(this, result.msg)
        // Starts the countdown after any reply, because the success flag is not checked on this
        // path.
        countDown(60)
    }

    override fun onModifyTel(result: BaseResult<String>) {
        hideProgressDialog()
        toast(this, result.msg)
        if (result.isSuccess) {
            val savedData = SavedData.getInstance()
            // Marks the Mine page for reload and keeps the saved tel in step with the server.
            savedData.needRefreshMine = true
            savedData.tel = newTel.text.toString().trim()
            finishWithAnimation()
        }
    }
}
