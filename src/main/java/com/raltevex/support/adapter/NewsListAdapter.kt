package com.raltevex.support.adapter

import android.content.Intent
import android.widget.ImageView
import android.view.View
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.raltevex.support.R
import com.raltevex.support.base.BaseActivity
import com.raltevex.support.entity.ArticleEntity
import com.raltevex.support.ui.news.OnRoadDetailActivity
import com.raltevex.support.ui.news.PolicyDetailActivity
import com.raltevex.support.util.PageHelper

/**
 * Paged article list (news list, article search). pageHelper gives the page and page_size of the
 * next request. A tap opens the article; screens may set their own item click instead.
 */
class NewsListAdapter : BaseQuickAdapter<ArticleEntity, BaseViewHolder>(R.layout.item_list_news), LoadMoreModule {

    val pageHelper: PageHelper<ArticleEntity>? = PageHelper.getInstance()

    init {
        setOnItemClickListener { _, view, position ->
            val item = data[position]
            // Same rule as the news list: a policy category opens the policy page.
            val target = if (item.categoryName?.contains("政策") == true) PolicyDetailActivity::class.java else OnRoadDetailActivity::class.java
            (view.context as? BaseActivity)?.jumpActivityWithAnimation(Intent(view.context, target).putExtra("articleId", item.id))
        }
    }

    override fun convert(holder: BaseViewHolder, item: ArticleEntity) {
        holder.setText(R.id.title, item.title)
        holder.setText(R.id.time, item.createTime)
        // The cover is optional; rows without one hide the image.
        val cover = item.coverImageUrl?.url
        val image = holder.getView<ImageView>(R.id.image)
        if (cover.isNullOrBlank()) {
            image.visibility = View.GONE
        } else {
            image.visibility = View.VISIBLE
            Glide.with(image).load(cover).placeholder(R.drawable.layer_goods_default_image)
                .error(R.drawable.layer_goods_default_image).into(image)
        }
    }
}
