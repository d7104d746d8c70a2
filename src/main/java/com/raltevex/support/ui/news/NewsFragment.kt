/*
 * Shows a two-page screen: a pager with two child fragments, news at page 0 and policy at page 1,
 * and two title labels that act as tabs. Tapping a title and swiping the pager both go through
 * onClick, which restyles both labels and moves the pager. selectedPosition stops repeated work
 * and ends the loop that setting currentItem would otherwise start through onPageSelected. A
 * search button opens the search record screen in policy mode.
 */
package com.raltevex.support.ui.news

import android.content.Intent
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.os.bundleOf
import androidx.viewpager.widget.ViewPager
import com.raltevex.support.R
import com.raltevex.support.adapter.FragmentAdapter
import com.raltevex.support.base.BaseFragment
import com.raltevex.support.ext.singleClick
import com.raltevex.support.holder.TitleBar
import com.raltevex.support.inject.ContentView
import com.raltevex.support.ui.usual.SearchRecordActivity
import com.raltevex.support.util.DimenUtils
import kotlinx.android.synthetic.main.fragment_news.*
import java.io.Serializable

@ContentView(R.layout.fragment_news)
class NewsFragment : BaseFragment(), View.OnClickListener {

    override fun initView() {
        TitleBar.setStatusColorS(statusView, 0)
        // Must run before the first onClick, because the unselected title is pushed down by this
        // 5dp offset in pixels.
        topMargin = DimenUtils.dip2px(attachAty!!, 5f)

        // List order sets the page indices that onPageSelected and onClick rely on: 0 is news, 1
        // is policy.
        val fragmentList = listOf(
            NewsChildFragment::class.java.newInstance().apply { arguments = bundleOf("type" to NewsChildFragment.NewsChildType.News) },
            NewsChildFragment::class.java.newInstance().apply { arguments = bundleOf("type" to NewsChildFragment.NewsChildType.Policy) }
        )
        viewpager.adapter = FragmentAdapter(childFragmentManager, fragmentList)
        viewpager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)

                // Any position other than 0 is treated as the policy page.
                if (position == 0) {
                    onClick(titleNews)
                } else {
                    onClick(titlePolicy)
                }
            }
        })
        // selectedPosition starts at -1, so this first call always passes the guard and shows news
        // as the selected tab.
        onClick(titleNews)

        titleNews.setOnClickListener(this)
        titlePolicy.setOnClickListener(this)

        searchBtn.setOnClickListener(this)
        searchBtn.singleClick {
            val intent = Intent(attachAty, SearchRecordActivity::class.java)
            // The cast picks the Serializable overload of putExtra, so the enum value is passed as
            // a Serializable extra.
            intent.putExtra("searchType", SearchRecordActivity.SearchType.Policy as Serializable)
            jumpActivityWithAnimation(intent)
        }
    }

    // region # metod - override

    private var topMargin = 0
    /**
     * -1 means no tab has been chosen yet.
     */
    private var selectedPosition = -1
    override fun onClick(view: View) {
        when (view.id) {
            R.id.titleNews -> {
                // Returns early when this tab is already selected. After a tap, changing
                // currentItem fires onPageSelected, which calls back here and stops at this check.
                if (selectedPosition == 0) {
                    return
                }
                selectedPosition = 0
                titleNews.paint.isFakeBoldText = true
                titleNews.isSelected = true
                titleNews.textSize = 24f
                // The selected title gets zero top and bottom margins. Reassigning layoutParams
                // makes the new margins take effect.
                val newsParams = titleNews.layoutParams as ConstraintLayout.LayoutParams
                newsParams.topMargin = 0
                newsParams.bottomMargin = 0
                titleNews.layoutParams = newsParams

                titlePolicy.paint.isFakeBoldText = false
                titlePolicy.isSelected = false
                titlePolicy.textSize = 13f
                val policyParams = titlePolicy.layoutParams as ConstraintLayout.LayoutParams
                policyParams.topMargin = topMargin
                titlePolicy.layoutParams = policyParams

                viewpager.currentItem = 0
            }
            // Mirrors the news branch with the two labels' roles swapped. The deselected title
            // gets only its top margin changed.
            R.id.titlePolicy -> {
                if (selectedPosition == 1) {
                    return
                }
                selectedPosition = 1
                titleNews.paint.isFakeBoldText = false
                titleNews.isSelected = false
                titleNews.textSize = 13f
                val newsParams = titleNews.layoutParams as ConstraintLayout.LayoutParams
                newsParams.topMargin = topMargin
                titleNews.layoutParams = newsParams

                titlePolicy.paint.isFakeBoldText = true
                titlePolicy.isSelected = true
                titlePolicy.textSize = 24f
                val policyParams = titlePolicy.layoutParams as ConstraintLayout.LayoutParams
                policyParams.topMargin = 0
                policyParams.bottomMargin = 0
                titlePolicy.layoutParams = policyParams

                viewpager.currentItem = 1
            }
        }
    }
    // endregion
}
