/*
 * Renders a category list in which the row at selectedPosition shows its indicator with larger,
 * opaque text, and every other row is smaller and faded. bindData stores each row's position in
 * the view tag. The click handler reads that tag, updates selectedPosition, reports it through
 * callbackBlock and rebinds all rows.
 */
package com.raltevex.support.adapter

import android.graphics.Color
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.raltevex.support.R
import com.raltevex.support.entity.CategoryEntity
import com.raltevex.support.ext.singleClick
import com.raltevex.support.holder.RecyclerViewHolder
import com.raltevex.support.inject.ItemView

/**
 * 分类列表适配器
 */
@ItemView(R.layout.item_list_category_list)
class CategoryListAdapter(
    var selectedPosition: Int = 0,
    val callbackBlock:(position:Int) -> Unit
) : BaseAdapter<CategoryEntity>() {

    override fun setEventListeners(holder: RecyclerViewHolder) {
        super.setEventListeners(holder)
        holder.itemView.singleClick {
            // The position comes from the view tag rather than a captured value, so the handler
            // stays correct after the holder is rebound to another row.
            val clickPosition = holder.itemView.tag as Int
            // Clicking the row that is already selected does nothing: there is no callback and no
            // refresh.
            if (selectedPosition != clickPosition) {
                selectedPosition = clickPosition
                // 更新选择下标
                callbackBlock(selectedPosition)
                // A full refresh rebinds both the old and the new selected row; moving from 0 to 3
                // redraws row 0 as unselected and row 3 as selected.
                notifyDataSetChanged()
            }
        }
    }

    override fun bindData(holder: RecyclerViewHolder, position: Int, entity: CategoryEntity) {
        super.bindData(holder, position, entity)
        val itemView = holder.itemView
        itemView.tag = position
        itemView.findViewById<TextView>(R.id.name).text = entity.name

        // Both branches set every property, because a recycled view keeps the previous row's
        // styling. Selected rows use 14sp text at alpha FF. Other rows use 12sp text at alpha 80,
        // roughly half opacity.
        if (position == selectedPosition) {
            itemView.findViewById<ImageView>(R.id.indicator).visibility = View.VISIBLE
            itemView.findViewById<TextView>(R.id.name).setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
            itemView.findViewById<TextView>(R.id.name).setTextColor(Color.parseColor("#FF333333"))
            itemView.isSelected = true
        } else {
            itemView.findViewById<ImageView>(R.id.indicator).visibility = View.GONE
            itemView.findViewById<TextView>(R.id.name).setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
            itemView.findViewById<TextView>(R.id.name).setTextColor(Color.parseColor("#80333333"))
            itemView.isSelected = false
        }
    }
}
