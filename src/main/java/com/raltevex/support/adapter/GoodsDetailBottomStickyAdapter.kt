/*
 * Renders the sticky bottom bar of the goods detail page. Its five buttons are registered as
 * child-click targets, so taps on them reach the host's child-click listener. Binding only updates
 * the collect button, setting its selected state and its top icon from entity.isCollected.
 */
package com.raltevex.support.adapter

import com.alibaba.android.vlayout.LayoutHelper
import com.alibaba.android.vlayout.layout.StickyLayoutHelper
import com.raltevex.support.R
import com.raltevex.support.application.MyApp
import com.raltevex.support.entity.GoodsDetailEntity
import com.raltevex.support.holder.RecyclerViewHolder
import com.raltevex.support.inject.ItemView
import com.raltevex.support.util.ImageUtils
import com.raltevex.support.widget.ResizeDrawableTextView

@ItemView(R.layout.item_list_goods_detail_bottom_sticky)
class GoodsDetailBottomStickyAdapter : BaseAdapter<GoodsDetailEntity>() {

    init {
        // These five buttons go to the child-click listener.
        addChildClickViewIds(R.id.toIndexBtn, R.id.addToCartBtn, R.id.toCartBtn, R.id.buyNowBtn, R.id.collectBtn)
    }

    /**
     * In vlayout, StickyLayoutHelper(false) sticks this item to the end (bottom) edge instead of
     * the start edge.
     */
    override fun onCreateLayoutHelper(): LayoutHelper = StickyLayoutHelper(false)

    override fun bindData(holder: RecyclerViewHolder, position: Int, entity: GoodsDetailEntity) {
        super.bindData(holder, position, entity)
        val itemView = holder.itemView
        val iconRes: Int
        // Both branches set isSelected and choose the matching icon, so the button's state and its
        // picture always agree with isCollected.
        if (entity.isCollected) {
            itemView.findViewById<ResizeDrawableTextView>(R.id.collectBtn).isSelected = true
            iconRes = R.mipmap.ic_goods_detail_collect_checked
        } else {
            itemView.findViewById<ResizeDrawableTextView>(R.id.collectBtn).isSelected = false
            iconRes = R.mipmap.ic_goods_detail_collect_normal
        }
        // 重新设置drawable
        val d = ImageUtils.getDrawable(MyApp.instance, iconRes)
        // The icon goes into the top compound-drawable slot at its intrinsic size. This replaces
        // whatever icon an earlier bind left on a recycled view.
        itemView.findViewById<ResizeDrawableTextView>(R.id.collectBtn).setCompoundDrawablesWithIntrinsicBounds(null, d, null, null)
    }


}
