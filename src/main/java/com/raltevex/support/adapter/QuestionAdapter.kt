/*
 * Shows each QuestionEntity's question text as one row of a list.
 */
package com.raltevex.support.adapter

import com.raltevex.support.R
import com.raltevex.support.entity.QuestionEntity
import com.raltevex.support.holder.RecyclerViewHolder
import com.raltevex.support.inject.ItemView
import kotlinx.android.synthetic.main.item_list_question.view.*

@ItemView(R.layout.item_list_question)
class QuestionAdapter : BaseAdapter<QuestionEntity>() {

    override fun bindData(holder: RecyclerViewHolder, position: Int, entity: QuestionEntity) {
        super.bindData(holder, position, entity)
        with(holder.itemView) {
            // Only the question field is bound. Nothing else in the row changes.
            content.text = entity.question
        }
    }

}
