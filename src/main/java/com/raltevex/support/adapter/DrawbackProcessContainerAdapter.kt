/*
 * Each row hosts a nested RecyclerView that lists the entity's drawback process steps through
 * DrawbackProcessAdapter, drawn with a DrawbackProcessTimeLine decoration.
 */
package com.raltevex.support.adapter

import android.content.Context
import androidx.recyclerview.widget.RecyclerView
import com.raltevex.support.R
import com.raltevex.support.entity.DrawbackProcessEntity
import com.raltevex.support.ext.isNull
import com.raltevex.support.holder.RecyclerViewHolder
import com.raltevex.support.inject.ItemView
import com.raltevex.support.widget.DrawbackProcessTimeLine

@ItemView(R.layout.item_list_drawback_process_container)
class DrawbackProcessContainerAdapter(val context: Context) :
    BaseAdapter<DrawbackProcessEntity>() {
    /**
     * One lazily built decoration instance is shared by every holder this adapter binds.
     */
    private val itemDecoration by lazy {
        DrawbackProcessTimeLine(context)
    }

    override fun bindData(holder: RecyclerViewHolder, position: Int, entity: DrawbackProcessEntity) {
        super.bindData(holder, position, entity)
        val itemView = holder.itemView
        var adapter = itemView.findViewById<RecyclerView>(R.id.recyclerView).adapter as? DrawbackProcessAdapter
        // The inner adapter and the decoration are attached only the first time a view is bound.
        // Recycled views reuse both, so the decoration is never added twice to the same list.
        if (adapter.isNull()) {
            itemView.findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(itemDecoration)
            adapter = DrawbackProcessAdapter(itemView.context)
            itemView.findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        }
        adapter?.refresh(entity.drawbackProcess)
    }
}
