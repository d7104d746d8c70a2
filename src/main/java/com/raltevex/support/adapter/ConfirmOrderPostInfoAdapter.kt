/*
 * Shows the delivery address block at the top of the order confirmation screen as a single item.
 * An entity whose id is "-1" means no address exists yet, so the "add address" prompt appears
 * instead of the details. Both the prompt and the address container are registered as child click
 * views, which lets the screen respond to taps on either.
 */
package com.raltevex.support.adapter

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.alibaba.android.vlayout.LayoutHelper
import com.alibaba.android.vlayout.layout.SingleLayoutHelper
import com.raltevex.support.R
import com.raltevex.support.entity.AddressEntity
import com.raltevex.support.holder.RecyclerViewHolder
import com.raltevex.support.inject.ItemView
import com.raltevex.support.util.DimenUtils
import com.raltevex.support.widget.ResizeDrawableTextView
import com.noober.background.view.BLTextView

@ItemView(R.layout.item_list_confirm_order_post_info)
class ConfirmOrderPostInfoAdapter(val context: Context) :
    BaseAdapter<AddressEntity>() {
    init {
        addChildClickViewIds(R.id.addressContainer, R.id.nonAddress)
    }

    /**
     * SingleLayoutHelper places the one address card with a 12dp top margin.
     */
    override fun onCreateLayoutHelper(): LayoutHelper {
        return SingleLayoutHelper().apply {
            marginTop = DimenUtils.dip2px(context, 12f)
        }
    }

    override fun bindData(
        holder: RecyclerViewHolder,
        position: Int,
        entity: AddressEntity
    ) {
        super.bindData(holder, position, entity)
        holder.itemView.run {
            // The "-1" id marks the case where no address has been chosen.
            if (entity.id == "-1") {
                // 添加收货地址
                findViewById<ResizeDrawableTextView>(R.id.nonAddress).visibility =
                    View.VISIBLE
                findViewById<ConstraintLayout>(R.id.addressContainer).visibility =
                    View.GONE
            } else {
                // INVISIBLE, not GONE, keeps the prompt's layout space while the address container
                // is shown.
                findViewById<ResizeDrawableTextView>(R.id.nonAddress).visibility =
                    View.INVISIBLE
                findViewById<ConstraintLayout>(R.id.addressContainer).visibility =
                    View.VISIBLE
                findViewById<BLTextView>(R.id.isDefaultAddress).apply {
                    text = if (entity.isDefault) "默认" else "非默认"
                }
                // Joins the two address parts directly, with no separator added between them.
                findViewById<TextView>(R.id.address).text =
                    entity.addressPrefix + entity.addressPostfix
                findViewById<TextView>(R.id.name).text = entity.name
                findViewById<TextView>(R.id.tel).text = entity.tel
            }
        }
    }
}
