/*
 * Lists hot search keywords as text chips and passes a tapped keyword, trimmed, to clickCallback.
 */
package com.raltevex.support.adapter

import android.widget.TextView
import com.raltevex.support.R
import com.raltevex.support.holder.RecyclerViewHolder
import com.raltevex.support.inject.ItemView
import com.noober.background.view.BLTextView

@ItemView(R.layout.item_list_search_keyword_hot)
class HotSearchKeywordAdapter(private val clickCallback: (String) -> Unit) : BaseAdapter<String>() {

    init {
        this.setOnItemClickListener { _, view, _ ->
            val keyword = (view as TextView).text.toString().trim()
            // A tap on the 暂无热门搜索关键词 entry is ignored, so that text never reaches clickCallback as
            // a keyword.
            if (keyword != "暂无热门搜索关键词") {
                clickCallback.invoke(keyword)
            }
        }
    }

    override fun bindData(holder: RecyclerViewHolder, position: Int, entity: String) {
        super.bindData(holder, position, entity)
        (holder.itemView as BLTextView).text = entity
    }

}
