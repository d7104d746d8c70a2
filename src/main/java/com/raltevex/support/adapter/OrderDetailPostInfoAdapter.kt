/*
 * Builds the header of an order detail page: a status image picked from orderStatus, an optional
 * express block, and the receiver's name, phone and address. Each bind re-anchors addressContainer
 * by changing its ConstraintLayout parameters, depending on whether any express data exists. Taps
 * on the finish view are passed to the finishBlock callback given by the caller.
 */
package com.raltevex.support.adapter

import android.graphics.Typeface
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isGone
import androidx.core.view.isVisible
import com.raltevex.support.R
import com.raltevex.support.entity.OrderDetailEntity
import com.raltevex.support.holder.RecyclerViewHolder
import com.raltevex.support.inject.ItemView
import kotlinx.android.synthetic.main.item_list_order_detail_post_info.view.*

@ItemView(R.layout.item_list_order_detail_post_info)
class OrderDetailPostInfoAdapter(private val finishBlock: () -> Unit) :
    BaseAdapter<OrderDetailEntity>() {

    override fun bindData(holder: RecyclerViewHolder, position: Int, entity: OrderDetailEntity) {
        super.bindData(holder, position, entity)
        with(holder.itemView) {
            // Codes 2, 5 and 7 share the wait-post image. A code outside 1 to 8 sets no image, so
            // the view keeps whatever it showed before.
            when (entity.orderStatus) {
                1 -> {
                    orderStatus.setImageResource(R.mipmap.ic_order_status_wait_pay)
                }
                3 -> {
                    orderStatus.setImageResource(R.mipmap.ic_order_status_wait_receive)
                }
                2, 5, 7 -> {
                    orderStatus.setImageResource(R.mipmap.ic_order_status_wait_post)
                }
                4 -> {
                    orderStatus.setImageResource(R.mipmap.ic_order_status_complete)
                }
                6 -> {
                    orderStatus.setImageResource(R.mipmap.ic_order_status_drawback)
                }
                8 -> {
                    orderStatus.setImageResource(R.mipmap.ic_order_status_cancel)
                }
            }
            // The express block is hidden only when both the company and the number are null or
            // blank. The address is then pinned to the top and bottom of headerBg.
            if (entity.expressCompany.isNullOrBlank() && entity.expressNo.isNullOrBlank()) {//无物流信息
                expressContainer.isGone = true
                addressContainer.isVisible = true
                (addressContainer.layoutParams as ConstraintLayout.LayoutParams).apply {
                    topToBottom = R.id.headerBg
                    bottomToBottom = R.id.headerBg
                    // The parameters are assigned back to the view after they are changed, so the
                    // new constraints take effect.
                    addressContainer.layoutParams = this
                }

            } else {
                expressContainer.isVisible = true
                addressContainer.isVisible = true

                (addressContainer.layoutParams as ConstraintLayout.LayoutParams).apply {
                    // With express data shown, the address sits below expressContainer and
                    // stretches down to the bottom of container.
                    topToBottom = R.id.expressContainer
                    bottomToBottom = R.id.container
                    addressContainer.layoutParams = this
                }
                // When there is a number but no company, the number is shown in expressName in
                // normal weight.
                if (entity.expressCompany.isNullOrBlank()) {
                    expressName.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
                    expressName.text = entity.expressNo
                } else {
                    // With a company, its name is shown in bold and the number goes in the
                    // separate expressNo view.
                    expressName.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                    expressName.text = entity.expressCompany
                    expressNo.text = entity.expressNo
                }
            }

            // The receiver fields are set on every bind, whichever express branch ran.
            receiverName.text = entity.receiverName
            tel.text = entity.receiverTel
            address.text = entity.receiveAddress
        }
    }

    init {
        addChildClickViewIds(R.id.finish)
        // Every tap on the finish view calls finishBlock, whatever the position.
        onItemChildClickListener = { _, _, _ ->
            finishBlock()
        }
    }

}
