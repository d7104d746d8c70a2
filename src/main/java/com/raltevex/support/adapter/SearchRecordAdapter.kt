/*
 * Lists search keywords as text chips, marking hot ones, and passes a tapped keyword's trimmed
 * text to clickCallback.
 */
package com.raltevex.support.adapter

import android.widget.TextView
import com.raltevex.support.R
import com.raltevex.support.entity.SearchWordsEntity
import com.raltevex.support.holder.RecyclerViewHolder
import com.raltevex.support.inject.ItemView
import com.noober.background.view.BLTextView

@ItemView(R.layout.item_list_search_keyword_hot)
class SearchRecordAdapter(private val clickCallback: (String) -> Unit) : BaseAdapter<SearchWordsEntity>() {

    init {
        setOnItemClickListener { _, it, _ ->
            val hint = (it as TextView).text.toString().trim()
            // A tap on a chip showing this fixed string is ignored. Any other text reaches
            // clickCallback.
            if (hint != "暂无搜索历史") {
                clickCallback(hint)
            }
        }
    }

    override fun bindData(holder: RecyclerViewHolder, position: Int, entity: SearchWordsEntity) {
        super.bindData(holder, position, entity)
        val keyword = holder.itemView as BLTextView
        keyword.text = entity.word
        // The hot flag drives the view's selected state.
        keyword.isSelected = entity.hot
    }
}
