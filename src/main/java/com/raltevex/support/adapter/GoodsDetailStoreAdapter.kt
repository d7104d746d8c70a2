/*
 * Shows the store card on the goods detail page. The store logo loads into a circular image, with
 * the launcher icon used as both placeholder and error image. The card also shows the store name
 * and the shop score, as stars and as text. The enterStore view is registered as a child-click
 * target.
 */
package com.raltevex.support.adapter

import android.content.Context
import android.widget.TextView
import com.bumptech.glide.Glide
import com.raltevex.support.R
import com.raltevex.support.entity.GoodsDetailEntity
import com.raltevex.support.holder.RecyclerViewHolder
import com.raltevex.support.inject.ItemView
import com.raltevex.support.widget.CircleImageView
import com.raltevex.support.widget.RatingBar

@ItemView(R.layout.item_list_goods_detail_store_info)
class GoodsDetailStoreAdapter(val context: Context) : BaseAdapter<GoodsDetailEntity>() {

    init {
        addChildClickViewIds(R.id.enterStore)
    }

    override fun bindData(holder: RecyclerViewHolder, position: Int, entity: GoodsDetailEntity) {
        super.bindData(holder, position, entity)
        val itemView = holder.itemView
        Glide.with(itemView)
                .load(entity.storeLogo)
                .error(R.mipmap.ic_launcher)
                .placeholder(R.mipmap.ic_launcher)
                .into(itemView.findViewById<CircleImageView>(R.id.storeIcon))
        // 店铺名称
        itemView.findViewById<TextView>(R.id.storeName).text = entity.storeName
        // 店铺评分
        val score = entity.shopScore.toFloatOrNull() ?: 5.0f
        // A shopScore that does not parse as a float shows as 5.0. For example, "4.8" gives 4.8
        // stars and the text "4.8", while "abc" gives 5.0 for both.
        itemView.findViewById<RatingBar>(R.id.ratingBar).rating = score
        itemView.findViewById<TextView>(R.id.storeScore).text = "$score"
    }
}
