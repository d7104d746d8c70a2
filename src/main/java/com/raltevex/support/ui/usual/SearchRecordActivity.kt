/*
 * Shows hot keywords and the saved search history for one search type, and turns a typed or tapped
 * keyword, plus an optional chosen area, into a launch of SearchActivity. The presenter loads hot
 * words, history and the city list, and stores or clears records. Its answers come back through
 * the on… view callbacks, each of which refreshes one adapter or opens the area dialog. The city
 * list is fetched on the first area tap and then cached, and the chosen city is kept in cityItem
 * and attached to every later search.
 */
package com.raltevex.support.ui.usual

import android.content.Intent
import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo

import com.blankj.utilcode.util.KeyboardUtils
import com.raltevex.network.entity.BaseResult
import com.raltevex.support.R
import com.raltevex.support.adapter.HotSearchKeywordAdapter
import com.raltevex.support.adapter.SearchRecordAdapter
import com.raltevex.support.base.MvpActivity
import com.raltevex.support.contract.UsualContract.ISearchRecordPresenter
import com.raltevex.support.contract.UsualContract.ISearchRecordView
import com.raltevex.support.dialog.ChooseAddressDialog
import com.raltevex.support.dialog.MessageDialog
import com.raltevex.support.entity.CityItem
import com.raltevex.support.entity.SearchWordsEntity
import com.raltevex.support.ext.isNull
import com.raltevex.support.ext.toast
import com.raltevex.support.ext.singleClick
import com.raltevex.support.ext.updateDrawable
import com.raltevex.support.ext.drawableClickAtPosition
import com.raltevex.support.ext.drawableClick
import com.raltevex.support.holder.TitleBar
import com.raltevex.support.inject.ContentView
import com.raltevex.support.presenter.usual.SearchRecordPresenter
import com.raltevex.support.util.DimenUtils
import com.raltevex.support.util.ImageUtils
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import kotlinx.android.synthetic.main.activity_search_record.*

import java.io.Serializable

/**
 * 搜索记录页
 * 包括商品搜索和政策搜索
 */
@ContentView(R.layout.activity_search_record)
class SearchRecordActivity : MvpActivity<ISearchRecordPresenter>(), ISearchRecordView {

    /**
     * Read on first use; when the extra is absent the page behaves as Policy. Its value string
     * also keys history storage.
     */
    private val searchType by lazy {
        (intent.getSerializableExtra("searchType") as SearchType?) ?: SearchType.Policy
    }

    /**
     * Tapping a hot keyword goes down the same save-and-launch path as a typed search.
     */
    private val hotSearchKeywordAdapter by lazy {
        HotSearchKeywordAdapter {
            saveKeywordAndJumpResultAty(it)
        }
    }

    /**
     * Tapping a history entry searches it again and stores it again through the presenter.
     */
    private val searchRecordAdapter by lazy {
        SearchRecordAdapter {
            saveKeywordAndJumpResultAty(it)
        }
    }

    //当前选择的区域
    private var cityItem: CityItem? = null

    //所有区域的数据列表
    private val cityItemList = mutableListOf<CityItem>()

    //删除输入关键字
    private var clearInputDrawable: Drawable? = null


    override fun createPresenter(): ISearchRecordPresenter {
        return SearchRecordPresenter(this)
    }

    override fun initView() {
        config { it.darkFont = true }
        TitleBar.setStatusColorS(statusView, 0)
        backBtn.singleClick {
            // A visible input-suggestion list is closed first, so back only leaves the page once
            // that list is hidden.
            if (inputRelativeRv.visibility == View.VISIBLE) {
                inputRelativeRv.visibility = View.GONE
            } else {
                finishWithAnimation()
            }
        }
        //点击选择区域
        areaContainer.singleClick {
            KeyboardUtils.hideSoftInput(this)
            // An empty cache means nothing has loaded yet; the dialog is then opened from
            // onGetCityListData instead of here.
            if (cityItemList.isEmpty()) {
                showProgressDialog("加载中")
                //获取所有区域数据
                mPresenter?.getCityListData()
            } else {
                ChooseAddressDialog(
                    this,
                    cityItemList
                ) { callback(it) }.showPopupWindow()
            }
        }
        //设置输入搜索关键词的不同提示
        searchBtn.hint = if (searchType is SearchType.Goods) {
            areaContainer.visibility = View.VISIBLE
            searchBtn.updateDrawable(0, null)
            "请输入商品关键词"
        } else {
            "请输入资讯关键词"
        }

        //删除关键字
        clearInputDrawable = ImageUtils.getDrawable(this, R.mipmap.ic_clear_input)
        // The clear icon gets explicit 12dp square bounds (36px at density 3) before the text
        // watcher places it in slot 2.
        val size = DimenUtils.dip2px(this, 12f)
        clearInputDrawable?.let {
            it.setBounds(0, 0, size, size)
        }
        //删除输入框内容
        searchBtn.drawableClickAtPosition { textView, position ->
            if (position == 2) {
                //清除输入框
                textView.updateDrawable(2, null)
                textView.text = ""
            }
            return@drawableClickAtPosition false
        }
        //监听输入情况
        searchBtn.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {

            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
                // Whitespace-only text such as "  " hides the clear icon and "a" shows it; a null
                // sequence also shows it.
                if (s != null && s.isBlank()) {
                    searchBtn.updateDrawable(2, null)
                } else {
                    searchBtn.updateDrawable(2, clearInputDrawable)
                }
            }


        })
        // Only the IME search action is handled here, and the keyword is trimmed before the check.
        searchBtn.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                KeyboardUtils.hideSoftInput(this)
                val keyword = searchBtn.text.toString().trim()
                if (keyword.isNotBlank()) {
                    saveKeywordAndJumpResultAty(keyword)
                } else {
                    // A blank keyword with a chosen area still opens results with an empty word
                    // and the area, but no history record is saved; with no area nothing happens.
                    if (!cityItem.isNull()) {
                        val intent = Intent(this, SearchActivity::class.java)
                            .apply {
                                putExtra("searchType", searchType)
                                putExtra("word", keyword)
                                putExtra("areaName", cityItem!!.name)
                                putExtra("areaId", cityItem!!.id)
                            }
                        jumpActivityWithAnimation(intent)
                    }
                }

            }
            // Returning false leaves the action unconsumed, so the editor's default handling still
            // runs.
            return@setOnEditorActionListener false
        }
        //删除搜索记录
        searchRecordLabel.drawableClick {
            // History is cleared only after the user confirms, and only for the current type's
            // value.
            MessageDialog.build(this@SearchRecordActivity)
                .setTitle("温馨提示")
                .setMessage("继续将清空所有搜索历史")
                .setCancelButton("取消")
                .setConfirmButton("继续") {
                    //清除所有搜索历史记录
                    mPresenter?.clearSearchRecord(searchType.value)
                }.show()
            return@drawableClick true
        }
        //热门搜索列表
        val flexLayoutManager =
            hotKeywordRv.layoutManager as? FlexboxLayoutManager
        // The settings apply only if the layout supplied a FlexboxLayoutManager; wrapping rows let
        // keyword tags flow across several lines.
        flexLayoutManager?.apply {
            flexWrap = FlexWrap.WRAP
            flexDirection = FlexDirection.ROW
            justifyContent = JustifyContent.FLEX_START
        }
        hotKeywordRv.adapter = hotSearchKeywordAdapter
        //搜索历史列表
        val searchRecordLayoutManager =
            searchRecordRv.layoutManager as? FlexboxLayoutManager
        // Same flowing-tag layout as the hot keyword list.
        searchRecordLayoutManager?.apply {
            flexWrap = FlexWrap.WRAP
            flexDirection = FlexDirection.ROW
            justifyContent = JustifyContent.FLEX_START
        }
        searchRecordRv.adapter = searchRecordAdapter
    }

    /**
     * 保存搜索关键词并跳转搜索结果页
     */
    private fun saveKeywordAndJumpResultAty(keyword: String) {
        // The input is synced to a tapped keyword with the cursor at the end; the comparison uses
        // trimmed text, so "tea " typed and "tea" tapped leaves the input alone.
        if (searchBtn.text.toString().trim() != keyword) {
            searchBtn.setText(keyword)
            searchBtn.setSelection(searchBtn.text.toString().trim().length)
        }
        // Area extras are added only once an area has been chosen.
        val intent = Intent(this, SearchActivity::class.java)
            .apply {
                putExtra("searchType", searchType)
                putExtra("word", keyword)
                if (!cityItem.isNull()) {
                    putExtra("areaName", cityItem!!.name)
                    putExtra("areaId", cityItem!!.id)
                }
            }
        jumpActivityWithAnimation(intent)
        // The record is stored after the launch and tagged with the type value, so it appears in
        // this type's history.
        mPresenter?.insertSearchRecord(
            SearchWordsEntity(keyword).apply {
                type = searchType.value
            }
        )
    }

    /**
     * Both loads start together; hot words take the SearchType object, while history takes its
     * value string.
     */
    override fun initData() {
        super.initData()
        //获取热门搜索词
        mPresenter?.getSearchHotWords(searchType)
        //获取搜索记录
        mPresenter?.getSearchRecordByType(searchType.value)
    }

    /**
     * 选择区域后的回调
     */
    private fun callback(cityItem: CityItem) {
        // Picking an area with a non-blank keyword searches again at once; with an empty keyword
        // only the label and stored area change.
        areaTxt.text = cityItem.name
        //记住当前选择的区域信息
        this.cityItem = cityItem
        //判断搜索词是否为空
        val keyword = searchBtn.text.toString().trim()
        if (keyword.isNotBlank()) {
            saveKeywordAndJumpResultAty(keyword)
        }
    }

    override fun onGetSearchHotWords(result: BaseResult<List<String>>) {
        // Blank entries are dropped first, so null data or ["", " "] both end as one placeholder
        // string, while ["", "tea"] becomes ["tea"].
        val list = result.data?.filter { it.isNotBlank() }
            ?.let {
                if (it.isEmpty()) {
                    mutableListOf("暂无热门搜索关键词")
                } else {
                    it.toMutableList()
                }
            } ?: mutableListOf("暂无热门搜索关键词")
        hotSearchKeywordAdapter.refresh(list)
    }

    override fun onGetSearchRecordByType(result: BaseResult<List<SearchWordsEntity>>) {
        val data = result.data
        // Null or empty history is replaced by a single placeholder entry so the list is never
        // blank.
        if (data.isNullOrEmpty()) {
            searchRecordAdapter.refresh(
                mutableListOf(SearchWordsEntity("暂无搜索历史"))
            )
        } else {
            searchRecordAdapter.refresh(data)
        }
    }

    /**
     * The list returned after clearing is shown as is; an empty result falls back to the
     * placeholder.
     */
    override fun onClearSearchRecord(result: BaseResult<List<SearchWordsEntity>>) {
        val data = result.data
        if (data.isNullOrEmpty()) {
            searchRecordAdapter.refresh(
                mutableListOf(SearchWordsEntity("暂无搜索历史"))
            )
        } else {
            searchRecordAdapter.refresh(data)
        }
    }

    override fun onGetCityListData(result: BaseResult<List<CityItem>>) {
        // The progress dialog is hidden on success and on failure alike.
        hideProgressDialog()
        if (result.isSuccess) {
            // Successful null data leaves the cache empty and opens no dialog, so the next area
            // tap fetches again.
            result.data?.let {
                cityItemList.clear()
                cityItemList.addAll(it)
                //初始化数据成功后打开弹窗
                ChooseAddressDialog(
                    this,
                    cityItemList
                ) { callback(it) }.showPopupWindow()
            }
        } else {
            toast(result.msg)
        }
    }

    /**
     * 搜索类型
     */
    sealed class SearchType(val value: String = "Goods") : Serializable {
        //政策
        object Policy : SearchType("Policy")

        //商品
        object Goods : SearchType("Goods")

    }
}
