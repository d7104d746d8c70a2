/*
 * Shows one card per love rank type, each holding a nested RecyclerView. Every item is a map whose
 * first key gives the type and whose first value gives the ranking rows; bindData puts a title row
 * carrying that type's drawable in front and passes the list to LovingCareHonorRankInnerAdapter,
 * which picks each row's layout from that drawable.
 */
package com.raltevex.support.adapter

import android.content.Context
import androidx.recyclerview.widget.RecyclerView
import com.raltevex.support.R
import com.raltevex.support.entity.LovingCareHonorRankEntity
import com.raltevex.support.holder.RecyclerViewHolder
import com.raltevex.support.inject.ItemView
import com.raltevex.support.ui.index.LovingCareHonorRankActivity.LoveRankType
import com.raltevex.support.util.DimenUtils
import com.raltevex.support.widget.ItemDividerDecoration

@ItemView(R.layout.item_list_loving_care_honor_rank)
class LovingCareHonorRankAdapter(val context: Context) : BaseAdapter<Map<LoveRankType, List<LovingCareHonorRankEntity>>>() {

    /**
     * Built lazily once and shared by every nested list, since it depends only on the context.
     */
    private val itemDividerDecoration by lazy {
        ItemDividerDecoration.Builder()
            .setFirstRowMarginTop(DimenUtils.dip2px(context, 17f))
            .setVGap(DimenUtils.dip2px(context, 15f))
            .setLastRowMarginBottom(DimenUtils.dip2px(context, 17f))
            .build()
    }

    override fun bindData(holder: RecyclerViewHolder, position: Int, entity: Map<LoveRankType, List<LovingCareHonorRankEntity>>) {
        super.bindData(holder, position, entity)

        val itemView = holder.itemView


        (itemView.findViewById<RecyclerView>(R.id.recyclerView).adapter as? LovingCareHonorRankInnerAdapter
            ?: LovingCareHonorRankInnerAdapter().also {
                // The decoration is added only when the adapter is first created, so rebinding a
                // recycled card does not stack up decorations.
                itemView.findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(itemDividerDecoration)
                itemView.findViewById<RecyclerView>(R.id.recyclerView).adapter = it
            }).let {

                val key = entity.keys.first()

                // the first row is the rank type's title image
                val data = entity.values.first().toMutableList()
                data.add(0, LovingCareHonorRankEntity(drawableRes = key.drawableRes))

                it.setList(data)
            }
    }
}
