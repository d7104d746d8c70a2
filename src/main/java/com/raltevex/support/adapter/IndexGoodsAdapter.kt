/*
 * Lays out goods as a two-column staggered grid and fills each card with the first main image, the
 * name, label tags, the sales count and the price. onCreateLayoutHelper sets the grid's spacing in
 * dp converted to pixels, while bindData runs for each item and reuses the LabelAdapter already
 * attached to the card's FlowLayout, creating and attaching one only on the first bind of that
 * view.
 */
package com.raltevex.support.adapter

import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import com.alibaba.android.vlayout.LayoutHelper
import com.alibaba.android.vlayout.layout.StaggeredGridLayoutHelper
import com.bumptech.glide.Glide
import com.raltevex.support.R
import com.raltevex.support.entity.BaseGoodsEntity
import com.raltevex.support.holder.RecyclerViewHolder
import com.raltevex.support.inject.ItemView
import com.raltevex.support.util.DimenUtils
import com.raltevex.support.widget.FlowLayout
import com.raltevex.support.util.CommonUtil

@ItemView(R.layout.item_list_category_child_v)
class IndexGoodsAdapter(private val context: Context) : BaseAdapter<BaseGoodsEntity>() {

    //水平方向左右边距
    private val mHorizontalMargin = DimenUtils.dip2px(context, 8f)

    override fun onCreateLayoutHelper(): LayoutHelper {

        val helper = StaggeredGridLayoutHelper(2)
        helper.marginTop = DimenUtils.dip2px(context, 2f)
        helper.marginLeft = mHorizontalMargin
        helper.marginRight = mHorizontalMargin
        helper.setGap(DimenUtils.dip2px(context, 2f))
        helper.marginBottom = DimenUtils.dip2px(context, 6f)
        return helper
    }

    override fun bindData(holder: RecyclerViewHolder, position: Int, entity: BaseGoodsEntity) {
        super.bindData(holder, position, entity)
        val itemView = holder.itemView

        // Only the first main image is loaded, with the default layer drawable shown while loading
        // and on failure; a null or empty list skips loading.
        entity.mainImages?.let {
            if (it.isNotEmpty()) {
                Glide.with(itemView.findViewById<ImageView>(R.id.image)).load(it[0])
                    .error(R.drawable.layer_goods_default_image)
                    .placeholder(R.drawable.layer_goods_default_image)
                    .into(itemView.findViewById(R.id.image))
            }
        }

        itemView.findViewById<TextView>(R.id.goodsName).text = entity.goodsName

        // Reusing the attached adapter saves building a new LabelAdapter on every bind of a
        // recycled card.
        val adapter = itemView.findViewById<FlowLayout>(R.id.flowLayout).adapter as? LabelAdapter
            ?: LabelAdapter(itemView.context).also {
                itemView.findViewById<FlowLayout>(R.id.flowLayout).adapter = it
            }
        adapter.refresh(entity.labels)

        // A null or blank salesVolume displays as 0, giving "已售0件"; otherwise the raw string is
        // shown as it stands.
        itemView.findViewById<TextView>(R.id.salesVolume).text = "已售${
            if (entity.salesVolume.isNullOrBlank()) 0 else entity.salesVolume
        }件"

        itemView.findViewById<TextView>(R.id.price).text =
            "¥${CommonUtil.formatMoney(entity.currentPrice)}"
    }
}
