/*
 * Binds timeline steps, where each step is a list holding a step text and its time. Row 0 is
 * styled as the current step, with full-strength text and a half-transparent time. Every later row
 * uses one lighter colour for both texts.
 */
package com.raltevex.support.adapter

import android.content.Context
import android.graphics.Color
import android.widget.TextView
import cn.tseeey.justtext.JustTextView
import com.raltevex.support.R
import com.raltevex.support.holder.RecyclerViewHolder
import com.raltevex.support.inject.ItemView

@ItemView(R.layout.item_list_drawback_process)
class DrawbackProcessAdapter(val context: Context) : BaseAdapter<List<String>>() {
    private val currentTextCor = Color.parseColor("#333333")
    /**
     * The alpha byte 0x4D is 77 of 255, about 30% opacity, and 0x80 in the next colour is 128 of
     * 255, about 50%.
     */
    private val beforeTextCor = Color.parseColor("#4D333333")
    private val halfTransTimeTextCor = Color.parseColor("#80333333")

    override fun bindData(holder: RecyclerViewHolder, position: Int, entity: List<String>) {
        super.bindData(holder, position, entity)
        val itemView = holder.itemView
        // A list of any size other than two leaves the texts from the row's previous bind in
        // place, and only the colours below are reset.
        if (entity.isNotEmpty() && entity.size == 2) {
            itemView.findViewById<JustTextView>(R.id.text).setText(entity[0])
            itemView.findViewById<TextView>(R.id.time).text = entity[1] ?: "未获取到时间"
        }

        if (position == 0) {
            itemView.findViewById<JustTextView>(R.id.text).setTextColor(currentTextCor)
            itemView.findViewById<TextView>(R.id.time).setTextColor(halfTransTimeTextCor)
        } else {
            itemView.findViewById<JustTextView>(R.id.text).setTextColor(beforeTextCor)
            itemView.findViewById<TextView>(R.id.time).setTextColor(beforeTextCor)
        }
    }
}
