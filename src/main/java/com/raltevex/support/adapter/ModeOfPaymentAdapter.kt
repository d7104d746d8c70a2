/*
 * Lists payment modes with an icon and a name, and reports the tapped mode to the callback given
 * at construction. The entity is stored in the row's tag at bind time, so the click listener, set
 * once per holder, reads whichever entity the row was last bound to.
 */
package com.raltevex.support.adapter

import android.view.View
import com.bumptech.glide.Glide
import com.raltevex.support.R
import com.raltevex.support.entity.ModeOfPaymentEntity
import com.raltevex.support.ext.singleClick
import com.raltevex.support.holder.RecyclerViewHolder
import com.raltevex.support.inject.ItemView
import kotlinx.android.synthetic.main.item_list_dialog_mode_of_payment.view.*

@ItemView(R.layout.item_list_dialog_mode_of_payment)
class ModeOfPaymentAdapter(val callBackBlock: (ModeOfPaymentEntity?) -> Unit) : BaseAdapter<ModeOfPaymentEntity>() {
    override fun setEventListeners(holder: RecyclerViewHolder) {
        super.setEventListeners(holder)
        holder.itemView.singleClick {
            callBackBlock(holder.itemView.tag as? ModeOfPaymentEntity)
        }
    }

    override fun bindData(holder: RecyclerViewHolder, position: Int, entity: ModeOfPaymentEntity) {
        super.bindData(holder, position, entity)
        with(holder.itemView) {
            tag = entity
            Glide.with(this).load(entity.iconRes).into(image)
            text.text = entity.modeOfPaymentName
            // Only the last row hides its divider: with three modes, position 2 hides it and
            // positions 0 and 1 show it.
            if (position == data.size - 1) {
                divider.visibility = View.GONE
            } else {
                divider.visibility = View.VISIBLE
            }
        }
    }
}
