/*
 * Shows all banners as one carousel. The adapter reports a single item whenever it has data, and
 * binding that item hands every entry's URL to a BannerView. Its pages load through Glide with a
 * cross-fade and rounded corners.
 */
package com.raltevex.support.adapter

import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory
import com.raltevex.support.R
import com.raltevex.support.entity.BannerEntity
import com.raltevex.support.holder.RecyclerViewHolder
import com.raltevex.support.inject.ItemView
import com.raltevex.support.util.DimenUtils
import com.raltevex.support.widget.CornerTransform
import com.privelia.banner.BannerAdapter
import com.privelia.banner.BannerView

@ItemView(R.layout.item_list_index_banner)
class IndexBannerAdapter(val context: Context) : BaseAdapter<BannerEntity>() {


    override fun getItemCount(): Int {
        // One row holds the whole carousel, so the count is 1 for any non-empty list (5 banners
        // still give 1) and 0 when data is null or empty.
        return if (data.isNullOrEmpty()) 0 else 1
    }

    /**
     * The radius is converted once, from 10 dp to pixels for the context's display.
     */
    private var cornerRadius = DimenUtils.dip2px(context, 10f).toFloat()
    private val transitionOptions = DrawableTransitionOptions.withCrossFade(DrawableCrossFadeFactory.Builder().setCrossFadeEnabled(true).build())

    override fun bindData(holder: RecyclerViewHolder, position: Int, entity: BannerEntity) {
        super.bindData(holder, position, entity)
        val itemView = holder.itemView
        // A new banner adapter is built from the full data list on every bind, so the entity
        // passed in for this position is not used directly.
        itemView.findViewById<BannerView>(R.id.bannerView)
                .setAdapter(object : BannerAdapter<String>(data.map { it.url }) {
                    override fun bindImage(imageView: ImageView, item: String) {
                        Glide.with(imageView)
                                .load(item)
                                .transition(transitionOptions)
                                .transform(CornerTransform(context, cornerRadius))
                                .into(imageView)
                    }

                    override fun bindTitle(titleText: TextView?, item: String?) {
                        // The title receives the same string as the image, its URL; a null item
                        // becomes empty text.
                        titleText?.text = item ?: ""
                    }

                    // Tapping a banner page does nothing here.
                    override fun onItemClicked(position: Int, item: String?) {}
                })
    }


}
