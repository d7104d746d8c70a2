/*
 * Shows the details of one invoice, chosen by the "invoiceId" intent extra. initData asks the
 * presenter for the data, and the presenter answers through onGetInvoiceDetailData. That callback
 * ends any pull-to-refresh, picks a loading-service view from the result code and, on success,
 * fills the text views and stores the entity. The stored entity then decides whether the
 * view-invoice button opens SeeInvoiceActivity or shows a toast.
 */
package com.raltevex.support.ui.mine

import android.content.Intent

import com.raltevex.network.entity.BaseResult
import com.raltevex.support.R
import com.raltevex.support.application.MyApp
import com.raltevex.support.base.MvpActivity
import com.raltevex.support.contract.MineContract
import com.raltevex.support.entity.InvoiceDetailEntity
import com.raltevex.support.ext.isNull
import com.raltevex.support.ext.singleClick
import com.raltevex.support.ext.toast
import com.raltevex.support.holder.TitleBar
import com.raltevex.support.inject.ContentView
import com.raltevex.support.loading.callback.EmptyCallback
import com.raltevex.support.loading.callback.FailureCallback
import com.raltevex.support.loading.callback.LocalErrorCallback
import com.raltevex.support.loading.callback.NetworkErrorCallback
import com.raltevex.support.loading.callback.ServerErrorCallback
import com.raltevex.support.presenter.mine.InvoiceDetailPresenter
import kotlinx.android.synthetic.main.activity_invoice_detail.*

@ContentView(R.layout.activity_invoice_detail)
class InvoiceDetailActivity : MvpActivity<MineContract.IInvoiceDetailPresenter>(), MineContract.IInvoiceDetailView {
    // Stays null until a successful result with data arrives, and the view-invoice click reads its
    // status.
    private var entity: InvoiceDetailEntity? = null
    // Read from the intent only on first access, and it is null if the extra is missing.
    private val invoiceId by lazy { intent.getStringExtra("invoiceId") }
    override fun createPresenter(): MineContract.IInvoiceDetailPresenter = InvoiceDetailPresenter(this)
    override fun initView() {
        config {
            it.setDarkFont(true)
        }
        "发票详情".run {
            TitleBar.getTitleBar(this@InvoiceDetailActivity, this).setStatusColor(0)
        }
        leftImage.singleClick {
            finishWithAnimation()
        }
        seeInvoice.singleClick {
            // The image screen opens only once an entity is loaded and its status is exactly 2.
            // Before the first successful load, or with status 1, the toast is shown instead.
            if (!entity.isNull() && entity?.status == 2) {
                Intent(this, SeeInvoiceActivity::class.java).run {
                    // Passes the same id on so the next screen can request the invoice by it.
                    putExtra("invoiceId", invoiceId)
                    jumpActivityWithAnimation(this)
                }
            } else {
                toast("开票中，暂无法查看发票图片")
            }
        }
        // Sets up the empty state with a placeholder image and message, which is used when a
        // successful result carries no data.
        configLoading(contentView) {
            get(EmptyCallback::class.java)
                    .setEmptyViewData(R.mipmap.ic_non_data, "暂无发票信息")
        }
        // Pulling to refresh reruns the whole request through initData.
        srl.setOnRefreshListener { initData() }
    }

    override fun initData() {
        super.initData()
        // A missing id is sent as an empty string, so the request is still made.
        mPresenter?.getInvoiceDetailData(invoiceId ?: "")
    }

    override fun onGetInvoiceDetailData(result: BaseResult<InvoiceDetailEntity>) {
        // Everything here runs only when loadingService is non-null. Otherwise the result is
        // dropped and the refresh indicator is left running.
        loadingService?.run {
            srl?.run {
                // Ends the refresh as succeeded or failed, then allows pulling again.
                finishRefresh(result.isSuccess)
                setEnableRefresh(true)
            }
            when (result.code) {
                BaseResult.SUCCESS_CODE -> {
                    showSuccess()
                    result.data?.run {
                        entity = this
                        // The order-number field shows the invoice id passed in, not a field of
                        // the entity.
                        orderNo.text = invoiceId
                        // Only status 1 gets the pending label, and any other value, such as 2,
                        // shows the issued label.
                        this@InvoiceDetailActivity.status.text = if (status == 1) {
                            "待开票"
                        } else
                            "已开票"
                        this@InvoiceDetailActivity.orderCreateTime.text = orderCreateTime
                        // The type is compared as the string "1", and every other value shows the
                        // special VAT invoice label.
                        this@InvoiceDetailActivity.invoiceType.text = if (invoiceType == "1") {
                            "电子普通发票"
                        } else {
                            "增值税专用发票"
                        }
                        this@InvoiceDetailActivity.invoiceTitle.text = title
                        this@InvoiceDetailActivity.invoiceTxt.text = content
                        taxpayersRegistrationNumber.text = taxId
                    }
                    // A success with null data switches to the empty view, and entity keeps
                    // whatever it held before.
                    if (result.data.isNull()) {
                        showCallback(EmptyCallback::class.java)
                    }
                }
                BaseResult.FAILURE_CODE -> {
                    get(FailureCallback::class.java).setFailureViewData(result.msg)
                    showCallback(FailureCallback::class.java)
                }
                BaseResult.NETWORK_ERROR_CODE -> {
                    get(NetworkErrorCallback::class.java).setNetworkErrorViewData(result.msg)
                    showCallback(NetworkErrorCallback::class.java)
                }
                BaseResult.SERVER_ERROR_CODE -> {
                    get(ServerErrorCallback::class.java).setServeErrorViewData(result.msg)
                    showCallback(ServerErrorCallback::class.java)
                }
                BaseResult.LOCAL_ERROR_CODE -> {
                    get(LocalErrorCallback::class.java).setLocalErrorViewData(result.msg)
                    showCallback(LocalErrorCallback::class.java)
                }
                BaseResult.NEED_LOGIN_CODE -> {
                    // Needing login opens the login screen and leaves the current loading view
                    // unchanged.
                    MyApp.startLoginActivity()
                }
                else -> {
                    get(FailureCallback::class.java).setFailureViewData(result.msg)
                    // Unknown codes are shown the same way as a failure, with the server message.
                    showCallback(FailureCallback::class.java)
                }
            }
        }
    }
}
