/*
 * Builds the order-number, order-time and payment section of an order detail page from one
 * OrderDetailEntity. onCreateLayoutHelper gives the section its spacing. bindData fills the texts
 * and shows the payment block only once a pay time exists. The init block registers the
 * seeWayOfProof tap, whose handler always reads data[0], so it relies on the adapter holding the
 * bound entity as its first item.
 */
package com.raltevex.support.adapter

import android.content.Context
import androidx.core.view.isGone
import androidx.core.view.isVisible
import com.alibaba.android.vlayout.LayoutHelper
import com.alibaba.android.vlayout.layout.SingleLayoutHelper
import com.raltevex.support.R
import com.raltevex.support.dialog.SeeProofImageDialog
import com.raltevex.support.dialog.WayOfPayDialog
import com.raltevex.support.entity.OrderDetailEntity
import com.raltevex.support.ext.toast
import com.raltevex.support.holder.RecyclerViewHolder
import com.raltevex.support.inject.ItemView
import com.raltevex.support.util.DimenUtils
import kotlinx.android.synthetic.main.item_list_order_detail_info.view.*

@ItemView(R.layout.item_list_order_detail_info)
class OrderDetailOrderInfoAdapter(private val orderId: String, private val context: Context) :
    BaseAdapter<OrderDetailEntity>() {

    override fun onCreateLayoutHelper(): LayoutHelper {
        return SingleLayoutHelper().apply {
            // The top margin is 1 dip converted by DimenUtils.dip2px, and the bottom margin is
            // five times that, so a 3px top margin gives a 15px bottom margin.
            marginTop = DimenUtils.dip2px(context, 1.0f)
            marginBottom = marginTop * 5
        }
    }

    override fun bindData(holder: RecyclerViewHolder, position: Int, entity: OrderDetailEntity) {
        super.bindData(holder, position, entity)
        with(holder.itemView) {

            // The entity is changed in place, so the shown order number is always the
            // constructor's orderId, whatever the entity carried before.
            entity.parentOrderNo = orderId
            orderNo.text = "订单编号：${entity.parentOrderNo}"
            orderCreateTime.text = "下单时间：${entity.timeOfOrder}"

            // A null or blank timeOfPay hides the whole payment container. Otherwise the container
            // is shown again, which keeps a reused view from staying hidden.
            if (entity.timeOfPay.isNullOrBlank()) {//未完成支付
                infoOfPayContainer.isGone = true
            } else {
                infoOfPayContainer.isGone = false
                wayOfPay.text = "支付方式：${entity.wayOfPayText}"
                timeOfPay.text = "付款时间：${entity.timeOfPay}"
                // The proof button appears only when wayOfPay equals the Transfer value.
                seeWayOfProof.isVisible = entity.wayOfPay == WayOfPayDialog.WayOfType.Transfer.value
            }
        }
    }

    init {
        addChildClickViewIds(R.id.seeWayOfProof)
        // The click arguments are ignored. Without a proofImage, the user gets a toast instead of
        // the dialog.
        onItemChildClickListener = { _, _, _ ->
            val entity = data[0]
            if (entity.proofImage.isNullOrBlank()) {
                toast("暂未获取到付款凭证图片")
            } else {
                SeeProofImageDialog(context, entity).showPopupWindow()
            }
        }
    }
}
