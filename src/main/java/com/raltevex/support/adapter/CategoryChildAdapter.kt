/*
 * Binds category goods either as two-column grid cards or as horizontal rows. The layout is fixed
 * by direction when the adapter is built, so a new direction needs a new adapter.
 */
package com.raltevex.support.adapter

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.raltevex.support.R
import com.raltevex.support.entity.BaseGoodsEntity
import com.raltevex.support.util.CommonUtil
import com.raltevex.support.util.DimenUtils
import com.raltevex.support.util.PageHelper
import com.raltevex.support.widget.CornerTransform
import com.raltevex.support.widget.FlowLayout

/**
 * 分类商品列表适配器：Grid 为两列卡片（图在上），Horizontal 为单列条目（图在左）。
 * The screen sets the item click; paging reads [pageHelper].
 */
class CategoryChildAdapter(val direction: Layout) : BaseQuickAdapter<BaseGoodsEntity, BaseViewHolder>(
    if (direction is Layout.Grid) R.layout.item_list_category_child_v else R.layout.item_list_category_child_h
), LoadMoreModule {

    /**
     * There are only two objects, so the constructor's check treats every non-Grid value as
     * Horizontal.
     */
    sealed class Layout {
        object Grid : Layout()
        object Horizontal : Layout()
    }

    val pageHelper: PageHelper<BaseGoodsEntity> = PageHelper.getInstance()

    override fun convert(holder: BaseViewHolder, item: BaseGoodsEntity) {
        val image = holder.getView<ImageView>(R.id.image)
        // Loads the first main image, rounded at 7.5dp; an empty image list loads null, and the
        // default goods drawable stands in.
        Glide.with(image)
            .load(item.mainImages.firstOrNull())
            .transform(CornerTransform(context, DimenUtils.dip2px(context, 7.5f).toFloat()))
            .error(R.drawable.layer_goods_default_image)
            .placeholder(R.drawable.layer_goods_default_image)
            .into(image)
        holder.setText(R.id.goodsName, item.goodsName)
        val flowLayout = holder.getView<FlowLayout>(R.id.flowLayout)
        // The label adapter is kept on the recycled FlowLayout and refreshed, rather than rebuilt
        // for every bind.
        val labelAdapter = flowLayout.adapter as? LabelAdapter
            ?: LabelAdapter(context).also { flowLayout.adapter = it }
        labelAdapter.refresh(item.labels)
        holder.setText(R.id.price, "¥${CommonUtil.formatMoney(item.currentPrice)}")
        // A blank sales volume shows as 已售0件.
        holder.setText(R.id.salesVolume, "已售${item.salesVolume.ifBlank { "0" }}件")
    }
}
