/*
 * Renders one row with the goods image, name and specs. The row is laid out as a single block with
 * a 12 dp top margin and a 2 dp bottom margin. The image corner radius is converted from dp once,
 * when the adapter is built, and is reused on every bind.
 */
package com.raltevex.support.adapter

import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import com.alibaba.android.vlayout.LayoutHelper
import com.alibaba.android.vlayout.layout.SingleLayoutHelper
import com.bumptech.glide.Glide
import com.raltevex.support.R
import com.raltevex.support.entity.DrawbackProcessEntity
import com.raltevex.support.holder.RecyclerViewHolder
import com.raltevex.support.inject.ItemView
import com.raltevex.support.util.DimenUtils
import com.raltevex.support.widget.CornerTransform

@ItemView(R.layout.item_list_drawback_goods)
class DrawbackGoodsAdapter(val context: Context) : BaseAdapter<DrawbackProcessEntity>() {
    private val imageCornerRadius = DimenUtils.dip2px(context, 2.5f).toFloat()
    override fun onCreateLayoutHelper(): LayoutHelper {
        return SingleLayoutHelper().apply {
            setMarginTop(DimenUtils.dip2px(context, 12f))
            setMarginBottom(DimenUtils.dip2px(context, 2f))
        }
    }

    override fun bindData(h: RecyclerViewHolder, position: Int, entity: DrawbackProcessEntity) {
        super.bindData(h, position, entity)
        val holder = h.itemView

        // The same default drawable is shown while the image loads and if the load fails. The
        // corner transform rounds the image by imageCornerRadius pixels.
        Glide.with(holder)
            .load(entity.goodsImage)
            .transform(CornerTransform(holder.context, imageCornerRadius))
            .error(R.drawable.layer_goods_default_image)
            .placeholder(R.drawable.layer_goods_default_image)
            .into(holder.findViewById<ImageView>(R.id.image))
        holder.findViewById<TextView>(R.id.goodsName).text = entity.goodsName
        holder.findViewById<TextView>(R.id.specs).text = entity.specs
    }

}
