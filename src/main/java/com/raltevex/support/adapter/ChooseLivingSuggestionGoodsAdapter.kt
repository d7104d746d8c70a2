package com.raltevex.support.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.raltevex.support.R
import com.raltevex.support.util.PageHelper

/**
 * Paged list of the goods a streamer can recommend; each row shows the goods name.
 */
class ChooseLivingSuggestionGoodsAdapter :
    BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_list_living_suggestion_goods), LoadMoreModule {

    val pageHelper: PageHelper<String>? = PageHelper.getInstance()

    override fun convert(holder: BaseViewHolder, item: String) {
        holder.setText(R.id.goodsName, item)
    }
}
