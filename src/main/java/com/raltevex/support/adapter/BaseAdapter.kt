/*
 * Base for single-layout list sections hosted in a vlayout DelegateAdapter: a subclass names its
 * item layout with @ItemView, holds its rows in data and fills views in bindData. The RecyclerView
 * and an inflater are captured on attach, and onCreateViewHolder needs them, so holders can only
 * be made while attached. Row and child-view click callbacks are wired once per holder at
 * creation. Each callback reports the row's index within this section by subtracting the section's
 * start position from the holder's overall adapter position.
 */
package com.raltevex.support.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.vlayout.DelegateAdapter
import com.alibaba.android.vlayout.LayoutHelper
import com.alibaba.android.vlayout.layout.LinearLayoutHelper
import com.raltevex.support.holder.RecyclerViewHolder
import com.raltevex.support.inject.ItemView
import com.raltevex.support.inject.UnBindLayoutResException

abstract class BaseAdapter<T> : DelegateAdapter.Adapter<RecyclerViewHolder>() {
    /**
     * Callbacks get this adapter, the clicked view and the section-relative index; they are only
     * wired into holders created while the listener is non-null, so set them before the list first
     * lays out.
     */
    var onItemClickListener: ((adapter: BaseAdapter<T>, v: View, position: Int) -> Unit)? = null
    var onItemLongClickListener: ((adapter: BaseAdapter<T>, v: View, position: Int) -> Boolean)? =
        null
    var onItemChildClickListener: ((adapter: BaseAdapter<T>, v: View, position: Int) -> Unit)? =
        null
    var onItemChildLongClickListener: ((adapter: BaseAdapter<T>, v: View, position: Int) -> Boolean)? =
        null

    protected var inflater: LayoutInflater? = null
    private var recyclerView: RecyclerView? = null

    // The Java-style setters that adapters and screens call
    @JvmName("setOnItemClickListenerFn")
    fun setOnItemClickListener(listener: ((adapter: BaseAdapter<T>, v: View, position: Int) -> Unit)?) {
        onItemClickListener = listener
    }

    @JvmName("setOnItemChildClickListenerFn")
    fun setOnItemChildClickListener(listener: ((adapter: BaseAdapter<T>, v: View, position: Int) -> Unit)?) {
        onItemChildClickListener = listener
    }

    val data = mutableListOf<T>()
    private var itemViewLayoutRes: Int = 0

    /**
     * A LinkedHashSet drops duplicate ids and keeps registration order; ids added after a holder
     * is created are not wired into that holder.
     */
    val childClickViewIds = LinkedHashSet<Int>()
    val childLongClickViewIds = LinkedHashSet<Int>()

    init {
        // javaClass is the concrete subclass, so the annotation must sit on it; a missing
        // annotation or a value of 0 throws UnBindLayoutResException during construction.
        val itemBind = javaClass.getAnnotation(ItemView::class.java)
        if (itemBind?.value == null || itemBind.value == 0) {
            throw UnBindLayoutResException()
        }
        itemViewLayoutRes = itemBind.value
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        inflater = LayoutInflater.from(recyclerView.context)
        this.recyclerView = recyclerView
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        inflater = null
        this.recyclerView = null
    }

    /**
     * A null or empty list leaves the section empty, otherwise the items are copied into data; the
     * whole RecyclerView scrolls to its top before the full rebind.
     */
    fun refresh(data: List<T>?) {
        this.data.clear()
        if (!data.isNullOrEmpty()) {
            this.data.addAll(data)
        }
        this.recyclerView?.scrollToPosition(0)
        notifyDataSetChanged()
    }

    override fun onCreateLayoutHelper(): LayoutHelper {
        return LinearLayoutHelper()
    }

    override fun getItemCount(): Int {
        return data.size
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerViewHolder {
        // The !! throws if a holder is requested before attach or after detach.
        val itemView = inflater!!.inflate(itemViewLayoutRes, parent, false)
        val viewHolder = RecyclerViewHolder(itemView)
        setEventListeners(viewHolder)
        return viewHolder
    }

    fun addChildClickViewIds(vararg viewIds: Int) {
        for (id in viewIds) {
            childClickViewIds.add(id)
        }
    }

    fun addChildLongClickViewIds(vararg viewIds: Int) {
        for (id in viewIds) {
            childLongClickViewIds.add(id)
        }
    }


    /**
     * Each listener is checked for null only here but read again at click time, so swapping in
     * another non-null listener takes effect, while clearing one makes the handler do nothing
     * (long clicks then return false).
     */
    open fun setEventListeners(holder: RecyclerViewHolder) {
        if (onItemClickListener != null) {
            holder.itemView.setOnClickListener {
                // adapterPosition counts across all sections of the DelegateAdapter, and
                // NO_POSITION drops the click; if this section starts at 3 and the holder sits at
                // 5, the listener gets 2.
                val position = holder.adapterPosition
                if (position == RecyclerView.NO_POSITION) {
                    return@setOnClickListener
                }
                val startPosition = getStartPosition()
                onItemClickListener?.invoke(this@BaseAdapter, it, position - startPosition)
            }
        }

        if (onItemLongClickListener != null) {
            holder.itemView.setOnLongClickListener {
                val position = holder.adapterPosition
                if (position == RecyclerView.NO_POSITION) {
                    return@setOnLongClickListener false
                }
                val startPosition = getStartPosition()
                onItemLongClickListener?.invoke(this@BaseAdapter, it, position - startPosition) ?: false
            }
        }

        if (onItemChildClickListener != null) {
            for (id in childClickViewIds) {
                val childView = holder.itemView.findViewById<View>(id)
                if (childView != null) {
                    if (!childView.isClickable) {
                        childView.isClickable = true
                    }
                    childView.setOnClickListener {
                        val position = holder.adapterPosition
                        if (position == RecyclerView.NO_POSITION) {
                            return@setOnClickListener
                        }
                        val startPosition = getStartPosition()
                        onItemChildClickListener?.invoke(this@BaseAdapter, it, position - startPosition)
                    }
                }
            }
        }

        if (onItemChildLongClickListener != null) {
            for (id in childLongClickViewIds) {
                val childView = holder.itemView.findViewById<View>(id)
                if (childView != null) {
                    if (!childView.isLongClickable) {
                        childView.isLongClickable = true
                    }
                    childView.setOnLongClickListener {
                        val position = holder.adapterPosition
                        if (position == RecyclerView.NO_POSITION) {
                            return@setOnLongClickListener false
                        }
                        val startPosition = getStartPosition()
                        onItemChildLongClickListener?.invoke(this@BaseAdapter, it, position - startPosition) ?: false
                    }
                }
            }
        }
    }

    // Position of this adapter's first item within the enclosing DelegateAdapter
    private fun getStartPosition(): Int {
        var startPosition = 0
        // If the RecyclerView's adapter is not a DelegateAdapter, the start stays 0 and positions
        // pass through unchanged.
        val delegate = recyclerView?.adapter as? DelegateAdapter
        if (delegate != null) {
            val adapterCount = delegate.adaptersCount
            var thisAdapterIndex = -1
            var i = 0
            // The loop does not stop at a match, so if this adapter is registered twice the last
            // index wins; not being registered at all throws IllegalArgumentException.
            while (i < adapterCount) {
                val adapter: DelegateAdapter.Adapter<*>? = delegate.findAdapterByIndex(i)
                if (adapter == this) {
                    thisAdapterIndex = i
                }
                i++
            }
            if (thisAdapterIndex == -1) {
                throw IllegalArgumentException()
            }
            // layoutHelpers is indexed like the adapters, and the range's lower bound is the first
            // overall position that helper covers.
            val helper = delegate.layoutHelpers[thisAdapterIndex]
            startPosition = helper.range.lower
        }
        return startPosition
    }


    override fun onBindViewHolder(holder: RecyclerViewHolder, position: Int) {
        bindData(holder, position, data[position])
    }

    /**
     * No-op hook; subclasses fill the holder's views from entity.
     */
    open fun bindData(holder: RecyclerViewHolder, position: Int, entity: T) {

    }
}
