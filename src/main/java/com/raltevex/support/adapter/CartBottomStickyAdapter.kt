/*
 * Sticky bottom bar for a cart list that switches between a checkout mode and a delete mode.
 * Checkout mode shows the total text, the amount and the settle button, while delete mode shows
 * only the delete button. Callers push the select-all state and total through updateBottomUi and
 * toggle showDeleteBtn, and each of these triggers a full rebind. bindData then redraws every view
 * from that stored state and ignores the row's String entity.
 */
package com.raltevex.support.adapter

import android.view.View
import android.widget.TextView

import com.alibaba.android.vlayout.LayoutHelper
import com.alibaba.android.vlayout.layout.StickyLayoutHelper
import com.raltevex.support.R
import com.raltevex.support.holder.RecyclerViewHolder
import com.raltevex.support.inject.ItemView
import com.raltevex.support.util.CommonUtil
import com.raltevex.support.widget.ResizeDrawableTextView
import com.noober.background.view.BLTextView

import java.math.BigDecimal

@ItemView(R.layout.item_list_cart_bottom_sticky)
class CartBottomStickyAdapter : BaseAdapter<String>() {

    var showDeleteBtn = false
        set(value) {
            field = value
            notifyDataSetChanged()
        }
    init {
        // These ids reach onItemChildClickListener only if it is set before the bar's holder is
        // created.
        addChildClickViewIds(R.id.settleBtn, R.id.allCbx, R.id.deleteBtn)
    }

    private var isAllCbxSelected = false
    private var amount = ""

    override fun onCreateLayoutHelper(): LayoutHelper {
        return StickyLayoutHelper(false)
    }

    fun updateBottomUi(checked: Boolean,totalAmount: BigDecimal ) {
        isAllCbxSelected = checked
        // The total is stored as its BigDecimal string and is only formatted, with a ¥ prefix,
        // when the bar binds.
        amount = totalAmount.toString()
        notifyDataSetChanged()
    }

    override fun bindData(holder: RecyclerViewHolder, position: Int, entity: String) {
        super.bindData(holder, position, entity)
        val itemView = holder.itemView
        itemView.findViewById<TextView>(R.id.amount).visibility = if (showDeleteBtn) View.GONE else View.VISIBLE
        itemView.findViewById<BLTextView>(R.id.settleBtn).visibility = if (showDeleteBtn) View.GONE else View.VISIBLE
        itemView.findViewById<TextView>(R.id.totalTxt).visibility = if (showDeleteBtn) View.GONE else View.VISIBLE
        itemView.findViewById<BLTextView>(R.id.deleteBtn).visibility = if (showDeleteBtn) View.VISIBLE else View.GONE

        itemView.findViewById<ResizeDrawableTextView>(R.id.allCbx).isSelected = isAllCbxSelected
        itemView.findViewById<TextView>(R.id.amount).text = "¥" + CommonUtil.formatMoney(amount)
    }

}
