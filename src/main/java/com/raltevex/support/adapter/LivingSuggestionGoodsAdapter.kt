/*
 * String-item adapter for suggested goods rows whose convert binds nothing, so each row shows its
 * layout as inflated.
 */
package com.raltevex.support.adapter

import com.raltevex.support.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class LivingSuggestionGoodsAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_list_living_suggestion_goods) {

    override fun convert(holder: BaseViewHolder, item: String) {

    }
}
