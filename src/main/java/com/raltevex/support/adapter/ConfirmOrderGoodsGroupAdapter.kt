/*
 * Shows one card per store on the order confirmation screen, and each card holds a nested list of
 * that store's goods. Every item is a LinkedHashMap, but only its first store key and first goods
 * list are read, both for binding and for the store click. Tapping a card opens the store page.
 * Tapping a goods row in the inner list opens that product's detail page. One lazily built divider
 * decoration is shared by every inner RecyclerView this adapter sets up.
 */
package com.raltevex.support.adapter

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.vlayout.LayoutHelper
import com.alibaba.android.vlayout.layout.LinearLayoutHelper
import com.raltevex.support.R
import com.raltevex.support.base.BaseActivity
import com.raltevex.support.entity.BasicStoreEntity
import com.raltevex.support.entity.CartGoodsEntity
import com.raltevex.support.ext.isNull
import com.raltevex.support.holder.RecyclerViewHolder
import com.raltevex.support.inject.ItemView
import com.raltevex.support.ui.mall.GoodsDetailActivity
import com.raltevex.support.ui.mall.StoreActivity
import com.raltevex.support.util.DimenUtils
import com.raltevex.support.widget.ItemDividerDecoration
import com.raltevex.support.widget.ResizeDrawableTextView
import com.raltevex.support.util.CommonUtil

@ItemView(R.layout.item_list_confirm_order_goods_group)
class ConfirmOrderGoodsGroupAdapter(val context: Context) :
    BaseAdapter<LinkedHashMap<BasicStoreEntity, MutableList<CartGoodsEntity>>>() {

    /**
     * Built once on first use and reused for every inner list, with a 5dp vertical gap.
     */
    private val itemDividerDecoration by lazy { 
        ItemDividerDecoration.Builder()
            .setVGap(DimenUtils.dip2px(context, 5.0f))
            .build()
    }

    init {
        addChildClickViewIds(R.id.storeName)
        // Reads the first key of the tapped item, so an empty map here would throw instead of
        // opening the store page.
        setOnItemClickListener { adapter, view, position ->
            val map = adapter.data[position]
            val storeId = map.keys.first().id
            val intent = Intent(context, StoreActivity::class.java)
            intent.putExtra("storeId", storeId)
            (context as? BaseActivity)?.jumpActivityWithAnimation(intent)
        }

    }

    /**
     * Lays the cards out in a vertical column with 2dp spacing, and a 60dp bottom margin leaves
     * room after the last card.
     */
    override fun onCreateLayoutHelper(): LayoutHelper {
        return LinearLayoutHelper().apply {
            marginTop = DimenUtils.dip2px(context, 2f)
            setDividerHeight(DimenUtils.dip2px(context, 2f))
            marginBottom = DimenUtils.dip2px(context, 60f)
        }
    }

    /**
     * Text fields are rewritten on every bind, so a recycled card never keeps another store's
     * values.
     */
    override fun bindData(
        holder: RecyclerViewHolder,
        position: Int,
        entity: LinkedHashMap<BasicStoreEntity, MutableList<CartGoodsEntity>>
    ) {
        super.bindData(holder, position, entity)
        holder.itemView.apply {
            val storeInfo = entity.keys.first()
            val goodsGroup = entity.values.first()
            findViewById<ResizeDrawableTextView>(R.id.storeName).text =
                storeInfo.name
            // Shows the free-shipping label only when postFee's string form is exactly "0". Any
            // other value, such as 12.5, becomes "¥" plus CommonUtil.formatMoney of the fee.
            findViewById<TextView>(R.id.postFee).text =
                (if (storeInfo.postFee.toString() == "0") "快递 免邮" else null)
                    ?: "¥${CommonUtil.formatMoney(storeInfo.postFee)}"
            findViewById<TextView>(R.id.quantityOfGoods).text = "共${storeInfo.quantityOfOrder}件"
            findViewById<TextView>(R.id.amountOfPay).text = "¥${CommonUtil.formatMoney(storeInfo.totalAmount)}"
            findViewById<RecyclerView>(R.id.innerRecyclerView).apply {
                var innerRecyclerViewAdapterValue = this.adapter as? ConfirmOrderGoodsAdapter
                // The inner adapter and its divider are only created once per recycled view
                if (innerRecyclerViewAdapterValue.isNull()) {
                    addItemDecoration(itemDividerDecoration)
                    // Built from the row view's own context, and its goods clicks go to
                    // goodsItemClickListener.
                    innerRecyclerViewAdapterValue = ConfirmOrderGoodsAdapter(holder.itemView.context).apply {
                        setOnItemClickListener(goodsItemClickListener)
                    }
                    this.adapter = innerRecyclerViewAdapterValue
                }
                innerRecyclerViewAdapterValue?.run {

                    // Runs on every bind, whether the inner adapter was just created or reused, so
                    // the inner list always matches this store.
                    refresh(goodsGroup)
                }
            }
        }
    }


    /**
     * Declared after the init block but only read inside bindData, so it is already set by the
     * time any row binds. It casts the tapped inner item to CartGoodsEntity and passes its goodsId
     * and storeId to the detail screen.
     */
    private val goodsItemClickListener: (BaseAdapter<*>, View, Int) -> Unit = { adapter, _, i ->
        (adapter.data[i] as CartGoodsEntity).run {
            val intent =
                Intent(context, GoodsDetailActivity::class.java)
            intent.putExtra("goodsId", goodsId)
            intent.putExtra("storeId", storeId)
            (context as? BaseActivity)?.jumpActivityWithAnimation(intent)

        }
    }


}
