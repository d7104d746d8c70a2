/*
 * Shows each question group as a header with its type text and icon above a nested list of its
 * questions. bindData fills the header, gives the nested RecyclerView a QuestionAdapter once, and
 * refreshes that adapter with the group's qaList on every bind, so recycled rows keep their inner
 * adapter. A tap on a nested question goes to realItemClickListener, which opens
 * QuestionDetailActivity with that question as the "entity" extra.
 */
package com.raltevex.support.adapter

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.raltevex.support.R
import com.raltevex.support.base.BaseActivity
import com.raltevex.support.entity.QuestionEntity
import com.raltevex.support.entity.QuestionGroupEntity
import com.raltevex.support.ext.isNull
import com.raltevex.support.holder.RecyclerViewHolder
import com.raltevex.support.inject.ItemView
import com.raltevex.support.ui.mine.QuestionDetailActivity
import com.raltevex.support.util.DimenUtils
import com.raltevex.support.widget.ItemDividerDecoration
import java.io.Serializable

@ItemView(R.layout.item_list_question_group)
class QuestionGroupAdapter(private val attachActivity: BaseActivity) : BaseAdapter<QuestionGroupEntity>() {

    /**
     * One decoration instance, built on first use, is shared by the nested lists of all rows. Its
     * gaps are converted from dp to pixels with the host activity.
     */
    private val itemDividerDecoration by lazy {
        ItemDividerDecoration.Builder()
            .setFirstRowMarginTop(DimenUtils.dip2px(attachActivity, 15.5f))
            .setVGap(DimenUtils.dip2px(attachActivity, 10.5f))
            .setLastRowMarginBottom(DimenUtils.dip2px(attachActivity, 18.5f))
            .build()
    }

    override fun bindData(holder: RecyclerViewHolder, position: Int, entity: QuestionGroupEntity) {
        super.bindData(holder, position, entity)
        val parent = holder.itemView
        val image = parent.findViewById<ImageView>(R.id.image)
        val type = parent.findViewById<TextView>(R.id.type)
        val recyclerView = parent.findViewById<RecyclerView>(R.id.recyclerView)
        type.text = entity.type
        Glide.with(parent).load(entity.icon)
            .placeholder(R.mipmap.ic_question_hot)
            .into(image)
        var adapter = recyclerView.adapter as? QuestionAdapter
        // This runs only while the item view has no QuestionAdapter, so the decoration is added
        // once per nested RecyclerView. Adding it on every bind would stack the gaps.
        if (adapter.isNull()) {
            recyclerView.addItemDecoration(itemDividerDecoration)
            adapter = QuestionAdapter()
            adapter.onItemClickListener = realItemClickListener
            recyclerView.adapter = adapter
        }
        adapter?.refresh(entity.qaList)
    }

    @Suppress("UNCHECKED_CAST")
    private val realItemClickListener: (BaseAdapter<*>, View, Int) -> Unit = { adapter, _, position ->
        Intent(attachActivity, QuestionDetailActivity::class.java).apply {
            // The listener receives the nested QuestionAdapter, so its data holds QuestionEntity
            // items.
            val entity = adapter.data[position] as QuestionEntity
            putExtra("entity", entity as Serializable)
            attachActivity.jumpActivityWithAnimation(this)
        }
    }
}
