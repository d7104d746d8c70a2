/*
 * Places views from a ListAdapter left to right and wraps them onto new rows when the available
 * width runs out. Setting adapter moves the data-set observer to it. Each change notification
 * makes onChanged reuse, add or remove children so that child i matches list entry i, and then
 * requests layout. onMeasure computes every child's position into its ItemView along with the
 * total height. onLayout only applies those stored positions, so it relies on a measure pass
 * having run first.
 */
package com.raltevex.support.widget

import android.content.Context
import android.database.DataSetObserver
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ListAdapter

import com.raltevex.support.R
import com.raltevex.support.adapter.LabelAdapter

class FlowLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    ViewGroup(context, attrs, defStyleAttr) {

    companion object {
        /**
         * Height bound (536870911) given to children as AT_MOST, so they can be almost as tall as
         * they like.
         */
        const val SIZE = (1 shl 29) - 1
    }

    /**
     * Pixel spacing between items in a row and between rows. It is 10 unless the XML attributes
     * set it.
     */
    private var horizontalSpace = 10
    private var verticalSpace = 10

    /**
     * Replacing the adapter detaches the observer from the old one but does not rebuild the
     * children. They follow the new adapter only on its next change notification.
     */
    var adapter: ListAdapter? = null
        set(value) {
            field?.unregisterDataSetObserver(observer)
            field = value
            field?.registerDataSetObserver(observer)
        }

    private var itemViewList: MutableList<ItemView> = mutableListOf()

    private val observer = object : DataSetObserver() {
        // One params object shared by every child added below.
        val params = generateDefaultLayoutParams()

        override fun onChanged() {
            super.onChanged()

            //将adapter中的View添加到FlowLayout里面来
            val itemCount = adapter?.count ?: 0
            for (i in 0 until itemCount) {
                val view: ItemView
                // Existing entries pass their old view back to getView for reuse. An old view that
                // getView did not return is removed, so the new one takes its index.
                if (i < itemViewList.size) {
                    view = itemViewList[i]
                    val oldView = view.view
                    view.view = adapter?.getView(i, oldView, this@FlowLayout)
                    if (view.view !== oldView) removeViewInLayout(oldView)
                } else {
                    view = ItemView()
                    view.view = adapter?.getView(i, null, this@FlowLayout)
                    itemViewList.add(view)
                }
                // A reused view that is still attached stays where it is. addViewInLayout avoids a
                // layout request per child, and requestLayout runs once at the end.
                if (view.view?.parent == null) {
                    addViewInLayout(view.view, i, params, true)
                }
            }
            val tempItemCount = itemViewList.size
            // Example: 5 old entries and 3 new items give a difference of 2, so children 3 and 4
            // are removed. List entries are dropped from the end backwards so the remaining
            // indices stay valid.
            val itemCountDifference = tempItemCount - itemCount
            if (itemCountDifference > 0) {
                removeViewsInLayout(itemCount, itemCountDifference)
                for (i in (tempItemCount - 1) downTo itemCount) {
                    itemViewList.removeAt(i)
                }
            }
            requestLayout()
        }
    }

    init {
        attrs?.let {
            // Only the two spacing attributes are read; any other index is skipped.
            val t = context.obtainStyledAttributes(attrs, R.styleable.FlowLayout)
            val indexCount = t.indexCount
            for (i in 0 until indexCount) {
                val index = t.getIndex(i)
                if (index == R.styleable.FlowLayout_vertical_space) {
                    verticalSpace = t.getDimensionPixelSize(index, 10)
                } else if (index == R.styleable.FlowLayout_horizontal_space) {
                    horizontalSpace = t.getDimensionPixelSize(index, 10)
                }
            }
            t.recycle()
        }
        // In the layout editor, shows sample labels; onChanged is called directly to build the
        // children.
        if (isInEditMode) {
            adapter = LabelAdapter(context)
            (adapter as? LabelAdapter)?.refresh(mutableListOf("热销", "精品", "限购"))
            observer.onChanged()
        }
    }


    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // With no items the view collapses to zero height.
        if (itemViewList.size == 0) {
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY))
            return
        }

        // The measured width is always the spec size, whatever the spec mode.
        val specSize = MeasureSpec.getSize(widthMeasureSpec)

        var contentHeight = paddingTop
        var contentWidth = paddingLeft
        // Height of the tallest child in the current row; the next row starts below it.
        var youWant2GetViewMaxHeight = 0
        var top = paddingTop

        // Children get the parent's width spec and an almost unbounded height, and their measured
        // sizes are read in the loop below.
        measureChildren(widthMeasureSpec, MeasureSpec.makeMeasureSpec(SIZE, MeasureSpec.AT_MOST))
        for ((i, itemView) in itemViewList.withIndex()) {
            val view = itemView.view!!

            view.run {
                val childWidth = measuredWidth
                val childHeight = measuredHeight

                when (i) {
                    // The first child always starts at the top-left padding corner, even if it is
                    // wider than the row.
                    0 -> {
                        itemView.start = contentWidth
                        itemView.top = top
                        //更新内容宽高
                        contentWidth += childWidth
                        contentHeight += childHeight

                        youWant2GetViewMaxHeight = childHeight
                    }
                    else -> {
                        // A child that would overflow, with its spacing, starts a new row at
                        // paddingLeft. contentWidth already holds paddingLeft. The row top moves
                        // down by the height of the previous row's tallest child plus verticalSpace.
                        if (contentWidth + horizontalSpace + childWidth <= specSize - this@FlowLayout.paddingRight) {
                            itemView.start = contentWidth + horizontalSpace
                            itemView.top = top
                            //更新内容宽高
                            contentWidth += childWidth + horizontalSpace
                            youWant2GetViewMaxHeight = maxOf(youWant2GetViewMaxHeight, childHeight)
                            // contentHeight tracks the bottom of the tallest child in the current
                            // row.
                            contentHeight = top + youWant2GetViewMaxHeight
                        } else {
                            //换行显示了
                            contentWidth = this@FlowLayout.paddingLeft + childWidth
                            top += youWant2GetViewMaxHeight + verticalSpace
                            itemView.top = top
                            itemView.start = this@FlowLayout.paddingLeft
                            //更新内容宽高
                            contentHeight = top + childHeight

                            youWant2GetViewMaxHeight = childHeight
                        }
                    }
                }

            }
        }
        // The height spec is not consulted: the height is the content plus bottom padding.
        setMeasuredDimension(specSize, contentHeight + paddingBottom)
    }

    /**
     * Positions are in this view's coordinates; the left and top arguments are not used.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        for (itemView in itemViewList) {
            val view = itemView.view!!
            view.run {
                val left = itemView.start
                val top = itemView.top
                //为每一个child进行布局
                layout(left, top, left + measuredWidth, top + measuredHeight)
            }
        }
    }

    /**
     * Holds a child view with the x (start) and y (top) offsets that onMeasure writes and onLayout
     * reads.
     */
    private class ItemView {
        var start = 0
        var top = 0
        var view: View? = null
    }

}
