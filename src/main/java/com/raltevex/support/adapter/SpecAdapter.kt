/*
 * Shows spec strings as a single-choice list. A tap reads the row position from the tag set in
 * bindData and assigns it to checkedPosition.
 */
package com.raltevex.support.adapter

import com.raltevex.support.R
import com.raltevex.support.ext.singleClick
import com.raltevex.support.holder.RecyclerViewHolder
import com.raltevex.support.inject.ItemView
import com.raltevex.support.widget.BLCheckedTextView

@ItemView(R.layout.item_list_spec)
class SpecAdapter(val checkCallback: (Int) -> Unit) : BaseAdapter<String>() {

    /**
     * A value of -1 means nothing is checked. The setter redraws every row and reports only
     * non-negative values, so setting it in code also fires checkCallback. Example: with row 1
     * checked, tapping row 3 sets 3, rebinds all rows and calls checkCallback(3). Tapping row 1
     * again returns early.
     */
    var checkedPosition = -1
        set(value) {
            field = value
            notifyDataSetChanged()
            if (value >= 0) {
                checkCallback(value)
            }
        }

    override fun setEventListeners(holder: RecyclerViewHolder) {
        super.setEventListeners(holder)
        holder.itemView.singleClick {
            val position = holder.itemView.tag as? Int
            // A row with no Int tag yields -1, which clears the selection without a callback.
            val realPosition = position ?: -1
            if (realPosition == checkedPosition) {
                return@singleClick
            }
            checkedPosition = realPosition
        }
    }

    override fun bindData(holder: RecyclerViewHolder, position: Int, entity: String) {
        super.bindData(holder, position, entity)
        val specs = holder.itemView as BLCheckedTextView
        specs.isChecked = position == checkedPosition
        specs.text = entity
        specs.tag = position
    }
}
