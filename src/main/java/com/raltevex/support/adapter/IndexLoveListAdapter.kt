/*
 * Binds each string item to the same fixed love-rank image, loaded with Glide and drawn with
 * rounded corners; the string itself is never displayed.
 */
package com.raltevex.support.adapter

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.raltevex.support.R
import com.raltevex.support.holder.RecyclerViewHolder
import com.raltevex.support.inject.ItemView
import com.raltevex.support.util.DimenUtils
import com.raltevex.support.widget.CornerTransform

@ItemView(R.layout.item_list_index_love_list)
class IndexLoveListAdapter(context: Context) : BaseAdapter<String>() {

    /**
     * The 10dp radius is converted to pixels once, at construction, and passed to CornerTransform
     * as a float.
     */
    private val bgCornersRadius = DimenUtils.dip2px(context, 10F).toFloat()

    override fun bindData(holder: RecyclerViewHolder, position: Int, entity: String) {
        super.bindData(holder, position, entity)

        Glide.with(holder.itemView)
            .load(R.mipmap.ic_index_love_rank)
            .transform(CornerTransform(holder.itemView.context, bgCornersRadius))
            .into(holder.itemView.findViewById<ImageView>(R.id.image))
    }
}
