/*
 * Shows the mall home page as one recycler view that stacks a banner section over goods groups,
 * with a pull-to-refresh layout and a loading service for status views. The presenter fetches the
 * data on first load and on each refresh, then reports back through onGetMallIndexData. That
 * method maps the result code to a status view and fills both adapters. Taps on a group header
 * open the goods list for that group's category once the user is logged in.
 */
package com.raltevex.support.ui.mall

import android.content.Intent
import android.view.View
import com.raltevex.network.entity.BaseResult
import com.raltevex.support.R
import com.raltevex.support.adapter.BaseAdapter
import com.raltevex.support.adapter.MallIndexBannerAdapter
import com.raltevex.support.adapter.MallIndexGroupAdapter
import com.raltevex.support.application.MyApp
import com.raltevex.support.base.BaseActivity
import com.raltevex.support.base.MvpFragment
import com.raltevex.support.contract.MallContract.IMallIndexPresenter
import com.raltevex.support.contract.MallContract.IMallIndexView
import com.raltevex.support.entity.CategoryEntity
import com.raltevex.support.entity.MallIndexEntity
import com.raltevex.support.ext.isNull
import com.raltevex.support.inject.ContentView
import com.raltevex.support.loading.callback.EmptyCallback
import com.raltevex.support.loading.callback.FailureCallback
import com.raltevex.support.loading.callback.LocalErrorCallback
import com.raltevex.support.loading.callback.NetworkErrorCallback
import com.raltevex.support.loading.callback.ServerErrorCallback
import com.raltevex.support.presenter.mall.MallIndexPresenter
import com.raltevex.support.util.CommonUtil
import com.raltevex.support.util.SavedData
import kotlinx.android.synthetic.main.include_common_recyclerview.*

@ContentView(R.layout.include_common_recyclerview)
class MallIndexFragment : MvpFragment<IMallIndexPresenter>(), IMallIndexView {

    // Both adapters are built on first use and read attachAty with !!, so they must not be touched
    // before the fragment has its activity.
    private val bannerAdapter by lazy { MallIndexBannerAdapter(attachAty!!) }
    private val groupAdapter by lazy { MallIndexGroupAdapter(attachAty!!) }

    override fun createPresenter(): IMallIndexPresenter {
        return MallIndexPresenter(this)
    }

    override fun initView() {
        // Sets up the empty-state view with an image and a fixed message, which onGetMallIndexData
        // shows when a successful result has no data.
        recyclerView.configLoading({
            get(EmptyCallback::class.java).setEmptyViewData(R.mipmap.ic_non_data, "未获取到商城信息~")
        })

        groupAdapter.setOnItemChildClickListener(::onItemChildClick)

        // Only the header view is registered, so taps elsewhere in a group item do not reach
        // onItemChildClick.
        groupAdapter.addChildClickViewIds(R.id.header)

        // The adapters are shown in list order, banners first and then groups.
        CommonUtil.attachAdapterForRecyclerView(recyclerView) {
            listOf(
                    bannerAdapter,
                    groupAdapter
            )
        }

        srl.setOnRefreshListener { mPresenter?.getMallIndexData() }
    }

    // Opens the goods list of the clicked group's category, or asks the user to log in first
    private fun onItemChildClick(adapter: BaseAdapter<*>, view: View, position: Int) {
        if (!SavedData.getInstance().hasLoginIn()) {
            MyApp.startLoginActivity(true)
        } else if (adapter is MallIndexGroupAdapter) {
            // Each group item is a single-entry map keyed by its category. For the groups built in
            // onGetMallIndexData, that key is a CategoryEntity with an empty first argument and a
            // fixed title.
            val category = adapter.data[position].keys.first()
            val intent = Intent(context, GoodsListActivity::class.java)
            intent.putExtra("category", category)
            (context as? BaseActivity)?.jumpActivityWithAnimation(intent)
        }
    }

    override fun initData() {
        super.initData()
        mPresenter?.getMallIndexData()
    }

    override fun onGetMallIndexData(result: BaseResult<MallIndexEntity>) {
        // Nothing is handled, including ending the refresh, when loadingService is null.
        loadingService?.let {
            // Passing the success flag lets the refresh header end as either succeeded or failed.
            srl?.finishRefresh(result.isSuccess)
            srl?.setEnableRefresh(true)
            when (result.code) {
                BaseResult.SUCCESS_CODE -> {
                    it.showSuccess()

                    result.data?.let { data ->
                        bannerAdapter.refresh(data.bannerList)

                        // There are two groups, in fixed order. linkedMapOf keeps each category
                        // paired with its goods list.
                        groupAdapter.refresh(listOf(
                                linkedMapOf(
                                        Pair(CategoryEntity("", "新品上架"), data.newestGoodsList)
                                ),
                                linkedMapOf(
                                        Pair(CategoryEntity("", "爆款商品"), data.popularGoodsList)
                                )
                        ))
                    }

                    // This runs after showSuccess, so a success with null data ends on the empty
                    // view and not the content.
                    if (result.data.isNull()) {
                        it.showCallback(EmptyCallback::class.java)
                    }
                }
                BaseResult.FAILURE_CODE -> {
                    it.get(FailureCallback::class.java).setFailureViewData(result.msg)
                    it.showCallback(FailureCallback::class.java)
                }
                BaseResult.NETWORK_ERROR_CODE -> {
                    it.get(NetworkErrorCallback::class.java).setNetworkErrorViewData(result.msg)
                    it.showCallback(NetworkErrorCallback::class.java)
                }
                BaseResult.SERVER_ERROR_CODE -> {
                    it.get(ServerErrorCallback::class.java).setServeErrorViewData(result.msg)
                    it.showCallback(ServerErrorCallback::class.java)
                }
                BaseResult.LOCAL_ERROR_CODE -> {
                    it.get(LocalErrorCallback::class.java).setLocalErrorViewData(result.msg)
                    it.showCallback(LocalErrorCallback::class.java)
                }
                BaseResult.NEED_LOGIN_CODE -> {
                    // Opens login without changing the status view, so the previous view stays on
                    // screen.
                    MyApp.startLoginActivity()
                }
                else -> {
                    // Any code not listed above is shown as a failure with the server message.
                    it.get(FailureCallback::class.java).setFailureViewData(result.msg)
                    it.showCallback(FailureCallback::class.java)
                }
            }
        }
    }
}
