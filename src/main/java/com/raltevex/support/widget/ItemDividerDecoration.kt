/*
 * Spaces RecyclerView items by writing each child's offsets from four gap values held in a
 * Builder. For a GridLayoutManager, the item's row picks the top offset and its span position
 * splits the horizontal gap into left and right. For a LinearLayoutManager, the adapter position
 * alone picks the top offset and, for the last item, the bottom one. Any other layout manager gets
 * no offsets. The decoration keeps its Builder and reads it on every pass, so setters called after
 * build() affect later layouts.
 */
package com.raltevex.support.widget

import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class ItemDividerDecoration private constructor(private val builder: Builder) : RecyclerView.ItemDecoration() {

	override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
		val layoutManager = parent.layoutManager
		if (layoutManager is GridLayoutManager) {
			val itemPosition = layoutManager.getPosition(view)
			val lookup = layoutManager.spanSizeLookup
			val spanCount = layoutManager.spanCount
			// The span group index is the row number counting from 0, so only items in the first
			// row get firstRowMarginTop.
			val spanGroupIndex = lookup.getSpanGroupIndex(itemPosition, spanCount)
			val spanIndex = lookup.getSpanIndex(itemPosition, spanCount)
			val spanSize = lookup.getSpanSize(itemPosition)
			// 处理列表顶部间隔
			if (spanGroupIndex > 0) {
				outRect.top = builder.getVGap()
			} else {
				// The grid branch sets no bottom offset, so lastRowMarginBottom has no effect on
				// grids.
				outRect.top = builder.getFirstRowMarginTop()
			}
			/*
			 * x1+y1+x2+y2 = colum*eGap
			 * x1+y1 = x2+y2
			 * 第一项 x1 = spanIndex * eachGap
			 */
			val eachGap = builder.getHGap() * 1f / spanCount
			// Every item's left plus right is (spanCount - 1) * eachGap, so all columns keep equal
			// width and the outer edges get 0. With hGap 30 and 3 spans, eachGap is 10; spans 0, 1
			// and 2 get left 0, 10, 20 and right 20, 10, 0. An item covering several spans takes
			// its right from its last span. toInt truncates.
			outRect.left = getLeftMargin(eachGap, spanIndex)
			// When eachGap is fractional, each side truncates separately. With hGap 10 over 3
			// spans, eachGap is about 3.33, so span 1 gets left 3 and right (6.67 - 3) truncated
			// to 3.
			outRect.right = ((spanCount - 1) * eachGap - getLeftMargin(eachGap, spanIndex + spanSize - 1)).toInt()
		} else if (layoutManager is LinearLayoutManager) {
			// 处理列表顶部和底部间隔
			val itemPosition = layoutManager.getPosition(view)
			val itemCount = layoutManager.itemCount
			// Orientation is not checked. With 3 items, position 0 gets firstRowMarginTop, 1 gets
			// vGap, and 2 gets vGap plus lastRowMarginBottom.
			if (itemPosition == itemCount - 1) {
				// A lone item is both first and last, so it takes firstRowMarginTop instead of
				// vGap.
				if (itemCount == 1) {
					outRect.top = builder.getFirstRowMarginTop()
					outRect.bottom = builder.getLastRowMarginBottom()
				} else {
					outRect.top = builder.getVGap()
					outRect.bottom = builder.getLastRowMarginBottom()
				}
			} else if (itemPosition > 0) {
				outRect.top = builder.getVGap()
			} else {
				// 第一行的 top 值
				outRect.top = builder.getFirstRowMarginTop()
			}
		}
	}

	private fun getLeftMargin(eachGap: Float, spanIndex: Int): Int {
		return (eachGap * spanIndex).toInt()
	}

	/**
	 * Values go into the offset rect unchanged, so they are pixels. All default to 0, and each
	 * setter returns the same Builder for chaining.
	 */
	class Builder {

		private var vGap: Int = 0
		private var hGap: Int = 0
		private var firstRowMarginTop: Int = 0
		private var lastRowMarginBottom: Int = 0

		fun getVGap(): Int {
			return vGap
		}

		fun getHGap(): Int {
			return hGap
		}

		fun getFirstRowMarginTop(): Int {
			return firstRowMarginTop
		}

		fun getLastRowMarginBottom(): Int {
			return lastRowMarginBottom
		}

		fun setVGap(vGap: Int): Builder {
			this.vGap = vGap
			return this
		}

		fun setHGap(hGap: Int): Builder {
			this.hGap = hGap
			return this
		}

		fun setFirstRowMarginTop(firstRowMarginTop: Int): Builder {
			this.firstRowMarginTop = firstRowMarginTop
			return this
		}

		fun setLastRowMarginBottom(lastRowMarginBottom: Int): Builder {
			this.lastRowMarginBottom = lastRowMarginBottom
			return this
		}

		fun build(): ItemDividerDecoration = ItemDividerDecoration(this)

	}

}
