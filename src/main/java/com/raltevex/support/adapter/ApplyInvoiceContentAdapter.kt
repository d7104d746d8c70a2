/*
 * Renders a single tappable row showing the chosen invoice content type in a vlayout list. The
 * text comes from invoiceContentType, not from the adapter's data. A tap runs clickCallback.
 */
package com.raltevex.support.adapter

import android.content.Context
import android.widget.TextView
import com.alibaba.android.vlayout.layout.SingleLayoutHelper
import com.raltevex.support.R
import com.raltevex.support.ext.singleClick
import com.raltevex.support.holder.RecyclerViewHolder
import com.raltevex.support.inject.ItemView
import com.raltevex.support.util.DimenUtils

@ItemView(R.layout.item_list_apply_invoice_content)
class ApplyInvoiceContentAdapter(
    private val context: Context,
    private val clickCallback: () -> Unit
) : BaseAdapter<String>() {

    /**
     * Assigning a new value stores it and then calls notifyDataSetChanged, so visible rows rebind
     * and onBindViewHolder writes the new text into the content view.
     */
    var invoiceContentType = "\u5546\u54c1\u660e\u7ec6"
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    /**
     * 添加布局
     */
    override fun onCreateLayoutHelper(): SingleLayoutHelper {
        return SingleLayoutHelper().apply {
            setMarginTop(DimenUtils.dip2px(context, 1f))
        }
    }

    override fun setEventListeners(holder: RecyclerViewHolder) {
        // The base listener setup runs first, then the row's click is wired to clickCallback.
        super.setEventListeners(holder)

        holder.itemView.singleClick(clickCallback)
    }

    override fun onBindViewHolder(holder: RecyclerViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)

        // The text view id comes from com.al.open.R, not this module's R, so the inflated layout
        // must contain that id.
        holder.getView<TextView>(com.al.open.R.id.content).text = invoiceContentType
    }

}
