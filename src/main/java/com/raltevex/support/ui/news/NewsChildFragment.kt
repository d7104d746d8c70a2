/*
 * Shows a news index for one NewsChildType: a banner adapter and a group adapter share one
 * recyclerView with pull-to-refresh and loading-state pages. initView wires the adapters, the
 * header click and refresh, and initData asks the presenter for data using type.value. The
 * presenter answers through onGetNewsData, which ends the refresh and either fills both adapters
 * or shows an empty, error or login state. The same type value goes to both the presenter and the
 * group adapter, so the request and the rendering agree.
 */
package com.raltevex.support.ui.news

import android.content.Intent
import android.view.View

import com.raltevex.network.entity.BaseResult
import com.raltevex.support.R
import com.raltevex.support.adapter.BaseAdapter
import com.raltevex.support.adapter.NewsIndexBannerAdapter
import com.raltevex.support.adapter.NewsIndexGroupAdapter
import com.raltevex.support.application.MyApp
import com.raltevex.support.base.MvpFragment
import com.raltevex.support.contract.NewsContract
import com.raltevex.support.entity.CategoryEntity
import com.raltevex.support.entity.NewsIndexEntity
import com.raltevex.support.ext.isNull
import com.raltevex.support.inject.ContentView
import com.raltevex.support.loading.callback.EmptyCallback
import com.raltevex.support.loading.callback.FailureCallback
import com.raltevex.support.loading.callback.LocalErrorCallback
import com.raltevex.support.loading.callback.NetworkErrorCallback
import com.raltevex.support.loading.callback.ServerErrorCallback
import com.raltevex.support.presenter.news.NewsChildPresenter
import com.raltevex.support.util.CommonUtil
import com.raltevex.support.util.SavedData
import kotlinx.android.synthetic.main.include_common_recyclerview.*

import java.io.Serializable

@ContentView(R.layout.include_common_recyclerview)
class NewsChildFragment : MvpFragment<NewsContract.INewsChildPresenter>(), NewsContract.INewsChildView {

    // Only a News argument is kept; anything else falls back to Policy
    private val type by lazy {
        arguments?.getSerializable("type") as? NewsChildType.News ?: NewsChildType.Policy
    }

    /**
     * Both adapters are built on first access, so that access must happen while attachAty is
     * non-null or the !! throws.
     */
    private val bannerAdapter by lazy {
        NewsIndexBannerAdapter(attachAty!!)
    }
    private val groupAdapter by lazy {
        NewsIndexGroupAdapter(attachAty!!, type)
    }

    override fun createPresenter(): NewsContract.INewsChildPresenter {
        return NewsChildPresenter(this, type)
    }

    override fun initView() {
        //状态页
        recyclerView.configLoading {
            get(EmptyCallback::class.java).setEmptyViewData(R.mipmap.ic_non_data, "暂无新闻信息")
        }
        // Only child views registered with addChildClickViewIds reach this listener; here that is
        // just the group header.
        groupAdapter.onItemChildClickListener = { adapter, view, position ->
            onItemChildClick(adapter, view, position)
        }
        groupAdapter.addChildClickViewIds(R.id.header)

        // One recyclerView holds both adapters, with the banner adapter listed before the group
        // adapter.
        CommonUtil.attachAdapterForRecyclerView(recyclerView) {
            listOf(bannerAdapter, groupAdapter)
        }
        // Pulling down re-runs initData, and onGetNewsData later ends the refresh animation.
        srl.setOnRefreshListener { initData() }
    }

    private fun onItemChildClick(adapter: BaseAdapter<*>, view: View, position: Int) {
        // A logged-out user is sent to login and nothing else happens for the click.
        if (!SavedData.getInstance().hasLoginIn()) {
            MyApp.startLoginActivity(true)
            return
        }
        // Only clicks from the group adapter open anything; any other adapter is ignored.
        when (adapter) {
            is NewsIndexGroupAdapter -> {
                // The clicked group's categoryId and categoryName go into a CategoryEntity passed
                // as the "category" extra.
                val category = CategoryEntity()
                adapter.data[position].run {
                    category.id = categoryId
                    category.name = categoryName
                }
                val intent = Intent(attachAty, NewsListActivity::class.java)
                intent.putExtra("category", category)
                jumpActivityWithAnimation(intent)
            }
        }
    }

    override fun initData() {
        super.initData()
        // Sends "1" for News and "2" for Policy; with no presenter no request is made.
        mPresenter?.getNewsData(type.value)
    }

    override fun onGetNewsData(result: BaseResult<NewsIndexEntity>) {
        // If loadingService is null, the whole body is skipped, so the refresh indicator is not
        // finished either.
        loadingService?.apply {
            // Pull-to-refresh is finished and re-enabled for every result code, not only on
            // success.
            srl?.finishRefresh(result.isSuccess)
            srl?.setEnableRefresh(true)
            when (result.code) {
                BaseResult.SUCCESS_CODE -> {
                    loadingService?.showSuccess()

                    // Adapters change only when data is non-null, so a null payload shows the
                    // empty page, while non-null data with empty lists stays on the success page.
                    result.data?.run {
                        bannerAdapter.refresh(bannerList)
                        groupAdapter.refresh(article)
                    }

                    if (result.data.isNull()) {
                        loadingService?.showCallback(EmptyCallback::class.java)
                    }
                }
                BaseResult.FAILURE_CODE -> {
                    loadingService?.get(FailureCallback::class.java)?.setFailureViewData(result.msg)
                    loadingService?.showCallback(FailureCallback::class.java)
                }
                BaseResult.NETWORK_ERROR_CODE -> {
                    loadingService?.get(NetworkErrorCallback::class.java)?.setNetworkErrorViewData(result.msg)
                    loadingService?.showCallback(NetworkErrorCallback::class.java)
                }
                BaseResult.SERVER_ERROR_CODE -> {
                    loadingService?.get(ServerErrorCallback::class.java)?.setServeErrorViewData(result.msg)
                    loadingService?.showCallback(ServerErrorCallback::class.java)
                }
                BaseResult.LOCAL_ERROR_CODE -> {
                    loadingService?.get(LocalErrorCallback::class.java)?.setLocalErrorViewData(result.msg)
                    loadingService?.showCallback(LocalErrorCallback::class.java)
                }
                BaseResult.NEED_LOGIN_CODE -> {
                    // A login-required result opens login without changing the shown loading
                    // state.
                    MyApp.startLoginActivity()
                }
                else -> {
                    // Any unrecognised code is shown as an ordinary failure with the result
                    // message.
                    loadingService?.get(FailureCallback::class.java)?.setFailureViewData(result.msg)
                    loadingService?.showCallback(FailureCallback::class.java)
                }
            }
        }
    }

    /**
     * Serializable, so an instance can be stored in the fragment's arguments under "type".
     */
    sealed class NewsChildType(val value: String = "1") : Serializable {
        object News : NewsChildType("1")
        object Policy : NewsChildType("2")
    }
}
