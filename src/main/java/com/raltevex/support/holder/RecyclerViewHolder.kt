/*
 * Caches views found by id in the item view, so each id is looked up with findViewById once and
 * reused on later getView calls.
 */
package com.raltevex.support.holder

import android.util.SparseArray
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class RecyclerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val sparseArray = SparseArray<View>(10)

    fun <T : View> getView(viewId: Int): T {
        var view = sparseArray[viewId] as? T
        if (view == null) {
            view = itemView.findViewById(viewId)
            sparseArray.put(viewId, view)
        }

        return view as T
    }
}
