/*
 * Draws a drawable divider under list items and reserves matching space below them. getItemOffsets
 * adds the divider's intrinsic height under every item except the adapter's last, and only with a
 * LinearLayoutManager. onDraw paints the divider in that gap for each attached child except the
 * last. The divider spans the parent's width, narrowed by the left and right padding from
 * setPadding. Both methods do nothing until setDrawable is called.
 */
package com.raltevex.support.widget

import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class DrawableDividerItemDecoration : RecyclerView.ItemDecoration() {
    companion object {
        const val TAG = "DividerItemDecoration"
        const val HORIZONTAL = 0
        const val VERTICAL = 1
    }

    @Retention(AnnotationRetention.RUNTIME)
    annotation class Orientation

    private var mDivider: Drawable? = null
    private val dividerOffsets = Rect()
    fun setPadding(left: Int, top: Int, right: Int, bottom: Int) {
        dividerOffsets.left = left
        dividerOffsets.top = top
        dividerOffsets.right = right
        dividerOffsets.bottom = bottom
    }

    fun setDrawable(divider: Drawable) {
        mDivider = divider
    }

    private val dividerBounds = Rect()

    override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        if (mDivider == null) return
        // The clip applied below is undone by restoring this save count at the end.
        val saveCount = canvas.save()
        val left: Int
        val right: Int
        // With clipToPadding, dividers are clipped to the padded area and span only its width.
        if (parent.clipToPadding) {
            left = parent.paddingLeft
            right = parent.width - parent.paddingRight
            canvas.clipRect(left, parent.paddingTop, right, parent.height - parent.paddingBottom)
        } else {
            left = 0
            right = parent.width
        }

        val childCount = parent.childCount
        for (i in 0 until childCount) {
            if (i == childCount - 1) continue
            val child = parent.getChildAt(i)
            parent.getDecoratedBoundsWithMargins(child, dividerBounds)
            // The divider sits at the bottom of the child's decorated bounds, moved with its
            // translation: bottom 300 and translationY 2.4 round to 302, and a 2-pixel drawable
            // then spans 300 to 302.
            val bottom = dividerBounds.bottom + Math.rint(child.translationY.toDouble()).toFloat().toInt()
            val top = bottom - (mDivider?.intrinsicHeight ?: 0)
            mDivider?.setBounds(
                left + dividerOffsets.left,
                top,
                right - dividerOffsets.right,
                bottom
            )
            mDivider?.draw(canvas)
        }
        canvas.restoreToCount(saveCount)
    }

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        if (mDivider == null) return
        val layoutManager = parent.layoutManager
        if (layoutManager !is LinearLayoutManager) return
        val itemCount = layoutManager.itemCount
        val layoutPosition = layoutManager.getPosition(view)
        // The last adapter item gets no extra space below it.
        if (layoutPosition == itemCount - 1) return

        when {
            layoutPosition > 0 -> {
                outRect.bottom = mDivider?.intrinsicHeight ?: 0
            }
            else -> {
                outRect.bottom = mDivider?.intrinsicHeight ?: 0
            }
        }
    }
}
