/*
 * Shows three rank lists (sales, contribution and hot goods) as swipeable pages in a ViewPager2,
 * with a loading layer for empty and error states. initView sets up the title bar, back button,
 * loading views, pager look and pull-to-refresh. initData asks the presenter for the data, and the
 * result arrives in onGetLovingCareHonorRankData. That method ends the refresh, picks a state view
 * by result code and, on success, hands the lazily created adapter one single-entry map per rank
 * list.
 */
package com.raltevex.support.ui.index

import android.graphics.Color
import android.view.View
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.raltevex.network.entity.BaseResult
import com.raltevex.support.R
import com.raltevex.support.adapter.LovingCareHonorRankAdapter
import com.raltevex.support.application.MyApp
import com.raltevex.support.base.MvpActivity
import com.raltevex.support.contract.IndexContract
import com.raltevex.support.entity.LoveRankItem
import com.raltevex.support.entity.LovingCareHonorRankData
import com.raltevex.support.ext.isNull
import com.raltevex.support.ext.singleClick
import com.raltevex.support.holder.TitleBar
import com.raltevex.support.inject.ContentView
import com.raltevex.support.loading.callback.EmptyCallback
import com.raltevex.support.loading.callback.FailureCallback
import com.raltevex.support.loading.callback.LocalErrorCallback
import com.raltevex.support.loading.callback.NetworkErrorCallback
import com.raltevex.support.loading.callback.ServerErrorCallback
import com.raltevex.support.presenter.index.LovingCardHonorRankPresenter
import com.raltevex.support.util.DimenUtils
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import kotlin.math.abs

@ContentView(R.layout.activity_loving_care_honor_rank)
class LovingCareHonorRankActivity :
    MvpActivity<IndexContract.ILovingCardHonorRankPresenter>(),
    IndexContract.ILovingCardHonorRankView {

    /**
     * Each rank kind pairs a type string with a drawable and serves as the map key that tells the
     * adapter which list a page holds. All three objects pass both arguments, so the defaults
     * ("hotGoods", 0) only matter for a subclass that omits them.
     */
    sealed class LoveRankType(val type: String = "hotGoods", val drawableRes: Int = 0) {
        object ValueOfSales : LoveRankType("valueOfSales", R.mipmap.ic_love_rank_value_of_sales)
        object ValueOfContribution :
            LoveRankType("valueOfContribution", R.mipmap.ic_love_rank_value_of_contribution)

        object HotGoods : LoveRankType("hotGoods", R.mipmap.ic_love_rank_hot_goods)
    }

    override fun createPresenter(): IndexContract.ILovingCardHonorRankPresenter {
        return LovingCardHonorRankPresenter(this)
    }

    /**
     * One adapter instance is reused for the screen's lifetime, and each successful load calls
     * refresh on it rather than replacing it.
     */
    private val adapter by lazy { LovingCareHonorRankAdapter(this) }

    override fun initView() {
        config {
            it.setDarkFont(true)
        }
        //标题栏
        TitleBar.getTitleBar(this, "爱心荣誉榜")
            .setStatusColor(Color.TRANSPARENT)
            .setTitleBackgroundColor(Color.TRANSPARENT)
        //返回按钮的处理
        val leftImage = findViewById<FrameLayout>(R.id.leftImage)
        leftImage.singleClick {
            finishWithAnimation()
        }
        //加载提示
        configLoading(findViewById<ConstraintLayout>(R.id.contentView)) {
            get(EmptyCallback::class.java).setEmptyViewData(
                R.mipmap.ic_non_data, "暂无爱心荣誉榜信息"
            )
        }
        //设置viewpager切换效果
        val viewpager = findViewById<ViewPager2>(R.id.viewPager)
        // ViewPager2 keeps its pages in an inner RecyclerView as its first child. If that child is
        // not a RecyclerView, the as? cast gives null and the padding setup below is skipped.
        val mRecyclerView = viewpager.getChildAt(0) as? RecyclerView
        mRecyclerView?.apply {
            // 30dp of side padding with clipToPadding off lets the neighbouring pages show at the
            // left and right edges.
            val padding = DimenUtils.dip2px(this@LovingCareHonorRankActivity, 30f)
            setPadding(padding, 0, padding, 0)
            clipToPadding = false
            overScrollMode = View.OVER_SCROLL_NEVER
        }
        // Pages shrink by 10% per page of distance from the centre. For example, position 0 gives
        // scale 1.0, position 0.5 gives 0.95 and position ±1 gives 0.9.
        viewpager.setPageTransformer { page, position ->
            val scale = 1 - abs(position) * 0.1f
            page.scaleX = scale
            page.scaleY = scale
        }
        viewpager.adapter = adapter
        //下拉刷新的处理
        findViewById<SmartRefreshLayout>(R.id.srl).setOnRefreshListener {
            // Pulling down re-runs the whole load, and the spinner is only stopped once the result
            // callback runs.
            initData()
        }
    }

    override fun initData() {
        super.initData()
        mPresenter?.getLovingCareHonorRankData()
    }

    override fun onGetLovingCareHonorRankData(result: BaseResult<LovingCareHonorRankData>) {
        // When loadingService is null, nothing here runs, including stopping the refresh spinner.
        loadingService?.apply {
            findViewById<SmartRefreshLayout?>(R.id.srl)?.apply {
                // The refresh ends as failed or succeeded according to result.isSuccess, and
                // refresh stays enabled for another try.
                finishRefresh(result.isSuccess)
                setEnableRefresh(true)
            }
            when {
                // The branches are tested in order, and any code not listed falls through to the
                // generic failure view.
                result.code == BaseResult.SUCCESS_CODE -> {
                    showSuccess()
                    result.data?.let {
                        // Pages are built in a fixed order of sales, contribution, then hot goods,
                        // with each map holding exactly one entry.
                        adapter.refresh(
                            mutableListOf<MutableMap<LoveRankType, MutableList<LoveRankItem>>>()
                                .apply {
                                    this.add(
                                        mutableMapOf<LoveRankType, MutableList<LoveRankItem>>(
                                            LoveRankType.ValueOfSales to it.salesCompanyRankList
                                        )
                                    )
                                    this.add(
                                        mutableMapOf<LoveRankType, MutableList<LoveRankItem>>(
                                            LoveRankType.ValueOfContribution to it.contributionRankList
                                        )
                                    )
                                    this.add(
                                        mutableMapOf<LoveRankType, MutableList<LoveRankItem>>(
                                            LoveRankType.HotGoods to it.popularGoodsRankList
                                        )
                                    )
                                }
                        )
                        // Index 1 is the contribution page, the middle of the three. Jumping there
                        // without animation leaves one neighbour visible on each side.
                        findViewById<ViewPager2>(R.id.viewPager).setCurrentItem(1, false)
                    }
                    // With null data the let block above is skipped, and the empty view replaces
                    // the success state just shown.
                    if (result.data.isNull()) {
                        showCallback(EmptyCallback::class.java)
                    }
                }
                result.code == BaseResult.FAILURE_CODE -> {
                    get(FailureCallback::class.java).setFailureViewData(result.msg)
                    showCallback(FailureCallback::class.java)
                }
                result.code == BaseResult.NETWORK_ERROR_CODE -> {
                    get(NetworkErrorCallback::class.java).setNetworkErrorViewData(result.msg)
                    showCallback(NetworkErrorCallback::class.java)
                }
                result.code == BaseResult.SERVER_ERROR_CODE -> {
                    get(ServerErrorCallback::class.java).setServeErrorViewData(result.msg)
                    showCallback(ServerErrorCallback::class.java)

                }
                result.code == BaseResult.LOCAL_ERROR_CODE -> {
                    get(LocalErrorCallback::class.java).setLocalErrorViewData(result.msg)
                    showCallback(LocalErrorCallback::class.java)
                }
                result.code == BaseResult.NEED_LOGIN_CODE -> {
                    // Only a login screen is started here. No state view is shown, so the loading
                    // layer keeps whatever it showed before.
                    MyApp.startLoginActivity()
                }
                else -> {
                    get(FailureCallback::class.java).setFailureViewData(result.msg)
                    showCallback(FailureCallback::class.java)
                }
            }
        }
    }
}
