/*
 * Wraps an image banner as a single list item that shows every URL in the data list. The
 * page-number indicator is styled once, when the view is created. Each bind then installs a fresh
 * banner adapter over the whole list.
 */
package com.raltevex.support.adapter

import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.raltevex.support.R
import com.raltevex.support.holder.RecyclerViewHolder
import com.raltevex.support.inject.ItemView
import com.raltevex.support.util.DimenUtils
import com.privelia.banner.BannerAdapter
import com.privelia.banner.BannerView

@ItemView(R.layout.item_list_goods_detail_banner)
class GoodsDetailBannerAdapter : BaseAdapter<String>() {

    override fun getItemCount(): Int {
        // Any non-empty list gives one row, because the whole list feeds a single banner.
        return if (data.size <= 0) 0 else 1
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerViewHolder {
        val holder = super.onCreateViewHolder(parent, viewType)
        // The indicator gets a 9 sp text size, a background image, wrap-content size, a 16 dp end
        // margin and an 11.5 dp bottom margin.
        holder.itemView.findViewById<BannerView>(R.id.bannerView)
            .findViewById<TextView>(R.id.numIndicator).run {
                textSize = 9f
                setBackgroundResource(R.mipmap.ic_goods_detail_indicator_bg)
                // The cast requires the indicator's parent to supply margin layout params.
                layoutParams = (layoutParams as ViewGroup.MarginLayoutParams).apply {
                    width = ViewGroup.LayoutParams.WRAP_CONTENT
                    height = ViewGroup.LayoutParams.WRAP_CONTENT
                    marginEnd = DimenUtils.dip2px(context, 16f)
                    bottomMargin = DimenUtils.dip2px(context, 11.5f)
                }
            }
        return holder
    }

    override fun bindData(holder: RecyclerViewHolder, position: Int, entity: String) {
        super.bindData(holder, position, entity)
        holder.itemView.findViewById<BannerView>(R.id.bannerView)
            .setAdapter(object : BannerAdapter<String>(data) {
                override fun bindImage(imageView: ImageView, item: String) {
                    Glide.with(imageView)
                        .load(item)
                        .placeholder(R.mipmap.ic_goods_default_image)
                        .error(R.mipmap.ic_goods_default_image)
                        .into(imageView)
                }

                override fun onItemClicked(position: Int, item: String?) {

                }

                // A null title item becomes empty text.
                override fun bindTitle(titleText: TextView?, item: String?) {
                    titleText?.text = item ?: ""
                }

            })
    }


}
