/*
 * Builds a category browser in which a list of categories sits beside a view pager holding one
 * CategoryFragment per category. The "type" extra picks the data source: MallFragment's static
 * categoryData for "all", or StoreActivity's otherwise. Tapping a list entry moves the pager to
 * the same index without animation. The list and the pager both start at the selectedPosition
 * extra, and each page receives its category and the storeId as arguments.
 */
package com.raltevex.support.ui.mall

import android.graphics.Color
import android.view.View
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import com.raltevex.support.R
import com.raltevex.support.adapter.CategoryChildAdapter
import com.raltevex.support.adapter.CategoryListAdapter
import com.raltevex.support.adapter.FragmentAdapter
import com.raltevex.support.base.BaseActivity
import com.raltevex.support.ext.singleClick
import com.raltevex.support.holder.TitleBar
import com.raltevex.support.inject.ContentView
import kotlinx.android.synthetic.main.activity_category.*

@ContentView(R.layout.activity_category)
class CategoryActivity : BaseActivity() {

    private val type by lazy { intent.getStringExtra("type") }
    private val selectedPosition by lazy { intent.getIntExtra("selectedPosition", 0) }
    // A missing storeId falls back to an empty string, so every page gets a string value.
    private val storeId by lazy { intent.getStringExtra("storeId") ?: "" }

    override fun initView() {
        config {
            darkFont = true
        }
        TitleBar.getTitleBar(this, "商品分类")
            .setRightImage(R.mipmap.ic_common_cart)
            .setStatusColor(Color.TRANSPARENT)

        divider.visibility = View.VISIBLE

        leftImage.singleClick {
            finishWithAnimation()
        }

        rightImage.singleClick {
            jumpActivityWithAnimation(CartActivity::class.java)
        }

        // The adapter is given the starting index directly, and its callback returns the tapped
        // index to click.
        val adapter = CategoryListAdapter(selectedPosition) {
            click(it)
        }
        categoryRecycler.adapter = adapter

        // Any value other than "all", including a missing extra (null), takes the store branch and
        // also retitles the bar.
        val data = when (type) {
            "all" -> MallFragment.categoryData
            else -> {
                centerTitle.text = "店铺分类"
                StoreActivity.categoryData
            }
        }

        adapter.refresh(data)

        // Pages are added in the same order as data, so pager page i matches list position i.
        val fragments = ArrayList<Fragment>()
        val titles = ArrayList<String>()
        data.forEach {
            titles.add(it.name)
            val fragment = CategoryFragment::class.java.newInstance()
            fragment.arguments = null
            // Every page is set to the horizontal child layout.
            fragment.direction = CategoryChildAdapter.Layout.Horizontal
            fragment.arguments = bundleOf(
                "category" to it,
                "storeId" to storeId,
            )
            fragments.add(fragment)
        }

        viewPager.adapter = FragmentAdapter(supportFragmentManager, fragments)
        // This runs after the pager adapter is set, so the initial jump has pages to land on.
        click(selectedPosition)
    }

    private fun click(position: Int) {
        viewPager.setCurrentItem(position, false)
    }
}
