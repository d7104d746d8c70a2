/*
 * Draws the bottom settlement bar of order confirmation as one row that a vlayout FixLayoutHelper
 * keeps in a fixed position. The row's String entity is shown as the amount to pay, and commitBtn
 * is registered as a clickable child view.
 */
package com.raltevex.support.adapter

import android.widget.TextView
import com.alibaba.android.vlayout.LayoutHelper
import com.alibaba.android.vlayout.layout.FixLayoutHelper
import com.raltevex.support.R
import com.raltevex.support.holder.RecyclerViewHolder
import com.raltevex.support.inject.ItemView

/**
 * 确认下单 - 底部结算，使用FixLayoutHelper固定显示，并用[setSketchMeasure]设置为true
 */
@ItemView(R.layout.item_list_confirm_order_bottom_sticky)
class ConfirmOrderBottomFixAdapter : BaseAdapter<String>() {

    init {
        addChildClickViewIds(R.id.commitBtn)
    }

    override fun onCreateLayoutHelper(): LayoutHelper {
        // Builds the helper with align type 2 and zero x and y offsets.
        return FixLayoutHelper(2, 0, 0).apply {
            setSketchMeasure(true)
        }
    }

    override fun bindData(holder: RecyclerViewHolder, position: Int, entity: String) {
        super.bindData(holder, position, entity)
        // No currency sign or formatting is added here, so the entity must already be the final
        // display text.
        holder.itemView.findViewById<TextView>(R.id.amountOfPay).text = entity
    }
}
