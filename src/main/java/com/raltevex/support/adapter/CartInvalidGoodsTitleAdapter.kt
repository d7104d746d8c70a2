/*
 * Shows a single title row for invalid cart goods only when data holds at least one entry.
 */
package com.raltevex.support.adapter

import com.raltevex.support.R
import com.raltevex.support.inject.ItemView

/**
 * 购物车中失效商品标题栏适配器
 */
@ItemView(R.layout.item_list_cart_invalid_goods_title)
class CartInvalidGoodsTitleAdapter : BaseAdapter<String>() {

    override fun getItemCount(): Int {
        return if (data.size > 0) 1 else 0
    }
}
