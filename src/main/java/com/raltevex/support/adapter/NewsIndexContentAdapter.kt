/*
 * Lists the articles of one news group, at most four, showing each article's creation time and
 * title, and opens a detail screen for the tapped article. The type given at construction picks
 * that detail screen for every row, and the click handler reads the hosting activity from the
 * context.
 */
package com.raltevex.support.adapter

import android.content.Context
import android.content.Intent
import android.widget.TextView
import cn.tseeey.justtext.JustTextView
import com.raltevex.support.R
import com.raltevex.support.base.BaseActivity
import com.raltevex.support.entity.ArticleEntity
import com.raltevex.support.holder.RecyclerViewHolder
import com.raltevex.support.inject.ItemView
import com.raltevex.support.ui.news.NewsChildFragment
import com.raltevex.support.ui.news.OnRoadDetailActivity
import com.raltevex.support.ui.news.PolicyDetailActivity

@ItemView(R.layout.item_list_news_common_content)
class NewsIndexContentAdapter(val context: Context, val type: NewsChildFragment.NewsChildType) :
    BaseAdapter<ArticleEntity>() {
    /**
     * Caps the row count at four whatever the data holds: six articles give 4 rows, two give 2,
     * and an empty list gives 0.
     */
    override fun getItemCount(): Int {
        return if (data.size >= 4) {
            4
        } else {
            data.size
        }
    }

    init {
        // Policy types open PolicyDetailActivity and every other type opens OnRoadDetailActivity.
        // The detail screen gets only the article id, under the key articleId, and is started
        // through the activity's animated jump.
        setOnItemClickListener { adapter, _, position ->
            val clz =
                if (type is NewsChildFragment.NewsChildType.Policy)
                    PolicyDetailActivity::class.java
                else
                    OnRoadDetailActivity::class.java

            val entity = adapter.data[position]
            val activity = this@NewsIndexContentAdapter.context as? BaseActivity
            val intent = Intent(activity, clz)
            intent.putExtra("articleId", entity.id)
            activity?.jumpActivityWithAnimation(intent)
        }
    }

    override fun bindData(holder: RecyclerViewHolder, position: Int, entity: ArticleEntity) {
        super.bindData(holder, position, entity)
        holder.itemView.apply {
            findViewById<TextView>(R.id.time).text = entity.createTime
            findViewById<JustTextView>(R.id.title).text = entity.title
        }
    }
}
