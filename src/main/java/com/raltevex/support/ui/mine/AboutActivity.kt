/*
 * Shows the about screen with a version label, an update check and two web-page links, and handles
 * the update result. Tapping update shows a progress dialog and asks the presenter to check the
 * version; the presenter reports back through onCheckUpdate. That method hides the dialog and
 * either toasts the error message or, when a download URL is present, calls showUpdateDialog.
 * showUpdateDialog goes on only for a logged-in user and requests write-storage permission before
 * handing the entity to UpdateUtil.
 */
package com.raltevex.support.ui.mine

import android.Manifest
import com.raltevex.network.entity.BaseResult
import com.raltevex.support.R
import com.raltevex.support.base.MvpActivity
import com.raltevex.support.contract.MineContract
import com.raltevex.support.entity.AppVersionEntity
import com.raltevex.support.ext.singleClick
import com.raltevex.support.ext.toast
import com.raltevex.support.holder.TitleBar
import com.raltevex.support.inject.ContentView
import com.raltevex.support.presenter.mine.AboutUsPresenter
import com.raltevex.support.ui.usual.WebActivity
import com.raltevex.support.util.CommonUtil
import com.raltevex.support.util.SavedData
import com.raltevex.support.util.UpdateUtil
import kotlinx.android.synthetic.main.activity_about.*

@ContentView(R.layout.activity_about)
class AboutActivity : MvpActivity<MineContract.IAboutUsPresenter>(), MineContract.IAboutUsView {

    // The presenter receives this activity as its view, which is how the result of checkVersion
    // returns to onCheckUpdate.
    override fun createPresenter(): MineContract.IAboutUsPresenter {
        return AboutUsPresenter(this)
    }

    override fun initView() {
        config {
            it.darkFont = true
        }
        TitleBar.getTitleBar(this, "关于我们").setStatusColor()
        leftImage.singleClick { finishWithAnimation() }
        versionCode.text = "v1.2.2"
        update.singleClick {
            showProgressDialog("检测中")
            mPresenter?.checkVersion()
        }
        policy.singleClick {
            jumpActivityWithAnimation(
                WebActivity.openUrl(
                    this,
                    "http://app.example:8080/privacy_policy.html"
                )
            )
        }
        agree.singleClick {
            jumpActivityWithAnimation(
                WebActivity.openUrl(
                    this,
                    "http://app.example:8080/registration_agreement.html"
                )
            )
        }
    }

    // The progress dialog is hidden before the branch, so it closes on both success and failure.
    override fun onCheckUpdate(result: BaseResult<AppVersionEntity>) {
        hideProgressDialog()
        if (result.isSuccess) {
            val data = result.data
            val downUrl = data?.downUrl
            // A null data object also gives a null downUrl, so a successful result without data or
            // with a blank URL shows nothing at all.
            if (downUrl.isNullOrBlank().not()) {
                showUpdateDialog(data)
            }
        } else
            toast(this, result.msg)
    }

    private fun showUpdateDialog(appVersionEntity: AppVersionEntity?) {
        // Users who are not logged in get no update prompt, even when a download URL exists.
        if (!SavedData.getInstance().hasLoginIn()) return
        appVersionEntity?.let { entity ->
            val permissions = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            // The entity's forceUpdate flag is passed to the permission helper, and
            // UpdateUtil.showUpdateDialog runs only inside the callback given to that helper.
            CommonUtil.askRuntimePermissions(
                this,
                permissions,
                entity.forceUpdate,
                "您已经拒绝了写入存储权限，且不再提示授权，导致应用无法更新。为保证您使用到我们最新的服务，请您到应用详情界面为应用授权!",
                "应用更新需要写入存储权限，若您不为应用授权，可能导致您无法使用应用，请您为应用授权!",
                "应用更新需要写入存储权限，请您为应用授权。您可以选择拒绝授权且不再询问，应用将不再提示您为应用授权。"
            ) {
                UpdateUtil.showUpdateDialog(entity)
            }
        }
    }
}
