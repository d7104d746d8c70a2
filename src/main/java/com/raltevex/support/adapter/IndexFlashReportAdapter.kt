/*
 * Binds each ArticleEntity to a flash report row by putting its title into the row's
 * ResizeDrawableTextView, after the base adapter's own bindData has run for that position.
 */
package com.raltevex.support.adapter

import android.content.Context
import com.raltevex.support.R
import com.raltevex.support.entity.ArticleEntity
import com.raltevex.support.holder.RecyclerViewHolder
import com.raltevex.support.inject.ItemView
import com.raltevex.support.widget.ResizeDrawableTextView

@ItemView(R.layout.item_list_index_flash_report)
class IndexFlashReportAdapter(val context: Context) : BaseAdapter<ArticleEntity>() {

    override fun bindData(holder: RecyclerViewHolder, position: Int, entity: ArticleEntity) {
        super.bindData(holder, position, entity)

        holder.itemView.findViewById<ResizeDrawableTextView>(R.id.text).text = entity.title
    }
}
