package com.raltevex.support.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

/**
 * One ViewPager page per fragment, in list order, so a page index is the index in fragments.
 * Titles, where a screen shows them, come from its tab layout. Only the current page is resumed, so
 * MvpFragment loads a page's data when it is first shown.
 */
class FragmentAdapter(fm: FragmentManager, private val fragments: List<Fragment>) :
    FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    override fun getCount(): Int = fragments.size

    override fun getItem(position: Int): Fragment = fragments[position]
}
