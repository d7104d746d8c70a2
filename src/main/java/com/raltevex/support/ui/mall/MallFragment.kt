/*
 * Shows the mall screen: a tab layout and view pager whose pages are built from the category list
 * the presenter loads, plus buttons that open the category, cart and search screens. initData asks
 * the presenter for categories, and the presenter answers through onGetCategoryListData. That
 * callback either shows the loading view that matches the result code or, on success, builds one
 * page per category behind a leading extra page. The loaded categories are copied into the shared
 * companion list categoryData, which the category button checks before it opens CategoryActivity.
 */
package com.raltevex.support.ui.mall

import android.content.Intent
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import com.raltevex.network.entity.BaseResult
import com.raltevex.support.R
import com.raltevex.support.adapter.CategoryChildAdapter
import com.raltevex.support.adapter.FragmentAdapter
import com.raltevex.support.application.MyApp
import com.raltevex.support.base.MvpFragment
import com.raltevex.support.contract.MallContract
import com.raltevex.support.entity.CategoryEntity
import com.raltevex.support.ext.singleClick
import com.raltevex.support.holder.TitleBar
import com.raltevex.support.inject.ContentView
import com.raltevex.support.loading.callback.EmptyCallback
import com.raltevex.support.loading.callback.FailureCallback
import com.raltevex.support.loading.callback.LocalErrorCallback
import com.raltevex.support.loading.callback.NetworkErrorCallback
import com.raltevex.support.loading.callback.ServerErrorCallback
import com.raltevex.support.presenter.mall.MallPresenter
import com.raltevex.support.ui.usual.SearchRecordActivity
import kotlinx.android.synthetic.main.fragment_mall.*

@ContentView(R.layout.fragment_mall)
class MallFragment : MvpFragment<MallContract.IMallPresenter>(), MallContract.IMallView {

    init {
        delayLoadData = false
    }

    override fun createPresenter(): MallContract.IMallPresenter = MallPresenter(this)

    override fun initView() {
        TitleBar.setStatusColorS(statusView, 0)
        configLoading(viewPager) {
            get(EmptyCallback::class.java).setEmptyViewData("暂无商城分类数据~")
        }
        categoryIv.singleClick {
            // Taps do nothing until a successful, non-empty load has filled the shared
            // categoryData list.
            if (categoryData.isEmpty()) return@singleClick
            // The first tab is the mall index page, so category positions are shifted by one
            val selectedPosition = if (tabLayout.selectedPosition - 1 < 0) null else tabLayout.selectedPosition - 1
            val intent = Intent(attachAty!!, CategoryActivity::class.java)
            // A null position falls back to 0. For example, tab 0 gives -1, which becomes null and
            // is sent as 0; tab 3 is sent as 2, which is the third entry in categoryData.
            intent.putExtra("selectedPosition", selectedPosition ?: 0)
            intent.putExtra("type", "all")
            jumpActivityWithAnimation(intent)
        }
        cart.singleClick {
            jumpActivityWithAnimation(
                CartActivity::class.java
            )
        }
        searchBtn.singleClick {
            val intent = Intent(attachAty!!, SearchRecordActivity::class.java)
            intent.putExtra("searchType", SearchRecordActivity.SearchType.Goods)
            jumpActivityWithAnimation(intent)
        }
    }

    override fun initData() {
        super.initData()
        mPresenter?.getCategoryListData()
    }

    override fun onGetCategoryListData(result: BaseResult<List<CategoryEntity>>) {
        loadingService?.apply {
            // The refresh indicator stops with the outcome of the request, whatever the code is,
            // and refresh is enabled again so a failed load can be retried.
            srl?.finishRefresh(result.isSuccess)
            srl?.setEnableRefresh(true)
            when (result.code) {
                BaseResult.SUCCESS_CODE -> {
                    showSuccess()
                    // toMutableList makes a new list, so inserting the blank entry below does not
                    // change result.data. If data is null, this block is skipped and any pages
                    // already built stay in place.
                    result.data?.toMutableList()?.apply {
                        categoryData.clear()
                        // categoryData holds only the real categories, without the blank entry
                        // added next. Its indices are therefore one lower than the tab positions.
                        categoryData.addAll(this)
                        // The blank entity takes tab position 0, ahead of every category. This
                        // offset is why the category button subtracts one from the selected tab.
                        add(0, CategoryEntity())
                        val fragments = arrayListOf<Fragment>()
                        val titles = arrayListOf<String>()
                        forEach { c ->
                            titles.add(c.name)
                            fragments.add(
                                if (c.id == "0") MallIndexFragment()
                                else CategoryFragment().apply {
                                    direction = CategoryChildAdapter.Layout.Grid
                                    arguments = bundleOf("category" to c, "storeId" to "")
                                })
                        }
                        viewPager.adapter = FragmentAdapter(childFragmentManager, fragments)
                        // Every page is kept alive. For example, 5 categories give 6 pages, and
                        // all 6 are retained, so switching tabs never rebuilds a page.
                        viewPager.offscreenPageLimit = fragments.size
                        tabLayout.setupWithViewPager(titles.toTypedArray(), viewPager)
                    }
                    // Once the pages exist, pull-to-refresh is turned off, so it stays available
                    // only while a load has not yet succeeded.
                    srl.setEnableRefresh(false)
                    // An empty list still builds the single leading page, but the empty view is
                    // then shown on top of it.
                    if (result.data.isNullOrEmpty()) showCallback(EmptyCallback::class.java)
                }
                BaseResult.FAILURE_CODE -> {
                    get(FailureCallback::class.java).setFailureViewData(result.msg)
                    showCallback(FailureCallback::class.java)
                }
                BaseResult.NETWORK_ERROR_CODE -> {
                    get(NetworkErrorCallback::class.java).setNetworkErrorViewData(result.msg)
                    showCallback(NetworkErrorCallback::class.java)
                }
                BaseResult.SERVER_ERROR_CODE -> {
                    get(ServerErrorCallback::class.java).setServeErrorViewData(result.msg)
                    showCallback(ServerErrorCallback::class.java)
                }
                BaseResult.LOCAL_ERROR_CODE -> {
                    get(LocalErrorCallback::class.java).setLocalErrorViewData(result.msg)
                    showCallback(LocalErrorCallback::class.java)
                }
                BaseResult.NEED_LOGIN_CODE -> {
                    // The login screen opens without any change to the loading view.
                    MyApp.startLoginActivity()
                }
                else -> {
                    get(FailureCallback::class.java).setFailureViewData(result.msg)
                    showCallback(FailureCallback::class.java)
                }
            }
        }
    }

    companion object {
        /**
         * Held in the companion object, so it is shared by every MallFragment instance and
         * outlives any one of them. Each successful load refills it.
         */
        val categoryData = arrayListOf<CategoryEntity>()
    }

}
