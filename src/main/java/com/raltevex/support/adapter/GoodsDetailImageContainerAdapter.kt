/*
 * Shows a goods detail's image URLs in one of two layouts. When the first list holds exactly one
 * URL, it uses a zoomable SubsamplingScaleImageView layout. Otherwise it uses the default inner
 * RecyclerView, whose nested GoodsDetailImageAdapter lists the images. onCreateViewHolder picks
 * the layout, and bindData follows that choice by checking whether itemView is a RecyclerView.
 */
package com.raltevex.support.adapter

import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.net.Uri
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.raltevex.support.R
import com.raltevex.support.ext.isNull
import com.raltevex.support.holder.RecyclerViewHolder
import com.raltevex.support.inject.ItemView
import com.davemorrissey.labs.subscaleview.ImageSource
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView
import java.io.File

@ItemView(R.layout.item_list_inner_recyclerview)
class GoodsDetailImageContainerAdapter : BaseAdapter<List<String>>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerViewHolder {
        var holder: RecyclerViewHolder
        // The layout depends on data[0] alone, because viewType is not consulted. For example,
        // [[a]] gives the single-image layout, while [[a, b]] or empty data gives the list layout.
        if (!data.isNullOrEmpty() && data[0].size == 1) {
            val view = inflater!!.inflate(R.layout.item_list_goods_detail_single_image, parent, false)
            holder = RecyclerViewHolder(view)
        } else {
            holder = super.onCreateViewHolder(parent, viewType)
        }
        return holder
    }

    override fun bindData(holder: RecyclerViewHolder, position: Int, entity: List<String>) {
        super.bindData(holder, position, entity)
        val itemView = holder.itemView
        if (itemView is RecyclerView) {
            // The nested adapter is created and filled only on the first bind of this view; later
            // binds leave its contents as they were.
            if ((itemView.adapter).isNull()) {
                itemView.adapter = GoodsDetailImageAdapter()
                (itemView.adapter as GoodsDetailImageAdapter).refresh(entity)
            }
        } else {
            if (entity.size == 1) {
                // Glide downloads the raw file rather than a decoded image. The scale view then
                // reads the file through its Uri and tiles large pictures itself.
                Glide.with(itemView)
                        .load(entity[0])
                        .downloadOnly(object : CustomTarget<File>() {
                            override fun onResourceReady(resource: File, transition: Transition<in File>?) {
                                try {
                                    val bitmap = BitmapFactory.decodeFile(resource.absolutePath)
                                    val width = bitmap.getWidth()
                                    // maxScale is the view width divided by the bitmap width, so
                                    // zooming stops once the picture fills the view's width. For
                                    // example, a 1080px-wide view and a 540px-wide bitmap give
                                    // 2.0.
                                    val scale = itemView.findViewById<SubsamplingScaleImageView>(R.id.singleImage).measuredWidth * 1.0f / width
                                    itemView.findViewById<SubsamplingScaleImageView>(R.id.singleImage).maxScale = scale
                                    itemView.findViewById<SubsamplingScaleImageView>(R.id.singleImage)
                                            .setImage(ImageSource.uri(Uri.fromFile(resource)))
                                } catch (e: Throwable) {
                                    // Any failure while decoding or measuring, including
                                    // decodeFile returning null, falls back to the bundled default
                                    // image.
                                    itemView.findViewById<SubsamplingScaleImageView>(R.id.singleImage)
                                            .setImage(ImageSource.resource(R.mipmap.ic_goods_default_image))
                                }
                            }

                            override fun onLoadCleared(placeholder: Drawable?) {
                                // When Glide clears the request, the view shows the default image
                                // instead of the previous file.
                                itemView.findViewById<SubsamplingScaleImageView>(R.id.singleImage)
                                        .setImage(ImageSource.resource(R.mipmap.ic_goods_default_image))
                            }
                        })
            }
        }
    }

}
