/*
 * Binds each news category as a titled row holding its own nested list of articles, which a
 * NewsIndexContentAdapter draws. The nested adapter and the spacing decoration are attached the
 * first time a row view is bound. They are reused when that view is bound again, so later binds
 * only replace the article data. Rows are stacked linearly with a 2dp divider and a 5dp bottom
 * margin.
 */
package com.raltevex.support.adapter

import android.content.Context
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.vlayout.LayoutHelper
import com.alibaba.android.vlayout.layout.LinearLayoutHelper
import com.raltevex.support.R
import com.raltevex.support.entity.NewsGroupWrapperEntity
import com.raltevex.support.ext.isNull
import com.raltevex.support.holder.RecyclerViewHolder
import com.raltevex.support.inject.ItemView
import com.raltevex.support.ui.news.NewsChildFragment
import com.raltevex.support.util.DimenUtils
import com.raltevex.support.widget.ItemDividerDecoration

@ItemView(R.layout.item_list_common_group)
class NewsIndexGroupAdapter(val context: Context, var type: NewsChildFragment.NewsChildType) :
    BaseAdapter<NewsGroupWrapperEntity>() {

    /**
     * One decoration instance, built on first use, is shared by every nested list: 17dp above the
     * first row, 7dp between rows and 17dp below the last.
     */
    private val itemDividerDecoration: ItemDividerDecoration by lazy {
        ItemDividerDecoration.Builder()
            .setFirstRowMarginTop(DimenUtils.dip2px(context, 17.0f))
            .setVGap(DimenUtils.dip2px(context, 7.0f))
            .setLastRowMarginBottom(DimenUtils.dip2px(context, 17.0f))
            .build()
    }

    override fun onCreateLayoutHelper(): LayoutHelper {
        return LinearLayoutHelper().apply {
            setDividerHeight(DimenUtils.dip2px(context, 2.0f))
            setMarginBottom(DimenUtils.dip2px(context, 5.0f))
        }
    }

    override fun bindData(holder: RecyclerViewHolder, position: Int, entity: NewsGroupWrapperEntity) {
        super.bindData(holder, position, entity)
        holder.itemView.apply {
            findViewById<TextView>(R.id.title).text = entity.categoryName
            findViewById<RecyclerView>(R.id.recyclerView).apply {
                // A missing or different adapter marks a row view not yet set up. The new inner
                // adapter keeps the type it is given at that moment, so a later change to type
                // reaches only row views set up afterwards.
                var adapter = adapter as? NewsIndexContentAdapter
                if (adapter.isNull()) {
                    findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(itemDividerDecoration)
                    adapter = NewsIndexContentAdapter(holder.itemView.context, type).apply {
                        findViewById<RecyclerView>(R.id.recyclerView).adapter = this
                    }
                }

                // The articles are shown in reverse order. The entity's own list is left as it is,
                // so binding the same entity again shows the same order.
                adapter.apply {
                    // Combined with the inner cap of four, articles a to f show as f, e, d, c.
                    this?.refresh(entity.articleList.reversed())
                }
            }
        }
    }
}
