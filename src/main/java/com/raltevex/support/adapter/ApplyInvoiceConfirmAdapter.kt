/*
 * Shows a single submit-button row in a vlayout list, with its own top and bottom margins, and
 * runs the supplied submitBlock when that row is tapped.
 */
package com.raltevex.support.adapter

import android.content.Context
import com.alibaba.android.vlayout.LayoutHelper
import com.alibaba.android.vlayout.layout.SingleLayoutHelper
import com.raltevex.support.R
import com.raltevex.support.ext.singleClick
import com.raltevex.support.holder.RecyclerViewHolder
import com.raltevex.support.inject.ItemView
import com.raltevex.support.util.DimenUtils

@ItemView(R.layout.item_list_apply_invoice_confirm_btn)
class ApplyInvoiceConfirmAdapter(
    private val context: Context,
    private val submitBlock: () -> Unit
) : BaseAdapter<String>() {

    /**
     * 添加布局
     */
    override fun onCreateLayoutHelper(): LayoutHelper {
        return SingleLayoutHelper().apply {
            // The margins start from 10 and 33 dp values passed through DimenUtils.dip2px with
            // this adapter's context.
            setMarginTop(DimenUtils.dip2px(context, 10f))
            setMarginBottom(DimenUtils.dip2px(context, 33f))
        }
    }

    /**
     * 添加事件
     */
    override fun setEventListeners(holder: RecyclerViewHolder) {
        // Unlike the content adapter, this override does not call super.setEventListeners, so only
        // this click handler is attached.
        holder.itemView.singleClick(submitBlock)
    }

}
