/*
 * Popup for picking a three-level address from a tree of CityItem, where an item may hold its
 * children in list. The upper strip (chooseAdapter) holds the path picked so far, followed by a
 * placeholder named 请选择. The lower list (cityAdapter) shows the options for the next level.
 * Tapping an option extends the path and shows that option's children, and tapping a path entry
 * reshows the options for that level. Picking a level-3 item builds a result, passes it to
 * callbackBlock and dismisses.
 */
package com.raltevex.support.dialog

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ShapeDrawable
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.raltevex.support.R
import com.raltevex.support.adapter.ChooseCityAdapter
import com.raltevex.support.adapter.CityAdapter
import com.raltevex.support.entity.CityItem
import com.raltevex.support.ext.singleClick
import com.raltevex.support.ui.usual.SearchActivity
import com.raltevex.support.ui.usual.SearchRecordActivity
import com.raltevex.support.util.DimenUtils
import com.raltevex.support.widget.DrawableDividerItemDecoration
import com.raltevex.support.widget.HorizontalItemDividerDecoration
import razerdp.basepopup.BasePopupWindow

/**
 * @Desc: 城市选择弹窗
 */
class ChooseAddressDialog(
    context: Context,
    private val cityItemList: List<CityItem>,
    private val callbackBlock : (CityItem) -> Unit
) : BasePopupWindow(context,-1,-2) {

    /**
     * Taps in chooseAdapter go to chooseCallback and taps in cityAdapter go to callback; both read
     * and change the path held in chooseAdapter.data.
     */
    private val chooseAdapter = ChooseCityAdapter{ chooseCallback(it) }
    private val cityAdapter = CityAdapter{ callback(it) }

    private val chooseItemDecoration = HorizontalItemDividerDecoration(
        DimenUtils.dip2px(context,20f),
        DimenUtils.dip2px(context,15f),
        DimenUtils.dip2px(context,20f),
    )
    private val cityItemDecoration = DrawableDividerItemDecoration().apply {
        val drawable = ShapeDrawable().apply {
            intrinsicHeight = DimenUtils.dip2px(context,0.5f)
            paint.color = Color.parseColor("#EEEEEE")
        }
        setPadding(DimenUtils.dip2px(context,20f),0,0,0)
        setDrawable(drawable)
    }

    init {
        setOnBeforeShowCallback(object :OnBeforeShowCallback{
            // Runs before the popup is shown: it wires both lists, resets the path to the lone
            // placeholder and shows the top-level items. The placeholder's level 10000 reaches
            // only the else branch of chooseCallback.
            override fun onBeforeShow(contentView: View, anchorView: View?, hasAnimate: Boolean): Boolean {
                contentView.findViewById<RecyclerView>(R.id.chooseRecyclerView).apply {
                    addItemDecoration(chooseItemDecoration)
                    adapter = chooseAdapter
                }
                chooseAdapter.refresh(mutableListOf<CityItem>().apply {
                    add(CityItem(
                        name = "请选择",
                        level = 10000
                    ))
                })
                contentView.findViewById<RecyclerView>(R.id.cityRecyclerView).apply {
                    addItemDecoration(cityItemDecoration)
                    adapter = cityAdapter
                }
                cityAdapter.refresh(cityItemList)

                return true
            }
        })
    }

    override fun onCreateContentView(): View {
        val view = createPopupById(R.layout.dialog_choose_address)
        view.findViewById<ImageView>(R.id.closeBtn).singleClick {
            dismiss()
        }
        return view
    }
    /**
     * Example: with the path [province, city, placeholder], tapping the city (level 2) finds its
     * parent by pid among the top-level items and shows that parent's children, while tapping the
     * placeholder falls to else and shows the city's children.
     */
    private fun chooseCallback(cityItem: CityItem){
        when (cityItem.level){
            1 ->{
                cityAdapter.refresh(cityItemList)
            }
            2 ->{
                val filterList = cityItemList.filter {
                    it.id == cityItem.pid
                }
                if (filterList.isNotEmpty()){
                   if (!filterList[0].list.isNullOrEmpty()){
                       cityAdapter.refresh(filterList[0].list)
                   }
                }
            }
            else -> {
                //显示倒数第二项的下级列表
                val list = chooseAdapter.data
                // With only the placeholder present there is no earlier entry, so the options are
                // left unchanged.
                if (list.size > 1){
                    val second = list[list.size-2]
                    if (!second.list.isNullOrEmpty()){
                        cityAdapter.refresh(second.list)
                    }
                }
            }
        }
    }
    /**
     * Entries are inserted at index level-1, which keeps the path ordered province, city,
     * district, with the placeholder after them.
     */
    private fun callback(cityItem: CityItem){
        val list = chooseAdapter.data
        val iterator = list.listIterator()

        when(cityItem.level){
            1 ->{
                // Level 1 keeps only the placeholder, so the path becomes [province, placeholder]
                // and the placeholder at position 1 is highlighted.
                while (iterator.hasNext()){
                    if (iterator.next().name!="请选择") {
                        iterator.remove()
                    }
                }
                list.add(cityItem.level-1,cityItem)
                chooseAdapter.clickPosition = 1
                chooseAdapter.notifyDataSetChanged()
                if (!cityItem.list.isNullOrEmpty()) {
                    //刷新地址列表
                    cityAdapter.refresh(cityItem.list)
                }
            }
            2 ->{
                // Level 2 keeps the placeholder and the level-1 entry, giving [province, city,
                // placeholder].
                while (iterator.hasNext()){
                    val tempItem = iterator.next()
                    if (tempItem.name!="请选择"&&tempItem.level!=1) {
                        iterator.remove()
                    }
                }
                list.add(cityItem.level-1,cityItem)
                chooseAdapter.clickPosition = 2
                chooseAdapter.notifyDataSetChanged()
                if (!cityItem.list.isNullOrEmpty()) {
                    //刷新地址列表
                    cityAdapter.refresh(cityItem.list)
                }
            }
            3 ->{
                // Level 3 removes nothing: inserting into [province, city, placeholder] gives
                // [province, city, district, placeholder], so list[2] is the district.
                val builder = StringBuilder()
                list.add(cityItem.level-1,cityItem)
                list.forEach {
                    if (it.name!="请选择") {
                        builder.append(it.name)
                    }
                }
                val resultItem = CityItem()
                // In the two search screens the result name is only the district; elsewhere it is
                // every path name joined with no separator, as in province+city+district.
                if (context is SearchRecordActivity || context is SearchActivity){
                    resultItem.name = list[2].name
                }else{
                    resultItem.name = builder.toString()
                }
                resultItem.zipCode = list[2].zipCode
                resultItem.id = list[2].id
                callbackBlock.invoke(resultItem)
                dismiss()
            }
        }
    }

    override fun onCreateShowAnimator(): Animator {
        // Slides in over 300 ms from one popup height below its resting place, and the dismiss
        // animator slides it back down.
        return ObjectAnimator.ofFloat(displayAnimateView,View.TRANSLATION_Y,1f*height,0f).setDuration(300)
    }

    override fun onCreateDismissAnimator(): Animator {
        return ObjectAnimator.ofFloat(displayAnimateView,View.TRANSLATION_Y,0f,1f*height).setDuration(300)
    }
}
