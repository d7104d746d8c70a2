/*
 * Replaces the pager's internal scroller so every programmatic page change animates for scrollTime
 * milliseconds, and a jump of several pages animates only its last page. setCurrentItem sets
 * fields on the shared ViewPagerScroller around the superclass call. The scroller's startScroll
 * reads those fields, marks a scroll as in progress and posts a delayed message that clears the
 * mark. Touch paging works only while scrollable is true.
 */
package com.raltevex.support.widget

import android.content.Context
import android.os.Handler
import android.os.Message
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.Scroller

import androidx.viewpager.widget.ViewPager

/**
 * 支持 多页面 切换 时 滚动动画 的 ViewPager
 * @suppress ViewPager的未完成切换动画时进行下一次切换,会导致pages[item]空指针或者无法触发
 *                            OnPageChangeListener.onPageSelected()的回调.
 *            因此, 选择在ViewPager切换动画执行时, 再次拦截setCurrentPage()并将动画取消,
 *            以达到切换动画即时切换的效果~
 */
class ScrollableViewPager : ViewPager {
    private var scroller = ViewPagerScroller(context)
    /**
     * Defaults to false, so swipes are ignored until it is set.
     */
    var scrollable:Boolean=false //是否可以滚动
    //判断viewpager是否正在滚动切换
    private val handler = object : Handler() {
        // Runs scrollTime ms after a multi-page scroll starts and ends the window in which further
        // multi-page jumps switch without animation.
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            scroller.isScrolling = false
        }
    }
    //Scroller动效时间
    var scrollTime: Int = 220

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attributeSet: AttributeSet?) : super(context, attributeSet) {
        try {
            // Works by reflection on the private field. If the field is missing or inaccessible,
            // the stack trace is printed and the default scroller, with its default timing, stays
            // in use.
            val field = ViewPager::class.java.getDeclaredField("mScroller")
            field.isAccessible = true
            // 通过反射将私有变量赋值
            field.set(this, scroller)
        } catch (e: NoSuchFieldException) {
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        }
    }

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        return scrollable&&super.onInterceptTouchEvent(ev)
    }

    override fun onTouchEvent(ev: MotionEvent?): Boolean {
        return scrollable&&super.onTouchEvent(ev)
    }

    /**
     * The smoothScroll argument is not read. Jumps of one page or none always animate; larger
     * jumps animate unless the previous multi-page scroll is still marked as running.
     */
    override fun setCurrentItem(item: Int, smoothScroll: Boolean) {
        // 以默认情况为基准.
        val offset = item - currentItem
        // pageMargin is added because consecutive pages sit that far apart in scroll position.
        val pageWidth = width - paddingLeft - paddingRight + pageMargin
        // Example: offset 3 with page width 1080 starts the scroll 2160 px further along and
        // animates only the last 1080 px.
        if (offset > 1) {//跳过两页及以上时,中间页直接跳过,只对最后一页执行滚动动画;上次切换未完成时不带动画直接切换~
            if (!scroller.isScrolling) {
                scroller.noAnimScrollX = (offset - 1) * pageWidth
                scroller.animScrollX = pageWidth
                //进行选中回调
                scroller.isMultiplePages = true
                // isMultiplePages is true only for the length of this call, which covers the
                // startScroll that the call triggers.
                super.setCurrentItem(item, true)
                scroller.isMultiplePages = false
            } else {
                super.setCurrentItem(item, false)
            }
        } else if (offset < -1) {//同理
            if (!scroller.isScrolling) {
                // Going from page 5 to page 1 with a width of 1080 gives noAnimScrollX = -3240 and
                // animScrollX = -1080.
                scroller.noAnimScrollX = (offset + 1) * pageWidth
                scroller.animScrollX = -pageWidth
                //进行选中回调
                scroller.isMultiplePages = true
                super.setCurrentItem(item, true)
                scroller.isMultiplePages = false
            } else {
                super.setCurrentItem(item, false)
            }
        } else {
            scroller.isMultiplePages = false
            super.setCurrentItem(item, true)
        }
    }


    inner class ViewPagerScroller(context: Context) : Scroller(context) {
        //判断需要滚动的时候
        var noAnimScrollX: Int = 0
        var animScrollX: Int = 0
        var isMultiplePages =
            false//是否多页面滚动
        var isScrolling =
            false

        /**
         * Both branches replace the requested duration with scrollTime. In multi-page mode the
         * start is moved by noAnimScrollX and dx becomes animScrollX, so a scroll starting at 5400
         * runs from 2160 to 1080.
         */
        override fun startScroll(startX: Int, startY: Int, dx: Int, dy: Int, duration: Int) {
            if (isMultiplePages) {
                isScrolling = true
                super.startScroll(
                    startX + noAnimScrollX,
                    startY,
                    animScrollX,
                    dy,
                    scrollTime
                )
                handler.sendMessageDelayed(handler.obtainMessage(), scrollTime.toLong())
            } else {
                super.startScroll(startX, startY, dx, dy, scrollTime)
            }
        }

    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // ViewPager销毁时移除尚未处理的消息
        handler.removeCallbacksAndMessages(null)
        // Clearing the flag along with the pending message keeps a reattached pager from staying
        // in the no-animation state.
        scroller.isScrolling = false
    }
}
