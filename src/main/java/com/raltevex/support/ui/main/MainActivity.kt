/*
 * Builds the app's main screen: four fragments sit in a view pager, and a radio group picks the
 * page. Each checked button id is looked up in rbIdResArray, and its position there becomes the
 * pager page. Separately, the live button and livingContainer switch each other's visibility, so
 * only one of them shows at a time.
 */
package com.raltevex.support.ui.main

import androidx.core.view.isVisible
import com.raltevex.support.R
import com.raltevex.support.adapter.FragmentAdapter
import com.raltevex.support.base.BaseActivity
import com.raltevex.support.base.BaseFragment
import com.raltevex.support.ext.singleClick
import com.raltevex.support.inject.ContentView
import com.raltevex.support.ui.index.IndexFragment
import com.raltevex.support.ui.mall.MallFragment
import com.raltevex.support.ui.mine.MineFragment
import com.raltevex.support.ui.news.NewsFragment
import kotlinx.android.synthetic.main.activity_main.*

/**
 *主界面
 */
@ContentView(R.layout.activity_main)
class MainActivity : BaseActivity() {

    override fun initView() {
        config {
            darkFont = true
        }
        // The order here must match fragmentList below, because a button's index in this array is
        // used directly as the pager page.
        val rbIdResArray = arrayOf(
            R.id.indexRb,//首页
            R.id.mallRb,//商城
            R.id.newsRb,//新闻
            R.id.mineRb//我的
        )
        val indexFragment = IndexFragment()
        val mallFragment = MallFragment()
        val newsFragment = NewsFragment()
        val mineFragment = MineFragment()
        val fragmentList =
            listOf<BaseFragment>(indexFragment, mallFragment, newsFragment, mineFragment)
        viewPager.adapter = FragmentAdapter(supportFragmentManager, fragmentList)
        // A limit equal to the page count keeps all four fragments alive instead of recreating
        // them on swipe.
        viewPager.offscreenPageLimit = fragmentList.size
        mainRadioGroup.setOnCheckedChangeListener { _, checkedId ->
            viewPager.currentItem = rbIdResArray.indexOf(checkedId)
        }
        //放大正在直播
        live.singleClick(checkLogin = false){
            // Expands the live view by showing the container and hiding the button; tapping the
            // container reverses this.
            livingContainer.isVisible = true
            live.isVisible = false
        }
        livingContainer.singleClick(checkLogin = false){
            livingContainer.isVisible = false
            live.isVisible = true
        }
    }

}
