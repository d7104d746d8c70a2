/*
 * Shows each string item as the content text of a barrage input row.
 */
package com.raltevex.support.adapter

import android.widget.TextView
import com.raltevex.support.R
import com.raltevex.support.holder.RecyclerViewHolder
import com.raltevex.support.inject.ItemView

@ItemView(R.layout.item_list_input_barrage)
class InputBarrageAdapter : BaseAdapter<String>() {

    override fun bindData(holder: RecyclerViewHolder, position: Int, entity: String) {
        super.bindData(holder, position, entity)

        // The view id comes from the com.al.open R class, not this app's R.
        holder.getView<TextView>(com.al.open.R.id.content).text = entity
    }
}
