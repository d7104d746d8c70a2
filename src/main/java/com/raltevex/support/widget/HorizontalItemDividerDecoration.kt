/*
 * Sets horizontal spacing around the items of a RecyclerView laid out by a LinearLayoutManager.
 * The first item gets firstMargin on its left, each later item gets hGap on its left, and the last
 * item gets lastMargin on its right. A lone item gets both firstMargin and lastMargin. With any
 * other layout manager the offsets stay as super left them.
 */
package com.raltevex.support.widget

import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class HorizontalItemDividerDecoration(
    private val firstMargin: Int,
    private val hGap: Int,
    private val lastMargin: Int
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)

        val layoutManager = parent.layoutManager
        if (layoutManager is LinearLayoutManager) {
            // The count comes from the layout manager and includes items that are not attached, so
            // only the true last item gets lastMargin.
            val adapterPosition = layoutManager.getPosition(view)
            val itemCount = layoutManager.itemCount
            if (adapterPosition == itemCount - 1) {
                if (itemCount == 1) {
                    // 只有一个节点时，左右两边都需要留出边距
                    outRect.left = firstMargin
                    outRect.right = lastMargin
                } else {
                    outRect.left = hGap
                    outRect.right = lastMargin
                }
            } else {
                when {
                    adapterPosition > 0 -> outRect.left = hGap
                    else -> outRect.left = firstMargin
                }
            }
        }
    }

}
