/*
 * The screen searches either articles or goods by keyword, with the kind fixed by the "searchType"
 * intent extra. initView wires the search field, the area picker and the pull-to-refresh and
 * load-more listeners to the one adapter that matches that type. Each refresh or load-more calls
 * initData, which sends word (and, for goods, the chosen area id) to the presenter. The presenter
 * answers through onGetArticleListData or onGetGoodsListData, which fill the adapter page by page
 * and switch the loading layout between content, empty and error views. word and cityItem are
 * shared state: the search action, the intent extras and the area callback write them, and
 * initData reads them.
 */
package com.raltevex.support.ui.usual

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.KeyboardUtils
import com.raltevex.network.entity.BaseResult
import com.raltevex.support.R
import com.raltevex.support.adapter.GoodsListAdapter
import com.raltevex.support.adapter.NewsListAdapter
import com.raltevex.support.application.HttpRequest
import com.raltevex.support.application.MyApp
import com.raltevex.support.base.MvpActivity
import com.raltevex.support.contract.UsualContract
import com.raltevex.support.dialog.ChooseAddressDialog
import com.raltevex.support.entity.ArticleEntity
import com.raltevex.support.entity.BaseGoodsEntity
import com.raltevex.support.entity.CityItem
import com.raltevex.support.entity.PageWrapperEntity
import com.raltevex.support.entity.SearchWordsEntity
import com.raltevex.support.ext.isNull
import com.raltevex.support.ext.toast
import com.raltevex.support.ext.singleClick
import com.raltevex.support.ext.updateDrawable
import com.raltevex.support.ext.drawableClickAtPosition
import com.raltevex.support.holder.TitleBar
import com.raltevex.support.inject.ContentView
import com.raltevex.support.loading.callback.EmptyCallback
import com.raltevex.support.loading.callback.FailureCallback
import com.raltevex.support.loading.callback.LocalErrorCallback
import com.raltevex.support.loading.callback.NetworkErrorCallback
import com.raltevex.support.loading.callback.ServerErrorCallback
import com.raltevex.support.presenter.usual.SearchPresenter
import com.raltevex.support.ui.usual.SearchRecordActivity.SearchType
import com.raltevex.support.util.DimenUtils
import com.raltevex.support.util.ImageUtils
import com.raltevex.support.widget.ItemDividerDecoration
import com.chad.library.adapter.base.module.LoadMoreModule
import com.noober.background.view.BLEditText
import com.noober.background.view.BLFrameLayout
import com.scwang.smartrefresh.layout.SmartRefreshLayout

//搜索页面
@ContentView(R.layout.activity_search)
class SearchActivity : MvpActivity<UsualContract.ISearchPresenter>(), UsualContract.ISearchView {

    /**
     * Right-hand icon of the search field (drawable index 2), loaded and sized in initView. The
     * TextWatcher shows it while the text is not blank and removes it when the text is blank.
     */
    private var clearInputDrawable: Drawable? = null

    //搜索类型（默认Policy）
    private val searchType: SearchType by lazy { intent.getSerializableExtra("searchType") as SearchType? ?: SearchType.Policy }

    /**
     * Only the adapter that matches searchType is attached to the RecyclerView and used by
     * initData and the result handlers.
     */
    private val articleAdapter by lazy { NewsListAdapter() }//文章adapter
    private val goodsAdapter by lazy { GoodsListAdapter() }//商品adapter

    /**
     * Holds the last submitted keyword, not the live text of the field. A blank submission leaves
     * it unchanged.
     */
    private var word = ""//搜索关键字

    override fun createPresenter() = SearchPresenter(this)

    /**
     * word is read from the intent before the field is filled with it, and the area extras are
     * read before the search action can use cityItem. The refresh and load-more listeners are
     * bound to the adapter of the current searchType only.
     */
    override fun initView() {
        //字体设置为黑色
        config { it.setDarkFont(true) }

        word = intent.getStringExtra("word") ?: ""

        //设置沉浸式状态栏
        TitleBar.setStatusColorS(findViewById(R.id.statusView), Color.TRANSPARENT)

        //返回按钮点击事件
        findViewById<ImageView>(R.id.backBtn).singleClick { finishWithAnimation() }

        //地区选择
        findViewById<BLFrameLayout>(R.id.areaContainer).singleClick {
            //隐藏键盘
            KeyboardUtils.hideSoftInput(this)

            // The city list is fetched on the first tap. onGetCityListData fills cityItemList and
            // opens the dialog itself. Later taps reuse the cached list and open the dialog at
            // once.
            if (cityItemList.isEmpty()) {
                showProgressDialog("加载中")
                mPresenter?.getCityListData()
            } else {
                // The dialog reports the chosen area through callback, which updates the label and
                // may start a refresh.
                ChooseAddressDialog(this, cityItemList, ::callback).showPopupWindow()
            }
        }

        // An areaName extra requires an areaId extra too, because the !! makes a missing value
        // throw. cityItem set here filters the first goods search by area.
        if (intent.hasExtra("areaName")) {
            cityItem = CityItem().also {
                it.name = intent.getStringExtra("areaName")!!
                it.id = intent.getStringExtra("areaId")!!
            }
            findViewById<TextView>(R.id.areaTxt).text = cityItem?.name
        }

        findViewById<BLEditText>(R.id.searchBtn).apply {
            // The area picker is shown and the left drawable removed only for goods search. For
            // articles the container keeps the visibility it has in the layout.
            hint = if (searchType is SearchType.Goods) {
                this@SearchActivity.findViewById<BLFrameLayout>(R.id.areaContainer).visibility = View.VISIBLE
                //去掉左侧图标
                updateDrawable(0, null)
                "请输入商品关键词"
            } else {
                "请输入资讯关键词"
            }
            setText(word)
            // The cursor goes to the trimmed length. For example, "tea  " has length 5, and the
            // cursor lands at 3, right after "tea". That position is never past the end of the
            // text.
            setSelection(this.text.toString().trim().length)
        }

        clearInputDrawable = ImageUtils.getDrawable(this, R.mipmap.ic_clear_input)

        // The icon gets fixed 12dp square bounds once, here, before the watcher places it on the
        // field.
        val imgWH = DimenUtils.dip2px(this, 12f)
        clearInputDrawable?.setBounds(0, 0, imgWH, imgWH)
        //点击右侧清除图标时清空输入
        findViewById<BLEditText>(R.id.searchBtn).drawableClickAtPosition { view, index ->
            if (index == 2) {
                view.updateDrawable(2, null)
                view.text = ""
            }
            false
        }

        findViewById<BLEditText>(R.id.searchBtn).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            // Text made only of whitespace counts as blank and hides the icon. A null s falls to
            // the else branch and shows it.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s != null && s.isBlank()) {
                    findViewById<BLEditText>(R.id.searchBtn).updateDrawable(2, null)
                } else {
                    findViewById<BLEditText>(R.id.searchBtn).updateDrawable(2, clearInputDrawable)
                }
            }

            override fun afterTextChanged(s: Editable?) {}
        })

        // On the search key, trimmed non-blank text becomes word, triggers a refresh and is saved
        // as a search record. Blank text refreshes only if an area is chosen, and then reuses the
        // previous word. Blank text with no area does nothing.
        findViewById<BLEditText>(R.id.searchBtn).setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                //隐藏键盘
                KeyboardUtils.hideSoftInput(this)
                val word = findViewById<BLEditText>(R.id.searchBtn).text.toString().trim()
                if (word.isNotBlank()) {
                    this.word = word
                    // autoRefresh runs the refresh listener set below, which resets paging and
                    // calls initData. This step is therefore where the request is sent.
                    findViewById<SmartRefreshLayout>(R.id.srl).autoRefresh()

                    mPresenter?.insertSearchRecord(SearchWordsEntity(word).also {
                        // The record is tagged Goods.value for goods search and Policy.value for
                        // every other type.
                        it.type = if (searchType is SearchType.Goods) SearchType.Goods.value else SearchType.Policy.value
                    })
                } else if (!cityItem.isNull()) {
                    findViewById<SmartRefreshLayout>(R.id.srl).autoRefresh()
                }
            }
            false
        }

        // The empty view's message is chosen by search type, so goods and article searches show
        // different "nothing found" text.
        configLoading<RecyclerView>(findViewById(R.id.recyclerView)) {
            val tips = if (searchType is SearchType.Goods) "暂无相关商品哦" else "暂无相关扶贫资讯哦"
            get(EmptyCallback::class.java).setEmptyViewData(R.mipmap.ic_non_data, tips)
        }
        // Spacing of the rows: 12dp above the first row, 2dp between rows and 5dp below the last
        // row.
        findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(
            ItemDividerDecoration.Builder().setFirstRowMarginTop(DimenUtils.dip2px(this, 12f))
                .setVGap(DimenUtils.dip2px(this, 2f))
                .setLastRowMarginBottom(DimenUtils.dip2px(this, 5f))
                .build()
        )

        // Both branches wire the same two listeners and differ only in the adapter. While a
        // refresh runs, load-more is switched off. While a load-more runs, pull-to-refresh is
        // switched off. The result handlers switch both back on, so the two never overlap.
        if (searchType is SearchType.Goods) {
            //商品adapter
            goodsAdapter.run adapter@{
                findViewById<SmartRefreshLayout>(R.id.srl).run {
                    setOnRefreshListener {
                        if (this@adapter is LoadMoreModule) loadMoreModule?.isEnableLoadMore = false//关闭上拉加载
                        // pageHelper.refresh() runs before initData. The success handler treats a
                        // currentPage equal to startPage as a first page and replaces the list
                        // instead of appending to it.
                        pageHelper?.refresh()
                        initData()
                    }

                    if (this@adapter is LoadMoreModule) {
                        loadMoreModule?.setOnLoadMoreListener {
                            setEnableRefresh(false)
                            initData()
                        }
                    }
                }
                findViewById<RecyclerView>(R.id.recyclerView).adapter = this@adapter
            }
        } else {
            //文章adapter
            articleAdapter.run adapter@{
                findViewById<SmartRefreshLayout>(R.id.srl).run {
                    setOnRefreshListener {
                        if (this@adapter is LoadMoreModule) loadMoreModule?.isEnableLoadMore = false//关闭上拉加载
                        pageHelper?.refresh()
                        initData()
                    }

                    if (this@adapter is LoadMoreModule) {
                        loadMoreModule?.setOnLoadMoreListener {
                            setEnableRefresh(false)
                            initData()
                        }
                    }
                }
                findViewById<RecyclerView>(R.id.recyclerView).adapter = this@adapter
            }
        }
    }

    /**
     * The adapter and its pageHelper go into HttpRequest together with the keyword. For goods,
     * area_id is added only when an area is chosen. Article search never sends the area, even when
     * one is picked.
     */
    override fun initData() {
        super.initData()
        if (searchType is SearchType.Goods) {
            val params = HttpRequest(goodsAdapter, goodsAdapter.pageHelper).also {
                it["keyword"] = word
                if (this.cityItem != null) it["area_id"] = cityItem!!.id
            }
            mPresenter?.getGoodsListData(params)
        } else {
            val params = HttpRequest(articleAdapter, articleAdapter.pageHelper).also {
                it["keyword"] = word
            }
            mPresenter?.getArticleListData(params)
        }
    }

    /**
     * Stays empty until the first successful city fetch, which adds a single province entry to it.
     * cityItem is null when no area is chosen, which means no area filter.
     */
    private val cityItemList = mutableListOf<CityItem>()
    private var cityItem: CityItem? = null

    /**
     * The label and cityItem are updated every time. A refresh follows only when the field holds
     * non-blank text, and that refresh sends the last submitted word, not the current text.
     */
    fun callback(cityItem: CityItem) {
        findViewById<TextView>(R.id.areaTxt).text = cityItem.name
        this.cityItem = cityItem

        if (findViewById<BLEditText>(R.id.searchBtn).text.toString().trim().isNotBlank()) {
            findViewById<SmartRefreshLayout>(R.id.srl).autoRefresh()
        }
    }

    /**
     * empty is taken before this response changes anything, so the error branches ask whether the
     * list already showed rows. Finishing the refresh and re-enabling refresh and load-more undoes
     * what the listeners switched off. The error branches then switch load-more off again.
     */
    override fun onGetArticleListData(result: BaseResult<PageWrapperEntity<List<ArticleEntity>>>) {
        getLoadingService()?.let { loadingService ->
            val empty = articleAdapter.data.isEmpty()
            findViewById<SmartRefreshLayout>(R.id.srl)?.run {
                finishRefresh(result.isSuccess)
                setEnableRefresh(true)
            }

            with(articleAdapter) {
                if (this is LoadMoreModule) loadMoreModule?.isEnableLoadMore = true
            }

            when (result.code) {
                BaseResult.SUCCESS_CODE -> {
                    loadingService.showSuccess()
                    val recyclerAdapter = articleAdapter
                    val resultList = result.data?.data
                    val pageHelper = articleAdapter.pageHelper

                    // A first page replaces the list and scrolls to the top. A later page is
                    // appended, and the footer ends when that page is null, empty or short. For
                    // example, with pageSize 10, 7 rows call loadMoreEnd and 10 rows call
                    // loadMoreComplete. Without LoadMoreModule or a pageHelper, every result
                    // replaces the list.
                    if (recyclerAdapter is LoadMoreModule && pageHelper != null) {
                        if (pageHelper.currentPage == pageHelper.startPage) {
                            recyclerAdapter.setList(resultList)
                            recyclerAdapter.recyclerView?.scrollToPosition(0)
                        } else {
                            recyclerAdapter.addData(resultList ?: listOf())
                            when {
                                resultList.isNullOrEmpty() -> recyclerAdapter.loadMoreModule?.loadMoreEnd()
                                resultList.size < pageHelper.pageSize -> recyclerAdapter.loadMoreModule?.loadMoreEnd()
                                else -> recyclerAdapter.loadMoreModule?.loadMoreComplete()
                            }
                        }
                    } else {
                        recyclerAdapter.setList(resultList)
                        recyclerAdapter.recyclerView?.scrollToPosition(0)
                    }

                    // showSuccess ran above, but a list still empty after this page switches to
                    // the empty view instead.
                    if (articleAdapter.data.isEmpty()) {
                        loadingService.showCallback(EmptyCallback::class.java)
                    }
                }
                // With rows already shown, for example 20 items when a load-more fails, the list
                // stays and only the message is toasted. In every error case the footer is
                // completed and load-more stays off until the next response turns it back on.
                BaseResult.FAILURE_CODE -> {
                    //第一页发生错误则显示整个LoadLayout：为空或失败
                    if (empty) {
                        loadingService[FailureCallback::class.java].setFailureViewData(result.msg)
                        loadingService.showCallback(FailureCallback::class.java)
                    } else {
                        loadingService.toast(result.msg)
                    }

                    with(articleAdapter) {
                        if (this is LoadMoreModule) {
                            loadMoreModule?.loadMoreComplete()
                            loadMoreModule?.isEnableLoadMore = false
                        }
                    }
                }
                BaseResult.NETWORK_ERROR_CODE -> {
                    //第一页发生错误则显示整个LoadLayout：为空或失败
                    if (empty) {
                        loadingService[NetworkErrorCallback::class.java].setNetworkErrorViewData(result.msg)
                        loadingService.showCallback(NetworkErrorCallback::class.java)
                    } else {
                        loadingService.toast(result.msg)
                    }

                    with(articleAdapter) {
                        if (this is LoadMoreModule) {
                            loadMoreModule?.loadMoreComplete()
                            loadMoreModule?.isEnableLoadMore = false
                        }
                    }
                }
                BaseResult.SERVER_ERROR_CODE -> {
                    //第一页发生错误则显示整个LoadLayout：为空或失败
                    if (empty) {
                        loadingService[ServerErrorCallback::class.java].setServeErrorViewData(result.msg)
                        loadingService.showCallback(ServerErrorCallback::class.java)
                    } else {
                        loadingService.toast(result.msg)
                    }

                    with(articleAdapter) {
                        if (this is LoadMoreModule) {
                            loadMoreModule?.loadMoreComplete()
                            loadMoreModule?.isEnableLoadMore = false
                        }
                    }
                }
                BaseResult.LOCAL_ERROR_CODE -> {
                    //第一页发生错误则显示整个LoadLayout：为空或失败
                    if (empty) {
                        loadingService[LocalErrorCallback::class.java].setLocalErrorViewData(result.msg)
                        loadingService.showCallback(LocalErrorCallback::class.java)
                    } else {
                        loadingService.toast(result.msg)
                    }

                    with(articleAdapter) {
                        if (this is LoadMoreModule) {
                            loadMoreModule?.loadMoreComplete()
                            loadMoreModule?.isEnableLoadMore = false
                        }
                    }
                }
                // Login opens only when nothing is listed yet; otherwise the result is dropped
                // with no message, and the load-more footer is completed so paging can go on.
                BaseResult.NEED_LOGIN_CODE -> {
                    if (empty) MyApp.startLoginActivity()
                    with(articleAdapter) {
                        if (this is LoadMoreModule) loadMoreModule?.loadMoreComplete()
                    }
                }
                else -> {
                    //第一页发生错误则显示整个LoadLayout：为空或失败
                    if (empty) {
                        loadingService[FailureCallback::class.java].setFailureViewData(result.msg)
                        loadingService.showCallback(FailureCallback::class.java)
                    } else {
                        loadingService.toast(result.msg)
                    }

                    with(articleAdapter) {
                        if (this is LoadMoreModule) {
                            loadMoreModule?.loadMoreComplete()
                            loadMoreModule?.isEnableLoadMore = false
                        }
                    }
                }
            }//end when
        }//end let
    }

    /**
     * Goods results follow the same paging and error rules as onGetArticleListData, over
     * goodsAdapter. The two handlers are separate code, so a change to one does not reach the
     * other.
     */
    override fun onGetGoodsListData(result: BaseResult<PageWrapperEntity<List<BaseGoodsEntity>>>) {
        getLoadingService()?.let { loadingService ->
            val empty = goodsAdapter.data.isEmpty()
            findViewById<SmartRefreshLayout>(R.id.srl)?.run {
                finishRefresh(result.isSuccess)
                setEnableRefresh(true)
            }

            with(goodsAdapter) {
                if (this is LoadMoreModule) loadMoreModule?.isEnableLoadMore = true
            }

            when (result.code) {
                BaseResult.SUCCESS_CODE -> {
                    loadingService.showSuccess()
                    val recyclerAdapter = goodsAdapter
                    val resultList = result.data?.data
                    val pageHelper = goodsAdapter.pageHelper

                    if (recyclerAdapter is LoadMoreModule && pageHelper != null) {
                        if (pageHelper.currentPage == pageHelper.startPage) {
                            recyclerAdapter.setList(resultList)
                            recyclerAdapter.recyclerView?.scrollToPosition(0)
                        } else {
                            recyclerAdapter.addData(resultList ?: listOf())
                            when {
                                resultList.isNullOrEmpty() -> recyclerAdapter.loadMoreModule?.loadMoreEnd()
                                resultList.size < pageHelper.pageSize -> recyclerAdapter.loadMoreModule?.loadMoreEnd()
                                else -> recyclerAdapter.loadMoreModule?.loadMoreComplete()
                            }
                        }
                    } else {
                        recyclerAdapter.setList(resultList)
                        recyclerAdapter.recyclerView?.scrollToPosition(0)
                    }

                    if (goodsAdapter.data.isEmpty()) {
                        loadingService.showCallback(EmptyCallback::class.java)
                    }
                }
                BaseResult.FAILURE_CODE -> {
                    //第一页发生错误则显示整个LoadLayout：为空或失败
                    if (empty) {
                        loadingService[FailureCallback::class.java].setFailureViewData(result.msg)
                        loadingService.showCallback(FailureCallback::class.java)
                    } else {
                        loadingService.toast(result.msg)
                    }

                    with(goodsAdapter) {
                        if (this is LoadMoreModule) {
                            loadMoreModule?.loadMoreComplete()
                            loadMoreModule?.isEnableLoadMore = false
                        }
                    }
                }
                BaseResult.NETWORK_ERROR_CODE -> {
                    //第一页发生错误则显示整个LoadLayout：为空或失败
                    if (empty) {
                        loadingService[NetworkErrorCallback::class.java].setNetworkErrorViewData(result.msg)
                        loadingService.showCallback(NetworkErrorCallback::class.java)
                    } else {
                        loadingService.toast(result.msg)
                    }

                    with(goodsAdapter) {
                        if (this is LoadMoreModule) {
                            loadMoreModule?.loadMoreComplete()
                            loadMoreModule?.isEnableLoadMore = false
                        }
                    }
                }
                BaseResult.SERVER_ERROR_CODE -> {
                    //第一页发生错误则显示整个LoadLayout：为空或失败
                    if (empty) {
                        loadingService[ServerErrorCallback::class.java].setServeErrorViewData(result.msg)
                        loadingService.showCallback(ServerErrorCallback::class.java)
                    } else {
                        loadingService.toast(result.msg)
                    }

                    with(goodsAdapter) {
                        if (this is LoadMoreModule) {
                            loadMoreModule?.loadMoreComplete()
                            loadMoreModule?.isEnableLoadMore = false
                        }
                    }
                }
                BaseResult.LOCAL_ERROR_CODE -> {
                    //第一页发生错误则显示整个LoadLayout：为空或失败
                    if (empty) {
                        loadingService[LocalErrorCallback::class.java].setLocalErrorViewData(result.msg)
                        loadingService.showCallback(LocalErrorCallback::class.java)
                    } else {
                        loadingService.toast(result.msg)
                    }

                    with(goodsAdapter) {
                        if (this is LoadMoreModule) {
                            loadMoreModule?.loadMoreComplete()
                            loadMoreModule?.isEnableLoadMore = false
                        }
                    }
                }
                // Like the article handler: login opens only when the list is empty, and the
                // footer is completed without disabling load-more.
                BaseResult.NEED_LOGIN_CODE -> {
                    if (empty) MyApp.startLoginActivity()
                    with(goodsAdapter) {
                        if (this is LoadMoreModule) loadMoreModule?.loadMoreComplete()
                    }
                }
                else -> {
                    //第一页发生错误则显示整个LoadLayout：为空或失败
                    if (empty) {
                        loadingService[FailureCallback::class.java].setFailureViewData(result.msg)
                        loadingService.showCallback(FailureCallback::class.java)
                    } else {
                        loadingService.toast(result.msg)
                    }

                    with(goodsAdapter) {
                        if (this is LoadMoreModule) {
                            loadMoreModule?.loadMoreComplete()
                            loadMoreModule?.isEnableLoadMore = false
                        }
                    }
                }
            }//end when
        }//end let
    }

    /**
     * Only a failure is shown to the user. A successful call's returned list is not used here.
     */
    override fun onInsertSearchRecord(result: BaseResult<List<SearchWordsEntity>>) {
        if (!result.isSuccess) {
            toast(result.msg)
        }
    }

    /**
     * The progress dialog opened by the area tap is hidden on both outcomes. On success, only the
     * entry whose name equals the literal province name is kept. The !! throws if that entry is
     * missing. With null data, no dialog opens and the list stays empty, so the next tap fetches
     * again.
     */
    override fun onGetCityListData(result: BaseResult<List<CityItem>>) {
        hideProgressDialog()
        if (result.isSuccess) {
            result.data?.let {
                // The dialog always receives a one-entry list built from that province, whatever
                // else the server returned.
                cityItemList.add(it.find { item -> item.name == "四川省" }!!)
                ChooseAddressDialog(this, cityItemList, ::callback).showPopupWindow()
            }
        } else {
            toast(result.msg)
        }
    }
}
