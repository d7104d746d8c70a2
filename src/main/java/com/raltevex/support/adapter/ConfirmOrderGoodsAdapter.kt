/*
 * Lists the goods of the order being confirmed. Each row loads the goods image with Glide, using
 * rounded corners and one default drawable for both loading and failure. It then fills in name,
 * price, specs and quantity from a CartGoodsEntity. The corner radius is converted from 2.5dp to
 * pixels once, using the constructor's context.
 */
package com.raltevex.support.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.raltevex.support.R
import com.raltevex.support.entity.CartGoodsEntity
import com.raltevex.support.holder.RecyclerViewHolder
import com.raltevex.support.inject.ItemView
import com.raltevex.support.util.CommonUtil
import com.raltevex.support.util.DimenUtils
import com.raltevex.support.widget.CornerTransform

/**
 * 确认下单 - 商品列表
 */
@ItemView(R.layout.item_list_order_goods)
class ConfirmOrderGoodsAdapter(context:Context) : BaseAdapter<CartGoodsEntity>() {

    private val imageCornerRadius = DimenUtils.dip2px(context,2.5f).toFloat()

    override fun bindData(holder: RecyclerViewHolder, position: Int, entity: CartGoodsEntity) {
        super.bindData(holder, position, entity)
        val itemView = holder.itemView
        itemView.apply {
            // Calling into() on the same ImageView replaces any earlier Glide request for it, so a
            // recycled row does not show the previous row's image.
            Glide.with(this).load(entity.goodsImage)
                .transform(CornerTransform(context, imageCornerRadius))
                .error(R.drawable.layer_goods_default_image)
                .placeholder(R.drawable.layer_goods_default_image)
                .into(findViewById<ImageView>(R.id.image))

            findViewById<TextView>(R.id.goodsName).text = entity.goodsName
            // The price text is the ¥ sign followed by CommonUtil.formatMoney's result for
            // currentPrice.
            findViewById<TextView>(R.id.price).text = "¥" + CommonUtil.formatMoney(entity.currentPrice)
            findViewById<TextView>(R.id.specs).text = entity.specs
            // The quantity gets an x prefix, so a quantityOfOrder of 3 reads "x3".
            findViewById<TextView>(R.id.quantity).text = "x${entity.quantityOfOrder}"

            // 这里无状态，将其隐藏掉
            findViewById<TextView>(R.id.status).visibility = View.INVISIBLE
        }
    }
}
