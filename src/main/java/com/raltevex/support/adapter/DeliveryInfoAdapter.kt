/*
 * Lists delivery records, one row per shipped item, showing the goods image, name, specs, courier
 * company and tracking number. Images load through Glide with rounded corners, and the same
 * default drawable covers both loading and failure.
 */
package com.raltevex.support.adapter

import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.raltevex.support.R
import com.raltevex.support.entity.DeliveryInfoEntity
import com.raltevex.support.holder.RecyclerViewHolder
import com.raltevex.support.inject.ItemView
import com.raltevex.support.util.DimenUtils
import com.raltevex.support.widget.CornerTransform

@ItemView(R.layout.item_list_delivery_info)
class DeliveryInfoAdapter(context: Context) : BaseAdapter<DeliveryInfoEntity>() {
    /**
     * The corner radius is turned into pixels once at construction and then reused for every row's
     * image.
     */
    private val imageCornerRadius: Float = DimenUtils.dip2px(context, 2.5f).toFloat()

    override fun bindData(
        holder: RecyclerViewHolder,
        position: Int,
        entity: DeliveryInfoEntity
    ) {
        super.bindData(holder, position, entity)
        holder.itemView.apply {
            // Glide.with(this) ties the request to the row view. The same default image stands in
            // while loading and when the load fails.
            Glide.with(this)
                .load(entity.goodsImage)
                .transform(CornerTransform(context, imageCornerRadius))
                .error(R.drawable.layer_goods_default_image)
                .placeholder(R.drawable.layer_goods_default_image)
                .into(findViewById<ImageView>(R.id.image))
            findViewById<TextView>(R.id.goodsName).apply {
                text = entity.goodsName
            }
            findViewById<TextView>(R.id.specs).apply {
                text = entity.specs
            }
            findViewById<TextView>(R.id.expressName).apply {
                text = entity.expressCompany
            }
            findViewById<TextView>(R.id.expressNo).apply {
                text = entity.expressNo
            }
        }
    }
}
