/*
 * Collects invoice details for a set of orders and submits an invoice application through the
 * presenter. One RecyclerView stacks four adapters: goods summary, invoice information form,
 * content choice and confirm button. The info and content adapters call back here when a picker or
 * the address dialog is needed, and the confirm adapter triggers submit. Picker results are routed
 * by the shared currentOperateType, which each callback sets just before opening the picker.
 * Network results arrive in onGetCityListData and onApplyInvoice, and each of these hides the
 * progress dialog shown before its request.
 */
package com.raltevex.support.ui.mine

import android.app.Activity
import android.graphics.Color
import android.view.WindowManager
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.blankj.utilcode.util.KeyboardUtils
import com.raltevex.network.entity.BaseResult
import com.raltevex.support.R
import com.raltevex.support.adapter.ApplyInvoiceConfirmAdapter
import com.raltevex.support.adapter.ApplyInvoiceContentAdapter
import com.raltevex.support.adapter.ApplyInvoiceGoodsAdapter
import com.raltevex.support.adapter.ApplyInvoiceInfoAdapter
import com.raltevex.support.application.HttpRequest
import com.raltevex.support.base.MvpActivity
import com.raltevex.support.contract.MineContract
import com.raltevex.support.dialog.ChooseAddressDialog
import com.raltevex.support.entity.CityItem
import com.raltevex.support.ext.isNull
import com.raltevex.support.ext.singleClick
import com.raltevex.support.ext.toast
import com.raltevex.support.holder.TitleBar
import com.raltevex.support.inject.ContentView
import com.raltevex.support.presenter.mine.ApplyInvoicePresenter
import com.raltevex.support.util.CommonUtil

@ContentView(R.layout.activity_common_recyclerview)
class ApplyInvoiceActivity : MvpActivity<MineContract.IApplyInvoicePresenter>(),
    MineContract.IApplyInvoiceView {

    /**
     * Because this state sits in the companion object, currentOperateType is shared by every
     * instance of the activity. Each picker callback sets it right before showing a picker, and
     * the picker listener reads it to decide which field the chosen index updates.
     */
    companion object {

        //--------------------------------标识------------------------------
        val operateType =
            listOf("invoiceType", "receiverType", "invoiceContent")
        var currentOperateType = operateType[0]
    }


    /**
     * Set only by callback after a region is picked in ChooseAddressDialog, and null until then;
     * submit requires it when invoiceType is not the first entry of invoiceTypeList.
     */
    private var cityItem: CityItem? = null
    /**
     * The as? cast gives null when the extra is absent or is not an ArrayList, and the elvis then
     * falls back to an empty list, in which case submit adds no oid entries.
     */
    private val orderIdList: ArrayList<String> by lazy {
        (intent.getSerializableExtra("orderIdList") as? ArrayList<String>)
            ?: ArrayList()
    }
    /**
     * These three intent strings may be null; goodsAdapter replaces each null with an empty
     * string.
     */
    private val totalAmount by lazy {
        intent.getStringExtra("totalAmount")
    }
    private val goodsImage by lazy {
        intent.getStringExtra("goodsImage")
    }
    private val parentOrderNo by lazy {
        intent.getStringExtra("parentOrderNo")
    }
    private val goodsAdapter: ApplyInvoiceGoodsAdapter by lazy {
        ApplyInvoiceGoodsAdapter(this, goodsImage ?: "", parentOrderNo ?: "", totalAmount ?: "")
    }
    /**
     * The three lambdas handle, in order, the invoice type row, the title type row and the
     * receiving address row of the form.
     */
    private val infoAdapter: ApplyInvoiceInfoAdapter by lazy {
        ApplyInvoiceInfoAdapter(this, {
            infoInvoiceTypeCallback()
        }, {
            infoInvoiceTitleCallback()
        }, {
            infoReceiveAddressCallback()
        })
    }

    private val contentAdapter: ApplyInvoiceContentAdapter by lazy {
        ApplyInvoiceContentAdapter(this) {
            invoiceContentTypeCallback()
        }
    }
    private val confirmAdapter: ApplyInvoiceConfirmAdapter by lazy {
        ApplyInvoiceConfirmAdapter(this) {
            submit()
        }
    }
    private val orderId by lazy { intent.getStringExtra("") }
    /**
     * 地址选择器数据
     */
    private val cityItemList: MutableList<CityItem> = ArrayList()

    //--------------------------变量-----------------------------------
    /**
     * 发票类型
     */
    private val invoiceTypeList = listOf("电子普通发票", "增值税专用发票")

    /**
     * 抬头类型
     */
    private val receiverTypeList = listOf("单位", "个人")

    /**
     * 发票内容
     */
    private val invoiceContentTypeList = listOf("商品明细", "商品内容")

    /**
     * These defaults equal invoiceTypeList[0], receiverTypeList[1] and invoiceContentTypeList[0].
     * They choose the submit branch and the content value until the user picks something else in a
     * picker.
     */
    private var invoiceType = "电子普通发票"
    private var receiverType = "个人"
    private var invoiceContentType = "商品明细"

    override fun createPresenter(): MineContract.IApplyInvoicePresenter =
        ApplyInvoicePresenter(this)

    override fun initView() {
        // Dark status bar text is switched on before the title bar is made transparent over the
        // page.
        config {
            it.darkFont = true
        }
        TitleBar.getTitleBar(this, "申请开票").setStatusColor(Color.TRANSPARENT)
        findViewById<FrameLayout>(R.id.leftImage).singleClick {
            finishWithAnimation()
        }
        // ADJUST_PAN makes the window pan rather than resize when the keyboard opens over the form
        // fields.
        window.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
        )
        //---------------------适配器绑定--------------------------
        CommonUtil.attachAdapterForRecyclerView(
            findViewById<RecyclerView>(
                R.id.recyclerView
            )
        ) {
            // The lazy adapters are first created here, when this lambda runs.
            listOf(goodsAdapter, infoAdapter, contentAdapter, confirmAdapter)
        }
        //---------------------数据填充---------------------------
        goodsAdapter.refresh(listOf("ss"))
        infoAdapter.refresh(listOf("ss"))
        contentAdapter.refresh(listOf("ss"))
        confirmAdapter.refresh(listOf("ss"))
    }

    /**
     * Only the region name is shown in the form; the whole CityItem is kept so that submit can
     * validate it and send its name as province.
     */
    private fun callback(cityItem: CityItem) {
        this.cityItem = cityItem
        infoAdapter.address = cityItem.name
    }

    //--------------------------处理回调------------------------------------------
    private fun infoInvoiceTypeCallback() {
        currentOperateType = operateType[0]
        showOptionsPickerDialog("请选择发票类型", invoiceTypeList)
    }

    private fun infoInvoiceTitleCallback() {
        currentOperateType = operateType[1]
        showOptionsPickerDialog("请选择抬头类型", receiverTypeList)
    }

    private fun infoReceiveAddressCallback() {
        // The keyboard is hidden first so that it does not stay open over the address popup.
        KeyboardUtils.hideSoftInput(this)
        // The first tap starts a city list request, and onGetCityListData then opens the dialog.
        // Later taps reuse the cached cityItemList without another request.
        if (cityItemList.isEmpty()) {
            showProgressDialog("加载中")
            mPresenter?.getCityListData()
        } else
            ChooseAddressDialog(this, cityItemList) {
                callback(it)
            }.showPopupWindow()
    }

    private fun invoiceContentTypeCallback() {
        currentOperateType = operateType[2]
        showOptionsPickerDialog("请选择发票内容", invoiceContentTypeList)
    }


    /**
     * A new picker is built on every call. Its listener maps options1, the index picked in the
     * list passed as options, onto the field chosen by currentOperateType. For example,
     * infoInvoiceTitleCallback sets operateType[1] and shows receiverTypeList; picking index 0
     * then stores receiverTypeList[0] in receiverType and in infoAdapter.receiverType.
     */
    private fun showOptionsPickerDialog(
        title: String,
        options: List<String>
    ) {
        val pvOptions =
            OptionsPickerBuilder(this, OnOptionsSelectListener { options1, option2, options3, v ->
                when (operateType.indexOf(currentOperateType)) {
                    0 -> {
                        invoiceType = invoiceTypeList[options1]
                        infoAdapter.mInvoiceType = invoiceType
                    }
                    1 -> {
                        receiverType = receiverTypeList[options1]
                        infoAdapter.receiverType = receiverType
                    }
                    2 -> {
                        invoiceContentType =
                            invoiceContentTypeList[options1]
                        contentAdapter.invoiceContentType =
                            invoiceContentType
                    }
                }

            }).setCancelText("取消")
                .setSubmitText("确定")
                .setTitleText(title)
                .setTitleSize(17)
                .setTitleColor(Color.parseColor("#ff333333"))
                .setOutSideCancelable(true)
                .setCancelColor(Color.parseColor("#FF1776D4"))
                .setSubmitColor(Color.parseColor("#FF1776D4"))
                .setSubCalSize(16)
                .setDividerColor(CommonUtil.getColor(R.color.dividerCor))
                .setContentTextSize(15).setCyclic(false, false, false)
                .build<String>()

        // setPicker is given a single list, so only the first wheel has data and only options1 is
        // used by the listener.
        pvOptions.setPicker(options)
        pvOptions.show()
    }

    /**
     * 申请开票
     */
    private fun submit() {
        // apply is inline, so each return below leaves submit itself and no request is sent.
        // Validation stops at the first blank field in the order written and shows a toast naming
        // it.
        HttpRequest().apply {
            // Any choice other than invoiceTypeList[0] takes this branch. It sends invoice_type 2
            // and requires company, bank, receiver and mailing address fields.
            if (invoiceType != invoiceTypeList[0]) {
                put("invoice_type", "2")
                //----------检验------------
                when {
                    infoAdapter.titleVTxt.isNullOrBlank() -> {
                        toast(
                            this@ApplyInvoiceActivity,
                            "请填写发票抬头"
                        )
                        return
                    }
                    infoAdapter.taxpayersRegistrationNumberTxt.isNullOrBlank() -> {
                        toast(
                            this@ApplyInvoiceActivity,
                            "请填写纳税人识别号"
                        )
                        return
                    }
                    infoAdapter.telOfCompanyVTxt.isNullOrBlank() -> {
                        toast(
                            this@ApplyInvoiceActivity,
                            "请填写单位电话"
                        )
                        return
                    }
                    infoAdapter.placeOfCompanyVTxt.isNullOrBlank() -> {
                        toast(
                            this@ApplyInvoiceActivity,
                            "请填写单位地址"
                        )
                        return
                    }

                    infoAdapter.bankOfDepositVTxt.isNullOrBlank() -> {
                        toast(
                            this@ApplyInvoiceActivity,
                            "请填写开户银行"
                        )
                        return
                    }
                    infoAdapter.accountOfDepositVTxt.isNullOrBlank() -> {
                        toast(
                            this@ApplyInvoiceActivity,
                            "请填写银行账号"
                        )
                        return
                    }
                    infoAdapter.receiverNameVTxt.isNullOrBlank() -> {
                        toast(
                            this@ApplyInvoiceActivity,
                            "请填写收件人"
                        )
                        return
                    }
                    infoAdapter.receiverTelVTxt.isNullOrBlank() -> {
                        toast(
                            this@ApplyInvoiceActivity,
                            "请填写收件人联系电话"
                        )
                        return
                    }

                    // A region must have been chosen, and its name must not be blank.
                    cityItem.isNull() || cityItem?.name.isNullOrBlank() -> {
                        toast(
                            this@ApplyInvoiceActivity,
                            "请选择地区"
                        )
                        return
                    }
                    infoAdapter.addressPostFixVTxt.isNullOrBlank() -> {
                        toast(
                            this@ApplyInvoiceActivity,
                            "请填写详细地址"
                        )
                        return
                    }
                }
                //-----------添加参数--------------
                put("ascription",
                    infoAdapter.titleVTxt)
                put(
                    "tax_id", infoAdapter.taxpayersRegistrationNumberTxt
                )
                put("landline", infoAdapter.telOfCompanyVTxt)
                put("address", infoAdapter.placeOfCompanyVTxt)
                put("bank", infoAdapter.bankOfDepositVTxt)
                put("bank_card", infoAdapter.accountOfDepositVTxt)

                put("name", infoAdapter.receiverNameVTxt)
                put("phone", infoAdapter.receiverTelVTxt)
                // cityItem has already passed the region check above, so the elvis fallback only
                // satisfies the nullable type.
                put("province", cityItem?.name ?: "")
                put("street", infoAdapter.addressPostFixVTxt)
            } else {
                // invoiceTypeList[0] sends invoice_type 1. The title type then picks the form:
                // receiverTypeList[0] sends ascription_type 2 with title, tax number and email,
                // and any other choice sends ascription_type 1 with only title and email.
                put("invoice_type", "1")
                if (receiverType == receiverTypeList[0]) {
                    put("ascription_type", "2")
                    when {
                        infoAdapter.titleCTxt.isNullOrBlank() -> {
                            toast(
                                this@ApplyInvoiceActivity,
                                "请填写发票抬头"
                            )
                            return
                        }

                        infoAdapter.dutyParagraphTxt.isNullOrBlank() -> {
                            toast(
                                this@ApplyInvoiceActivity,
                                "请填写税号"
                            )
                            return
                        }
                        infoAdapter.toSendEmailCTxt.isNullOrBlank() -> {
                            toast(
                                this@ApplyInvoiceActivity,
                                "请填写收票邮箱"
                            )
                            return
                        }
                    }
                    //--------------------可选参数------------------
                    if (infoAdapter.placeOfRegisterTxt.isNullOrBlank().not())
                        put("address", infoAdapter.placeOfRegisterTxt)
                    if (infoAdapter.telOfCompanyTxt.isNullOrBlank().not())
                        put("landline", infoAdapter.telOfCompanyTxt)
                    if (infoAdapter.bankOfDepositTxt.isNullOrBlank().not())
                        put("bank", infoAdapter.bankOfDepositTxt)
                    if (infoAdapter.accountOfDepositTxt.isNullOrBlank().not())
                        put("bank_card", infoAdapter.accountOfDepositTxt)
                    put("ascription", infoAdapter.titleCTxt)
                    put("tax_id", infoAdapter.dutyParagraphTxt)
                    put("e_mail", infoAdapter.toSendEmailCTxt)
                } else {
                    // This branch reads titleTxt and toSendEmailTxt, which are separate fields
                    // from the titleCTxt and toSendEmailCTxt read in the branch above.
                    put("ascription_type", "1")
                    when {
                        infoAdapter.titleTxt.isNullOrBlank() -> {
                            toast(
                                this@ApplyInvoiceActivity,
                                "请填写发票抬头"
                            )
                            return
                        }
                        infoAdapter.toSendEmailTxt.isNullOrBlank() -> {
                            toast(
                                this@ApplyInvoiceActivity,
                                "请填写收票邮箱"
                            )
                            return
                        }
                    }
                    put("ascription", infoAdapter.titleTxt)
                    put("e_mail", infoAdapter.toSendEmailTxt)
                }
            }
            // Each order id gets an indexed key in list order; for ids a and b the request holds
            // oid[0]=a and oid[1]=b.
            var i = 0
            orderIdList.forEach {
                put("oid[$i]", it)
                i++
            }
            // The content choice is sent in every branch, from the value last picked or the
            // default.
            put("content", invoiceContentType)
            // The progress dialog shown here is hidden in onApplyInvoice when the presenter
            // reports back.
            showProgressDialog("申请开票")
            mPresenter?.applyInvoice(this)
        }
    }

    //---------------------------回调区域--------------------------------------
    override fun onGetCityListData(result: BaseResult<List<CityItem>>) {
        // On success with non-null data, the list is cached and the address dialog opens at once.
        // Null data closes the loading state without showing anything, and a failure shows the
        // server message.
        hideProgressDialog()
        if (result.isSuccess()) {
            result.data?.let {
                // infoReceiveAddressCallback only requests the list while the cache is empty, so
                // this addAll fills the cache the first time the list is loaded.
                cityItemList.addAll(it)
                ChooseAddressDialog(this, it) { callback(it) }
                    .showPopupWindow()
            }
        } else toast(this, result.msg)
    }

    /**
     * 申请开票回调
     * @param result BaseResult<Any>
     */
    override fun onApplyInvoice(result: BaseResult<Any>) {
        hideProgressDialog()
        // The message is shown on both success and failure. Only success returns RESULT_OK to the
        // caller and closes the page.
        toast(this, result.msg)
        if (result.isSuccess()) {
            setResult(Activity.RESULT_OK)
            finishWithAnimation()
        }
    }
}
