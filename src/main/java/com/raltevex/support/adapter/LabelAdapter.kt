/*
 * Supplies label strings to an AdapterView-style container, such as the FlowLayout in goods cards,
 * one TextView per label. refresh replaces the whole list and notifies observers; getView inflates
 * the layout resolved from this class and keeps a ViewHolder in the view's tag so a recycled view
 * skips the cast and lookup.
 */
package com.raltevex.support.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.raltevex.support.R
import com.raltevex.support.inject.ItemView
import com.raltevex.support.util.CommonUtil

@ItemView(R.layout.item_list_label)
class LabelAdapter(context: Context) : android.widget.BaseAdapter() {

    private val inflater: LayoutInflater = LayoutInflater.from(context.applicationContext)

    /**
     * Starts with three default labels, shown until refresh is first called.
     */
    private val data = mutableListOf<String>("热销", "精品", "限购")

    private val itemLayoutRes = CommonUtil.getItemLayoutRes(this::class.java)

    fun refresh(data: List<String>) {
        this.data.clear()
        this.data.addAll(data)
        notifyDataSetChanged()
    }

    override fun getCount(): Int {
        return data.size
    }

    override fun getItem(position: Int): Any {
        return data[position]
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View? {
        var convertView = convertView
        val holder: ViewHolder
        // A view is inflated only when none is recycled; the inflated root must be a TextView, or
        // the cast throws.
        if (convertView == null) {
            convertView = inflater.inflate(itemLayoutRes, parent, false)
            holder = ViewHolder(convertView as TextView)
            convertView.tag = holder
        } else {
            holder = convertView.tag as ViewHolder
        }

        holder.textView?.text = data[position]
        return convertView
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    private class ViewHolder(var textView: TextView? = null)
}
