/*
 * Tests the app's custom views in isolation on a bare activity. Each test builds a widget in code
 * and lays it out at a chosen width through layoutAt. It then checks child boxes, measured sizes,
 * the rating a touch sets, drawn pixels or the draw flag. In the flow test, the children come from
 * a BaseAdapter, so changing its data and notifying rebuilds them.
 */
package com.raltevex.support.widget

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.view.MotionEvent
import android.view.View
import android.view.View.MeasureSpec
import android.view.ViewGroup
import android.widget.TextView
import com.raltevex.support.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** The app's own widgets: how the label rows, star ratings, round images and shadow boxes lay out and draw. */
@RunWith(RobolectricTestRunner::class)
class WidgetsTest {
    /**
     * A platform Activity taken through setup to the resumed state, used only as the context for
     * each widget.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    /**
     * Measures with the given width spec, and with an unspecified height when height is 0 so the
     * view picks its own. It then lays the view out at the origin, so child boxes read in the
     * view's own coordinates.
     */
    private fun View.layoutAt(width: Int, widthMode: Int = MeasureSpec.EXACTLY, height: Int = 0) = apply {
        measure(MeasureSpec.makeMeasureSpec(width, widthMode),
            if (height > 0) MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY) else MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))
        layout(0, 0, measuredWidth, measuredHeight)
    }

    /** Labels of these sizes, each drawn as a new view whatever view is handed back. */
    private class Labels(val activity: Activity, var sizes: List<Pair<Int, Int>>) : android.widget.BaseAdapter() {
        override fun getCount() = sizes.size
        override fun getItem(position: Int) = sizes[position]
        override fun getItemId(position: Int) = position.toLong()
        /**
         * The convertView is ignored, so each pass creates fresh TextViews. Their width and height
         * setters fix the pixel box the flow layout sees.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup) =
            TextView(activity).apply { width = sizes[position].first; height = sizes[position].second }
    }

    @Test
    fun flowLayoutWrapsByWidthWithSpacingAndPaddingAndRowHeight() {
        val labels = Labels(activity, listOf(80 to 20, 90 to 40, 95 to 30, 100 to 30))
        val flow = FlowLayout(activity).apply { setPadding(20, 5, 0, 7); adapter = labels }
        labels.notifyDataSetChanged()
        flow.layoutAt(200)
        // Rows are also 10 apart. The first row is 40 high (its taller label), so the second
        // starts at 5 + 40 + 10 = 55, and the third at 85 + 10 = 95.
        val box = (0 until flow.childCount).map { flow.getChildAt(it).let { c -> listOf(c.left, c.top, c.right, c.bottom) } }
        // 20 + 80 + 10 + 90 fills the 200 exactly; the third row starts below the taller label; 95 + 10 + 100 > 200
        assertEquals(listOf(listOf(20, 5, 100, 25), listOf(110, 5, 200, 45), listOf(20, 55, 115, 85), listOf(20, 95, 120, 125)), box)
        // The last row's bottom, 125, plus the bottom padding of 7.
        assertEquals(125 + 7, flow.measuredHeight)

        // New data followed by a new notice replaces the children: two labels remain, not six.
        labels.sizes = listOf(50 to 20, 50 to 20)
        labels.notifyDataSetChanged()
        assertEquals(2, flow.childCount)
    }

    @Test
    fun ratingBarTapsFillTheTappedStarAndCodeChangesRemeasure() {
        val bar = RatingBar(activity).apply { rating = 0f }
        bar.layoutAt(1000, MeasureSpec.AT_MOST)
        // Under AT_MOST the bar takes its content width, and each star adds 40 with one spacing
        // fewer than stars: 5 stars give 190, and 3 stars give 110.
        assertEquals(190, bar.measuredWidth)
        // A touch at x = 15 falls inside the first star, so the rating becomes 1.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 15f, 10f, 0))
        assertEquals(1f, bar.rating)

        bar.starCount = 3
        // A star count set in code asks for a new layout, so the width change takes effect at the
        // next measure.
        assertTrue(bar.isLayoutRequested)
        assertEquals(110, bar.layoutAt(1000, MeasureSpec.AT_MOST).measuredWidth)
        bar.starSize = 40
        assertTrue(bar.isLayoutRequested)
        // The new star size becomes the bar's height when the height is left unspecified.
        assertEquals(40, bar.layoutAt(1000, MeasureSpec.AT_MOST).measuredHeight)
        // a star image without a size of its own, as a shape, is drawn at the star size
        RatingBar(activity).apply { emptyStar = GradientDrawable() }.starSize = 20
    }

    /**
     * Native graphics mode rasterizes drawing, so the bitmap's pixels really hold the drawn
     * colours.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun circleImageShowsColoursAndShapesWithoutASize() {
        // Draws the view, laid out at 40 by 40, into a bitmap and reads the centre pixel, which
        // lies inside the circle.
        fun drawn(image: CircleImageView) = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).also {
            image.layoutAt(40, height = 40).draw(Canvas(it))
        }.getPixel(20, 20)
        // A ColorDrawable and a bare GradientDrawable both report an intrinsic size of -1, and the
        // view must still fill the circle with them.
        assertEquals(Color.RED, drawn(CircleImageView(activity).apply { setImageDrawable(ColorDrawable(Color.RED)) }))
        assertEquals(Color.BLUE, drawn(CircleImageView(activity).apply { setImageDrawable(GradientDrawable().apply { setColor(Color.BLUE) }) }))
    }

    @Test
    fun shadowLayoutWithOnlyAFillDrawsIt() {
        // Only the fill colour is given, with no shadow attributes.
        val attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.bgColor, "#FFFF0000").build()
        // ViewGroups skip onDraw by default, so willNotDraw being false shows the layout turned
        // drawing on to paint its fill.
        assertTrue(!LinearShadowLayout(activity, attrs).willNotDraw())
    }
}
