/*
 * Shows the cart as one row per store, each with a nested list of that store's goods, and keeps
 * the bottom bar's total and select-all state current. Each row's data is a map whose first entry
 * pairs a store with its goods. A quantity change is staged in handleParams, and requestCallback
 * later applies it and recomputes the totals. Check-state clicks on a store row update the flags
 * on its goods, then call update, which recomputes the totals and rebinds every row.
 */
package com.raltevex.support.adapter

import android.content.Intent
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.vlayout.layout.LinearLayoutHelper
import com.raltevex.support.R
import com.raltevex.support.application.HttpRequest
import com.raltevex.support.base.BaseActivity
import com.raltevex.support.entity.BasicStoreEntity
import com.raltevex.support.entity.CartGoodsEntity
import com.raltevex.support.ext.isNull
import com.raltevex.support.ext.singleClick
import com.raltevex.support.holder.RecyclerViewHolder
import com.raltevex.support.inject.ItemView
import com.raltevex.support.ui.mall.CartActivity
import com.raltevex.support.ui.mall.StoreActivity
import com.raltevex.support.util.DimenUtils
import com.raltevex.support.widget.ItemDividerDecoration
import com.raltevex.support.widget.ResizeDrawableTextView
import java.math.BigDecimal

/**
 * 购物车商品按商家分组外层适配器
 */
@ItemView(R.layout.item_list_cart_goods_group)
class CartGoodsGroupAdapter(val cartActivity: CartActivity) : BaseAdapter<LinkedHashMap<BasicStoreEntity, List<CartGoodsEntity>>>() {
    /**
     * A single lazily built decoration with a 5dp vertical gap, shared by every inner list;
     * bindData adds it only when it creates that list's adapter.
     */
    private val itemDividerDecoration by lazy {
        ItemDividerDecoration.Builder().setVGap(
            DimenUtils.dip2px(cartActivity, 5f)
        ).build()
    }

    /**
     * 记录当前数量增减操作的位置与类型
     */
    var handleParams = HttpRequest().also {
        // A value of -1 means no operation is pending; requestCallback ignores any negative or
        // out-of-range index.
        it["position"] = -1
        it["childPosition"] = -1
        it["type"] = "add"
    }

    fun requestCallback() {
        // Values go through toString and toIntOrNull, so a missing or non-numeric entry falls back
        // to -1 and the change is skipped. For example, position 1, childPosition 0 and type "add"
        // raise the first goods quantity of the second store from 2 to 3.
        val position = handleParams["position"].toString().toIntOrNull() ?: -1
        val childPosition = handleParams["childPosition"].toString().toIntOrNull() ?: -1
        val size = data.size
        if (position >= 0 && size > position) {
            // Only the first goods list of the row's map is used.
            val goods = data[position].values.first()
            val goodsItemSize = goods.size
            if (childPosition >= 0 && goodsItemSize > childPosition) {
                val goodsEntity = goods[childPosition]
                // Any type other than "add" decrements the quantity.
                if (handleParams["type"] == "add") {
                    goodsEntity.quantityOfOrder += 1
                } else {
                    goodsEntity.quantityOfOrder -= 1
                }
                handleParams["handlePosition"] = -1
                calcTotalAmount { allChecked, totalAmount ->
                    (cartActivity as? CartActivity)?.updateBottomUi(allChecked, totalAmount)
                    // Rebinding the whole group row makes bindData refresh its inner adapter with
                    // the changed quantity.
                    notifyItemChanged(position)
                }
            }
        }
    }

    /**
     * Called after check-state changes, so the bottom bar and every row reflect the new flags.
     */
    fun update() {
        calcTotalAmount { allChecked, totalAmount ->
            (cartActivity as? CartActivity)?.updateBottomUi(allChecked, totalAmount)
        }
        notifyDataSetChanged()
    }

    /**
     * 计算所有已勾选商品总价，并返回当前全选状态
     */
    private fun calcTotalAmount(block: (Boolean, BigDecimal) -> Unit) {
        // allChecked starts true, so an empty cart reports all checked; one unchecked item clears
        // it. For example, checked items with quantity 2 at price 10 and quantity 1 at price 5
        // give a total of 25.
        var allChecked = true
        var totalAmount = BigDecimal("0")
        data.forEach { item ->
            val goods = item.values.first()
            goods.forEach {
                if (it.checked) {
                    // Only checked items add quantity times current price to the total.
                    totalAmount = totalAmount.add(BigDecimal(it.quantityOfOrder).multiply(BigDecimal(it.currentPrice)))
                } else {
                    allChecked = false
                }
            }
        }
        block.invoke(allChecked, totalAmount)
    }

    /**
     * Sets 12dp above the list, 6dp below it and a 2dp divider between store rows.
     */
    override fun onCreateLayoutHelper(): LinearLayoutHelper {
        return LinearLayoutHelper().apply {
            setMarginTop(DimenUtils.dip2px(cartActivity, 12f))
            setDividerHeight(DimenUtils.dip2px(cartActivity, 2f))
            setMarginBottom(DimenUtils.dip2px(cartActivity, 6f))
        }
    }

    override fun setEventListeners(holder: RecyclerViewHolder) {
        super.setEventListeners(holder)
        holder.itemView.findViewById<View>(R.id.groupCbxContainer).singleClick {
            // The tag holds the entity that bindData set for this row, so a recycled view acts on
            // its current group.
            val entryPair = holder.itemView.tag as LinkedHashMap<BasicStoreEntity, MutableList<CartGoodsEntity>>
            val store = entryPair.keys.first()
            val goods = entryPair.values.first()
            store.checked = !store.checked
            // Copies the store's new flag to each of its goods before totals are recalculated.
            goods.forEach { it.checked = store.checked }
            update()
        }

        holder.itemView.findViewById<ResizeDrawableTextView>(R.id.storeName).singleClick {
            val entryPair = holder.itemView.tag as LinkedHashMap<BasicStoreEntity, MutableList<CartGoodsEntity>>
            // Opens the store page, passing the store id under "storeId".
            Intent(cartActivity, StoreActivity::class.java).apply {
                putExtra("storeId", entryPair.keys.first().id)
            }.also {
                (cartActivity as? BaseActivity)?.jumpActivityWithAnimation(it)
            }
        }
    }

    override fun bindData(holder: RecyclerViewHolder, position: Int, entity: LinkedHashMap<BasicStoreEntity, List<CartGoodsEntity>>) {
        super.bindData(holder, position, entity)
        holder.itemView.apply {
            tag = entity
            val store = entity.keys.first()
            val goods = entity.values.first()
            // The store flag is derived from its goods on every bind; an empty goods list counts
            // as checked.
            val checked = goods.all { it.checked }
            store.checked = checked
            findViewById<ImageView>(R.id.groupCbx)
                .setImageResource(if (checked) R.mipmap.ic_cart_cbx_checked else R.mipmap.ic_cart_cbx_normal)

            findViewById<ResizeDrawableTextView>(R.id.storeName).text = store.name
            findViewById<RecyclerView>(R.id.innerRecyclerView).apply {
                var innerAdapter = adapter as? CartGoodsAdapter
                // The adapter and the decoration are created once per inner list. A recycled view
                // refreshes its group position and goods, so decorations don't pile up.
                if (innerAdapter.isNull()) {
                    addItemDecoration(itemDividerDecoration)
                    innerAdapter = CartGoodsAdapter(this@CartGoodsGroupAdapter, position)
                    adapter = innerAdapter
                }
                // A recycled view may now show another group, so the group position is reset on
                // every bind.
                innerAdapter?.position = position
                innerAdapter?.refresh(goods)
            }
        }
    }
}
