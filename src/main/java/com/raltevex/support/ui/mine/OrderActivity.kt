/*
 * Shows the user's orders in four tabs on a ViewPager and opens the tab chosen by the "type"
 * intent extra. The tabs are built 300 ms after initView, on handler. The wait-for-pay tab uses
 * WaitForPayOrderFragment, the other tabs use OrderFragment, and each fragment gets its type value
 * as the "type" argument. When the activity gets a new intent, onNewIntent asks the fragment at
 * the current pager position to refresh.
 */
package com.raltevex.support.ui.mine

import android.content.Intent
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import com.raltevex.support.R
import com.raltevex.support.adapter.FragmentAdapter
import com.raltevex.support.base.MvpActivity
import com.raltevex.support.contract.UsualContract
import com.raltevex.support.ext.singleClick
import com.raltevex.support.holder.TitleBar
import com.raltevex.support.inject.ContentView
import com.raltevex.support.presenter.NonNetWorkPresenter
import kotlinx.android.synthetic.main.activity_order.*

@ContentView(R.layout.activity_order)
class OrderActivity : MvpActivity<UsualContract.INonNetWorkPresenter>(), UsualContract.INonNetWorkView {
    // Maps the extra to an order type. A missing or empty extra gives All, and an unknown value
    // falls back to WaitForPay. Because no tab has the All value, All matches nothing and leaves
    // showPosition at 0.
    private val type by lazy {
        when (intent.getStringExtra("type") ?: "") {
            "" -> OrderFragment.OrderType.All
            "1" -> OrderFragment.OrderType.WaitForPay
            "2" -> OrderFragment.OrderType.WaitForPost
            "3" -> OrderFragment.OrderType.WaitForReceive
            "4" -> OrderFragment.OrderType.Complete
            else -> OrderFragment.OrderType.WaitForPay
        }
    }

    override fun createPresenter(): UsualContract.INonNetWorkPresenter = NonNetWorkPresenter(this)

    override fun initView() {
        config { darkFont = true }
        TitleBar.getTitleBar(this, "我的订单").setStatusColor()
        leftImage.singleClick { finishWithAnimation() }
        handler.postDelayed({
            val fragments = ArrayList<Fragment>()
            var showPosition = 0
            val tabs = listOf(
                "待付款" to OrderFragment.OrderType.WaitForPay.value,
                "待发货" to OrderFragment.OrderType.WaitForPost.value,
                "待收货" to OrderFragment.OrderType.WaitForReceive.value,
                "已完成" to OrderFragment.OrderType.Complete.value
            )
            // Picks the start tab by matching type.value against each tab's value. For example,
            // extra "3" gives WaitForReceive, so showPosition becomes 2.
            tabs.forEachIndexed { index, it ->
                if (type.value == it.second) {
                    showPosition = index
                }
                if (it.second == OrderFragment.OrderType.WaitForPay.value) {
                    fragments += WaitForPayOrderFragment::class.java.newInstance().apply { arguments = bundleOf("type" to it.second) }
                } else {
                    fragments += OrderFragment::class.java.newInstance().apply { arguments = bundleOf("type" to it.second) }
                }
            }
            // Keeps every page alive, so switching tabs does not recreate fragments.
            viewPager.offscreenPageLimit = fragments.size
            viewPager.adapter = FragmentAdapter(supportFragmentManager, fragments)
            tabLayout.setupWithViewPager(tabs.map { it.first }.toTypedArray(), viewPager)
            // false jumps straight to the start tab without the scroll animation.
            viewPager.setCurrentItem(showPosition, false)
        }, 300)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Looks up the fragment in supportFragmentManager.fragments by pager position. Position 0
        // is cast to WaitForPayOrderFragment and the other positions to OrderFragment. An
        // out-of-range position or a failed cast does nothing.
        val fragmentCount = supportFragmentManager.fragments.size
        if (viewPager.currentItem in 0..(fragmentCount - 1)) {
            if (viewPager.currentItem != 0) {
                (supportFragmentManager.fragments[viewPager.currentItem] as? OrderFragment)?.refreshData()
            } else {
                (supportFragmentManager.fragments[viewPager.currentItem] as? WaitForPayOrderFragment)?.refreshData()
            }
        }

    }
}
