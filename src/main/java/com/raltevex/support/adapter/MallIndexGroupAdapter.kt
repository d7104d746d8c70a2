/*
 * Renders each category group as a titled row holding a horizontal goods list, stacked in a linear
 * layout with a 5dp bottom margin and 2dp dividers. Each entity is a map whose first key gives the
 * title and whose first value gives the goods, and any other entries are not read. The nested
 * list's MallIndexGoodsAdapter is created on the first bind and kept across rebinds, with refresh
 * handing it each new goods list.
 */
package com.raltevex.support.adapter

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.android.vlayout.LayoutHelper
import com.alibaba.android.vlayout.layout.LinearLayoutHelper
import com.raltevex.support.R
import com.raltevex.support.entity.BaseGoodsEntity
import com.raltevex.support.entity.CategoryEntity
import com.raltevex.support.ext.isNull
import com.raltevex.support.holder.RecyclerViewHolder
import com.raltevex.support.inject.ItemView
import com.raltevex.support.util.DimenUtils
import com.raltevex.support.widget.HorizontalItemDividerDecoration
import kotlinx.android.synthetic.main.item_list_common_group.view.*

@ItemView(R.layout.item_list_common_group)
class MallIndexGroupAdapter(val context: Context) : BaseAdapter<Map<CategoryEntity, List<BaseGoodsEntity>>>() {
    override fun onCreateLayoutHelper(): LayoutHelper = LinearLayoutHelper().apply {
        setMarginBottom(DimenUtils.dip2px(context, 5f))
        setDividerHeight(DimenUtils.dip2px(context, 2f))
    }

    // The decoration is built lazily and shared by every nested list of this adapter, with the
    // 14.5, 22.5 and 14.5dp values passed in pixels.
    private val itemDividerDecoration by lazy {
        HorizontalItemDividerDecoration(DimenUtils.dip2px(context, 14.5f), DimenUtils.dip2px(context, 22.5f), DimenUtils.dip2px(context, 14.5f))
    }

    override fun bindData(holder: RecyclerViewHolder, position: Int, entity: Map<CategoryEntity, List<BaseGoodsEntity>>) {
        super.bindData(holder, position, entity)
        with(holder.itemView) {
            // first() throws on an empty map, so each group must hold at least one entry.
            val category = entity.keys.first()
            val datas = entity.values.first()
            title.text = category.name
            // Set up the horizontal goods list the first time this item is bound
            var goodsAdapter = recyclerView.adapter as? MallIndexGoodsAdapter
            if (goodsAdapter.isNull()) {
                recyclerView.addItemDecoration(itemDividerDecoration)
                (recyclerView.layoutManager as? LinearLayoutManager)?.orientation = LinearLayoutManager.HORIZONTAL
                goodsAdapter = MallIndexGoodsAdapter(context)
                recyclerView.adapter = goodsAdapter
            }
            goodsAdapter?.refresh(datas)
        }
    }
}
