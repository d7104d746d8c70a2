/*
 * Redeems a coupon code to add deduction balance. onClick reads and trims the typed code, warns
 * when it is blank, and otherwise shows a progress dialog and hands the code to the presenter. The
 * presenter answers through onRecharge, which hides the dialog, toasts the returned message and,
 * on success, sets the needRefreshMine flag on the SavedData instance before closing.
 */
package com.raltevex.support.ui.mine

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
import com.raltevex.support.presenter.mine.RechargePresenter
import com.raltevex.support.util.SavedData

/**
 * @Description 抵扣金充值页面。
 *
 */
@ContentView(R.layout.activity_recharge)
class RechargeActivity : MvpActivity<MineContract.IRechargePresenter>(), MineContract.IRechargeView {

    override fun createPresenter(): MineContract.IRechargePresenter {
        return RechargePresenter(this)
    }

    override fun initView() {
        //用于配置当前Activity
        config {
            //深色状态栏
            it.darkFont = true
        }

        TitleBar.getTitleBar(this, "抵扣金充值")
                .setStatusColor()
        findViewById<FrameLayout>(R.id.leftImage).singleClick {
            finishWithAnimation()
        }
    }

    /**
     * 点击后提交优惠券兑换码。
     *
     * @param view 被点击的视图。
     */
    fun onClick(view: View) {
        val couponCode = findViewById<EditText>(R.id.couponCode).text.toString().trim()
        // Trimming first means input made only of spaces counts as blank and never reaches the
        // presenter.
        if (couponCode.isBlank()) {
            toast("请输入优惠券兑换码")
        } else {
            showProgressDialog("兑换中")
            mPresenter?.recharge(couponCode)
        }
    }

    /**
     * 充值结果。
     *
     * @param result 充值结果。
     */
    override fun onRecharge(result: BaseResult<String>) {
        hideProgressDialog()

        // The message is shown for both outcomes; only success closes the page, so after a failure
        // the code can be corrected and sent again.
        toast(result.msg)
        if (result.isSuccess) {
            SavedData.getInstance().needRefreshMine = true
            finishWithAnimation()
        }
    }

}
