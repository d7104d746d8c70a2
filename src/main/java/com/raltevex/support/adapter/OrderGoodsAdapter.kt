/*
 * Binds one goods row of an order: the goods image with rounded corners loaded by Glide, the name,
 * the formatted price, the specs and the quantity. A refund-state label is shown only for status
 * 5, 6 or 7.
 */
package com.raltevex.support.adapter

import android.content.Context
import androidx.core.view.isGone
import androidx.core.view.isVisible
import com.bumptech.glide.Glide
import com.raltevex.support.R
import com.raltevex.support.entity.OrderGoodsEntity
import com.raltevex.support.holder.RecyclerViewHolder
import com.raltevex.support.inject.ItemView
import com.raltevex.support.util.CommonUtil
import com.raltevex.support.util.DimenUtils
import com.raltevex.support.widget.CornerTransform
import kotlinx.android.synthetic.main.item_list_order_goods.view.*

@ItemView(R.layout.item_list_order_goods)
class OrderGoodsAdapter(context: Context) : BaseAdapter<OrderGoodsEntity>() {

    // The radius is worked out once, at construction, from 2.5 dip and is reused for every row.
    private val imageCornerRadius: Float = DimenUtils.dip2px(context, 2.5f).toFloat()

    override fun bindData(holder: RecyclerViewHolder, position: Int, entity: OrderGoodsEntity) {
        super.bindData(holder, position, entity)
        with(holder.itemView) {
            // The placeholder and the error image use the same drawable, so a pending load looks
            // the same as a failed one.
            Glide.with(this)
                .load(entity.goodsImage)
                .transform(CornerTransform(context, imageCornerRadius))
                .error(R.drawable.layer_goods_default_image)
                .placeholder(R.drawable.layer_goods_default_image)
                .into(image)
            goodsName.text = entity.goodsName
            price.text = "¥${CommonUtil.formatMoney(entity.currentPrice)}"
            specs.text = entity.specs
            // The quantity gets an "x" prefix, so 3 is shown as x3.
            quantity.text = "x${entity.quantity}"
            // Only statuses 5 to 7 show the label, with one text for each. Any other status hides
            // it, which clears the label from a reused row.
            if (entity.status in 5..7) {
                status.isVisible = true
                status.text = when (entity.status) {
                    5 -> {
                        "退款中"
                    }
                    6 -> {
                        "已退款"
                    }
                    7 -> {
                        "退款失败"
                    }
                    else -> ""
                }
            } else {
                status.isGone = true
            }
        }
    }

}
