/*
 * Shows goods as cards in a two-column staggered grid for a vlayout-based list. Each card gets its
 * first main image with rounded corners, its name, labels in a FlowLayout, its first current price
 * and its sales count. The LabelAdapter is created once per card view and refreshed with each
 * item's labels, so recycled cards keep their adapter.
 */
package com.raltevex.support.adapter

import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import com.alibaba.android.vlayout.LayoutHelper
import com.alibaba.android.vlayout.layout.StaggeredGridLayoutHelper
import com.bumptech.glide.Glide
import com.raltevex.support.R
import com.raltevex.support.entity.GoodsDetailEntity
import com.raltevex.support.holder.RecyclerViewHolder
import com.raltevex.support.inject.ItemView
import com.raltevex.support.util.DimenUtils
import com.raltevex.support.widget.CornerTransform
import com.raltevex.support.widget.FlowLayout
import com.raltevex.support.util.CommonUtil

@ItemView(R.layout.item_list_category_child_v)
class StoreGoodsAdapter(private val context: Context) : BaseAdapter<GoodsDetailEntity>() {

    /**
     * This is 8dp in pixels, used for the grid's left, right and bottom margins.
     */
    private val mHorizontalMargin: Int = DimenUtils.dip2px(context, 8f)
    private val cornersRadius: Float = DimenUtils.dip2px(context, 7.5f).toFloat()

    override fun onCreateLayoutHelper(): LayoutHelper {
        // Two columns, with a 2dp gap passed to StaggeredGridLayoutHelper.
        return StaggeredGridLayoutHelper(2, DimenUtils.dip2px(context, 2f)).apply {
            setMarginLeft(mHorizontalMargin)
            setMarginRight(mHorizontalMargin)
            setMarginBottom(mHorizontalMargin)
        }
    }

    override fun bindData(holder: RecyclerViewHolder, position: Int, entity: GoodsDetailEntity) {
        super.bindData(holder, position, entity)
        val parent = holder.itemView
        val image = parent.findViewById<ImageView>(R.id.image)
        val name = parent.findViewById<TextView>(R.id.goodsName)
        val flowLayout = parent.findViewById<FlowLayout>(R.id.flowLayout)
        val price = parent.findViewById<TextView>(R.id.price)
        val volume = parent.findViewById<TextView>(R.id.salesVolume)
        // Only the first main image is shown. When the list is null or empty the default image is
        // shown.
        entity.mainImages?.takeIf { it.isNotEmpty() }?.let { dataList ->
            Glide.with(image).load(dataList[0])
                .transform(CornerTransform(parent.context, cornersRadius))
                .error(R.drawable.layer_goods_default_image)
                .placeholder(R.drawable.layer_goods_default_image)
                .into(image)
        } ?: run {
            // Clearing first cancels any load started for an item this recycled view showed
            // earlier. Otherwise that load could replace the default image when it finishes.
            Glide.with(image).clear(image)
            image.setImageResource(R.drawable.layer_goods_default_image)
        }
        name.text = entity.goodsName
        var adapter = flowLayout.adapter as? LabelAdapter
        if (adapter == null) {
            adapter = LabelAdapter(parent.context)
            flowLayout.adapter = adapter
        }
        adapter.refresh(entity.labels)
        // With no current price, the fixed text is shown. Otherwise only the first element is
        // formatted by CommonUtil.formatMoney and prefixed with ¥.
        price.text = if (entity.currentPrice.isNullOrEmpty()) {
            "暂无售价"
        } else {
            "¥${CommonUtil.formatMoney(entity.currentPrice!![0])}"
        }
        // A blank sales volume is shown as 0
        volume.text = "已售${entity.salesVolume?.takeIf { it.isNotBlank() } ?: 0}件"
    }
}
