/*
 * Screen for entering the courier company and tracking number of a refund return. The receiver's
 * name, address and phone come from intent extras and are only displayed. On confirm, both inputs
 * are checked, a progress dialog opens, and the presenter is given oid, company and logistics_no.
 * The reply arrives in onWriteExpressInfo, which closes the dialog and shows the server message.
 */
package com.raltevex.support.ui.mine

import android.app.Activity
import android.graphics.Color
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import com.raltevex.network.entity.BaseResult
import com.raltevex.support.R
import com.raltevex.support.application.HttpRequest
import com.raltevex.support.base.MvpActivity
import com.raltevex.support.contract.MineContract
import com.raltevex.support.ext.singleClick
import com.raltevex.support.ext.toast
import com.raltevex.support.holder.TitleBar
import com.raltevex.support.inject.ContentView
import com.raltevex.support.presenter.mine.WriteExpressInfoPresenter
import com.noober.background.view.BLTextView

/**
 * 填写物流信息
 */
@ContentView(R.layout.activity_write_express_info)
class WriteExpressInfoActivity : MvpActivity<MineContract.IWriteExpressInfoPresenter>(),
    MineContract.IWriteExpressInfoView {

    /**
     * Extras are read lazily on first use, and each is null if the caller did not supply it.
     */
    private val orderId by lazy { intent.getStringExtra("orderId") }
    private val receiverName by lazy { intent.getStringExtra("receiverName") }
    private val receiverTel by lazy { intent.getStringExtra("receiverTel") }
    private val receiverAddress by lazy { intent.getStringExtra("receiverAddress") }

    override fun createPresenter(): MineContract.IWriteExpressInfoPresenter {
        return WriteExpressInfoPresenter(this)
    }

    override fun initView() {
        config {
            darkFont = true
        }
        TitleBar.getTitleBar(this, "申请退款(填写物流)").setStatusColor(Color.TRANSPARENT)
        findViewById<FrameLayout>(R.id.leftImage).singleClick {
            finishWithAnimation()
        }
        findViewById<TextView>(R.id.sellerName).text = receiverName
        findViewById<TextView>(R.id.address).text = receiverAddress
        findViewById<TextView>(R.id.tel).text = receiverTel
        findViewById<BLTextView>(R.id.confirmBtn).singleClick {
            // Both inputs are trimmed, so whitespace-only entries count as blank. The company is
            // checked before the number, so only the first missing field is reported.
            val name = findViewById<EditText>(R.id.expressName).text.toString().trim()
            val no = findViewById<EditText>(R.id.expressNo).text.toString().trim()
            if (name.isBlank()) {
                toast("请填写物流公司")
                return@singleClick
            }
            if (no.isBlank()) {
                toast("请填写物流单号")
                return@singleClick
            }
            // This dialog stays up until onWriteExpressInfo hides it.
            showProgressDialog("提交中")
            mPresenter?.writeExpressInfo(HttpRequest().apply {
                put("oid", orderId)
                put("company", name)
                put("logistics_no", no)
            })
        }
    }

    override fun onWriteExpressInfo(result: BaseResult<Any>) {
        hideProgressDialog()
        // Both branches show the server's message. Only success sets RESULT_OK for the caller and
        // closes the screen; on failure the inputs stay so the user can retry.
        if (result.isSuccess) {
            toast(result.msg)
            setResult(Activity.RESULT_OK)
            finishWithAnimation()
        } else {
            toast(result.msg)
        }
    }
}
