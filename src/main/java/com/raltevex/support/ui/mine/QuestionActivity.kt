/*
 * Shows the frequently asked questions as a grouped list, loaded through a presenter that reports
 * back via onGetQuestionListData. initView wires the title bar, loading-state pages, row dividers,
 * adapter and pull-to-refresh, and initData asks the presenter for the list. A pull on the list
 * reuses initData. Each result is routed by its code: data replaces the adapter content, while an
 * error shows a full-page state only when no rows are currently shown and otherwise just a toast.
 */
package com.raltevex.support.ui.mine

import android.graphics.Color
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import com.raltevex.network.entity.BaseResult
import com.raltevex.support.R
import com.raltevex.support.adapter.QuestionGroupAdapter
import com.raltevex.support.application.MyApp
import com.raltevex.support.base.MvpActivity
import com.raltevex.support.contract.MineContract
import com.raltevex.support.entity.QuestionGroupEntity
import com.raltevex.support.ext.singleClick
import com.raltevex.support.ext.toast
import com.raltevex.support.holder.TitleBar
import com.raltevex.support.inject.ContentView
import com.raltevex.support.loading.callback.EmptyCallback
import com.raltevex.support.loading.callback.FailureCallback
import com.raltevex.support.loading.callback.LocalErrorCallback
import com.raltevex.support.loading.callback.NetworkErrorCallback
import com.raltevex.support.loading.callback.ServerErrorCallback
import com.raltevex.support.presenter.mine.QuestionPresenter
import com.raltevex.support.util.DimenUtils
import com.raltevex.support.widget.ItemDividerDecoration
import com.scwang.smartrefresh.layout.SmartRefreshLayout

/**
 * @Description 常见问题列表页面。
 *
 */
@ContentView(R.layout.activity_common_recyclerview)
class QuestionActivity : MvpActivity<MineContract.IQuestionPresenter>(), MineContract.IQuestionView {

    /**
     * Created on first access with this activity as its argument; the same instance serves as the
     * RecyclerView adapter and as the source of the emptiness check in onGetQuestionListData.
     */
    private val adapter: QuestionGroupAdapter by lazy { QuestionGroupAdapter(this) }

    override fun createPresenter(): MineContract.IQuestionPresenter {
        return QuestionPresenter(this)
    }

    override fun initView() {
        //用于配置当前Activity
        config {
            //深色状态栏
            it.darkFont = true
        }

        TitleBar.getTitleBar(this, "常见问题")
                .setStatusColor(Color.TRANSPARENT)
        findViewById<FrameLayout>(R.id.leftImage).singleClick {
            finishWithAnimation()
        }

        //设置加载状态界面。
        findViewById<RecyclerView>(R.id.recyclerView).configLoading {
            get(EmptyCallback::class.java).setEmptyViewData(R.mipmap.ic_non_data, "暂无常见问题信息哦~")
        }
        // Spacing is converted from dp to pixels: 12 above the first row, 2 between rows and 5
        // below the last.
        findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(ItemDividerDecoration.Builder()
                .setFirstRowMarginTop(DimenUtils.dip2px(this, 12f))
                .setVGap(DimenUtils.dip2px(this, 2f))
                .setLastRowMarginBottom(DimenUtils.dip2px(this, 5f))
                .build())
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter

        //设置下拉刷新的监听器。
        findViewById<SmartRefreshLayout>(R.id.srl).setOnRefreshListener {
            // A pull reloads through the same path as the first load, so its result also arrives
            // in onGetQuestionListData.
            initData()
        }
    }

    override fun initData() {
        super.initData()

        mPresenter?.getQuestionListData()
    }

    /**
     * 获取常见问题列表数据结果。
     *
     * @param result 常见问题列表数据结果。
     */
    override fun onGetQuestionListData(result: BaseResult<List<QuestionGroupEntity>>) {
        // If loadingService is null the whole block is skipped, including ending the refresh
        // animation.
        loadingService?.run {
            val srl = findViewById<SmartRefreshLayout>(R.id.srl)
            // Read before the adapter is refreshed, so it tells whether the screen held no rows
            // when the answer came back; for example, with an empty list a network error shows the
            // network error page, but with five rows it only shows a toast and keeps the rows.
            val needRefresh = adapter.data.isEmpty()
            // The refresh indicator ends as succeeded or failed according to result.isSuccess, and
            // pulling is switched back on.
            srl?.finishRefresh(result.isSuccess)
            srl?.setEnableRefresh(true)

            when (result.code) {
                BaseResult.SUCCESS_CODE -> {
                    showSuccess()
                    adapter.refresh(result.data ?: emptyList())
                    // A successful answer with null or no items leaves the adapter empty, so the
                    // empty page set up in initView is shown over it.
                    if (adapter.data.isEmpty()) {
                        showCallback(EmptyCallback::class.java)
                    }
                }
                BaseResult.FAILURE_CODE -> {
                    if (needRefresh) {
                        get(FailureCallback::class.java).setFailureViewData(result.msg)
                        showCallback(FailureCallback::class.java)
                    } else {
                        toast(result.msg)
                    }
                }
                BaseResult.NETWORK_ERROR_CODE -> {
                    if (needRefresh) {
                        get(NetworkErrorCallback::class.java).setNetworkErrorViewData(result.msg)
                        showCallback(NetworkErrorCallback::class.java)
                    } else {
                        toast(result.msg)
                    }
                }
                BaseResult.SERVER_ERROR_CODE -> {
                    if (needRefresh) {
                        get(ServerErrorCallback::class.java).setServeErrorViewData(result.msg)
                        showCallback(ServerErrorCallback::class.java)
                    } else {
                        toast(result.msg)
                    }
                }
                BaseResult.LOCAL_ERROR_CODE -> {
                    if (needRefresh) {
                        get(LocalErrorCallback::class.java).setLocalErrorViewData(result.msg)
                        showCallback(LocalErrorCallback::class.java)
                    } else {
                        toast(result.msg)
                    }
                }
                BaseResult.NEED_LOGIN_CODE -> {
                    // A login screen opens only when no rows are shown; with rows present this
                    // code is passed over silently and no toast appears.
                    if (needRefresh) MyApp.startLoginActivity()
                }
                else -> {
                    // Any code not matched above is handled the same way as FAILURE_CODE.
                    if (needRefresh) {
                        get(FailureCallback::class.java).setFailureViewData(result.msg)
                        showCallback(FailureCallback::class.java)
                    } else {
                        toast(result.msg)
                    }
                }
            }
        }
    }

}
