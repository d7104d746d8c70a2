/*
 * Lists cart goods that can no longer be bought, each row showing image, name, specs and price.
 */
package com.raltevex.support.adapter

import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import com.alibaba.android.vlayout.LayoutHelper
import com.alibaba.android.vlayout.layout.LinearLayoutHelper
import com.bumptech.glide.Glide
import com.raltevex.support.R
import com.raltevex.support.entity.CartGoodsEntity
import com.raltevex.support.holder.RecyclerViewHolder
import com.raltevex.support.inject.ItemView
import com.raltevex.support.util.CommonUtil
import com.raltevex.support.util.DimenUtils

/**
 * 购物车中失效商品内层适配器
 */
@ItemView(R.layout.item_list_cart_invalid_goods)
class CartInvalidGoodsAdapter(private val context: Context) : BaseAdapter<CartGoodsEntity>() {

    override fun onCreateLayoutHelper(): LayoutHelper {
        return LinearLayoutHelper().apply {
            // Puts 4dp between rows and 8dp below the list.
            setDividerHeight(DimenUtils.dip2px(context, 4f))
            setMarginBottom(DimenUtils.dip2px(context, 8f))
        }
    }

    override fun bindData(holder: RecyclerViewHolder, position: Int, entity: CartGoodsEntity) {
        super.bindData(holder, position, entity)
        holder.itemView.apply {
            // Glide shows the default goods image while loading and when the load fails.
            Glide.with(this).load(entity.goodsImage)
                .error(R.drawable.layer_goods_default_image)
                .placeholder(R.drawable.layer_goods_default_image)
                .into(findViewById<ImageView>(R.id.image))
            findViewById<TextView>(R.id.goodsName).text = entity.goodsName
            findViewById<TextView>(R.id.spec).text = entity.specs
            // Price is formatted by CommonUtil.formatMoney and prefixed with the yuan sign.
            findViewById<TextView>(R.id.currentPrice).text = "¥${CommonUtil.formatMoney(entity.currentPrice)}"
        }
    }
}
