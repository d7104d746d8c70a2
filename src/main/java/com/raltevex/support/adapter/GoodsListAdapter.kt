/*
 * Binds paged goods into the grid card layout and opens the goods detail on a tap, passing goodsId
 * and the owner as storeId. Nullable images, labels, sales and price each fall back to a default
 * before binding.
 */
package com.raltevex.support.adapter

import android.content.Intent
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.raltevex.support.R
import com.raltevex.support.base.BaseActivity
import com.raltevex.support.entity.BaseGoodsEntity
import com.raltevex.support.ui.mall.GoodsDetailActivity
import com.raltevex.support.util.PageHelper
import com.raltevex.support.widget.FlowLayout
import com.raltevex.support.util.CommonUtil

/**
 * Paged goods list (category goods, goods search), bound like the home page's goods cards.
 * pageHelper gives the page and page_size of the next request. A tap opens the goods detail.
 */
class GoodsListAdapter : BaseQuickAdapter<BaseGoodsEntity, BaseViewHolder>(R.layout.item_list_category_child_v), LoadMoreModule {

    val pageHelper: PageHelper<BaseGoodsEntity>? = PageHelper.getInstance()

    init {
        // The jump needs a BaseActivity context; under any other context the tap does nothing.
        setOnItemClickListener { _, view, position ->
            val entity = data[position]
            (view.context as? BaseActivity)?.jumpActivityWithAnimation(
                Intent(view.context, GoodsDetailActivity::class.java)
                    .putExtra("goodsId", entity.goodsId)
                    .putExtra("storeId", entity.ownerId)
            )
        }
    }

    override fun convert(holder: BaseViewHolder, item: BaseGoodsEntity) {
        val image = holder.getView<ImageView>(R.id.image)
        // A null or empty image list loads null, and the default goods drawable stands in.
        Glide.with(image).load(item.mainImages?.firstOrNull())
            .error(R.drawable.layer_goods_default_image)
            .placeholder(R.drawable.layer_goods_default_image)
            .into(image)
        holder.setText(R.id.goodsName, item.goodsName)
        // Reuses the FlowLayout's label adapter across binds; null labels refresh it to empty, so
        // recycled rows drop old labels.
        val flowLayout = holder.getView<FlowLayout>(R.id.flowLayout)
        (flowLayout.adapter as? LabelAdapter ?: LabelAdapter(context).also { flowLayout.adapter = it })
            .refresh(item.labels ?: listOf())
        // Null or blank sales show as 已售0件.
        holder.setText(R.id.salesVolume, "已售${if (item.salesVolume.isNullOrBlank()) 0 else item.salesVolume}件")
        // A null price reaches formatMoney as an empty string.
        holder.setText(R.id.price, "¥${CommonUtil.formatMoney(item.currentPrice ?: "")}")
    }
}
