/*
 * Shows a city list in which only the row at clickPosition shows its indicator, and row 0 is
 * marked at first. A click on a different row moves clickPosition, passes that row's CityItem to
 * callbackBlock and rebinds the list.
 */
package com.raltevex.support.adapter

import android.view.View
import android.widget.TextView
import com.raltevex.support.R
import com.raltevex.support.entity.CityItem
import com.raltevex.support.holder.RecyclerViewHolder
import com.raltevex.support.inject.ItemView
import com.noober.background.view.BLView

@ItemView(R.layout.item_list_choose_city)
class ChooseCityAdapter(private val callbackBlock:(entity: CityItem) -> Unit) : BaseAdapter<CityItem>() {

    var clickPosition = 0

    init {
        this.setOnItemClickListener { _, _, position ->
            if (clickPosition != position) {
                clickPosition = position
                callbackBlock(data[clickPosition])
                notifyDataSetChanged()
            }
        }
    }

    override fun bindData(holder: RecyclerViewHolder, position: Int, entity: CityItem) {
        super.bindData(holder, position, entity)
        val itemView = holder.itemView
        itemView.findViewById<TextView>(R.id.name).apply {
            text = entity.name
        }

        itemView.findViewById<BLView>(R.id.indicator).apply {
            // Visibility is set in both cases because a recycled view may still carry the
            // indicator from another row.
            visibility = if (clickPosition == position) View.VISIBLE else View.GONE
        }
    }
}
