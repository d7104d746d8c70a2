/*
 * Shows a full-screen onboarding pager of three inflated layouts, with a skip button that records
 * the guide as seen and opens MainActivity. initView wires a page-change listener and an anonymous
 * PagerAdapter to the same layoutResArray. The adapter's page count and the listener's last-page
 * test both derive from that array, so adding a layout to it changes both.
 */
package com.raltevex.support.ui.usual

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.raltevex.support.R
import com.raltevex.support.base.BaseActivity
import com.raltevex.support.ext.singleClick
import com.raltevex.support.inject.ContentView
import com.raltevex.support.ui.main.MainActivity
import com.raltevex.support.util.SavedData

@ContentView(R.layout.activity_guide)
class GuideActivity : BaseActivity() {

    override fun initView() {
        config {
            it.fullScreen = true
        }
        val layoutResArray = intArrayOf(R.layout.item_pager_guide1, R.layout.item_pager_guide2, R.layout.item_pager_guide3)
        val skipBtn = findViewById<ImageView>(R.id.skipBtn)
        skipBtn.singleClick(false) {
            // The flag is stored on SavedData before navigating, and finish then drops this guide
            // from the back stack.
            SavedData.getInstance().hasShowGuid = true
            jumpActivityWithAnimation(Intent(this, MainActivity::class.java))
            finish()
        }
        // The skip button is only shown on the last page
        findViewById<ViewPager>(R.id.viewPager).addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                // With three layouts, lastIndex is 2, so the button is visible on position 2 and
                // hidden on 0 and 1.
                findViewById<ImageView>(R.id.skipBtn).visibility = if (position == layoutResArray.lastIndex) View.VISIBLE else View.INVISIBLE
            }
        })
        findViewById<ViewPager>(R.id.viewPager).adapter = object : PagerAdapter() {
            override fun getCount(): Int = layoutResArray.size
            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                // The pager is passed only to supply layout params (attachToRoot is false), and
                // the view is then added with -1, -1, which is MATCH_PARENT for both width and
                // height.
                val view = layoutInflater.inflate(layoutResArray[position], findViewById(R.id.viewPager), false)
                container.addView(view, -1, -1)
                // The page view itself is the key object, which is why isViewFromObject can
                // compare the view with it directly.
                return view
            }

            override fun isViewFromObject(view: View, `object`: Any): Boolean {
                return view == `object`
            }

            override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
                // Removes exactly the view that instantiateItem returned for this page.
                container.removeView(`object` as View?)
            }
        }
    }

}
