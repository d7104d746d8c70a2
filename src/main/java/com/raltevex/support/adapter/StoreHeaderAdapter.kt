/*
 * Fills a store's header row with its name, address, running days, goods count and a rating. All
 * text except the score comes from the bound StoreEntity.
 */
package com.raltevex.support.adapter

import android.widget.TextView
import com.raltevex.support.R
import com.raltevex.support.entity.GoodsDetailEntity
import com.raltevex.support.entity.PageWrapperEntity
import com.raltevex.support.entity.StoreEntity
import com.raltevex.support.holder.RecyclerViewHolder
import com.raltevex.support.inject.ItemView
import com.raltevex.support.widget.RatingBar

@ItemView(R.layout.item_list_store_header)
class StoreHeaderAdapter : BaseAdapter<StoreEntity<PageWrapperEntity<List<GoodsDetailEntity>>>>() {

    /**
     * This value is shared across the adapter, not set per item: every header shows it, and it is
     * 5 until set. A change shows only after the rows are bound again.
     */
    var shopScore = 5f

    override fun bindData(holder: RecyclerViewHolder, position: Int, entity: StoreEntity<PageWrapperEntity<List<GoodsDetailEntity>>>) {
        super.bindData(holder, position, entity)
        val parent = holder.itemView
        val storeName = parent.findViewById<TextView>(R.id.storeName)
        val address = parent.findViewById<TextView>(R.id.address)
        val runningTime = parent.findViewById<TextView>(R.id.runningTime)
        val goodsCount = parent.findViewById<TextView>(R.id.goodsCount)
        val ratingBar = parent.findViewById<RatingBar>(R.id.ratingBar)
        val storeScore = parent.findViewById<TextView>(R.id.storeScore)
        storeName.text = entity.basicStoreInfo.name
        address.text = "所在地：${entity.basicStoreInfo.address}"
        runningTime.text = "开店时长：${entity.runningTime}天"
        goodsCount.text = "在售商品数：${entity.goodsTotalQuantity}"
        ratingBar.rating = shopScore
        // The text is read back from the bar after assignment, so it shows the rating the bar
        // holds rather than shopScore directly. Float.toString always prints at least one decimal,
        // so a bar holding 5f reads 5.0.
        storeScore.text = ratingBar.rating.toString()
    }
}
