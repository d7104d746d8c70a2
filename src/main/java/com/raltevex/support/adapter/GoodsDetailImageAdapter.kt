/*
 * Binds one image URL per item. The whole item view is the ImageView, and Glide loads the picture
 * at its original pixel size (SIZE_ORIGINAL), showing the default goods drawable until it arrives.
 */
package com.raltevex.support.adapter

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.Target
import com.raltevex.support.R
import com.raltevex.support.holder.RecyclerViewHolder
import com.raltevex.support.inject.ItemView

@ItemView(R.layout.item_list_goods_detail_detail_image)
class GoodsDetailImageAdapter : BaseAdapter<String>() {

    override fun bindData(holder: RecyclerViewHolder, position: Int, entity: String) {
        super.bindData(holder, position, entity)
        Glide.with(holder.itemView as ImageView)
                .load(entity)
                .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                .placeholder(R.drawable.layer_goods_default_image)
                .into(holder.itemView as ImageView)
    }

}
