/*
 * Settings screen where each account or cache action goes through a confirmation dialog before the
 * presenter is asked to do it. Results come back through the view callbacks below. For logout and
 * account deletion, the confirm handler shows a progress dialog and the matching callback hides
 * it, so the pair must be changed together. A successful logout clears stored user info and opens
 * the login screen. A successful account deletion exits the app. A failure keeps the user on this
 * screen and shows the server message.
 */
package com.raltevex.support.ui.mine

import android.widget.FrameLayout
import android.widget.TextView
import com.raltevex.network.entity.BaseResult
import com.raltevex.support.R
import com.raltevex.support.application.MyApp
import com.raltevex.support.base.MvpActivity
import com.raltevex.support.contract.MineContract
import com.raltevex.support.dialog.MessageDialog
import com.raltevex.support.ext.singleClick
import com.raltevex.support.ext.toast
import com.raltevex.support.holder.TitleBar
import com.raltevex.support.inject.ContentView
import com.raltevex.support.presenter.mine.SettingPresenter
import com.raltevex.support.util.SavedData
import com.raltevex.support.widget.ShadowTextView

@ContentView(R.layout.activity_setting)
class SettingActivity :
    MvpActivity<MineContract.ISettingPresenter>(),
    MineContract.ISettingView
{

    override fun createPresenter(): MineContract.ISettingPresenter {
        return SettingPresenter(this)
    }

    override fun initView() {

        config { darkFont = true }
        TitleBar.getTitleBar(this, "设置")
            .setStatusColor()

        findViewById<FrameLayout>(R.id.leftImage).singleClick {
            finishWithAnimation()
        }

        findViewById<TextView>(R.id.clearCache).singleClick {
            MessageDialog.build(this)
                .setTitle("温馨提示")
                .setMessage("当前含有${mPresenter?.getCacheSize()}缓存")
                .setCancelButton("取消")
                .setConfirmButton("清除缓存") {
                    mPresenter?.clearCache()
                }.showPopupWindow()
        }

        //注销账号
        findViewById<TextView>(R.id.logoutForever).singleClick {
            MessageDialog.build(this)
                .setTitle("温馨提示")
                .setMessage("注销账号将删除您在平台的所有数据")
                .setConfirmButton("确定注销") {
                    // The progress dialog is opened here and closed only in onLogoutForever, so a
                    // presenter that never calls back leaves it showing.
                    showProgressDialog("账号注销")
                    mPresenter?.logoutForever()
                }.show()
        }

        //关于我们
        findViewById<ShadowTextView>(R.id.about).singleClick {
            jumpActivityWithAnimation(AboutActivity::class.java)
        }

        //退出登录
        findViewById<ShadowTextView>(R.id.logout).singleClick {
            MessageDialog.build(this)
                .setTitle("温馨提示")
                .setMessage("退出登录将返回登录界面")
                .setConfirmButton("退出登录") {
                    showProgressDialog("退出登录")
                    mPresenter?.logout()
                }.show()
        }

    }


    override fun onLogout(result: BaseResult<String>) {
        hideProgressDialog()
        // On failure the stored session is left untouched, so the user stays logged in and can try
        // again.
        if (result.isSuccess()) {
            // User info is cleared before the login screen is started, and only on success.
            SavedData.getInstance().clearUserInfo()
            MyApp.startLoginActivity()
        } else {
            toast(result.msg)
        }
    }

    override fun onLogoutForever(result: BaseResult<String>) {
        hideProgressDialog()
        // The server message is shown for both outcomes, before the app exits on success.
        toast(result.msg)
        if (result.isSuccess()) {
            MyApp.exit()
        }
    }

    override fun onRefreshCache(result: BaseResult<String>) {
    }

    override fun onClearCache(result: BaseResult<String>) {
        // The toast extension is called on the result data, so when data is null the text is not
        // shown.
        result.data?.toast("清除成功")
    }



}
