/*
 * Lets the user change their display name. initView sets the dark status-bar font, the title and
 * the back button. onClick checks the typed name and asks the presenter to submit it. The
 * presenter's answer comes back through onModifyName, which closes the progress dialog and
 * finishes the screen on success.
 */
package com.raltevex.support.ui.mine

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
import com.raltevex.support.presenter.mine.ModifyNamePresenter
import com.raltevex.support.util.SavedData

@ContentView(R.layout.activity_modify_name)
class ModifyNameActivity : MvpActivity<MineContract.IModifyNamePresenter>(), MineContract.IModifyNameView {

    override fun createPresenter(): MineContract.IModifyNamePresenter {
        return ModifyNamePresenter(this)
    }

    override fun initView() {
        config { it.darkFont = true }
        TitleBar.getTitleBar(this, "设置用户名").setStatusColor(Color.TRANSPARENT)
        findViewById<FrameLayout>(R.id.leftImage).singleClick { finishWithAnimation() }
    }

    fun onClick(view: View) {
        // Whitespace is trimmed first, so input made only of spaces counts as empty and is
        // rejected before any dialog or request.
        val name = findViewById<EditText>(R.id.name).text.toString().trim()
        if (name.isEmpty()) {
            toast("请输入用户名")
            return
        }
        showProgressDialog("修改中")
        mPresenter?.modifyName(name)
    }

    override fun onModifyName(result: BaseResult<String>) {
        // The dialog opened in onClick is hidden and the server message is shown for both
        // outcomes. Only success sets the refresh flag and closes the screen, so after a failure
        // the user stays here to retry.
        hideProgressDialog()
        toast(result.msg)
        if (result.isSuccess) {
            SavedData.getInstance().needRefreshMine = true
            finishWithAnimation()
        }
    }
}
