/*
 * Shows the mall index banner entries as one carousel item in a vlayout list, 18dp below the item
 * above. At bind time the url of every entry is handed to a banner widget adapter, whose images
 * Glide loads with rounded corners, while titles and clicks are left empty. After that adapter is
 * set, the banner's circle indicator view is taken out of its own parent and added to the item's
 * indicator container.
 */
package com.raltevex.support.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.alibaba.android.vlayout.LayoutHelper
import com.alibaba.android.vlayout.layout.SingleLayoutHelper
import com.bumptech.glide.Glide
import com.raltevex.support.R
import com.raltevex.support.entity.BannerEntity
import com.raltevex.support.holder.RecyclerViewHolder
import com.raltevex.support.inject.ItemView
import com.raltevex.support.util.DimenUtils
import com.raltevex.support.widget.CornerTransform
import com.privelia.banner.BannerAdapter
import kotlinx.android.synthetic.main.item_list_mall_index_banner.view.*

@ItemView(R.layout.item_list_mall_index_banner)
class MallIndexBannerAdapter(val context: Context) : BaseAdapter<BannerEntity>() {
    override fun onCreateLayoutHelper(): LayoutHelper = SingleLayoutHelper().apply {
        setMarginTop(DimenUtils.dip2px(context, 18f))
    }

    // All banner entries are shown by a single item
    override fun getItemCount(): Int {
        // An empty list gives 0 and nothing is laid out, while any non-empty list, for example
        // three entries, gives exactly 1.
        return if (data.size > 0) 1 else 0
    }

    // The 10dp radius is converted to pixels once, when the adapter is built, and reused for every
    // banner image.
    private var cornerRadius = DimenUtils.dip2px(context, 10f).toFloat()
    override fun bindData(holder: RecyclerViewHolder, position: Int, entity: BannerEntity) {
        super.bindData(holder, position, entity)
        data.map { it.url }.apply {
            holder.itemView.bannerView.setAdapter(object : BannerAdapter<String>(this) {
                override fun bindTitle(titleText: TextView?, item: String?) {
                }

                override fun bindImage(imageView: ImageView, item: String) {
                    Glide.with(imageView)
                            .load(item)
                            .transform(CornerTransform(context, cornerRadius))
                            .into(imageView)
                }

                override fun onItemClicked(position: Int, item: String?) {
                }
            })
        }
        // Move the banner's indicator into the item's own container
        holder.itemView.bannerView.findViewById<View>(R.id.circleIndicator)?.let {
            (it.parent as? ViewGroup)?.removeView(it)
            (holder.itemView.indicatorContainer.addView(it))
        }
    }
}
