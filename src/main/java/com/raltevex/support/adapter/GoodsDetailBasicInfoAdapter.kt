/*
 * Fills the basic-info row of the goods detail page from one GoodsDetailEntity: name, label tags,
 * price, origin, sales count, postage, first spec and first stock entry. A missing list or blank
 * value shows a fixed placeholder text, so the view is never left empty.
 */
package com.raltevex.support.adapter

import android.widget.TextView
import com.raltevex.support.R
import com.raltevex.support.entity.GoodsDetailEntity
import com.raltevex.support.holder.RecyclerViewHolder
import com.raltevex.support.inject.ItemView
import com.raltevex.support.util.CommonUtil
import com.raltevex.support.widget.FlowLayout

@ItemView(R.layout.item_list_goods_detail_basic_info)
class GoodsDetailBasicInfoAdapter : BaseAdapter<GoodsDetailEntity>() {

    override fun bindData(holder: RecyclerViewHolder, position: Int, entity: GoodsDetailEntity) {
        super.bindData(holder, position, entity)
        val itemView = holder.itemView
        // 商品名称
        itemView.findViewById<TextView>(R.id.goodsName).text = entity.goodsName
        // 设置商品标签
        var adapter = itemView.findViewById<FlowLayout>(R.id.flowLayout).adapter as? LabelAdapter
        // The FlowLayout keeps its LabelAdapter between binds, so a new adapter is made only on
        // the first bind of this view; later binds reuse it and only refresh the labels.
        if (adapter == null) {
            adapter = LabelAdapter(itemView.context)
            itemView.findViewById<FlowLayout>(R.id.flowLayout).adapter = adapter
        }
        adapter.refresh(entity.labels)
        // 商品价格
        itemView.findViewById<TextView>(R.id.currentPrice).text = when {
            // For several prices, a value that does not parse as a number counts as 0.0. For
            // example, ["12.5", "8", "abc"] compares as 12.5, 8.0 and 0.0, so "abc" is passed to
            // formatMoney.
            entity.currentPrice.isNullOrEmpty() -> "暂无售价"
            // One price is shown as is. Several prices show the smallest (by value) followed by 起.
            entity.currentPrice.size == 1 -> CommonUtil.formatMoney(entity.currentPrice[0]).toString()
            else -> "${CommonUtil.formatMoney(entity.currentPrice.minByOrNull { it.toDoubleOrNull() ?: 0.0 } ?: "0")}起"
        }
        // 原产地
        itemView.findViewById<TextView>(R.id.placeOfOrigin).text = entity.placeOfOrigin
        // 已售件数
        itemView.findViewById<TextView>(R.id.salesVolume).text = "已售${if (entity.salesVolume.isNullOrBlank()) 0 else entity.salesVolume}件"
        // 运费
        itemView.findViewById<TextView>(R.id.postFee).text = "¥${CommonUtil.formatMoney(entity.postFee)}"
        // 规格
        itemView.findViewById<TextView>(R.id.specs).text = when {
            // Only index 0 of the spec list, and likewise of the stock list below, is displayed;
            // any further entries are ignored.
            entity.specs.isNullOrEmpty() -> "暂无规格"
            else -> entity.specs[0]
        }
        // 库存
        itemView.findViewById<TextView>(R.id.reserve).text = when {
            entity.reserve.isNullOrEmpty() -> "暂无库存"
            else -> entity.reserve[0]
        }
    }

}
