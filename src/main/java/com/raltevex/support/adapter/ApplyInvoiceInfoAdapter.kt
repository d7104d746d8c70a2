/*
 * Binds the apply-invoice form and keeps its state in adapter properties. The picker values are
 * set from outside, and each setter redraws the form. A TextWatcher on each EditText copies typed
 * text into its *Txt property for the screen to read. bindData picks which containers show from
 * mInvoiceType and receiverType alone.
 */
package com.raltevex.support.adapter

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.core.view.isVisible
import com.alibaba.android.vlayout.LayoutHelper
import com.alibaba.android.vlayout.layout.SingleLayoutHelper
import com.raltevex.support.R
import com.raltevex.support.ext.singleClick
import com.raltevex.support.holder.RecyclerViewHolder
import com.raltevex.support.inject.ItemView
import com.raltevex.support.util.DimenUtils

/**
 * The invoice form of the apply-invoice screen: the VAT special invoice fields, or for a normal
 * invoice those of a company or a person title. The three pickers are the screen's; what they pick
 * comes back through address, mInvoiceType and receiverType, and the typed fields are read from the
 * *Txt properties.
 */
@ItemView(R.layout.item_list_apply_invoice_info)
class ApplyInvoiceInfoAdapter(
    private val context: Context,
    private val invoiceTypeClick: () -> Unit,
    private val titleTypeClick: () -> Unit,
    private val addressClick: () -> Unit
) : BaseAdapter<String>() {

    /**
     * Each picker-backed setter calls notifyDataSetChanged, so bindData runs again and the form
     * shows the new value and its containers.
     */
    var address: String = ""
        set(value) {
            field = value
            notifyDataSetChanged()
        }
    /**
     * Only the exact string 增值税专用发票 switches the form to the VAT fields; any other value, this
     * default included, shows the normal-invoice fields.
     */
    var mInvoiceType: String = "电子普通发票"
        set(value) {
            field = value
            notifyDataSetChanged()
        }
    /**
     * Only 单位 shows the company fields; every other value, this default included, shows the
     * personal fields.
     */
    var receiverType: String = "个人"
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    // 增值税专用发票
    var titleVTxt: String? = null
    var taxpayersRegistrationNumberTxt: String? = null
    var telOfCompanyVTxt: String? = null
    var placeOfCompanyVTxt: String? = null
    var bankOfDepositVTxt: String? = null
    var accountOfDepositVTxt: String? = null
    var receiverNameVTxt: String? = null
    var receiverTelVTxt: String? = null
    var addressPostFixVTxt: String? = null

    // 电子普通发票，单位
    var titleCTxt: String? = null
    var dutyParagraphTxt: String? = null
    var toSendEmailCTxt: String? = null
    var placeOfRegisterTxt: String? = null
    var telOfCompanyTxt: String? = null
    var bankOfDepositTxt: String? = null
    var accountOfDepositTxt: String? = null

    // 电子普通发票，个人
    var titleTxt: String? = null
    var toSendEmailTxt: String? = null

    /** Each field's view id with the property its text goes to. */
    private val fields: List<Pair<Int, (String) -> Unit>> = listOf(
        R.id.titleVEt to { s -> titleVTxt = s },
        R.id.taxpayersRegistrationNumberEt to { s -> taxpayersRegistrationNumberTxt = s },
        R.id.telOfCompanyVEt to { s -> telOfCompanyVTxt = s },
        R.id.placeOfCompanyVEt to { s -> placeOfCompanyVTxt = s },
        R.id.bankOfDepositVEt to { s -> bankOfDepositVTxt = s },
        R.id.accountOfDepositVEt to { s -> accountOfDepositVTxt = s },
        R.id.receiverNameVEt to { s -> receiverNameVTxt = s },
        R.id.receiverTelVEt to { s -> receiverTelVTxt = s },
        R.id.addressPostFixVEt to { s -> addressPostFixVTxt = s },
        R.id.titleCEt to { s -> titleCTxt = s },
        R.id.dutyParagraphEt to { s -> dutyParagraphTxt = s },
        R.id.toSendEmailCEt to { s -> toSendEmailCTxt = s },
        R.id.placeOfRegisterEt to { s -> placeOfRegisterTxt = s },
        R.id.telOfCompanyEt to { s -> telOfCompanyTxt = s },
        R.id.bankOfDepositEt to { s -> bankOfDepositTxt = s },
        R.id.accountOfDepositEt to { s -> accountOfDepositTxt = s },
        R.id.titleEt to { s -> titleTxt = s },
        R.id.toSendEmailEt to { s -> toSendEmailTxt = s }
    )

    /**
     * SingleLayoutHelper lays the adapter out as one vlayout block, set 10dp below the previous
     * block.
     */
    override fun onCreateLayoutHelper(): LayoutHelper {
        return SingleLayoutHelper().apply {
            setMarginTop(DimenUtils.dip2px(context, 10f))
        }
    }

    override fun setEventListeners(holder: RecyclerViewHolder) {
        super.setEventListeners(holder)
        holder.getView<TextView>(R.id.invoiceTypeTxt).singleClick(invoiceTypeClick)
        holder.getView<TextView>(R.id.receiverTypeTxt).singleClick(titleTypeClick)
        holder.getView<TextView>(R.id.regionTxt).singleClick(addressClick)
        // Each watcher writes through its setter lambda, so the properties track the EditTexts;
        // bindData never writes them back into the views.
        fields.forEach { (id, setter) ->
            holder.getView<EditText>(id).addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(s: Editable?) {
                    // A null Editable becomes an empty string, so a field the user touched reads
                    // as text or empty, while one never touched stays null.
                    setter(s?.toString() ?: "")
                }
            })
        }
    }

    override fun bindData(holder: RecyclerViewHolder, position: Int, entity: String) {
        super.bindData(holder, position, entity)
        // vat chooses between the VAT container and the normal one, and in the normal case
        // receiverType then picks company or personal; e.g. 电子普通发票 with 单位 shows normalContainer
        // and companyContainer.
        val vat = mInvoiceType == "增值税专用发票"
        holder.getView<TextView>(R.id.invoiceTypeTxt).text = mInvoiceType
        holder.getView<TextView>(R.id.receiverTypeTxt).text = receiverType
        holder.getView<TextView>(R.id.regionTxt).text = address
        holder.getView<View>(R.id.vatContainer).isVisible = vat
        holder.getView<View>(R.id.normalContainer).isVisible = !vat
        // Hidden containers keep their EditText contents and properties, so switching types back
        // shows the earlier input again.
        holder.getView<View>(R.id.companyContainer).isVisible = receiverType == "单位"
        holder.getView<View>(R.id.personalContainer).isVisible = receiverType != "单位"
    }
}
