/*
 * Binds refund rows and routes their two buttons. Cancel passes the order id to the current
 * cancelDrawback callback, and the other button opens the refund progress screen with the orderId.
 */
package com.raltevex.support.adapter

import android.content.Intent
import android.widget.ImageView
import androidx.core.view.isVisible
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.raltevex.support.R
import com.raltevex.support.entity.DrawbackOrderEntity
import com.raltevex.support.ui.mine.DrawbackProcessActivity
import com.raltevex.support.util.CommonUtil
import com.raltevex.support.util.PageHelper

/**
 * The refunded goods on the refund list. A row opens its refund progress; a refund still running
 * can be cancelled through the callback the screen sets.
 */
class DrawbackOrderAdapter :
    BaseQuickAdapter<DrawbackOrderEntity, BaseViewHolder>(R.layout.item_list_drawback_order), LoadMoreModule {

    val pageHelper: PageHelper<DrawbackOrderEntity> = PageHelper.getInstance()

    /**
     * Starts as CancelDrawbackCallback until setCancelDrawback replaces it; the array form carries
     * a single order id here.
     */
    private var cancelDrawback: (Array<String>) -> Unit = CancelDrawbackCallback

    fun setCancelDrawback(block: (Array<String>) -> Unit) {
        cancelDrawback = block
    }

    init {
        addChildClickViewIds(R.id.cancelDrawbackBtn, R.id.seeDrawbackBtn)
        setOnItemChildClickListener { _, view, position ->
            val entity = data[position]
            // Every registered child view other than cancel, that is seeDrawbackBtn, opens the
            // progress screen.
            if (view.id == R.id.cancelDrawbackBtn) {
                cancelDrawback(arrayOf(entity.orderId))
            } else {
                view.context.startActivity(Intent(view.context, DrawbackProcessActivity::class.java).apply {
                    putExtra("orderId", entity.orderId)
                })
            }
        }
    }

    override fun convert(holder: BaseViewHolder, item: DrawbackOrderEntity) {
        holder.setText(R.id.storeName, item.storeName)
        // Statuses 5, 6 and 7 map to in progress, refunded and failed; any other status leaves the
        // label empty.
        holder.setText(R.id.statusTxt, when (item.status) {
            5 -> "退款中"
            6 -> "已退款"
            7 -> "退款失败"
            else -> ""
        })
        Glide.with(holder.itemView)
            .load(item.goodsImage)
            .error(R.drawable.layer_goods_default_image)
            .placeholder(R.drawable.layer_goods_default_image)
            .into(holder.getView<ImageView>(R.id.image))
        holder.setText(R.id.goodsName, item.goodsName)
        holder.setText(R.id.specs, item.specs)
        holder.setText(R.id.price, "¥${CommonUtil.formatMoney(item.currentPrice)}")
        holder.setText(R.id.quantity, "x${item.quantity}")
        // Only type "1" is return and refund; any other value shows refund only.
        holder.setText(R.id.drawbackType, if (item.drawbackType == "1") "退货退款" else "仅退款")
        // Cancelling is offered only while the refund is in progress, status 5, matching the label
        // above.
        holder.getView<android.view.View>(R.id.cancelDrawbackBtn).isVisible = item.status == 5
    }
}
