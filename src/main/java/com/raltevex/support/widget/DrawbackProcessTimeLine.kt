/*
 * Draws a vertical status timeline to the left of each RecyclerView item and reserves the vertical
 * spacing it needs. getItemOffsets puts vGap above every item after the first. onDraw extends each
 * item's segment from child.bottom to child.bottom + vGap, so it meets the next item's segment,
 * which starts at that child's top. onDraw picks a style from the adapter position: position 0,
 * position 1 when it is not last, the last item, and every other item. The shared linePaint is
 * recoloured in every branch before it draws.
 */
package com.raltevex.support.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.raltevex.support.R
import com.raltevex.support.ext.log
import com.raltevex.support.util.DimenUtils

class DrawbackProcessTimeLine(context: Context) : RecyclerView.ItemDecoration() {

    private val circlePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val linePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * All x positions derive from centerX. lineStartX and lineStopX both equal it, so every
     * segment is vertical, and each icon is centred on it by subtracting half the icon's width.
     */
    private var centerX = DimenUtils.dip2px(context, 22.25f) * 1f
    private var lineStartX = centerX
    private var lineStopX = lineStartX
    /**
     * Distance from a child's top to the centre of its icon.
     */
    private var marginTop = DimenUtils.dip2px(context, 15f) * 1f
    /**
     * Stroke width in raw pixels, not converted from dp.
     */
    private var strokeWidth = 4f

    private var currentColor = Color.parseColor("#FF0082FC")
    private var previousColor = Color.parseColor("#B2D9FE")

    /**
     * Decoded on first draw and then reused for every item. The current icon is drawn only for
     * position 0 and for a lone item; every other item uses the previous icon.
     */
    private val currentStatusBitmap: Bitmap by lazy {
        BitmapFactory.decodeResource(context.resources, R.mipmap.ic_drawback_status_current)
    }
    private val previousStatusBitmap: Bitmap by lazy {
        BitmapFactory.decodeResource(context.resources, R.mipmap.ic_drawback_status_before)
    }

    /**
     * Top offset of the first item. vGap is both the top offset of every later item and how far
     * each segment reaches below its child. lastMarginBottom pads only the last item.
     */
    private val firstMarginTop = DimenUtils.dip2px(context, 18.5f)
    private val vGap = DimenUtils.dip2px(context, 22f)
    private val lastMarginBottom = DimenUtils.dip2px(context, 20.5f)

    /**
     * Every drawing branch sets the line colour itself, so this initial colour only holds until
     * the first draw.
     */
    init {
        linePaint.style = Paint.Style.STROKE
        linePaint.strokeWidth = strokeWidth
        linePaint.color = previousColor
    }

    /**
     * Only attached children are drawn. Positions come from getChildAdapterPosition and the total
     * from the layout manager, so an item's style does not depend on how many items are visible.
     */
    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDraw(c, parent, state)

        val layoutManager = parent.layoutManager
        if (layoutManager != null) {
            val itemCount = layoutManager.itemCount
            val childCount = parent.childCount
            for (i in 0 until childCount) {
                val child = parent.getChildAt(i)
                // Example: with marginTop at 30px and child.top at 100, centerY is 130. A
                // 24px-high icon gives halfHeight 12, so the segment above stops at 113, the one
                // below starts at 147, and the icon's top is at 118.
                var centerY = child.top + marginTop

                val topY = child.top * 1f
                // vGap below the child equals the next item's top offset, so this endpoint meets
                // the next child's topY.
                val bottomY = child.bottom * 1f + vGap

                val adapterPosition = parent.getChildAdapterPosition(child)
                if (adapterPosition == itemCount - 1) {
                    // A lone item has no neighbour to connect to, so only its icon is drawn.
                    if (itemCount == 1) {
                        // 如果只有一个节点，并且是最后一个节点，这种情况最好用最后一种情况的样式处理
                        //注意：由于图标bitmap未等比例缩放，所以只需要根据图标大小比例计算即可（不需要乘等比）
                        centerY -= (currentStatusBitmap.height / 2)
                        //直接画一个图片即可
                        c.drawBitmap(currentStatusBitmap, lineStartX - currentStatusBitmap.width / 2, centerY, circlePaint)
                    } else {
                        //注意：由于图标bitmap未等比例缩放，所以只需要根据图标大小比例计算即可（不需要乘等比）
                        centerY -= (previousStatusBitmap.height / 2)
                        // Leaves 5px between the incoming segment and the icon, the same space the
                        // other branches leave.
                        val gap = 5
                        val lineStopY = centerY - gap
                        //如果只有两个节点，而且是第二个，这个节点就需要用蓝色渲染
                        linePaint.color = if (itemCount == 2) currentColor else previousColor
                        //上下各预留一点空余区域
                        c.drawLine(lineStartX, topY, lineStopX, lineStopY, linePaint)
                        //根据图片尺寸处理，使图片中心对齐line（对于line而言，图片的中心默认左对齐）
                        c.drawBitmap(
                            previousStatusBitmap,
                            lineStartX - previousStatusBitmap.width / 2,
                            centerY,
                            circlePaint
                        )
                    }
                } else {
                    // Order matters: position 1 must be tested before the general > 0 case.
                    // Anything else, position 0, falls to the last branch.
                    when {
                        adapterPosition == 1 -> {
                            val halfHeight = previousStatusBitmap.height / 2
                            val lineStopY = centerY - halfHeight - 5
                            // halfHeight uses integer division, so an odd icon height rounds down;
                            // a height of 25 gives 12.
                            val nextLineStartY = centerY + halfHeight + 5
                            //因为是第二个节点，同时要和上面的蓝色节点连着，所以需要拆分，分为上下两个画
                            linePaint.color = currentColor
                            //上下各预留一点空余区域
                            c.drawLine(lineStartX, topY, lineStopX, lineStopY, linePaint)

                            // Reset before the lower segment so the colour used above does not
                            // carry into it.
                            linePaint.color = previousColor
                            c.drawLine(lineStartX, nextLineStartY, lineStopX, bottomY, linePaint)

                            //注意：由于图标bitmap未等比例缩放，所以只需要根据图标大小比例计算即可（不需要乘等比）
                            //根据图片尺寸处理，使图片中心对齐line（对于line而言，图片的中心默认左对齐）
                            c.drawBitmap(
                                previousStatusBitmap,
                                lineStartX - previousStatusBitmap.width / 2,
                                centerY - halfHeight,
                                circlePaint
                            )
                        }
                        adapterPosition > 0 -> {
                            //因为这里是除了第一个、第二个、最后一个，余下的所有节点，是需要浅蓝色渲染的
                            linePaint.color = previousColor
                            val halfHeight = previousStatusBitmap.height / 2
                            val lineStopY = centerY - halfHeight - 5
                            val nextLineStartY = centerY + halfHeight + 5
                            //需要拆分，分为上下两个画
                            //上下各预留一点空余区域
                            c.drawLine(lineStartX, topY, lineStopX, lineStopY, linePaint)
                            c.drawLine(lineStartX, nextLineStartY, lineStopX, bottomY, linePaint)
                            //注意：由于图标bitmap未等比例缩放，所以只需要根据图标大小比例计算即可（不需要乘等比）
                            //根据图片尺寸处理，使图片中心对齐line（对于line而言，图片的中心默认左对齐）
                            c.drawBitmap(
                                previousStatusBitmap,
                                lineStartX - previousStatusBitmap.width / 2,
                                centerY - halfHeight,
                                circlePaint
                            )
                        }
                        else -> {
                            //第一个节点就需要用蓝色渲染
                            log(adapterPosition)
                            val halfHeight = currentStatusBitmap.height / 2
                            linePaint.color = currentColor
                            //因为是第一个节点，只需要画连向下面节点的线
                            //下方预留一点空余区域
                            c.drawLine(lineStartX, centerY + halfHeight + 5, lineStopX, bottomY, linePaint)

                            //根据图片尺寸处理，使图片中心对齐line（对于line而言，图片的中心默认左对齐）
                            c.drawBitmap(
                                currentStatusBitmap,
                                lineStartX - currentStatusBitmap.width / 2,
                                centerY - halfHeight,
                                circlePaint
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * Offsets mirror the drawing. The first item gets firstMarginTop above, later items get vGap,
     * and the last item also gets lastMarginBottom below. A lone item gets firstMarginTop and
     * lastMarginBottom. Only top and bottom are set, so no width is reserved for the timeline
     * here.
     */
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)
        val layoutManager = parent.layoutManager
        if (layoutManager != null) {
            val itemCount = layoutManager.itemCount
            val adapterPosition = parent.getChildAdapterPosition(view)
            if (adapterPosition == itemCount - 1) {
                if (itemCount == 1) {
                    outRect.top = firstMarginTop
                    outRect.bottom = lastMarginBottom
                } else {
                    outRect.top = vGap
                    outRect.bottom = lastMarginBottom
                }
            } else {
                when {
                    adapterPosition > 0 -> outRect.top = vGap
                    else -> outRect.top = firstMarginTop
                }
            }
        }
    }

}
