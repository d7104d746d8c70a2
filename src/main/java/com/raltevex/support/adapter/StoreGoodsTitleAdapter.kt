/*
 * Binds the title row of a store's goods section: the layout is static, and the only per-item work
 * is tagging the row view with the store's basic id.
 */
package com.raltevex.support.adapter

import android.content.Context
import com.raltevex.support.R
import com.raltevex.support.entity.GoodsDetailEntity
import com.raltevex.support.entity.PageWrapperEntity
import com.raltevex.support.entity.StoreEntity
import com.raltevex.support.holder.RecyclerViewHolder
import com.raltevex.support.inject.ItemView

@ItemView(R.layout.item_list_store_goods_title)
class StoreGoodsTitleAdapter(val context: Context) : BaseAdapter<StoreEntity<PageWrapperEntity<List<GoodsDetailEntity>>>>() {

    override fun bindData(holder: RecyclerViewHolder, position: Int, entity: StoreEntity<PageWrapperEntity<List<GoodsDetailEntity>>>) {
        super.bindData(holder, position, entity)
        // Rebinding a recycled row overwrites the tag with the new store's id.
        holder.itemView.tag = entity.basicStoreInfo.id
    }
}
