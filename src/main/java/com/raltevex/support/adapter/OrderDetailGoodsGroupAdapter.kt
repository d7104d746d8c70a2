/*
 * Shows an order detail split by store: each row binds one ChildOrderEntity's store name, shipping
 * fee, payment label and total. It also hosts a nested RecyclerView that an
 * OrderDetailGoodsAdapter fills with that store's goods. The inner adapter and spacing decoration
 * are created only on a row's first bind and reused on later binds. Tapping the row's right arrow
 * opens that store's page.
 */
package com.raltevex.support.adapter

import android.content.Context
import android.content.Intent
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.vlayout.LayoutHelper
import com.alibaba.android.vlayout.layout.LinearLayoutHelper
import com.raltevex.support.R
import com.raltevex.support.base.BaseActivity
import com.raltevex.support.entity.ChildOrderEntity
import com.raltevex.support.ext.isNull
import com.raltevex.support.holder.RecyclerViewHolder
import com.raltevex.support.inject.ItemView
import com.raltevex.support.ui.mall.StoreActivity
import com.raltevex.support.util.CommonUtil
import com.raltevex.support.util.DimenUtils
import com.raltevex.support.widget.ItemDividerDecoration
import com.raltevex.support.widget.ResizeDrawableTextView

/**
 * 订单详情 外部 列表
 **/
@ItemView(R.layout.item_list_order_detail_goods_group)
class OrderDetailGoodsGroupAdapter(private val context: Context) :
    BaseAdapter<ChildOrderEntity>() {

    /**
     * This single lazy decoration instance is shared by every inner list and is added only when a
     * list first gets its adapter.
     */
    private val itemDividerDecoration by lazy {
        ItemDividerDecoration.Builder()
            .setVGap(DimenUtils.dip2px(context, 5f))
            .build()
    }

    init {
        /**** 子itemView点击事件处理  ****/
        addChildClickViewIds(R.id.rightArrow)
        // The position is the one reported by the base adapter's child-click dispatch and indexes
        // data directly to find the store.
        onItemChildClickListener = { _, _, position ->
            val childOrderEntity = data[position]
            val intent = Intent(context, StoreActivity::class.java)
            intent.putExtra("storeId", childOrderEntity.storeId)
            (context as? BaseActivity)?.jumpActivityWithAnimation(intent)
        }
    }

    /**
     * For the vlayout layout manager, this gives the group section a 2dp top margin and 2dp
     * dividers between store rows.
     */
    override fun onCreateLayoutHelper(): LayoutHelper {
        return LinearLayoutHelper().apply {
            marginTop = DimenUtils.dip2px(context, 2f)
            setDividerHeight(DimenUtils.dip2px(context, 2f).toInt())
        }
    }

    override fun bindData(holder: RecyclerViewHolder, position: Int, entity: ChildOrderEntity) {
        super.bindData(holder, position, entity)

        holder.itemView.run {

            findViewById<ResizeDrawableTextView>(R.id.storeName).text = entity.storeName

            val totalPostFee = entity.totalPostFee

            // The fee is parsed via its string form. A value that is zero or not numeric, such as
            // "0.00", falls back to the free-shipping text, while 8 shows as the yen sign plus
            // formatMoney(8).
            findViewById<TextView>(R.id.postFee).text =
                if ((totalPostFee.toString().toFloatOrNull() ?: 0f) != 0f)
                    "\u00A5" + CommonUtil.formatMoney(totalPostFee)
                else "快递 免邮"

            // Only orderStatus 1 gets the amount-to-pay label. Every other status shows the
            // amount-actually-paid label.
            findViewById<TextView>(R.id.labelForTotalAmount).text =
                if (entity.orderStatus != 1)
                    "实付款"
                else
                    "需付款"
            findViewById<TextView>(R.id.amountOfPay).text =
                "\u00A5" + CommonUtil.formatMoney(entity.totalAmount)

            var adapter: OrderDetailGoodsAdapter? =
                findViewById<RecyclerView>(R.id.innerRecyclerView).adapter as? OrderDetailGoodsAdapter

            // A null adapter marks a fresh row view. Adding the decoration only then keeps
            // rebinding from stacking duplicate spacing.
            if (findViewById<RecyclerView>(R.id.innerRecyclerView).adapter.isNull()) {

                /**** 设置item间的间距 ****/
                findViewById<RecyclerView>(R.id.innerRecyclerView).addItemDecoration(itemDividerDecoration)

                adapter = OrderDetailGoodsAdapter(this@OrderDetailGoodsGroupAdapter.context)
                findViewById<RecyclerView>(R.id.innerRecyclerView).adapter =
                    adapter
            }

            // Refreshing the existing inner adapter swaps in this store's goods when the row view
            // is recycled for another store.
            adapter?.refresh(entity.goodsList)
        }
    }
}
