/*
 * A plain city list that writes each CityItem's name into textView and hands the tapped item to
 * callback. It keeps no selection state, so repeated taps on the same row each invoke callback.
 */
package com.raltevex.support.adapter

import android.widget.TextView
import com.raltevex.support.R
import com.raltevex.support.entity.CityItem
import com.raltevex.support.holder.RecyclerViewHolder
import com.raltevex.support.inject.ItemView

@ItemView(R.layout.item_list_city)
class CityAdapter(val callback: (CityItem) -> Unit): BaseAdapter<CityItem>() {

    init {
        // 点击条目时回调外部传进来的block
        this.setOnItemClickListener { _, _, i ->
            callback(data[i])
        }
    }

    override fun bindData(holder: RecyclerViewHolder, position: Int, entity: CityItem) {
        super.bindData(holder, position, entity)
        holder.getView<TextView>(R.id.textView).apply {
            text = entity.name
        }
    }
}
